package com.welvelix.common;

import android.os.Handler;
import android.os.Looper;

/**
 * One handler on the main thread, shared by code that posts work back to the UI.
 */
public final class SharedHandler {
    /**
     * Bound to the main looper when the class loads, so it posts to the UI thread whichever thread
     * touches the class first.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private SharedHandler() {
    }
}
