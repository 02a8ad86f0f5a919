// Stand-in for the crash reporting SDK's Fabric: with(context, kits) starts the given kits. No reports
// leave the device; the kit logs them.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public final class Fabric {
    private Fabric() {
    }

    /**
     * Only logs each kit, while Fabric.with also initializes the kits and returns the Fabric
     * instance.
     */
    public static void with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            Log.i(Crashlytics.TAG, "Crash reporting kit " + kit.getClass().getSimpleName() + " started for " + context.getPackageName());
        }
    }
}
