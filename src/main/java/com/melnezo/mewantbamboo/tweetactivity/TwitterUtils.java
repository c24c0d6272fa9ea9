package com.melnezo.mewantbamboo.tweetactivity;

import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Twitter login state and tweets, with the OAuth access token kept in the given preferences.
 */
public class TwitterUtils
{
	/**
	 * Your Twitter application's consumer key and secret must be set before running this example.
	 */
	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	// Twitter sends the browser back here after the login; PrepareRequestTokenActivity takes it.
	public static final String CALLBACK_URL = "mewantbamboo-oauth://callback";

	// Reads the preferences only, so it can run on the UI thread.
	public static boolean isAuthenticated(SharedPreferences prefs)
	{
		return prefs.getString("oauth_token", null) != null && prefs.getString("oauth_token_secret", null) != null;
	}

	public static void sendTweet(SharedPreferences prefs, String msg) throws Exception
	{
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		twitter.setOAuthAccessToken(new AccessToken(prefs.getString("oauth_token", ""), prefs.getString("oauth_token_secret", "")));
		twitter.updateStatus(msg);
	}
}
