package com.welvelix.smslocker.lockscreen.ads;

import android.content.Context;

/**
 * State shared by the ad loaders: the context the ads are made in, and the interstitial once one
 * has been created and asked to load.
 */
public abstract class BaseAdLoader {
    public final Context context;
    /**
     * Null until an interstitial is created. It is set from outside this class, so check for null
     * before use.
     */
    public com.google.android.gms.ads.InterstitialAd interstitialAd;

    public BaseAdLoader(Context context) {
        this.context = context;
    }
}
