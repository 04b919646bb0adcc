package com.ixnomex.iVMS;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stand-in for the host's Google services provider (content://com.google.android.gsf.gservices), which a device
 * with Google services has: it answers a key query with rows (key, value); here only the device's android_id.
 */
public class HostGservicesProvider extends ContentProvider {

	public static final String AUTHORITY = "com.google.android.gsf.gservices";
	private static final long ANDROID_ID = 0x3a1f5c7e9b2d4f60L;

	/** Registers the provider with the host, as on a device with Google services. */
	public static void register() {
		// Queries to AUTHORITY reach this provider from here on.
		Robolectric.setupContentProvider(HostGservicesProvider.class, AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		// true reports that creation succeeded.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "key", "value" });
		// selectionArgs carries the asked keys, and a null throws NullPointerException. Keys other
		// than android_id add no row, so the cursor may come back empty. A repeated android_id
		// adds a row each time.
		for (String key : selectionArgs) {
			if ("android_id".equals(key)) {
				// The value is the signed decimal text of the long.
				cursor.addRow(new Object[] { key, String.valueOf(ANDROID_ID) });
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Read-only: every write throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
