// Stand-in for Google Tag Manager's container holder result (obfuscated name
// com.google.android.gms.tagmanager.b_2): the ContainerHolder a container load hands to its callback.
// a() is its Status, c() asks for a refresh and a(b_2.a_2) sets the listener told when a new container
// is available; there is no network here, so the container stays as it is and the listener is never told.
package com.google.android.gms.tagmanager;

import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;

public class b_2 implements ContainerHolder, f {
    static final String TAG = "GoogleTagManager";

    /** Told when a new container is available. */
    public interface a_2 {
        void a(b_2 holder);
    }

    private final Container container;

    /** A successful holder over the given container (also the switch for tests). */
    public b_2(Container container) {
        this.container = container;
    }

    public Status a() {
        return Status.SUCCESS;
    }

    /** Asks for a fresher container. */
    public void c() {
        Log.d(TAG, "No network: the container stays as it is");
    }

    public void a(a_2 listener) {
    }

    @Override
    public void d() {
    }

    @Override
    public Container getContainer() {
        return container;
    }
}
