package com.welvelix.common;

import android.app.Activity;
import android.view.HapticFeedbackConstants;

public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Gives the long-press haptic feedback once a long-click toast is on screen.
     */
    public static void onLongClickToastShown(Activity activity) {
        // With no window there is no decor view to give feedback from, so nothing happens.
        if (activity.getWindow() != null) {
            activity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }
}
