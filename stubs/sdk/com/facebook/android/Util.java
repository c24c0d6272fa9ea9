// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): its helpers.
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Util
{
	public static void showAlert(Context context, String title, String text)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(text).create().show();
	}

	// Facebook answers errors as {"error": {"type": ..., "message": ...}}
	public static JSONObject parseJson(String response) throws JSONException, FacebookError
	{
		JSONObject json = new JSONObject(response);
		if (json.has("error"))
		{
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		}
		return json;
	}
}
