package com.welvelix.smslocker.lockscreen.ads;

import com.google.android.gms.ads.AdListener;
import com.welvelix.common.DebugLog;

/**
 * Listens to the interstitial of one loader; an interstitial that fails to load is dropped from
 * the loader, since it can never be shown.
 */
public class AdLoadListener extends AdListener {
    private static final DebugLog logger = new DebugLog(AdLoadListener.class.getSimpleName());

    private final BaseAdLoader loader;

    public AdLoadListener(BaseAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdLoaded() {
        logger.debug("Interstitial loaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        logger.debug("Interstitial failed to load, errorCode: " + errorCode);
        loader.interstitialAd = null;
    }
}
