package com.welvelix.common;

import android.app.Application;

/**
 * Application base that sets up analytics with the configuration resource the subclass names.
 */
public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        // super runs first, so the application is fully set up before it is handed to analytics.
        super.onCreate();
        ActivityTrackerManager.getInstance().init(this, getAnalyticsConfigResId());
    }

    protected abstract int getAnalyticsConfigResId();
}
