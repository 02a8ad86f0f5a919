// Stand-in for the crash reporting SDK's kit registry (Fabric; obfuscated name a.a.a.a.c_2):
// a(context, kits) starts the given kits. No reports leave the device; the kit logs them.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public final class c_2 {
    private c_2() {
    }

    public static void a(Context context, com.a.a.f... kits) {
        for (com.a.a.f kit : kits) {
            Log.i(com.a.a.f.TAG, "Crash reporting kit " + kit.getClass().getSimpleName() + " started for " + context.getPackageName());
        }
    }
}
