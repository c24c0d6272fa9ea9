/*
 * Drives the wall-post screen that Game.PostOnFacebook starts, using the test's Facebook class:
 * signInAs chooses the account a login yields (null makes it fail), and wall collects what is
 * posted. Each test launches the game afresh and builds the screen from the intent that
 * PostOnFacebook started, so the message reaches its text box. The login result shows at once, but
 * the greeting and the post result come later, so the tests poll for them with waitFor.
 */
package com.melnezo.mewantbamboo;

import static com.melnezo.mewantbamboo.GameHarness.launch;
import static com.melnezo.mewantbamboo.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.melnezo.mewantbamboo.fbactivity.FBPostWallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	private FBPostWallActivity mScreen;

	@Before
	public void openScreen()
	{
		Game game = launch().get();
		Facebook.signInAs("Ann");
		Game.PostOnFacebook("Bamboo for all!");
		// The screen is built from the game's own started intent, which carries "Bamboo for all!"
		// into the message box.
		mScreen = Robolectric.buildActivity(FBPostWallActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	private String text(int id)
	{
		return ((TextView) mScreen.findViewById(id)).getText().toString();
	}

	private boolean postShown()
	{
		return mScreen.findViewById(R.id.postButton).getVisibility() == View.VISIBLE;
	}

	private void login() throws Exception
	{
		mScreen.findViewById(R.id.login).performClick();
		assertEquals("You have logged in!", text(R.id.txt));
		// The greeting that includes the account name replaces the login text later, so it is
		// polled rather than asserted at once.
		waitFor(() -> text(R.id.txt).equals("Hello there, Ann!"));
	}

	@Test
	public void logInAndPostOnTheWall() throws Exception
	{
		assertEquals("Bamboo for all!", text(R.id.messageBox));
		assertEquals("Please login to post on your wall.", text(R.id.txt));
		assertEquals(View.INVISIBLE, mScreen.findViewById(R.id.postButton).getVisibility());
		login();
		assertTrue(postShown());
		mScreen.findViewById(R.id.postButton).performClick();
		waitFor(() -> text(R.id.txt).equals("Your wall post has been successfully published."));
		assertTrue(Facebook.wall.contains("Bamboo for all!"));
		assertEquals("Your wall post has been successfully published.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedPostSaysSo() throws Exception
	{
		login();
		((TextView) mScreen.findViewById(R.id.messageBox)).setText("");
		// With the message cleared, the post is refused and the screen reports it both in its text
		// and in a toast.
		mScreen.findViewById(R.id.postButton).performClick();
		waitFor(() -> text(R.id.txt).equals("No wall post made"));
		assertEquals("No wall post made", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sessionIsKeptUntilLogout() throws Exception
	{
		login();
		// This screen is built without the game's intent, yet it shows the post button, so the
		// session outlives a single screen; the login button then logs out.
		mScreen = Robolectric.buildActivity(FBPostWallActivity.class).setup().get();
		assertTrue(postShown());
		mScreen.findViewById(R.id.login).performClick();
		waitFor(() -> text(R.id.txt).equals("You have logged out!"));
		assertEquals(View.INVISIBLE, mScreen.findViewById(R.id.postButton).getVisibility());
	}

	@Test
	public void failedLoginSaysSo()
	{
		// The account is set to null after setup, so the click fails at once and the text needs no
		// polling.
		Facebook.signInAs(null);
		mScreen.findViewById(R.id.login).performClick();
		assertEquals("Login failed.", text(R.id.txt));
	}

	@Test
	public void backClosesTheScreen()
	{
		// onKeyDown returns true, which means back is consumed, and the screen finishes.
		assertTrue(mScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(mScreen.isFinishing());
	}
}
