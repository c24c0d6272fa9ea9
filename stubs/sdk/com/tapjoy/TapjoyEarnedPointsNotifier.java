// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): see TapjoyConnect.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier
{
	void earnedTapPoints(int amount);
}
