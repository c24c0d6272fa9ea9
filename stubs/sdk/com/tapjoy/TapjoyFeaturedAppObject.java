// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): a featured app offer.
package com.tapjoy;

public class TapjoyFeaturedAppObject
{
	public String name;
	public int amount;
	public String iconURL;
	public String mediumIconURL;
	public String redirectURL;
}
