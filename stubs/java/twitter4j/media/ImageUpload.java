// Stand-in for twitter4j.media.ImageUpload (TwitPic) of twitter4j-media-support (its releases need
// twitter4j-core 2.2 and fail beside core 2.1.12): posts the picture as multipart form data
// (key, media, message) to TwitPic's upload.json and returns the "url" of its JSON answer.
package twitter4j.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import twitter4j.TwitterException;

public class ImageUpload {

	private static final String UPLOAD_URL = "http://twitpic.com/api/2/upload.json";

	private final String apiKey;

	ImageUpload(String apiKey) {
		this.apiKey = apiKey;
	}

	public String upload(File image) throws TwitterException {
		String boundary = "----twitter4j" + System.currentTimeMillis();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			// No OAuth Echo headers are sent here, while twitter4j's TwitPic uploader signs the
			// request with the user's Twitter credentials that way.
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = con.getOutputStream();
			writeField(out, boundary, "key", apiKey);
			writeField(out, boundary, "message", "");
			// The media part is always labelled image/jpeg here, while twitter4j names the type
			// from the file's extension.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"media\"; filename=\""
					+ image.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(image);
			copy(in, out);
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (con.getResponseCode() != 200) {
				throw new TwitterException("TwitPic upload failed: " + con.getResponseCode());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream res = con.getInputStream();
			copy(res, body);
			res.close();
			return new JSONObject(body.toString("UTF-8")).getString("url");
		} catch (TwitterException e) {
			throw e;
		} catch (Exception e) {
			throw new TwitterException(e);
		}
	}

	private static void writeField(OutputStream out, String boundary, String name, String value) throws java.io.IOException {
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
