// Stand-in for the crash reporting kit (Crashlytics; obfuscated name com.a.a.f): a(Throwable) reports
// a caught exception, a(String) sets the user id. Both only log with android.util.Log.
package com.a.a;

import android.util.Log;

public class f {
    public static final String TAG = "CrashReport";

    public f() {
    }

    /** Reports a caught exception. */
    public static void a(Throwable throwable) {
        Log.w(TAG, "Caught exception reported", throwable);
    }

    /** Sets the user id sent with later reports. */
    public static void a(String userId) {
        Log.i(TAG, "User id: " + userId);
    }
}
