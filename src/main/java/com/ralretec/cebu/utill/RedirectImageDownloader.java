/*
 * Opens a connection and, when it is HTTP, checks each answer's status itself, reopening at the
 * Location target until an answer is not a redirect, then returns the last answer's input stream.
 * A non-HTTP connection is read once.
 */
package com.ralretec.cebu.utill;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens an image connection and follows 3xx redirects by hand, because HttpURLConnection does not
 * follow a redirect to another protocol. Returns the body stream of the final answer.
 */
public class RedirectImageDownloader {

	public RedirectImageDownloader() {
	}

	public InputStream openConnectionCheckRedirects(URLConnection c) throws IOException {
		boolean redir;
		int redirects = 0;
		InputStream in = null;
		do {
			if (c instanceof HttpURLConnection) {
				((HttpURLConnection) c).setInstanceFollowRedirects(false);
			}
			in = c.getInputStream();
			redir = false;
			if (c instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection) c;
				int stat = http.getResponseCode();
				// Statuses 300-303, 305 and 307 are followed; 304, 306 and all others end the
				// loop.
				if (stat >= 300 && stat <= 307 && stat != 306 && stat != HttpURLConnection.HTTP_NOT_MODIFIED) {
					String loc = http.getHeaderField("Location");
					URL target = null;
					if (loc != null) {
						target = new URL(http.getURL(), loc);
					}
					http.disconnect();
					// The count is checked before it rises, so five redirects are followed and a
					// sixth throws.
					if (target == null || redirects >= 5) {
						throw new IOException("illegal URL redirect");
					}
					redir = true;
					c = target.openConnection();
					redirects++;
				}
			}
		} while (redir);
		return in;
	}
}
