/*
 * Holds one lazily created instance whose follow call reports failure as false instead of
 * throwing.
 */
package com.ralretec.cebu.utill;

import android.content.Context;

import com.ralretec.cebu.main.ActivityLogin;

import twitter4j.TwitterException;

/**
 * Twitter calls made through the account ActivityLogin logged in (ActivityLogin.getTwitter()).
 */
public class TwitterUtil {

	private static TwitterUtil instance;

	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static TwitterUtil getInstance(Context context) {
		if (instance == null) {
			instance = new TwitterUtil();
		}
		return instance;
	}

	/**
	 * Follows screenName. Returns false when the call fails.
	 */
	public boolean doFollowing(String screenName) {
		try {
			// Only a TwitterException turns into false.
			ActivityLogin.getTwitter().createFriendship(screenName);
		} catch (TwitterException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
