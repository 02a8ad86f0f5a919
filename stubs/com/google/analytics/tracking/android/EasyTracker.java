// Stand-in for Google Analytics SDK v2's EasyTracker: activity start/stop hits and the shared Tracker.
// Nothing is sent anywhere: every hit is logged with android.util.Log under the tag "Analytics".
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class EasyTracker {
    static final String TAG = "Analytics";

    private static final EasyTracker instance = new EasyTracker();
    private static final Tracker tracker = new Tracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return instance;
    }

    /** The application context (only logged: hits work without it too). */
    public void setContext(Context context) {
        Log.i(TAG, "setContext " + (context != null ? context.getPackageName() : null));
    }

    public static Tracker getTracker() {
        return tracker;
    }

    /** Counts the activity's start and sends its screen view. */
    public void activityStart(Activity activity) {
        Log.i(TAG, "activityStart " + activity.getClass().getName());
        tracker.sendView(activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "activityStop " + activity.getClass().getName());
    }
}
