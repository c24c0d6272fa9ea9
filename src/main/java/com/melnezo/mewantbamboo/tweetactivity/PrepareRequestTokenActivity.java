package com.melnezo.mewantbamboo.tweetactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Logs in to Twitter: gets a request token, lets the user authorize it in the browser, and takes
 * the browser's callback (which comes to onNewIntent) to get the access token. The tokens are saved
 * in the default preferences, then the TweetPostActivity that started the login is brought back.
 */
public class PrepareRequestTokenActivity extends Activity
{
	private static final String TAG = "PrepareRequestToken";

	private Twitter mTwitter;
	private RequestToken mRequestToken;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(TwitterUtils.CONSUMER_KEY, TwitterUtils.CONSUMER_SECRET);

		// network calls stay off the UI thread
		new Thread()
		{
			public void run()
			{
				try
				{
					mRequestToken = mTwitter.getOAuthRequestToken(TwitterUtils.CALLBACK_URL);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRequestToken.getAuthorizationURL()))
							.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_FROM_BACKGROUND));
				}
				catch (TwitterException e)
				{
					Log.e(TAG, "Error getting the request token", e);
					finish();
				}
			}
		}.start();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		final Uri uri = intent.getData();
		if (uri == null || !uri.toString().startsWith(TwitterUtils.CALLBACK_URL))
		{
			return;
		}
		new Thread()
		{
			public void run()
			{
				try
				{
					AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, uri.getQueryParameter("oauth_verifier"));
					PreferenceManager.getDefaultSharedPreferences(PrepareRequestTokenActivity.this).edit()
							.putString("oauth_token", accessToken.getToken())
							.putString("oauth_token_secret", accessToken.getTokenSecret())
							.commit();
					// back to the same TweetPostActivity: a new one would clear the tokens
					startActivity(new Intent(PrepareRequestTokenActivity.this, TweetPostActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				}
				catch (TwitterException e)
				{
					Log.e(TAG, "Error getting the access token", e);
				}
				finish();
			}
		}.start();
	}
}
