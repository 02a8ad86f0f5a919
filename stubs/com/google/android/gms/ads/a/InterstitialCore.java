// Stand-in for Google Mobile Ads' interstitial implementation (the type of field e.a): a(String) sets
// the ad unit id, a(request) loads, a(listener) sets the listener, a() tells whether an ad is loaded,
// b() shows it. No ad ever loads: a() stays false and b() shows nothing.
package com.google.android.gms.ads.a;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class InterstitialCore {
    private static final String TAG = "Ads";

    private String adUnitId;

    InterstitialCore() {
    }

    public void a(String unitId) {
        adUnitId = unitId;
    }

    public void a(c_2 request) {
        Log.i(TAG, "Interstitial " + adUnitId + ": no ad (stand-in)");
    }

    public void a(AdListener adListener) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
