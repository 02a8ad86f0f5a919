// Stand-in for the legacy Google AdMob SDK's AdSize: the size of a banner.
package com.google.ads;

public final class AdSize {
    /**
     * Carries no width or height, unlike the SDK's BANNER, which is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
