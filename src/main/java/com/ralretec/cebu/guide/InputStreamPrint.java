/*
 * Reads the stream as UTF-8 text, line by line, inside the constructor and writes it to the log as
 * one entry.
 */
package com.ralretec.cebu.guide;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * For debugging: logs the whole stream under the tag, prefixed with the label, and closes it. A null
 * stream logs nothing.
 */
public class InputStreamPrint {

	public InputStreamPrint(InputStream is, String label, String tag) {
		if (is == null) {
			return;
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				// readLine drops line ends, so one newline is added back after each line.
				sb.append(line).append("\n");
			}
			// Closing the reader also closes the given stream, so the caller cannot read it
			// afterwards.
			br.close();
			Log.i(tag, label + " : " + sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
