package com.welvelix.smslocker.lockscreen.ads;

import com.google.android.gms.ads.AdListener;

/**
 * Listens to the interstitial of one loader.
 */
public class AdLoadListener extends AdListener {
    public AdLoadListener(BaseAdLoader loader) {
    }
}
