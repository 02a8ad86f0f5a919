package com.welvelix.common;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Holds the tag manager container once the application has loaded it; null until then.
 */
public final class GtmContainer {
    /**
     * Set from outside this class. Readers check for null before using it.
     */
    public static ContainerHolder holder;

    private GtmContainer() {
    }
}
