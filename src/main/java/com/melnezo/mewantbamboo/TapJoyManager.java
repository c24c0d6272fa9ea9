/*
 * A singleton that sets up the Tapjoy SDK for the game activity. connectWithTapjoy starts the
 * connection with the application context. initialize stores the SDK's URL params in the
 * activity's intent and reads them back with the client package. It then registers the activity
 * for earned-points notices and sets the featured-app display count.
 */
package com.melnezo.mewantbamboo;

import android.content.Context;
import android.os.Bundle;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectCore;
import com.tapjoy.TapjoyLog;

public class TapJoyManager 
{
	private static TapJoyManager s_instance = null;
	private Game mainActivity = null;
	
	private TapJoyManager(Game activity)	
	{
		mainActivity = activity;
	}
	
	/**
	 * Only the activity given on the first call is kept; later calls return the same instance and
	 * ignore their argument.
	 */
	public static TapJoyManager getInstance(Game activity)
	{
		if( s_instance == null)
		{
			s_instance = new TapJoyManager( activity);
		}
		return s_instance;
	}
	
	static Context ctx = null;
	
	public void connectWithTapjoy()
	{		
		// The application context is used here so the SDK does not hold the activity itself.
		ctx = mainActivity.getApplicationContext();
		TapjoyLog.enableLogging(false);
		TapjoyConnect.requestTapjoyConnect(ctx, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");			    	

	}
	
	public static final String tapjoyWebServiceURL = "https://ws.tapjoyads.com/";
	private static String clientPackage;
	private static String urlParams;
	
	public void initialize()
	{
		TapjoyLog.i("MWB_APP", "TJM: initialize");
		// Retrieve the url params and the tapjoyConnect object
	    mainActivity.getIntent().putExtra("URL_PARAMS", TapjoyConnectCore.getURLParams());
	    Bundle extras = mainActivity.getIntent().getExtras();
	    if (extras != null)
	    {
	        // Retrieve the urlParams from the intent which triggered our activity
	    	if(extras.containsKey("URL_PARAMS"))
	    		urlParams = extras.getString("URL_PARAMS");
	        // Retrieve the ClientPackage name from the TapjoyConnectLibrary
	        clientPackage = TapjoyConnectCore.getClientPackage();
	    }
	    
	    TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(mainActivity);
	    TapjoyConnect.getTapjoyConnectInstance().setFeaturedAppDisplayCount(9999999);
	}
}
