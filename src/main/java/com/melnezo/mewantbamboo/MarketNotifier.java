/*
 * Callbacks through which the billing manager reports each purchase outcome by game product id.
 */
package com.melnezo.mewantbamboo;

public interface MarketNotifier
{
	public void purchasingFailed(int productID, int errorType);
	public void purchasingCompleted(int productID);
	public void purchasingCanceled(int productID);
}
