// Stand-in for Google Tag Manager's TagManager (obfuscated name com.google.android.gms.tagmanager.d):
// d.a(Context) is the instance, its factory `a` starts a container load (dd) that answers from the
// bundled default container resource. No network.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class d {
    private static d instance;
    static boolean verbose;

    /** Starts container loads. */
    public final Factory a = new Factory();
    /** The application context. */
    public final Context b;
    /** The data layer (nothing is pushed to it here). */
    public final Map<String, Object> c = new HashMap<String, Object>();
    /** The looper the callbacks run on. */
    public final Looper f;

    d(Context context) {
        b = context;
        f = Looper.getMainLooper();
    }

    public static synchronized d a(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.b != appContext) {
            instance = new d(appContext);
        }
        return instance;
    }

    /** Turns on verbose logging of the tag manager. */
    public static void a() {
        verbose = true;
    }

    static void log(String message) {
        if (verbose) {
            Log.v(b_2.TAG, message);
        }
    }

    public static final class Factory {
        /** A load of the container `containerId`, falling back to the raw resource `defaultResourceId`. */
        public dd a(Context context, d tagManager, String containerId, int defaultResourceId, Looper looper) {
            return new dd(context, tagManager, looper, containerId, defaultResourceId);
        }
    }
}
