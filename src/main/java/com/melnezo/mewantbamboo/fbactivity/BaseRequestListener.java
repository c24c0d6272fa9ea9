package com.melnezo.mewantbamboo.fbactivity;

import android.util.Log;

import com.facebook.android.FacebookError;
import com.facebook.android.RequestListener;

/**
 * A request listener that logs the SDK's errors; subclasses handle the answer.
 */
public abstract class BaseRequestListener implements RequestListener
{
	public void onFacebookError(FacebookError e, final Object state)
	{
		Log.e("Facebook", e.getMessage());
	}
}
