/*
 * Checks the path of a purchase from MarketBillingsManager.buy through the market billing binder
 * that launch installs, and back to the game's native purchase callbacks, which NativeEngine.calls
 * records as strings. Each test starts with GameHarness.launch, which resets the singletons,
 * clears calls and installs a new binder that answers every purchase as canceled. A test that
 * wants another answer must call market.answerWith after launch, because launch replaces market.
 * buy idles the main looper so that the binding and the responses run before the assertions.
 */
package com.melnezo.mewantbamboo;

import static com.melnezo.mewantbamboo.GameHarness.launch;
import static com.melnezo.mewantbamboo.GameHarness.market;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.NativeEngine.calls;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.melnezo.market_billing.BillingService;
import com.melnezo.market_billing.Consts;
import com.melnezo.market_billing.Consts.ResponseCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	private static void buy(int productID)
	{
		MarketBillingsManager.getInstance().buy(productID);
		// Runs the work the purchase posted to the main looper, so the callbacks are already in
		// calls when the test checks them; without it calls could still be empty.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buyingUnpaidTellsTheEngineCanceled()
	{
		launch();
		// The binder's default answer is RESULT_USER_CANCELED, so product 14 comes back only as a
		// cancel.
		buy(14);
		assertEquals(Arrays.asList("nativePurchasingCanceled[14]"), calls);
	}

	@Test
	public void paidPurchaseCompletesLogsAndIsRecorded()
	{
		Game game = launch().get();
		// This must come after launch, since launch installs a new binder whose answer is canceled
		// again.
		market.answerWith(ResponseCode.RESULT_OK);
		buy(15);
		assertEquals(Arrays.asList("nativePurchasingCompleted[15]"), calls);
		Object[] event = FlurryAgent.loggedEvents.get(FlurryAgent.loggedEvents.size() - 1);
		assertEquals("Purchasing completed", event[0]);
		// Product 15 is logged under the sku coins.2, with quantity 1 taken from the binder's
		// response.
		assertEquals("{item=com.melnezo.mewantbamboo.coins.2, quantity=1}", event[1].toString());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(game.getDatabasePath("purchase.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The history table stores the state as the enum's ordinal, so the query argument is that
		// number as a string.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "history", "productId = ? AND state = ?",
				new String[] { "com.melnezo.mewantbamboo.coins.2", "" + Consts.PurchaseState.PURCHASED.ordinal() }));
		db.close();
	}

	@Test
	public void marketErrorFails()
	{
		launch();
		market.answerWith(ResponseCode.RESULT_ITEM_UNAVAILABLE);
		buy(17);
		// The second argument, 0, is the errorType the game passes with RESULT_ITEM_UNAVAILABLE.
		assertEquals(Arrays.asList("nativePurchasingFailed[17, 0]"), calls);
	}

	@Test
	public void withoutAMarketBillingIsNotSupportedAndNothingIsNotified()
	{
		// From here on, binding to the billing action fails, as on a device with no store
		// installed.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		launch();
		// A separate BillingService on the application context asks for support directly, so the
		// answer does not depend on the manager's state.
		BillingService service = new BillingService();
		service.setContext(RuntimeEnvironment.getApplication());
		assertFalse(service.checkBillingSupported());
		buy(14);
		// Without support, the manager only logs the dialog id, and no native callback fires.
		assertTrue(ShadowLog.getLogsForTag("MWB MarketBillingsManager").stream()
				.anyMatch(log -> log.msg.equals("DIALOG_BILLING_NOT_SUPPORTED_ID")));
		assertTrue(calls.isEmpty());
	}

	@Test
	public void stoppedGameHearsNothing()
	{
		ActivityController<Game> controller = launch();
		// After pause and stop, a purchase reaches none of the engine's callbacks.
		controller.pause().stop();
		buy(14);
		assertTrue(calls.isEmpty());
	}
}
