/*
 * Base class for listeners of the market's answers. ResponseHandler calls the post methods on
 * whatever thread the billing call ran on; each post wraps the answer in a Runnable on the
 * Handler, so the abstract callbacks run on that Handler's thread. An observer hears nothing until
 * it is registered with ResponseHandler.
 */
package com.melnezo.market_billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Hears the market's answers on the given Handler's thread, once registered with the
 * ResponseHandler.
 */
public abstract class PurchaseObserver
{
	/**
	 * The thread of this Handler is the one that runs every callback.
	 */
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler)
	{
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	void postBillingSupported(final boolean supported)
	{
		// The argument is copied into a final so that the Runnable can run after this method has
		// returned.
		mHandler.post(new Runnable() { public void run() { onBillingSupported(supported); } });
	}

	void postRequestPurchaseResponse(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode)
	{
		mHandler.post(new Runnable() { public void run() { onRequestPurchaseResponse(request, responseCode); } });
	}

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final int quantity,
			final long purchaseTime, final String developerPayload)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
