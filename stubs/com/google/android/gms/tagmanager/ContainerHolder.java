// Stand-in for Google Tag Manager's ContainerHolder: holds the current container.
// d() takes in the newest container loaded since the last call (the stand-in has no network, so no
// newer one ever comes); getContainer() is the current one.
package com.google.android.gms.tagmanager;

public interface ContainerHolder {
    void d();

    Container getContainer();
}
