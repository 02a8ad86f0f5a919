package com.welvelix.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one named SharedPreferences file. Setters commit at once and return whether the
 * write was stored.
 */
public final class PreferenceStore {
    private final String name;

    public PreferenceStore(String name) {
        this.name = name;
    }

    /**
     * Looked up through the given context on each call. The same name always reaches the same
     * file, and MODE_PRIVATE keeps that file to this app.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defaultValue) {
        // Reading a key that was stored under another type throws ClassCastException.
        return prefs(context).getString(key, defaultValue);
    }

    public boolean setString(Context context, String key, String value) {
        // commit writes synchronously and returns false when the write fails. Every setter returns
        // that result.
        return prefs(context).edit().putString(key, value).commit();
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public boolean setBoolean(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }

    public int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public boolean setInt(Context context, String key, int value) {
        return prefs(context).edit().putInt(key, value).commit();
    }

    public long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public boolean setLong(Context context, String key, long value) {
        return prefs(context).edit().putLong(key, value).commit();
    }
}
