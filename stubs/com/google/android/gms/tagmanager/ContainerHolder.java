// Stand-in for Google Tag Manager's ContainerHolder: holds the current container (getContainer()).
// refresh() asks for a fresher container and setContainerAvailableListener(listener) sets the listener
// told when a new one is available; the stand-in has no network, so no newer container ever comes.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;

public interface ContainerHolder extends Result {
    /** Told when a new container is available. */
    interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    Container getContainer();

    void refresh();

    void setContainerAvailableListener(ContainerAvailableListener listener);
}
