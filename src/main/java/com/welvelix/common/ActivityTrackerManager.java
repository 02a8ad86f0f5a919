package com.welvelix.common;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * The app's one entry to analytics: page views, events and activity start/stop, forwarded to
 * EasyTracker.
 */
public final class ActivityTrackerManager {
    private static final DebugLog log = new DebugLog(ActivityTrackerManager.class.getSimpleName());

    private static ActivityTrackerManager instance;

    private ActivityTrackerManager() {
    }

    /**
     * Created on first call. Synchronized so two threads calling at once cannot each build their
     * own instance.
     */
    public static synchronized ActivityTrackerManager getInstance() {
        if (instance == null) {
            instance = new ActivityTrackerManager();
        }
        return instance;
    }

    /**
     * Hands the application context to the tracker. configResId is the analytics configuration
     * resource the application names.
     */
    public void init(Context context, int configResId) {
        log.debug("init analytics, config " + configResId);
        // Passes the application context rather than the caller's, so the tracker never holds on
        // to an activity or service.
        EasyTracker.getInstance().setContext(context.getApplicationContext());
    }

    public void trackScreen(String name) {
        log.debug("trackScreen: " + name);
        EasyTracker.getTracker().sendView(name);
    }

    public void trackEvent(String category, String action, String label, long value) {
        log.debug("trackEvent: " + category + ", " + action + ", " + label + ", " + value);
        EasyTracker.getTracker().sendEvent(category, action, label, value);
    }

    /**
     * Call this from the activity's onStart, paired with activityStop from onStop of the same
     * activity.
     */
    public void activityStart(Activity activity) {
        EasyTracker.getInstance().activityStart(activity);
    }

    public void activityStop(Activity activity) {
        EasyTracker.getInstance().activityStop(activity);
    }
}
