/*
 * Process-wide single DataOpenHelper that registers the locked_app table definition.
 */
package com.welvelix.smslocker.database;

import android.content.Context;

import com.welvelix.common.database.DataOpenHelper;

public final class SmsLockDatabaseHelper extends DataOpenHelper {
    private static SmsLockDatabaseHelper instance;

    private SmsLockDatabaseHelper(Context context, String name) {
        super(context, name);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the context and name of that
     * first call are kept.
     */
    public static synchronized SmsLockDatabaseHelper getInstance(Context context, String name) {
        if (instance == null) {
            instance = new SmsLockDatabaseHelper(context, name);
        }
        return instance;
    }

    @Override
    public void registerTables() {
        // Adds the locked_app creator to the inherited tables list, which is the only table this
        // helper registers.
        tables.add(new CreateLockedAppTable());
    }
}
