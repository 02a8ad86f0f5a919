// Stand-in for Google Mobile Ads' interstitial implementation (the type of field e.a): a(String) sets
// the ad unit id, a(request) loads, a(listener) sets the listener, a() tells whether an ad is loaded,
// b() shows it. No ad ever loads: each load tells the listener onAdFailedToLoad(ERROR_CODE_NO_FILL)
// on the main thread, a() stays false and b() shows nothing.
package com.google.android.gms.ads.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class InterstitialCore {
    private static final String TAG = "Ads";

    private final Context context;
    private String adUnitId;
    private volatile AdListener listener;

    InterstitialCore(Context context) {
        this.context = context;
    }

    public void a(String unitId) {
        adUnitId = unitId;
    }

    public void a(AdRequestData request) {
        Log.i(TAG, "Interstitial " + adUnitId + ": no ad (stand-in)");
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener target = listener;
            if (target != null) {
                target.onAdFailedToLoad(AdListener.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void a(AdListener adListener) {
        listener = adListener;
    }

    public boolean a() {
        return false;
    }

    public void b() {
        Log.w(TAG, "Interstitial " + adUnitId + " is not loaded; nothing to show");
    }
}
