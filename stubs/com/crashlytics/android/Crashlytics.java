// Stand-in for the crash reporting kit Crashlytics: logException(Throwable) reports a caught exception,
// setUserIdentifier(String) sets the user id. Both only log with android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static final String TAG = "CrashReport";

    public Crashlytics() {
    }

    /** Reports a caught exception. */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "Caught exception reported", throwable);
    }

    /** Sets the user id sent with later reports. */
    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "User id: " + identifier);
    }
}
