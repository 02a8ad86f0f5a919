package com.welvelix.smslocker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvelix.common.ui.TitleBar;
import com.welvelix.smslocker.DeviceUtils;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.R;

/**
 * Shows the app's name and version. Tapping the version 7 times opens the developer door; once it
 * is open, one tap on the version opens DeveloperActivity.
 */
public class AboutActivity extends BaseActivity {

    /**
     * Counts taps for this activity instance only. A new instance starts again from 0.
     */
    private int versionTapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        adjustStatusBar(findViewById(R.id.v_status_bar));

        new TitleBar.Builder(this)
                .setTitle(R.string.item_text_about)
                .enableBackButton()
                .build();

        ((TextView) findViewById(R.id.tv_app_name)).setText(R.string.app_name);
        TextView versionView = (TextView) findViewById(R.id.tv_version);
        versionView.setText(getString(R.string.about_version, DeviceUtils.getAppVersionName(this)));
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the door is stored as opened, every later visit opens DeveloperActivity on
                // the first tap.
                if (!LockerConfig.isDeveloperDoorOpened(AboutActivity.this)) {
                    versionTapCount++;
                    // Taps 1 to 6 do nothing. The 7th stores the door and opens DeveloperActivity
                    // on that same tap.
                    if (versionTapCount < 7) {
                        return;
                    }
                    LockerConfig.markDeveloperDoorOpened(AboutActivity.this);
                }
                startActivity(new Intent(AboutActivity.this, DeveloperActivity.class));
            }
        });
    }
}
