/*
 * Posts a recommend for a memo and tweet id pair through CMSDataManager on an AsyncTask, reads the
 * whole reply as ms949 text and judges success from its error_code element. The result then
 * decides which toast appears on the UI thread.
 */
package com.ralretec.cebu.utill;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebupaid.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Sends a recommend of a real-time post off the UI thread and tells the outcome with a toast.
 * The answer is read as ActivityRealTimeReply reads it: error_code "-1" is a failure.
 */
public class SendRealTimeData {

	Context context;
	CMSDataManager cmsDM;

	public SendRealTimeData(Context context, int tab) {
		this.context = context;
		cmsDM = new CMSDataManager();
	}

	public void sendRecommend(String memoId, String twtId) {
		new SendRecommend().execute(memoId, twtId);
	}

	private Boolean sendRealTimeRecommend(String[] req) {
		try {
			InputStream is = cmsDM.sendRealTimeRecommend(req);
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			String response = new String(baf.toByteArray(), "ms949").replaceAll("\\r", "");

			// 12 is the length of "<error_code>", so for "<error_code>-1</error_code>" start is
			// 12, end is 14 and the code read is "-1". Without the tags, substring throws and the
			// catch answers false.
			int start = response.indexOf("<error_code>") + 12;
			int end = response.indexOf("</error_code>");

			if (response.substring(start, end).equals("-1")) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Any code other than "-1", such as "0", counts as success.
		return true;
	}

	class SendRecommend extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return sendRealTimeRecommend(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Toast.makeText(context, result ? R.string.recom_succes : R.string.internet_check_error, Toast.LENGTH_SHORT).show();
		}
	}
}
