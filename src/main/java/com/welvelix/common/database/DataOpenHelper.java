/*
 * Subclasses list their tables in registerTables, which the constructor calls, and onCreate asks
 * each listed table to create its schema when the database file is first made. Every writable open
 * switches on SQLite foreign key enforcement and logs the value read back. The schema version is
 * fixed at 1, and onUpgrade only logs the versions.
 */
package com.welvelix.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvelix.common.DebugLog;

import java.util.LinkedList;
import java.util.List;

public abstract class DataOpenHelper extends SQLiteOpenHelper {
    private static final DebugLog log = new DebugLog(DataOpenHelper.class.getSimpleName());
    /**
     * Filled by registerTables; onCreate walks it in insertion order.
     */
    public final List<DatabaseTable> tables = new LinkedList<>();

    public DataOpenHelper(Context context, String path) {
        super(context, path, null, 1);
        // Runs before subclass field initializers, so implementations must not depend on subclass
        // instance fields.
        registerTables();
    }

    public abstract void registerTables();

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");

            // A SQLite build without foreign key support returns no row here, which takes the else
            // branch.
            Cursor c = db.rawQuery("PRAGMA foreign_keys", null);
            if (c.moveToFirst()) {
                int foreignKeys = c.getInt(0);
                log.info("SQLite foreign key support (1 is on, 0 is off): " + foreignKeys);
            } else {
                log.info("SQLite foreign key support NOT AVAILABLE");
            }
            if (!c.isClosed()) {
                c.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        log.info("DataHelper.OpenHelper onCreate database");
        for (DatabaseTable table : tables) {
            table.createTable(db);
        }
        for (DatabaseTable table : tables) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        log.info("SQLiteOpenHelper onUpgrade - oldVersion:" + oldVersion + " newVersion:" + newVersion);

        for (DatabaseTable table : tables) {
        }
    }

    public interface DatabaseTable {
        void createTable(SQLiteDatabase db);
    }

    public static abstract class BaseDatabaseTable implements DatabaseTable {

    }

}
