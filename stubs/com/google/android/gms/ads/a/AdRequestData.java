// Stand-in for Google Mobile Ads' internal ad request (the type of field c_2.b), which an interstitial
// loads with. It carries nothing: no ad is ever requested.
package com.google.android.gms.ads.a;

public final class AdRequestData {
    AdRequestData() {
    }
}
