/*
 * Reads locked_app through the shared SmsLockDatabaseHelper singleton. getLockedApps turns every
 * row into an AppEntry, and getLockedAppId looks up the id of one package and activity pair. Both
 * methods close their cursor in finally and log a missing column instead of throwing. In that case
 * they return an empty list or 0.
 */
package com.welvelix.smslocker.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.AppEntry;

import java.util.ArrayList;
import java.util.List;

public class LockedAppDao {
    private static final DebugLog logger = new DebugLog(LockedAppDao.class.getSimpleName());

    public SmsLockDatabaseHelper dbHelper;

	public LockedAppDao(Context context) {
        // Only the first getInstance call in the process uses this file name; later calls get the
        // existing helper.
        dbHelper = SmsLockDatabaseHelper.getInstance(context, "smslock.db");
	}

    public final List<AppEntry> getLockedApps() {
		List<AppEntry> ret = new ArrayList<AppEntry>();
	    Cursor cursor = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
	    try {
	        // All-null arguments select every column of every row with no filter or ordering, so
	        // the list order is whatever SQLite returns.
	        cursor = db.query("locked_app", null, null, null, null, null, null);
	        if (cursor != null) {
	            final int columnIdxId = cursor.getColumnIndexOrThrow("_id");
	            final int columnIdxPackageName = cursor.getColumnIndexOrThrow("package_name");
	            final int columnIdxActivityName = cursor.getColumnIndexOrThrow("activity_name");
	            while (cursor.moveToNext()) {
	            	String packageName = cursor.getString(columnIdxPackageName);
	            	String activityName = cursor.getString(columnIdxActivityName);
	            	AppEntry appEntry = new AppEntry(packageName, activityName);
	            	// The row id, not a clock value, goes into timestamp; with AUTOINCREMENT a row
	            	// inserted later gets a larger id.
	            	appEntry.timestamp = cursor.getLong(columnIdxId);
	                ret.add(appEntry);
	            }
	        }
	    } catch (IllegalArgumentException ex) {
	        // The only throwing calls are the column lookups before the loop, so this path returns
	        // an empty list.
	        logger.error(ex.getMessage());
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return ret;
    }

    public final long getLockedAppId(String packageName, String activityName) {
	    Cursor cursor = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
	    try {
	    	String selection = "package_name=? AND activity_name=?";
            String[] selectionArgs = { packageName, activityName };
	    	// Projects only _id; the UNIQUE pair constraint means at most one row can match.
	    	cursor = db.query("locked_app", new String[]{"_id"}, selection, selectionArgs, null, null, null, null);
	        if (cursor != null) {
	            final int columnIdxId = cursor.getColumnIndexOrThrow("_id");
	            if (cursor.moveToNext()) {
	                // Returning inside try still runs finally, so the cursor is closed on this
	                // path as well.
	                return cursor.getLong(columnIdxId);
	            }
	        }
        } catch (IllegalArgumentException e) {
            logger.error(e.getMessage());
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    // 0 stands for "not found" or a column error; AUTOINCREMENT ids start at 1, so 0 is never
	    // a stored id.
	    return 0;
    }
}
