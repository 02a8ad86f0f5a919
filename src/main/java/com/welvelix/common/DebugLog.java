package com.welvelix.common;

import android.util.Log;

/**
 * Tagged log over android.util.Log. Verbose, debug and info lines are written only while logging
 * is switched on; warnings and errors are always written.
 */
public final class DebugLog {
    /**
     * Volatile so a switch on one thread is seen by loggers on every thread. Off by default.
     */
    private static volatile boolean enabled = false;

    private final String tag;

    public DebugLog(String tag) {
        this.tag = tag;
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    public void verbose(String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    /**
     * The caller still builds the message string even when logging is off.
     */
    public void debug(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public void info(String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public void warn(String msg) {
        Log.w(tag, msg);
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }

    public void error(String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
