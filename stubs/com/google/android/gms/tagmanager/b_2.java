// Stand-in for Google Tag Manager's container holder result (obfuscated name
// com.google.android.gms.tagmanager.b_2): the ContainerHolder a container load hands to its callback.
// a() is its Status, c() asks for a refresh (no network here: the container stays as it is),
// a(b_2.a_2) sets the listener told when a new container is available.
package com.google.android.gms.tagmanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;

public class b_2 implements ContainerHolder, f {
    static final String TAG = "GoogleTagManager";

    /** Told when a new container is available. */
    public interface a_2 {
        void a(b_2 holder);
    }

    private final Status status;
    private final Looper looper;
    private final dd loader;
    private Container container;
    private Container newContainer;
    private a_2 listener;

    /** A successful holder over the given container (also the switch for tests). */
    public b_2(Container container) {
        this(Status.SUCCESS, container, null, null);
    }

    b_2(Status status, Container container, Looper looper, dd loader) {
        this.status = status;
        this.container = container;
        this.looper = looper;
        this.loader = loader;
    }

    public Status a() {
        return status;
    }

    /** Asks for a fresher container. */
    public void c() {
        if (loader != null && loader.p != null) {
            loader.p.a();
        } else {
            Log.d(TAG, "Refresh requested; nothing to refresh from");
        }
    }

    public synchronized void a(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void d() {
        if (newContainer != null) {
            container = newContainer;
            newContainer = null;
        }
    }

    @Override
    public synchronized Container getContainer() {
        return container;
    }

    /** A new container was loaded: held until d(), and the listener is told. */
    synchronized void a(Container loaded) {
        newContainer = loaded;
        final a_2 target = listener;
        if (target != null) {
            Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
            handler.post(() -> target.a(b_2.this));
        }
    }
}
