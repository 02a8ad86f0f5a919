// Stand-in for Google Tag Manager's network container loader (the type of dd.o). There is no network:
// a load only logs, and the bundled container stays.
package com.google.android.gms.tagmanager;

import android.util.Log;

public class NetworkLoader {
    NetworkLoader() {
    }

    public void a(dd.c_2 loadCallback) {
    }

    /** Loads the container after delayMillis; here there is no network. */
    public void a(long delayMillis, String version) {
        Log.d(b_2.TAG, "No network: container not loaded from the server");
    }
}
