// Stand-in for the Facebook SDK and its servers (a sign-in service, not rebuilt), in-process. The
// account that signs in is set by the start or a test (signInAs); without one, sign-in fails. The
// account's wall keeps what was posted to it.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Facebook
{
	static String sAccount;
	static final List<String> sIssuedTokens = new ArrayList<String>();
	public static final List<String> wall = new ArrayList<String>();

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public Facebook(String appId)
	{
		mAppId = appId;
	}

	// the Facebook side: who signs in
	public static void signInAs(String accountName)
	{
		sAccount = accountName;
	}

	public boolean isSessionValid()
	{
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener)
	{
		if (sAccount == null)
		{
			listener.onFacebookError(new FacebookError("no account signed in to " + mAppId));
			return;
		}
		mAccessToken = UUID.randomUUID().toString();
		mAccessExpires = 0;
		sIssuedTokens.add(mAccessToken);
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}

	public String logout(Context context)
	{
		sIssuedTokens.remove(mAccessToken);
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public void setAccessToken(String token)
	{
		mAccessToken = token;
	}

	public long getAccessExpires()
	{
		return mAccessExpires;
	}

	public void setAccessExpires(long time)
	{
		mAccessExpires = time;
	}
}
