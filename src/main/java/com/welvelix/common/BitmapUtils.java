package com.welvelix.common;

import android.graphics.BitmapFactory;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The inSampleSize that keeps the decoded bitmap within maxNumOfPixels, for options filled by a
     * bounds-only decode: a power of two up to 8, a multiple of 8 above.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // For example, 4000x3000 with a limit of 1,000,000 pixels gives sqrt(12) = 3.46, rounded
        // up to 4. A limit of 0 or less means no scaling.
        int initialSize = maxNumOfPixels <= 0 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        if (initialSize < 1) {
            initialSize = 1;
        }
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Rounded up to the next multiple of 8, so 10 becomes 16 and 17 becomes 24.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }
}
