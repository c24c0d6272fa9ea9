// Stand-in for the Tapjoy SDK and its servers (an ad service, not rebuilt). The ad network's side
// is played by calls that the start or a test makes: offerFeaturedApp sets the app that the
// network offers, earnTapPoints reports points that the user earned.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect
{
	private static TapjoyConnect sInstance;
	private static TapjoyFeaturedAppObject sOffer;

	private TapjoyEarnedPointsNotifier mEarnedPointsNotifier;
	private int mFeaturedAppDisplayCount = 5;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey)
	{
		TapjoyConnectCore.sAppId = appId;
		TapjoyConnectCore.sClientPackage = context.getPackageName();
		sInstance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return sInstance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier)
	{
		mEarnedPointsNotifier = notifier;
	}

	public void setFeaturedAppDisplayCount(int count)
	{
		mFeaturedAppDisplayCount = count;
	}

	// answers with the offered app as many times as the display count allows
	public void getFeaturedApp(TapjoyFeaturedAppNotifier notifier)
	{
		if (sOffer != null && mFeaturedAppDisplayCount > 0)
		{
			--mFeaturedAppDisplayCount;
			notifier.getFeaturedAppResponse(sOffer);
		}
		else
		{
			notifier.getFeaturedAppResponseFailed("No featured app to display.");
		}
	}

	// the ad network's side
	public static void offerFeaturedApp(TapjoyFeaturedAppObject offer)
	{
		sOffer = offer;
	}

	public void earnTapPoints(int amount)
	{
		mEarnedPointsNotifier.earnedTapPoints(amount);
	}
}
