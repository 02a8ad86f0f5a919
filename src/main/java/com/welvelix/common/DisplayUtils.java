package com.welvelix.common;

import android.content.Context;
import android.util.TypedValue;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * The toggle knob's travel in pixels on this context's display: the track of
     * res/layout/th_toggle_button.xml (44dp) less the knob (24dp).
     */
    public static float dipToPixels(Context context) {
        // 20dp in pixels. For example, at density 2.0 this gives 40 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44 - 24,
                context.getResources().getDisplayMetrics());
    }
}
