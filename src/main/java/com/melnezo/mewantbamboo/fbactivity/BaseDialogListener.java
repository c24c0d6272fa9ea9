package com.melnezo.mewantbamboo.fbactivity;

import android.util.Log;

import com.facebook.android.DialogListener;
import com.facebook.android.FacebookError;

/**
 * A dialog listener that logs the SDK's errors and a cancel; subclasses handle completion.
 */
public abstract class BaseDialogListener implements DialogListener
{
	public void onFacebookError(FacebookError e)
	{
		Log.e("Facebook", e.getMessage());
	}

	public void onCancel()
	{
		Log.d("Facebook", "canceled");
	}
}
