// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): the parameters of the connect call.
package com.tapjoy;

public class TapjoyConnectCore
{
	static String sAppId;
	static String sClientPackage;

	public static String getURLParams()
	{
		return "app_id=" + sAppId + "&package_name=" + sClientPackage;
	}

	public static String getClientPackage()
	{
		return sClientPackage;
	}
}
