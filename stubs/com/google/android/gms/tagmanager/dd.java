// Stand-in for Google Tag Manager's pending container load (obfuscated name
// com.google.android.gms.tagmanager.dd). No network: e() is false, so the caller loads through j, which
// reads the bundled default container (the raw resource whose id the caller passes, plain JSON), and
// the result (a container holder, dc) goes to the callback set with a(g, TimeUnit).
// NOTE: this class must have no anonymous classes: its binary names dd$1, dd$2... would clash with
// the top-level class named dd$2 (see dd$2.java).
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.c.jv;
import com.google.android.gms.common.api.g;

import java.util.concurrent.TimeUnit;

public class dd {
    /** This load. */
    public final dd c;
    /** The looper the tag manager runs on. */
    public final Looper d;
    /** The name a saved copy of the container would have. */
    public final String f;
    public final Context g;
    public final d h;
    /** The container id. */
    public final String i;
    /** Loads the bundled default container (and would load a saved one). */
    public final ResourceStorage j;
    /** The holder, once a container is there. */
    public dc k;
    /** Would load the container from the network; there is none here. */
    public final NetworkLoader o;
    /** Asks for refreshes. */
    public dd$2 p;

    private g callback;

    dd(Context context, d tagManager, Looper looper, String containerId, int defaultResourceId) {
        c = this;
        d = looper;
        g = context;
        h = tagManager;
        i = containerId;
        f = "resource_" + containerId;
        j = new ResourceStorage(context, defaultResourceId);
        o = new NetworkLoader();
    }

    /** Whether the container is asked from the network first: never, the stand-in has no network. */
    public boolean e() {
        return false;
    }

    /** Hands the holder to the callback: at once when it is there, else as soon as it is. */
    public void a(g resultCallback, TimeUnit unit) {
        if (k == null) {
            callback = resultCallback;
            return;
        }
        resultCallback.a(k);
    }

    /** Told by j what it loaded. */
    public final class b_2 {
        public b_2(byte unused) {
        }

        public void a(jv.c_2 resource) {
            k = new dc(h, d, new a_2(g, h.c, i, 0L, resource), c);
            com.google.android.gms.tagmanager.d.log("Container " + i + " loaded");
            if (callback != null) {
                callback.a(k);
                callback = null;
            }
        }
    }

    /** Would be told by o what it loaded. */
    public final class c_2 {
        public c_2(byte unused) {
        }
    }
}
