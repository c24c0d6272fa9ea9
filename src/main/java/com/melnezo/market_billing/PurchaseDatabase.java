/*
 * Keeps the purchase history in a single SQLite table, "history", in purchase.db. The table is
 * created by onCreate the first time the database is opened; insertOrder adds one row per call.
 * The schema is at version 1, and onUpgrade does nothing.
 */
package com.melnezo.market_billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The purchase history: a row per purchase with its item, state, time and payload.
 */
public class PurchaseDatabase extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASE_HISTORY_TABLE_NAME = "history";

	public PurchaseDatabase(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void insertOrder(String productId, Consts.PurchaseState state, long purchaseTime, String developerPayload)
	{
		ContentValues values = new ContentValues();
		values.put("productId", productId);
		// The state is stored as its ordinal, so REFUNDED becomes 2; reading it back needs
		// PurchaseState.values() in the same order.
		values.put("state", state.ordinal());
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		// Opens the database, creating the table on first use; repeated calls for the same
		// purchase add separate rows, each with a new _id.
		getWritableDatabase().insert(PURCHASE_HISTORY_TABLE_NAME, null, values);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + PURCHASE_HISTORY_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "productId TEXT, state INTEGER, purchaseTime INTEGER, developerPayload TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
