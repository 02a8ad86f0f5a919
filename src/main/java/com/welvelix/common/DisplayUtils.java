package com.welvelix.common;

import android.content.Context;
import android.util.TypedValue;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * One dip in pixels on this context's display, e.g. 3.0 at density 3.0.
     */
    public static float dipToPixels(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
    }
}
