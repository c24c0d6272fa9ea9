/*
 * A lazily created singleton that holds one Tapjoy featured app and its icon, fetched over HTTP on
 * a background thread. setParentActivity must run before the first getInstance, because the
 * context is copied only when the instance is created. refresh fills the fields only when an icon
 * downloads, and sets the availability flag last. The name, coin and redirect getters read the
 * stored app object, so callers should check isAvailable first.
 */
package com.melnezo.mewantbamboo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Log;

import com.tapjoy.TapjoyFeaturedAppObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FeaturedAppManager 
{
	private static Game  s_mainActivity = null;
			
	private static FeaturedAppManager s_instance = null;	
	private static Context mContext = null;  
	
	private TapjoyFeaturedAppObject mFeaturedAppObject = null;
	// volatile and set last, so a reader that sees it set also sees the object and the bitmaps
	private volatile boolean mIsAvailable = false;
	
	/**
	 * After a successful refresh exactly one of these is non-null: the medium icon if it loaded,
	 * otherwise the small one.
	 */
	private Bitmap smallBitmap = null;
	private Bitmap mediumBitmap = null;
	
	private FeaturedAppManager()	
	{
	}
	
	public static void setParentActivity(Game activity)
	{
		s_mainActivity = activity;
	}

	public static FeaturedAppManager getInstance()
	{
		if( s_instance == null)
		{
			s_instance = new FeaturedAppManager();
			mContext = s_mainActivity;			
		}
		return s_instance;
	}
	
	public boolean isAvailable()
	{
		Log.i("MWB_APP", "isAvailable " +  mIsAvailable);
		return mIsAvailable;
	}
	
	public void refresh(final TapjoyFeaturedAppObject featuredAppObject)
	{	
		// Both URLs must be present even though the small one is only a fallback; if either is
		// null, nothing is fetched and the old state stays.
		if (featuredAppObject.mediumIconURL!= null && featuredAppObject.iconURL!= null) 
		{
			// Start lengthy operation in a background thread
			new Thread() 
			{
				public void run() 
				{
					Looper.prepare();  // <-- Need to call prepare
				    
					Bitmap mediumIcon =  null;
					Bitmap smallIcon = null;
					
					// Fall back to the small icon only when the medium one can't be loaded
					mediumIcon = getBitmapFromURL(featuredAppObject.mediumIconURL);					
					if( mediumIcon == null)
						smallIcon = getBitmapFromURL(featuredAppObject.iconURL);
					// If both downloads fail, the previous app and bitmaps are kept, and the flag
					// keeps its old value.
					if( (mediumIcon != null) || (smallIcon != null) )
					{
						mFeaturedAppObject = featuredAppObject;
						smallBitmap = smallIcon;
						mediumBitmap = mediumIcon;
						mIsAvailable = true;
					}					
					Looper.myLooper().quitSafely();	// nothing else posts here, so the loop ends once the queue is empty
					Looper.loop();	// <-- And loop
				}
			}.start();
		}
	}
	
	public Bitmap getSmallIconBitmap()
	{
		return smallBitmap;
	}
	
	public Bitmap getMediumIconBitmap()
	{
		return mediumBitmap;
	}
	
	public String getAppName()
	{
		return mFeaturedAppObject.name; 
	}
	
	public int getCoinsAmount()
	{
		return mFeaturedAppObject.amount; 
	}
	
	public String getRedirectUrl()
	{
		return mFeaturedAppObject.redirectURL; 
	}
	
	/**
	 * Opens a GET connection and decodes the body into a Bitmap. An IOException yields null, and
	 * the connection is disconnected on every path. A stream that doesn't decode as an image also
	 * gives null.
	 */
	private static Bitmap getBitmapFromURL(String src) 
	{
	    HttpURLConnection connection = null;
	    try 
	    {
	        URL url = new URL(src);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        return myBitmap;
	    } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	        return null;
	    }
	    finally
	    {
	        if (connection != null)
	            connection.disconnect();
	    }
	}
	
}
