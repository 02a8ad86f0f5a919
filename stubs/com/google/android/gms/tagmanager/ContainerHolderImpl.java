// The tag manager stand-in's own ContainerHolder (no class of the public API): the holder a container
// load hands to its callback, always successful. There is no network here, so refresh() only logs, the
// container stays as it is and the available listener is never told.
package com.google.android.gms.tagmanager;

import android.util.Log;

import com.google.android.gms.common.api.Status;

public class ContainerHolderImpl implements ContainerHolder {
    static final String TAG = "GoogleTagManager";

    private final Container container;

    /** A successful holder over the given container (also the switch for tests). */
    public ContainerHolderImpl(Container container) {
        this.container = container;
    }

    @Override
    public Status getStatus() {
        return Status.SUCCESS;
    }

    @Override
    public Container getContainer() {
        return container;
    }

    @Override
    public void refresh() {
        Log.d(TAG, "No network: the container stays as it is");
    }

    @Override
    public void setContainerAvailableListener(ContainerAvailableListener listener) {
    }
}
