package com.ralretec.cebu.utill;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralretec.cebu.cms.CmsDataSet;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.http.AccessToken;

/**
 * Twitter calls made with the token that ActivityLogin saved in its preferences.
 */
public class TwitterUtil {

	private static TwitterUtil instance;
	Context context;

	private TwitterUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static TwitterUtil getInstance(Context context) {
		if (instance == null) {
			instance = new TwitterUtil(context);
		}
		return instance;
	}

	/**
	 * Follows screenName. Returns false when the token is refused or the call fails.
	 */
	public boolean doFollowing(String screenName) {
		SharedPreferences pref = context.getSharedPreferences("ActivityLogin", 0);
		try {
			Twitter twitter = new Twitter();
			twitter.setOAuthConsumer(CmsDataSet.TWIT_CONSUMER_KEY, CmsDataSet.TWIT_CONSUMER_SECRET_KEY);
			twitter.setOAuthAccessToken(new AccessToken(pref.getString("getToken", ""), pref.getString("getTokenSecret", "")));
			twitter.createFriendship(screenName);
		} catch (TwitterException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
