// Stand-in for the legacy Google AdMob SDK's AdView: a banner view. No ad ever loads, so it stays an
// empty view.
package com.google.ads;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    private final String adUnitId;

    public AdView(Context context, AdSize adSize, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "Banner " + adUnitId + ": no ad (stand-in)");
    }

    /**
     * Does nothing here, while the SDK's destroy releases the banner.
     */
    public void destroy() {
    }
}
