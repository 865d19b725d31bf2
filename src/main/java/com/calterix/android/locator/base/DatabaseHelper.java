package com.calterix.android.locator.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Set;

/**
 * Cache of the locations whose maps were loaded: which MAC addresses belong to which location.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "locations.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "location_mac";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (location_id INTEGER NOT NULL, mac INTEGER NOT NULL, "
				+ "PRIMARY KEY (location_id, mac))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Adds the MAC addresses of a location to the ones already known.
	 */
	public synchronized void fillLocation(int locationId, Set<MacAddress> macs) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			for (MacAddress mac : macs) {
				values.put("location_id", locationId);
				values.put("mac", mac.getLongVal());
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @return the location that knows the most of the given MAC addresses, -1 if none knows any
	 */
	public synchronized int findLocation(MacAddress[] macs) {
		if (macs == null || macs.length == 0)
			return -1;
		StringBuilder in = new StringBuilder();
		for (MacAddress mac : macs) {
			if (in.length() > 0)
				in.append(',');
			in.append(mac.getLongVal());
		}
		Cursor cursor = getReadableDatabase().rawQuery("SELECT location_id, COUNT(*) AS hits FROM " + TABLE
				+ " WHERE mac IN (" + in + ") GROUP BY location_id ORDER BY hits DESC LIMIT 1", null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}
}
