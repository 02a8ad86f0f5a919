// Stand-in for Google Mobile Ads' InterstitialAd: setAdUnitId(id) sets the ad unit id, loadAd(request)
// loads, setAdListener(listener) sets the listener, isLoaded() tells whether an ad is loaded, show()
// shows it. No ad ever loads: isLoaded() stays false and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "Ads";

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i(TAG, "Interstitial " + adUnitId + ": no ad (stand-in)");
    }

    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
