// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): its log, off unless enabled.
package com.tapjoy;

import android.util.Log;

public class TapjoyLog
{
	private static boolean sLogging = false;

	public static void enableLogging(boolean enable)
	{
		sLogging = enable;
	}

	public static void i(String tag, String msg)
	{
		if (sLogging)
		{
			Log.i(tag, msg);
		}
	}
}
