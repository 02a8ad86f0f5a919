/*
 * Table definition registered with DataOpenHelper that creates locked_app, holding one row per
 * package and activity pair, plus an index on that pair.
 */
package com.welvelix.smslocker.database;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.DataOpenHelper;

public final class CreateLockedAppTable extends DataOpenHelper.BaseDatabaseTable {

    @Override
    public void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE locked_app (");
        builder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append("package_name TEXT NOT NULL, ");
        builder.append("activity_name TEXT NOT NULL, ");
        // The UNIQUE constraint rejects a second row with the same package and activity pair.
        builder.append("UNIQUE (package_name, activity_name));");

        db.execSQL(builder.toString());
        // The index covers package_name then activity_name, the same columns as the equality
        // lookup in LockedAppDao.
        db.execSQL("CREATE INDEX AppIndex ON locked_app (package_name, activity_name)");
    }
}
