/*
 * Settings screen with switches that extend locking to system settings, the app market and the app
 * installer, plus a MIUI-only entry that opens a task-cleaner guide. Each switch shows the current
 * LockerConfig value. Flipping a switch writes the new value and, when the lock pattern is
 * enabled, starts MonitorService with an "Action" code chosen from the value just stored. Switch
 * ids 0 to 2 and item id 3 link the list items to the branches of the two listeners.
 */
package com.welvelix.smslocker.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.welvelix.common.ui.TitleBar;
import com.welvelix.common.ui.thinklist.ThinkAdapter;
import com.welvelix.common.ui.thinklist.ThinkIconItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.TextOperationItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.rom.MiuiRomUtils;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.service.MonitorService;

import java.util.LinkedList;
import java.util.List;

public class SelfProtectionActivity extends BaseActivity {

    /**
     * Used only for its context when building and starting MonitorService intents.
     */
    private MonitorServiceController lockHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_self_protection);
        lockHelper = MonitorServiceController.getInstance(getApplicationContext());

        adjustStatusBar(findViewById(R.id.v_status_bar));

        new TitleBar.Builder(this)
                .setTitle(R.string.activity_title_self_protection)
                .enableBackButton()
                .build();


        List<ThinkListItem> thinkListItemList = new LinkedList<ThinkListItem>();

        ToggleItem setting;
        // Only the label text depends on the API level; the stored setting and the toggle id are
        // the same.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setting = new ToggleItem(this, 0, getString(R.string.item_text_lock_setting_pre_honeycomb),
                    LockerConfig.isLockSetting(SelfProtectionActivity.this));
        } else {
            setting = new ToggleItem(this, 0, getString(R.string.item_text_lock_setting),
                    LockerConfig.isLockSetting(SelfProtectionActivity.this));
        }
        setting.setComment(getString(R.string.item_text_lock_setting_tip));
        setting.setToggleButtonClickListener(toggleListener);
        thinkListItemList.add(setting);

        ToggleItem market = new ToggleItem(this, 1, getString(R.string.item_text_lock_android_market),
                LockerConfig.isLockAndroidMarket(SelfProtectionActivity.this));
        market.setComment(getString(R.string.item_text_lock_android_market_tip));
        market.setToggleButtonClickListener(toggleListener);
        thinkListItemList.add(market);

        // The installer switch shows as on when either the install lock or the uninstall lock is
        // set. For example, install off and uninstall on still shows on.
        ToggleItem installApp = new ToggleItem(this, 2, getString(R.string.item_text_lock_app_installer),
                LockerConfig.isLockInstallApp(SelfProtectionActivity.this) || LockerConfig.isLockUninstallApp(SelfProtectionActivity.this));
        installApp.setComment(getString(R.string.item_text_lock_app_installer_tip));
        installApp.setToggleButtonClickListener(toggleListener);
        thinkListItemList.add(installApp);

        // Added only on MIUI. Its id 3 is the only case that itemClickListener handles.
        if (MiuiRomUtils.isMiui()) {
            TextOperationItem protectService = new TextOperationItem(this, 3, getString(R.string.item_text_miui_prevent_being_cleaned));
            protectService.setThinkItemClickListener(itemClickListener);
            thinkListItemList.add(protectService);
        }

        ThinkList thinkList = (ThinkList) findViewById(R.id.tlv_self_protection);
        ThinkAdapter thinkAdapter = new ThinkAdapter(thinkListItemList);
        // The adapter is attached only if the layout contains the list view.
        if (thinkList != null) {
            thinkList.setAdapter(thinkAdapter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the new-feature flag each time the screen becomes visible.
        LockerConfig.setNewFeatureOfSelfProtection(this, false);
    }

    private ToggleItem.ToggleListener toggleListener = new ToggleItem.ToggleListener() {
        @Override
        public boolean onToggleRequested(int id, boolean preToggleValue) {
            // Every toggle request is accepted, so onToggled runs on each tap.
            return true;
        }

        @Override
        public void onToggled(int id, boolean newToggleValue) {
            // When locking is enabled, tell the monitor service about the changed setting
            switch (id) {
                case 0:
                    LockerConfig.setLockSetting(SelfProtectionActivity.this, newToggleValue);

                    // The service is told only when the lock pattern is on; with it off, the new
                    // value is only stored. The action comes from the value read back from
                    // LockerConfig: stored true gives 1000 and false gives 1001.
                    if (LockerConfig.isLockPatternEnabled(lockHelper.context)) {
                        Intent settingIntent = new Intent(lockHelper.context, MonitorService.class);
                        if (LockerConfig.isLockSetting(lockHelper.context)) {
                            settingIntent.putExtra("Action", 1000);
                        } else {
                            settingIntent.putExtra("Action", 1001);
                        }
                        lockHelper.context.startService(settingIntent);
                    }
                    break;

                case 1:
                    LockerConfig.setLockAndroidMarket(SelfProtectionActivity.this, newToggleValue);

                    if (LockerConfig.isLockPatternEnabled(lockHelper.context)) {
                        Intent marketIntent = new Intent(lockHelper.context, MonitorService.class);
                        // Stored true sends 1002 and false sends 1003, by the same rule as case 0.
                        if (LockerConfig.isLockAndroidMarket(lockHelper.context)) {
                            marketIntent.putExtra("Action", 1002);
                        } else {
                            marketIntent.putExtra("Action", 1003);
                        }
                        lockHelper.context.startService(marketIntent);
                    }
                    break;

                case 2:
                    // One switch drives both the install and the uninstall lock, so both get the
                    // same value.
                    LockerConfig.setLockInstallApp(SelfProtectionActivity.this, newToggleValue);
                    LockerConfig.setLockUninstallApp(SelfProtectionActivity.this, newToggleValue);

                    if (LockerConfig.isLockPatternEnabled(lockHelper.context)) {
                        Intent installerIntent = new Intent(lockHelper.context, MonitorService.class);
                        // Code 13 is sent only when both locks read back false, otherwise 12. Both
                        // were just written with newToggleValue, so turning the switch off sends
                        // 13 and turning it on sends 12.
                        if (!LockerConfig.isLockInstallApp(lockHelper.context) && !LockerConfig.isLockUninstallApp(lockHelper.context)) {
                            installerIntent.putExtra("Action", 13);
                        } else {
                            installerIntent.putExtra("Action", 12);
                        }
                        lockHelper.context.startService(installerIntent);
                    }
                    break;
            }
        }
    };

    private ThinkIconItem.ItemClickListener itemClickListener = new ThinkIconItem.ItemClickListener() {
        @Override
        public void onItemClick(int position, int id) {
            switch (id) {
                case 3:
                    MiuiRomUtils.showTaskCleanerGuide(SelfProtectionActivity.this);
                    break;

            }
        }
    };
}
