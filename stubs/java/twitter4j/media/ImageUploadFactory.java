// Stand-in for twitter4j.media.ImageUploadFactory of twitter4j-media-support (its releases need
// twitter4j-core 2.2 and fail beside core 2.1.12): hands out the TwitPic uploader with the
// configured API key.
package twitter4j.media;

import twitter4j.conf.Configuration;

public class ImageUploadFactory {

	private final Configuration conf;

	public ImageUploadFactory(Configuration conf) {
		this.conf = conf;
	}

	public ImageUpload getInstance() {
		// This always gives the TwitPic uploader, while twitter4j's factory picks the provider
		// that the configuration names.
		return new ImageUpload(conf.getMediaProviderAPIKey());
	}
}
