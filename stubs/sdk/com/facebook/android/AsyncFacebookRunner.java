// Stand-in for the Facebook SDK and its servers (a sign-in service, not rebuilt): answers requests
// on a background thread, from the session and what was posted. "me" gives the account's name; a
// "stream.publish" with a message goes on the account's wall. Without a session, or with an empty
// message, the answer is Facebook's error JSON.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public class AsyncFacebookRunner
{
	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook)
	{
		mFacebook = facebook;
	}

	public void request(String graphPath, RequestListener listener)
	{
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, String httpMethod,
			final RequestListener listener, final Object state)
	{
		new Thread()
		{
			public void run()
			{
				listener.onComplete(answer(graphPath, parameters), state);
			}
		}.start();
	}

	public void logout(final Context context, final RequestListener listener)
	{
		new Thread()
		{
			public void run()
			{
				listener.onComplete(mFacebook.logout(context), null);
			}
		}.start();
	}

	private String answer(String graphPath, Bundle parameters)
	{
		if (!mFacebook.isSessionValid() || !Facebook.sIssuedTokens.contains(mFacebook.getAccessToken()))
		{
			return error("OAuthException", "An active access token must be used.");
		}
		if ("me".equals(graphPath))
		{
			return "{\"name\":" + JSONObject.quote(Facebook.sAccount) + "}";
		}
		String message = parameters.getString("message");
		if (graphPath == null && "stream.publish".equals(parameters.getString("method")) && message != null
				&& !message.isEmpty())
		{
			synchronized (Facebook.wall)
			{
				Facebook.wall.add(message);
				return "{\"id\":\"post_" + Facebook.wall.size() + "\",\"message\":" + JSONObject.quote(message) + "}";
			}
		}
		return error("GraphMethodException", "Unsupported request.");
	}

	private static String error(String type, String message)
	{
		return "{\"error\":{\"type\":\"" + type + "\",\"message\":\"" + message + "\"}}";
	}
}
