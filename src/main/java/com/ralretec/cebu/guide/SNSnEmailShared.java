/*
 * On creation, checks for a saved access token. Without one, it hands the share to ActivityLogin;
 * with one, it runs SendTwitt with the token and its secret. SendTwitt builds the text on the UI
 * thread and posts it in the background with the app's consumer key pair. It then shows success or
 * failure and closes the screen. The screen finishes on every path, so it never stays open.
 */
package com.ralretec.cebu.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.main.ActivityLogin;
import com.ralretec.cebu.utill.GetPackageName;
import com.ralretec.cebu.utill.MarketLinker;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.http.AccessToken;

/**
 * Share by SNS (ActivityDetailView's share list, item 0; "share_type" 222): tweets the share text,
 * the same text as the e-mail share, with the Twitter token ActivityLogin saved. Without a saved
 * token it opens the Twitter login instead.
 */
public class SNSnEmailShared extends Activity {
	Context context;
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);

		SharedPreferences pref = getSharedPreferences("ActivityLogin", MODE_PRIVATE);
		// An absent or empty getToken means no login has been saved yet.
		if (pref.getString("getToken", "").equals("")) {
			Intent login = new Intent(context, ActivityLogin.class);
			// The type extra is passed on to ActivityLogin unchanged, together with to set to 2.
			login.putExtra("to", 2);
			login.putExtra("type", type);
			startActivity(login);
			// This screen closes at once, and nothing is posted on this path.
			finish();
		} else {
			new SendTwitt().execute(pref.getString("getToken", ""), pref.getString("getTokenSecret", ""));
		}
	}

	/** R.string.twitter_content with the configured location name, plus the market link. */
	String getShareText() {
		String text = getString(R.string.twitter_content).replace(getString(R.string.cebu),
				CmsDataSet.HANA_TOUR_DATA_MANAGER_LOCATION);
		// For the full version " Lite" is removed from the text; the Lite build keeps it.
		if (!new GetPackageName(context).isYourPackageLiteVer()) {
			text = text.replace(" Lite", "");
		}
		return text + new MarketLinker(context).getMarketLinkURL();
	}

	class SendTwitt extends AsyncTask<String, Void, Boolean> {
		MyProgressDialog progressDialog;
		String text;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
			// Built here because onPreExecute runs on the UI thread before doInBackground, which
			// then reads text.
			text = getShareText();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				Twitter twitter = new Twitter();
				twitter.setOAuthConsumer(CmsDataSet.TWIT_CONSUMER_KEY, CmsDataSet.TWIT_CONSUMER_SECRET_KEY);
				twitter.setOAuthAccessToken(new AccessToken(params[0], params[1]));
				// Any TwitterException becomes false; other exceptions are not caught here.
				twitter.updateStatus(text);
			} catch (TwitterException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			Toast.makeText(context, result ? R.string.share_success : R.string.send_fail, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
