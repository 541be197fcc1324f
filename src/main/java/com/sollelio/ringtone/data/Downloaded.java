/*
 * Content provider that stores downloaded ringtones in one SQLite table with key, title, artist
 * and rating columns. The key column is UNIQUE and insert replaces on conflict, so each key has at
 * most one row. query and delete pass selection, arguments and sort order straight to the table
 * and ignore the Uri. update changes nothing and returns 0, and getType returns null.
 */
package com.sollelio.ringtone.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The downloaded ringtones, one row a key, kept in SQLite.
 */
public class Downloaded extends ContentProvider {

	/**
	 * Callers address the provider through this Uri, but none of the methods below inspect the Uri
	 * they receive.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.sollelio.ringtone.downloaded/ringtones");

	public static final String KEY = "key";
	public static final String TITLE = "title";
	public static final String ARTIST = "artist";
	public static final String RATING = "rating";

	private static final String TABLE = "downloaded";

	private SQLiteOpenHelper mHelper = null;

	@Override
	public boolean onCreate() {
		// Version 1 with an empty onUpgrade; the helper opens the file only on the first
		// getReadableDatabase or getWritableDatabase call.
		mHelper = new SQLiteOpenHelper(getContext(), "downloaded.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// _id is the column cursor adapters require, e.g. MyDownloadActivity's
				// SimpleCursorAdapter.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ KEY + " TEXT UNIQUE, " + TITLE + " TEXT, " + ARTIST + " TEXT, " + RATING + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * A key downloaded again replaces its row.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// With CONFLICT_REPLACE, a second insert of the same key deletes the old row and adds a
		// new one under a fresh AUTOINCREMENT _id. insertWithOnConflict returns -1 on error, which
		// ends up as the Uri's last segment.
		long id = mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
