// Stand-in for the Android support library's LocalBroadcastManager (android.support.v4.content),
// written for this project: broadcasts inside the process. Nothing in the app registers a local
// receiver, so a broadcast finds none, as the library reports it.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private LocalBroadcastManager() {
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager();
        }
        return instance;
    }

    /** True when a registered receiver matched the intent; none is ever registered. */
    public boolean sendBroadcast(Intent intent) {
        return false;
    }
}
