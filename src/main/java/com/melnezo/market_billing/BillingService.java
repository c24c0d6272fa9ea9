/*
 * Sends billing-support checks and purchase requests to the market's billing service through its
 * binder interface, and hands the answers to ResponseHandler's static methods. Each request calls
 * runRequest: with a live service it runs at once, otherwise it binds and waits in
 * mPendingRequests until onServiceConnected runs it. mService is the state the requests share; it
 * is cleared on disconnect or after a RemoteException, so the next request binds again. setContext
 * must be called before any request, because binding and the package name in every bundle read
 * mContext.
 */
package com.melnezo.market_billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.LinkedList;

/**
 * Sends requests to the market's billing service. The service is bound when first needed, and
 * requests made before it is connected wait until it is.
 */
public class BillingService implements ServiceConnection
{
	private static final String TAG = "BillingService";

	/**
	 * Null until the service connects, and again after a disconnect or a failed call; runRequest
	 * reads null as "bind first".
	 */
	private IMarketBillingService mService = null;
	private Context mContext = null;
	/**
	 * Requests made while unbound, run in arrival order by onServiceConnected.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	public void setContext(Context context)
	{
		mContext = context;
	}

	/**
	 * A request to the market. It runs at once when the service is connected, else it waits for
	 * the connection; it fails when the service can't be bound.
	 */
	abstract class BillingRequest
	{
		/**
		 * True means the request ran, or that the bind started and the request was queued; the
		 * result of a queued run never reaches the caller.
		 */
		boolean runRequest()
		{
			if (mService != null)
			{
				return runIfConnected();
			}
			// The package is set on the intent, so it names one app's service rather than any that
			// answers the action.
			if (mContext.bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage("com.android.vending"),
					BillingService.this, Context.BIND_AUTO_CREATE))
			{
				// Queued only once bindService has returned true; a request whose bind fails is
				// dropped and reported as false.
				mPendingRequests.add(this);
				return true;
			}
			Log.w(TAG, "Could not bind to the market billing service.");
			return false;
		}

		boolean runIfConnected()
		{
			try
			{
				run();
				return true;
			}
			catch (RemoteException e)
			{
				// Clearing mService makes the next runRequest bind again instead of calling a dead
				// binder.
				Log.w(TAG, "remote billing service crashed", e);
				mService = null;
				return false;
			}
		}

		Bundle makeRequestBundle(String method)
		{
			// Every request carries its method, API version 1 and this app's package name;
			// subclasses add their own keys to this bundle.
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}

		abstract void run() throws RemoteException;
	}

	class CheckBillingSupported extends BillingRequest
	{
		void run() throws RemoteException
		{
			Bundle response = mService.sendBillingRequest(makeRequestBundle(Consts.METHOD_CHECK_BILLING_SUPPORTED));
			// Support is true only for the code equal to RESULT_OK's ordinal, 0; any other number,
			// including an unknown one, reads as unsupported.
			ResponseHandler.checkBillingSupportedResponse(
					response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE) == Consts.ResponseCode.RESULT_OK.ordinal());
		}
	}

	public class RequestPurchase extends BillingRequest
	{
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String itemId, String developerPayload)
		{
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
		}

		void run() throws RemoteException
		{
			Bundle request = makeRequestBundle(Consts.METHOD_REQUEST_PURCHASE);
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			Bundle response = mService.sendBillingRequest(request);
			// Consts.ResponseCode.valueOf(int) maps an out-of-range number to RESULT_ERROR, so a
			// code of 9 is reported as RESULT_ERROR.
			ResponseHandler.responseCodeReceived(this,
					Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
			// Only a purchase whose state changed carries this key; its number indexes
			// PurchaseState directly, so 2 is REFUNDED.
			if (response.containsKey(Consts.BILLING_RESPONSE_PURCHASE_STATE))
			{
				ResponseHandler.purchaseResponse(mContext,
						Consts.PurchaseState.values()[response.getInt(Consts.BILLING_RESPONSE_PURCHASE_STATE)],
						response.getString(Consts.BILLING_REQUEST_ITEM_ID), response.getInt(Consts.BILLING_RESPONSE_QUANTITY),
						response.getLong(Consts.BILLING_RESPONSE_PURCHASE_TIME),
						response.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
			}
		}
	}

	// the request type that a restore of transactions answers to
	public class RestoreTransactions
	{
	}

	public boolean checkBillingSupported()
	{
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload)
	{
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public void onServiceConnected(ComponentName name, IBinder service)
	{
		mService = IMarketBillingService.Stub.asInterface(service);
		// The loop stops as soon as a run fails and clears mService; the remaining requests stay
		// queued until the next connection.
		while (mService != null && !mPendingRequests.isEmpty())
		{
			mPendingRequests.remove().runIfConnected();
		}
	}

	public void onServiceDisconnected(ComponentName name)
	{
		mService = null;
	}

	public void unbind()
	{
		try
		{
			// unbindService throws IllegalArgumentException when this connection was never bound,
			// which is ignored here.
			mContext.unbindService(this);
		}
		catch (IllegalArgumentException e)
		{
			// never bound
		}
	}
}
