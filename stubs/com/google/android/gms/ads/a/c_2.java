// Stand-in for Google Mobile Ads' AdRequest (obfuscated name com.google.android.gms.ads.a.c_2) and its
// builder c_2.a_2. Field b is the request an interstitial loads with: here the request itself.
package com.google.android.gms.ads.a;

public final class c_2 {
    public final c_2 b = this;

    public c_2(a_2 builder, byte unused) {
    }

    public static final class a_2 {
        public a_2() {
        }
    }
}
