/*
 * Drives the tweet screen that Game.PostOnTwitter starts, against a local TwitterServer that
 * records each posted status. Login follows the OAuth browser round trip. While logged out, the
 * post button starts PrepareRequestTokenActivity, which opens an authorization URL. The test
 * fetches that URL itself, delivers the redirect's Location as the callback intent, and passes the
 * intent PrepareRequestTokenActivity then starts back to the tweet screen. The logout and
 * new-screen tests check that the oauth_token keys are absent from the default shared preferences.
 */
package com.melnezo.mewantbamboo;

import static com.melnezo.mewantbamboo.GameHarness.launch;
import static com.melnezo.mewantbamboo.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melnezo.mewantbamboo.tweetactivity.PrepareRequestTokenActivity;
import com.melnezo.mewantbamboo.tweetactivity.TweetPostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest
{
	private TwitterServer mTwitter;
	/**
	 * It keeps the controller rather than the activity, so that login can hand the callback to
	 * this screen through newIntent.
	 */
	private ActivityController<TweetPostActivity> mScreen;

	@Before
	public void openScreen() throws Exception
	{
		// Each test gets a new server, so statuses holds only that test's tweets.
		mTwitter = TwitterServer.start();
		Game game = launch().get();
		Game.PostOnTwitter("Me want bamboo!");
		mScreen = Robolectric.buildActivity(TweetPostActivity.class, shadowOf(game).getNextStartedActivity()).setup();
	}

	private String text(int id)
	{
		return ((TextView) mScreen.get().findViewById(id)).getText().toString();
	}

	private int postVisibility()
	{
		return mScreen.get().findViewById(R.id.postButton).getVisibility();
	}

	// the user logs in: the browser opens Twitter's authorization page, which calls the app back
	private void login() throws Exception
	{
		// While logged out, the post button starts the login activity instead of posting.
		mScreen.get().findViewById(R.id.postButton).performClick();
		Intent prepare = shadowOf(mScreen.get()).getNextStartedActivity();
		assertEquals(PrepareRequestTokenActivity.class.getName(), prepare.getComponent().getClassName());
		assertEquals("Me want bamboo!", prepare.getStringExtra("tweet_msg"));
		ActivityController<PrepareRequestTokenActivity> login = Robolectric.buildActivity(PrepareRequestTokenActivity.class, prepare).setup();
		// A one-element array lets the lambda hand out the intent it found.
		Intent[] started = new Intent[1];
		// The browser intent for the authorization page is started from background work, so it is
		// polled for.
		waitFor(() -> (started[0] = shadowOf(login.get()).getNextStartedActivity()) != null);
		HttpURLConnection authorize = (HttpURLConnection) new URL(started[0].getDataString()).openConnection();
		// Redirects are not followed, so that the Location header, the callback to the app, can be
		// read and delivered as an intent.
		authorize.setInstanceFollowRedirects(false);
		// Delivers the callback to the login activity as the browser would.
		login.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(authorize.getHeaderField("Location"))));
		// The second intent the login activity starts is the one that leads back to the tweet
		// screen.
		waitFor(() -> (started[0] = shadowOf(login.get()).getNextStartedActivity()) != null);
		waitFor(() -> login.get().isFinishing());
		// CLEAR_TOP together with SINGLE_TOP hands the intent to the existing tweet screen instead
		// of starting a new one, which is why it goes to mScreen through newIntent.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started[0].getFlags());
		mScreen.newIntent(started[0]);
		waitFor(() -> text(R.id.txt).equals("Logged into Twitter."));
	}

	@Test
	public void logInAndTweet() throws Exception
	{
		assertEquals("Me want bamboo!", text(R.id.messageBox));
		assertEquals("Please login to send a tweet.", text(R.id.txt));
		assertEquals(View.INVISIBLE, postVisibility());
		login();
		assertEquals(View.VISIBLE, postVisibility());
		mScreen.get().findViewById(R.id.postButton).performClick();
		// The post completes later, so the toast is polled for.
		waitFor(() -> "Tweet sent!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(mTwitter.statuses.contains("Me want bamboo!"));
	}

	@Test
	public void emptyTweetFailsAndLoginButtonLogsOut() throws Exception
	{
		login();
		((TextView) mScreen.get().findViewById(R.id.messageBox)).setText("");
		// An empty message makes the post fail, and the failure is reported in a toast.
		mScreen.get().findViewById(R.id.postButton).performClick();
		waitFor(() -> "Tweet failed.".equals(ShadowToast.getTextOfLatestToast()));
		// Once logged in, the login button logs out and removes both token keys.
		mScreen.get().findViewById(R.id.login).performClick();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mScreen.get());
		assertFalse(prefs.contains("oauth_token") || prefs.contains("oauth_token_secret"));
		assertEquals("Please login to send a tweet.", text(R.id.txt));
		assertEquals(View.INVISIBLE, postVisibility());
	}

	@Test
	public void newScreenStartsLoggedOut() throws Exception
	{
		login();
		// A new screen built without the game's intent is logged out and keeps the post button
		// hidden.
		mScreen = Robolectric.buildActivity(TweetPostActivity.class).setup();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(mScreen.get()).contains("oauth_token"));
		assertEquals(View.INVISIBLE, postVisibility());
	}

	@Test
	public void backClosesTheScreen()
	{
		// onKeyDown returns true, which means back is consumed, and the screen finishes.
		assertTrue(mScreen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(mScreen.get().isFinishing());
	}
}
