// Stand-in for Google Tag Manager's pending container load (obfuscated name
// com.google.android.gms.tagmanager.dd). No network: e() is false, so the caller loads through j, which
// reads the bundled default container (the raw resource whose id the caller passes, plain JSON), and
// the result (a container holder, dc) goes to the callback set with a(g, TimeUnit).
// NOTE: this class must have no anonymous classes: its binary names dd$1, dd$2... would clash with
// the top-level class named dd$2 (see dd$2.java).
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.c.jv;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.g;

import java.util.concurrent.TimeUnit;

public class dd {
    /** This load: the holders it builds ask it for refreshes. */
    public final dd c;
    /** The looper the holders' listeners run on. */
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

    private com.google.android.gms.tagmanager.b_2 result;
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

    /** Hands the result to the callback: at once when it is there, else as soon as it is. */
    public void a(g resultCallback, TimeUnit unit) {
        com.google.android.gms.tagmanager.b_2 ready;
        synchronized (this) {
            if (result == null) {
                callback = resultCallback;
                return;
            }
            ready = result;
        }
        resultCallback.a(ready);
    }

    /** A container resource was loaded. */
    void a(jv.c_2 resource) {
        Container container = new a_2(g, h.c, i, 0L, resource);
        dc holder;
        synchronized (this) {
            if (k == null) {
                k = new dc(h, d, container, c);
            } else {
                k.a(container);
            }
            holder = k;
        }
        com.google.android.gms.tagmanager.d.log("Container " + i + " loaded");
        setResult(holder);
    }

    /** Nothing could be loaded: the result is the holder built before, if any, else a failure. */
    void b() {
        com.google.android.gms.tagmanager.b_2 holder;
        synchronized (this) {
            holder = k != null ? k
                    : new com.google.android.gms.tagmanager.b_2(Status.INTERNAL_ERROR, null, d, c);
        }
        setResult(holder);
    }

    private void setResult(com.google.android.gms.tagmanager.b_2 holder) {
        g target;
        synchronized (this) {
            if (result != null) {
                return;
            }
            result = holder;
            target = callback;
            callback = null;
        }
        if (target != null) {
            target.a(holder);
        }
    }

    /** Told by j what it loaded. */
    public final class b_2 {
        public b_2(byte unused) {
        }

        public void a(jv.c_2 resource) {
            dd.this.a(resource);
        }

        public void a() {
            dd.this.b();
        }
    }

    /** Told by o what it loaded. */
    public final class c_2 {
        public c_2(byte unused) {
        }

        public void a(jv.c_2 resource) {
            dd.this.a(resource);
        }

        public void a(int errorCode) {
            boolean loaded;
            synchronized (dd.this) {
                loaded = result != null;
            }
            if (loaded) {
                Log.d(com.google.android.gms.tagmanager.b_2.TAG, "No network container (" + errorCode
                        + "); keeping the current one");
            } else {
                j.a();
            }
        }
    }
}
