/*
 * The game's activity, built on ClawActivity. onCreate gives both managers this activity, makes
 * this the market notifier, connects to Tapjoy and asks for a featured app, whose answer comes
 * back to getFeaturedAppResponse. Market and Tapjoy callbacks are forwarded unchanged to native
 * methods. The static helpers act through ClawActivity's mActivity and mLayout, so they need a
 * created activity.
 */
package com.melnezo.mewantbamboo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.Nornetia.Android.ClawActivity;
import com.flurry.android.FlurryAgent;
import com.melnezo.mewantbamboo.fbactivity.FBPostWallActivity;
import com.melnezo.mewantbamboo.tweetactivity.TweetPostActivity;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game: the native app's activity, joined to the market, Tapjoy and the social screens.
 */
public class Game extends ClawActivity implements MarketNotifier, TapjoyEarnedPointsNotifier, TapjoyFeaturedAppNotifier
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Both managers get this activity before super.onCreate runs, so it is already set during
		// ClawActivity's setup.
		FeaturedAppManager.setParentActivity(this);
		MarketBillingsManager.setParentActivity(this);
		super.onCreate(savedInstanceState);

		// The notifier is set before initialize, so any answer that initialize produces reaches
		// this activity.
		MarketBillingsManager.getInstance().setMarketNotifier(this);
		MarketBillingsManager.getInstance().initialize();

		TapJoyManager.getInstance(this).connectWithTapjoy();
		TapJoyManager.getInstance(this).initialize();
		// This activity is passed as the notifier, so the answer arrives at getFeaturedAppResponse
		// or getFeaturedAppResponseFailed.
		TapjoyConnect.getTapjoyConnectInstance().getFeaturedApp(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The billing manager's start, stop and destroy follow the activity's own lifecycle, each
		// one after the super call.
		MarketBillingsManager.getInstance().onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		MarketBillingsManager.getInstance().onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MarketBillingsManager.getInstance().onDestroy();
	}

	public void purchasingFailed(int productID, int errorType)
	{
		nativePurchasingFailed(productID, errorType);
	}

	public void purchasingCompleted(int productID)
	{
		nativePurchasingCompleted(productID);
	}

	public void purchasingCanceled(int productID)
	{
		nativePurchasingCanceled(productID);
	}

	public void earnedTapPoints(int amount)
	{
		nativeEarnedTapPoints(amount);
	}

	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject)
	{
		FeaturedAppManager.getInstance().refresh(featuredAppObject);
	}

	public void getFeaturedAppResponseFailed(String error)
	{
		Log.i("MWB_APP", "featured app: " + error);
	}

	public static void flurryLogPurchaseEvent(String event, String itemId, String quantity)
	{
		// Flurry gets the item and the quantity as string parameters under the given event name.
		Map<String, String> params = new HashMap<String, String>();
		params.put("item", itemId);
		params.put("quantity", quantity);
		FlurryAgent.logEvent(event, params);
	}

	// Shows the featured app offer over the game, when one is loaded.
	public static void ShowFeaturedApp()
	{
		// Views are inflated on the UI thread, whichever thread calls this static method.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (FeaturedAppManager.getInstance().isAvailable())
				{
					// Because mLayout is passed as the root, the inflated offer is attached to it
					// as well as built.
					LayoutInflater.from(mActivity).inflate(R.layout.featured_app, mLayout);
				}
			}
		});
	}

	// the earn button of the featured app offer
	public void onEarnClick(View view)
	{
		// This does nothing until a FeaturedAppView has been inflated and has set its manager.
		FeaturedAppView.tjDownloadAction(this);
	}

	public static void PostOnFacebook(String message)
	{
		// The text goes to the posting screen in the "message" extra.
		mActivity.startActivity(new Intent(mActivity, FBPostWallActivity.class).putExtra("message", message));
	}

	public static void PostOnTwitter(String message)
	{
		mActivity.startActivity(new Intent(mActivity, TweetPostActivity.class).putExtra("message", message));
	}

	private static native void nativePurchasingFailed(int productID, int errorType);
	private static native void nativePurchasingCompleted(int productID);
	private static native void nativePurchasingCanceled(int productID);
	private static native void nativeEarnedTapPoints(int amount);
}
