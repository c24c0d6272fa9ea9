/*
 * Wraps the market billing service as a singleton that maps the game's numeric coin product ids to
 * store SKUs. setParentActivity must run before the first getInstance, because the context is
 * captured then. initialize must run before buy. A MarketNotifier must be set before purchase
 * responses arrive. buy remembers the chosen id, and the observer reports each later response
 * under that id. onStart, onStop and onDestroy register, unregister and release the billing pieces
 * in step with the activity's lifecycle.
 */
package com.melnezo.mewantbamboo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.melnezo.market_billing.BillingService;
import com.melnezo.market_billing.Consts;
import com.melnezo.market_billing.PurchaseDatabase;
import com.melnezo.market_billing.PurchaseObserver;
import com.melnezo.market_billing.ResponseHandler;

import java.util.HashMap;

public class MarketBillingsManager
{
	/**
	 * Game-side product ids, which initialize maps to SKUs.
	 */
	private static final int COINS_3500 = 14;
	private static final int COINS_9000 = 15;
	private static final int COINS_25000 = 16;
	private static final int COINS_55000 = 17;
	
	private static Game  s_mainActivity = null;
	
	private static MarketBillingsManager s_instance = null;
	private static String TAG = "MWB MarketBillingsManager";
	
	private static Context mContext = null;    
	private HashMap<Integer, String> productsDataMap = null;
	private BillingService mBillingService = null;
	
	private Handler mHandler = null;
	private DungeonsPurchaseObserver mDungeonsPurchaseObserver = null;
	private MarketNotifier mMarketNotifier = null;
	private PurchaseDatabase mPurchaseDatabase = null;
	/**
	 * Only one pending purchase is tracked; a second buy before the first response comes back
	 * overwrites it, and later callbacks report the newer id.
	 */
	private int mSelectedProductID = -1;
	
	private MarketBillingsManager()	
	{		
	}
	
	public static void setParentActivity(Game activity)
	{
		s_mainActivity = activity;
	}
	
	public void setMarketNotifier(MarketNotifier notifier)
	{
		mMarketNotifier = notifier;
	}
	public static MarketBillingsManager getInstance()
	{
		if( s_instance == null)
		{
			s_instance = new MarketBillingsManager();
			mContext = s_mainActivity;
		}
		return s_instance;
	}
	
	/**
	 * An id not in the map gives a null SKU, which is passed on to requestPurchase as is.
	 */
	public void buy( int productID)
	{
		mSelectedProductID = productID;
		String sku = productsDataMap.get(productID);  
		if (!mBillingService.requestPurchase(sku, "")) 
		{                                                           
			Log.d(TAG, "DIALOG_BILLING_NOT_SUPPORTED_ID");
		}  
	}
	
	public void initialize()
	{        			
        // The Handler binds to the calling thread's looper, so the observer's callbacks are posted
        // to that thread.
        mHandler = new Handler();        		        
        mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        
        if (mBillingService != null) 
        {
        	Log.i(TAG, "Service bind successful.");
        } 
        else
        {
        	Log.i(TAG, "Service bind failed.");
        }
        
        mBillingService.setContext(mContext);
        mPurchaseDatabase = new PurchaseDatabase(mContext);
        // This first registration lets responses arrive before onStart runs; onStart registers the
        // same observer again.
        ResponseHandler.register(mDungeonsPurchaseObserver);                       
                      
        // The support check is only logged; buy is not blocked when billing is unsupported.
        if (!mBillingService.checkBillingSupported())
        {
        	Log.i(TAG, "checkBillingSupported: Connect failed.");        	
        }
        else
        {
        	Log.i(TAG, "checkBillingSupported: Connect succcess.");
        }
                       
        // Ids 14 to 17 map to the four coin SKUs; for example buy(15) requests the second one.
        productsDataMap  = new HashMap<Integer, String>(5);
        productsDataMap.put(COINS_3500, "com.melnezo.mewantbamboo.coins.1");
        productsDataMap.put(COINS_9000, "com.melnezo.mewantbamboo.coins.2");             
        productsDataMap.put(COINS_25000, "com.melnezo.mewantbamboo.coins.3");            
        productsDataMap.put(COINS_55000, "com.melnezo.mewantbamboo.coins.4");
    }    
	
    public void onStart() 
    {    	
        if (mDungeonsPurchaseObserver != null) 
        {
            ResponseHandler.register(mDungeonsPurchaseObserver);
        }
    }
    
    public void onStop() 
    {               
        if (mDungeonsPurchaseObserver != null) 
        {
            ResponseHandler.unregister(mDungeonsPurchaseObserver);
        }
    }
    
    public void onDestroy() 
    {    	
        if (mPurchaseDatabase != null) 
        {
            mPurchaseDatabase.close();
        }

        if (mBillingService != null) 
        {
            mBillingService.unbind();
        }
    }
	
    private class DungeonsPurchaseObserver extends PurchaseObserver 
    {    	
    	public DungeonsPurchaseObserver(Handler handler) 
    	{   		
    		super(s_mainActivity, handler);
    	}
    	
    	public void onBillingSupported(boolean supported) 
    	{
    		return;       	    	
    	}
    
    	/**
    	 * The notifier gets the id remembered from buy, not itemId, while the analytics event logs
    	 * the store's itemId and quantity; other states are ignored.
    	 */
    	public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) 
    	{    		    		
    		if (purchaseState == Consts.PurchaseState.PURCHASED)
    		{
    			Log.i(TAG, "onPurchaseStateChange = PurchaseState.PURCHASED");
    			mMarketNotifier.purchasingCompleted(mSelectedProductID);
    			
    			Game.flurryLogPurchaseEvent("Purchasing completed", itemId, "" + quantity );
        	}
        	return;    		
    	}
    	
    	
    	/**
    	 * RESULT_OK sends nothing here, because completion is reported through
    	 * onPurchaseStateChange. A user cancel reports canceled, and any other code reports failed
    	 * with error type 0.
    	 */
    	public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) 
    	{
    		if (responseCode != Consts.ResponseCode.RESULT_OK)
    		{
    			if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) 
    			{
    				mMarketNotifier.purchasingCanceled(mSelectedProductID);
    			} 
    			else 
    			{
    				mMarketNotifier.purchasingFailed(mSelectedProductID, 0);
    			}
    		}
    	}
    	
    	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) 
    	{
    		if (responseCode == Consts.ResponseCode.RESULT_OK)
    		{
            SharedPreferences prefs =  s_mainActivity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            } 
    		return;    		
    	}
    }
}
