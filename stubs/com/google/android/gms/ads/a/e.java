// Stand-in for Google Mobile Ads' InterstitialAd (obfuscated name com.google.android.gms.ads.a.e).
// The calls go to its field `a`; no ad ever loads.
package com.google.android.gms.ads.a;

import android.content.Context;

public final class e {
    public final InterstitialCore a = new InterstitialCore();

    public e(Context context) {
    }
}
