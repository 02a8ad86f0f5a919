/*
 * Applies the ROM adapter's font scale and, where the platform allows, a translucent status bar
 * before the activity is created. Subclasses then call adjustStatusBar with a placeholder view,
 * which takes the status bar's height only when the bar overlaps the content.
 */
package com.welvelix.smslocker.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.welvelix.common.lifecycle.ActivityTrackingFragment;
import com.welvelix.common.rom.HuaweiUtils;
import com.welvelix.common.rom.RomUtils;
import com.welvelix.smslocker.DeviceUtils;

public class BaseActivity extends ActivityTrackingFragment {
    /**
     * Set only in onCreate and read by adjustStatusBar, so adjustStatusBar gives the right answer
     * only after onCreate has run.
     */
    private boolean statusBarTranslucent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RomUtils.getAdapter().applyFontScale(this, getWindowManager());

        // Flags are set before super.onCreate so they apply before any content exists; API 19 or
        // 20 always qualifies, while API 21 and later qualify only when the ROM check returns
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || HuaweiUtils.isHuawei())) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams
                .FLAG_TRANSLUCENT_STATUS);

            statusBarTranslucent = true;
        }

        super.onCreate(savedInstanceState);
    }

    public void adjustStatusBar(View statusBar) {
        if (statusBar != null) {
            if (statusBarTranslucent) {
                statusBar.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DeviceUtils.getStatusBarHeight(this));
                statusBar.setLayoutParams(rl);
            } else {
                statusBar.setVisibility(View.GONE);
            }
        }
    }
}
