package com.welvelix.smslocker.lockscreen.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.R;

/**
 * Places the banner in the ad area (R.id.ll_ad) of a screen and releases it again; the
 * interstitial fields come from BaseAdLoader.
 */
public class AdLoader extends BaseAdLoader {
    private static final DebugLog logger = new DebugLog(AdLoader.class.getSimpleName());

    private AdView adView;

    public AdLoader(Context context) {
        super(context);
    }

    /** Ads are on in this build. */
    public boolean isEnabled() {
        // Always true, so shouldShowAd is always true as well.
        return true;
    }

    public boolean shouldShowAd() {
        return isEnabled();
    }

    /**
     * Adds a banner to the ad area inside root and starts loading it. False when root has no ad
     * area, so the caller hides the promotion area itself.
     */
    public boolean showAd(View root) {
        // The ad area must be a LinearLayout. Another view type under R.id.ll_ad throws
        // ClassCastException.
        LinearLayout adLayout = (LinearLayout) root.findViewById(R.id.ll_ad);
        if (adLayout == null) {
            return false;
        }

        // Each call makes a new banner and keeps only the latest one for destroy.
        adView = new AdView(context, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        adLayout.addView(adView);
        adView.loadAd(new AdRequest());
        logger.debug("Banner requested");
        return true;
    }

    /** The banner SDK has no pause or resume of its own, so only the call is logged. */
    public void resume() {
        logger.debug("resume");
    }

    public void pause() {
        logger.debug("pause");
    }

    public void destroy() {
        // Does nothing before showAd or when called a second time.
        if (adView != null) {
            adView.destroy();
            // Cleared so a later destroy does not touch the same banner again.
            adView = null;
        }
    }
}
