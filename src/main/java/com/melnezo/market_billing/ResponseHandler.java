/*
 * Keeps a static set of observers and passes each answer of the market to all of them. Every
 * method is synchronized on the class, so register and unregister can't change the set while a
 * loop walks it. A purchase answer writes a database row before the observers are told.
 */
package com.melnezo.market_billing;

import android.content.Context;

import java.util.HashSet;

/**
 * Hands the market's answers to every registered observer, each on its own Handler. A purchase
 * that comes through is written to the purchase database first.
 */
public class ResponseHandler
{
	/**
	 * Being a set, it keeps an observer registered twice only once; the order of notification
	 * isn't defined.
	 */
	private static final HashSet<PurchaseObserver> sObservers = new HashSet<PurchaseObserver>();

	public static synchronized void register(PurchaseObserver observer)
	{
		sObservers.add(observer);
	}

	public static synchronized void unregister(PurchaseObserver observer)
	{
		sObservers.remove(observer);
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported)
	{
		for (PurchaseObserver observer : sObservers)
		{
			observer.postBillingSupported(supported);
		}
	}

	public static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
	{
		for (PurchaseObserver observer : sObservers)
		{
			observer.postRequestPurchaseResponse(request, responseCode);
		}
	}

	public static synchronized void purchaseResponse(Context context, Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload)
	{
		// Only PURCHASED answers are recorded; CANCELED and REFUNDED are still passed to the
		// observers but leave no row.
		if (purchaseState == Consts.PurchaseState.PURCHASED)
		{
			// A helper is opened for each recorded purchase and closed right after its insert.
			PurchaseDatabase db = new PurchaseDatabase(context);
			db.insertOrder(itemId, purchaseState, purchaseTime, developerPayload);
			db.close();
		}
		for (PurchaseObserver observer : sObservers)
		{
			observer.postPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
		}
	}
}
