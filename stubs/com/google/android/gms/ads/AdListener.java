// Stand-in for Google Mobile Ads' AdListener: told what became of an ad. In the stand-in no ad ever
// loads, so only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** No ad was available (the stand-in's answer to every load). */
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
