/*
 * An ImageButton that logs in to Facebook, or logs out while the session is valid. init must be
 * called first: it stores the session, the permissions and the activity, and creates the Handler
 * on the calling thread. A login runs through authorize, and its dialog listener saves the
 * session; a logout runs through AsyncFacebookRunner, and its answer is posted back through the
 * Handler before the store is cleared. The image and the SessionEvents listeners are updated at
 * each step.
 */
package com.melnezo.mewantbamboo.fbactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogListener;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.melnezo.mewantbamboo.R;

/**
 * Logs in to Facebook, or out when the session is valid. Its image shows which a click does.
 */
public class LoginButton extends ImageButton
{
	private Facebook mFb;
	private Handler mHandler;
	private String[] mPermissions;
	private Activity mActivity;

	public LoginButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void init(final Activity activity, final Facebook fb, final String[] permissions)
	{
		mActivity = activity;
		mFb = fb;
		mPermissions = permissions;
		// The Handler is bound to the thread that calls init, and the logout answer runs on that
		// thread.
		mHandler = new Handler();

		setBackgroundColor(Color.TRANSPARENT);
		setAdjustViewBounds(true);
		updateImage();

		setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Whether a click logs in or out is decided at click time from the session's
				// validity.
				if (mFb.isSessionValid())
				{
					// Logout listeners are told of the start before the request is sent, and of
					// the finish only once the answer has been handled.
					SessionEvents.onLogoutBegin();
					new AsyncFacebookRunner(mFb).logout(getContext(), new LogoutRequestListener());
				}
				else
				{
					mFb.authorize(mActivity, mPermissions, new LoginDialogListener());
				}
			}
		});
	}

	private void updateImage()
	{
		// Shows the logout image while the session is valid and the login image otherwise.
		setImageResource(mFb.isSessionValid() ? R.drawable.fb_logout_button : R.drawable.fb_login_button);
	}

	private final class LoginDialogListener implements DialogListener
	{
		public void onComplete(Bundle values)
		{
			// The session is saved before the image and the listeners are updated, so listeners
			// already see it stored.
			SessionStore.save(mFb, getContext());
			updateImage();
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error)
		{
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel()
		{
			// A cancelled login is reported as a login error with the text "Action Canceled".
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private class LogoutRequestListener extends BaseRequestListener
	{
		public void onComplete(String response, final Object state)
		{
			// the answer comes on a background thread: the views change on the UI thread
			mHandler.post(new Runnable()
			{
				public void run()
				{
					SessionStore.clear(getContext());
					updateImage();
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}
}
