// Stand-in for Google Play's billing service (a billing service, not rebuilt): a binder that
// answers "billing supported", and every purchase unpaid (the user cancels). Only a test's own
// call to answerWith makes it answer paid (RESULT_OK, with a PURCHASED state change for the sku)
// or with an error code. install() registers it for the market's bind intent, as the installed
// store would answer.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;
import com.melnezo.market_billing.Consts;
import com.melnezo.market_billing.Consts.ResponseCode;

public class MarketBillingService extends IMarketBillingService.Stub
{
	private ResponseCode mPurchaseAnswer = ResponseCode.RESULT_USER_CANCELED;

	public static MarketBillingService install(Application application)
	{
		MarketBillingService market = new MarketBillingService();
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "MarketBillingService"), market);
		return market;
	}

	public void answerWith(ResponseCode code)
	{
		mPurchaseAnswer = code;
	}

	public Bundle sendBillingRequest(Bundle request)
	{
		Bundle response = new Bundle();
		String method = request.getString(Consts.BILLING_REQUEST_METHOD);
		if (Consts.METHOD_CHECK_BILLING_SUPPORTED.equals(method))
		{
			response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, ResponseCode.RESULT_OK.ordinal());
		}
		else if (Consts.METHOD_REQUEST_PURCHASE.equals(method))
		{
			response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, mPurchaseAnswer.ordinal());
			if (mPurchaseAnswer == ResponseCode.RESULT_OK)
			{
				response.putInt(Consts.BILLING_RESPONSE_PURCHASE_STATE, Consts.PurchaseState.PURCHASED.ordinal());
				response.putString(Consts.BILLING_REQUEST_ITEM_ID, request.getString(Consts.BILLING_REQUEST_ITEM_ID));
				response.putInt(Consts.BILLING_RESPONSE_QUANTITY, 1);
				response.putLong(Consts.BILLING_RESPONSE_PURCHASE_TIME, System.currentTimeMillis());
				response.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD,
						request.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
			}
		}
		else
		{
			response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, ResponseCode.RESULT_DEVELOPER_ERROR.ordinal());
		}
		return response;
	}
}
