// Stand-in for Google Tag Manager's network container loader (the type of dd.o). There is no network:
// every load reports a failure to the callback, which keeps (or falls back to) the bundled container.
package com.google.android.gms.tagmanager;

import android.util.Log;

public class NetworkLoader {
    /** Error code of a load that could not reach the server. */
    static final int NETWORK_ERROR = 1;

    private dd.c_2 callback;

    NetworkLoader() {
    }

    public void a(dd.c_2 loadCallback) {
        callback = loadCallback;
    }

    /** Loads the container after delayMillis; here it fails at once. */
    public void a(long delayMillis, String version) {
        Log.d(b_2.TAG, "No network: container not loaded from the server");
        if (callback != null) {
            callback.a(NETWORK_ERROR);
        }
    }
}
