// Stand-in for twitter4j.media.MediaProvider of twitter4j-media-support (its releases need
// twitter4j-core 2.2 and fail beside core 2.1.12): only the TwitPic provider the app names.
package twitter4j.media;

public final class MediaProvider {

	public static final MediaProvider TWITPIC = new MediaProvider("TWITPIC");

	private final String name;

	private MediaProvider(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
