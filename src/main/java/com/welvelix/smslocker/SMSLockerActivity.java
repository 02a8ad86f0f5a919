package com.welvelix.smslocker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.a.a.a.bg;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.welvelix.common.thinklist.ThinkItemClickListener;
import com.welvelix.common.thinklist.ThinkList;
import com.welvelix.common.thinklist.ThinkListAdapter;
import com.welvelix.common.thinklist.ToggleButtonClickListener;
import com.welvelix.smslocker.service.MonitorService;
import com.welvelix.smslocker.service.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SMSLockerActivity extends FragmentActivity {

    ServiceManager serviceManager;
    ThinkListAdapter settingsAdapter;
    SmsAppAdapter smsAppAdapter;
    HashMap groupIndexMap;
    private Button lockStatusButton;
    private com.google.a.a.a.ak analyticsInstance;
    bg tracker;
    AppItem[] smsAppItems = new AppItem[] {
        new AppItem(this, R.drawable.ic_smart_applock_free, R.string.lvitem_smartapplockfree, "com.welvelix.smartlockfree"),
        new AppItem(this, R.drawable.ic_private_space_free, R.string.lvitem_privatespacefree, "com.welvelix.privatespacefree"),
        new AppItem(this, R.drawable.ic_fake_call_free, R.string.lvitem_fakecallfree, "com.welvelix.fakecallfree"),
        new AppItem(this, R.drawable.ic_gallery_vault, R.string.lvitem_galleryvault, "com.welvelix.galleryvault")
    };
    private AdView adView;
    private ThinkItemClickListener settingItemClickListener = new SettingItemClickListener(this);
    private ToggleButtonClickListener toggleClickListener = new ToggleClickListener(this);

    /**
     * Adds one map per promoted app, in array order, with the icon and title under the given keys.
     */
    static void addPromotedApps(SMSLockerActivity activity, ArrayList list, String iconKey, String titleKey) {
        for(AppItem item : activity.smsAppItems) {
            HashMap map = new HashMap();
            map.put(iconKey, activity.getResources().getDrawable(item.iconResId));
            map.put(titleKey, activity.getResources().getString(item.titleResId));
            list.add(map);
        }
    }

    // Applies the lock state to every item grouped under the key and lists them in a dialog
    static boolean setRelatedActivitiesLocked(SMSLockerActivity activity, List items, String key, boolean locked) {
        List indexes = (List) activity.groupIndexMap.get(key);
        // Returns false when the key has no group or only one entry, so the caller handles a
        // single item by itself; the dialog shows only for two or more related entries.
        if(indexes != null && indexes.size() > 1) {
            ArrayList labels = new ArrayList();
            ArrayList packageNames = new ArrayList();
            ArrayList activityNames = new ArrayList();
            // Each index is read from the given list, so the map must have been built against this
            // same list, or the get may throw or pick the wrong item.
            for(Integer index : (List<Integer>) indexes) {
                SmsAppInfo item = (SmsAppInfo) items.get(index);
                item.setLocked(locked);
                if(locked) {
                    ComponentManager.getInstance(activity).addLockedActivity(item.getPackageName(), item.getActivityName());
                } else {
                    ComponentManager.getInstance(activity).removeLockedActivity(item.getPackageName(), item.getActivityName());
                }
                labels.add(item.getLabel());
                packageNames.add(item.getPackageName());
                activityNames.add(item.getActivityName());
            }
            RelatedActivitiesDialog.newInstance(locked, labels, packageNames, activityNames).show(activity.mFragments, "relatedActivitiesDialog");
            return true;
        }
        return false;
    }

    private void updateLockButton(boolean isLocked) {
        if(isLocked) {
            lockStatusButton.setBackgroundResource(R.drawable.btn_long_red_selector);
            lockStatusButton.setText(R.string.btn_disable_lock);
        } else {
            lockStatusButton.setBackgroundResource(R.drawable.btn_long_green_selector);
            lockStatusButton.setText(R.string.btn_enable_lock);
        }
    }

    static void disableNotification(SMSLockerActivity activity) {
        LockPrefs.setNotificationEnabled(activity, false);
        ServiceManager serviceManager = activity.serviceManager;
        // The service is sent action 2 only while locking is on; when it is off, the preference
        // change alone is enough.
        if(LockPrefs.isLocked(serviceManager.context)) {
            Intent intent = new Intent(serviceManager.context, MonitorService.class);
            intent.putExtra("Action", 2);
            serviceManager.context.startService(intent);
        }
        // The item is assumed to be the one the user is toggling; its button is turned off here so
        // the list matches the saved preference.
        com.welvelix.common.thinklist.ThinkItem item = activity.settingsAdapter.getCurrentItem();
        if(item instanceof com.welvelix.common.thinklist.ToggleThinkItem) {
            ((com.welvelix.common.thinklist.ToggleThinkItem) item).setToggleButtonEnabled(false);
        }
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    final String getVersionName() {
        String versionName = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (NameNotFoundException unused) {
        }
        return versionName;
    }

    /**
     * Returns 0 when the package lookup fails, which the upgrade check reads as no known version.
     */
    private int getVersionCode() {
        PackageManager pm = getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (NameNotFoundException unused) {
            return 0;
        }
    }

    /**
     * The preference is written before the service starts, so the service sees the locked state
     * when it begins.
     */
    final void enableLock() {
        LockPrefs.setLocked(this, true);
        serviceManager.start();
        Toast.makeText(this, R.string.toast_lock_status_on, Toast.LENGTH_SHORT).show();
        updateLockButton(true);
    }

    static void disableLock(SMSLockerActivity activity) {
        // The preference is cleared before the service is stopped, matching the order used when
        // enabling.
        LockPrefs.setLocked(activity, false);
        ServiceManager serviceManager = activity.serviceManager;
        serviceManager.context.stopService(new Intent(serviceManager.context, MonitorService.class));
        Toast.makeText(activity, R.string.toast_lock_status_off, Toast.LENGTH_SHORT).show();
        activity.updateLockButton(false);
    }

    static void showAboutDialog(SMSLockerActivity activity) {
        activity.tracker.a("/about");
        AboutDialog.newInstance(activity.getVersionName()).show(activity.mFragments, "aboutDialog");
    }

    public final void trackMoreToolsClick(String pkg) {
        tracker.a("MoreTools", "ClickedItem", pkg, Long.valueOf(0));
    }

    /**
     * A missing market handler or any other failure is dropped, so the tap does nothing.
     */
    public final void openGalleryVaultMarket() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.welvelix.galleryvault")));
        } catch (ActivityNotFoundException unused1) {
        } catch (Exception unused2) {}
    }

    /**
     * Only request code 57 with RESULT_OK turns locking on; a cancelled or failed result leaves
     * the lock state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
            case 57:
                enableLock();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        serviceManager = ServiceManager.getInstance(getApplicationContext());

        Button moreToolsBtn = (Button)findViewById(R.id.th_btn_title_right_button);
        moreToolsBtn.setBackgroundResource(R.drawable.ic_more_app_selector);
        moreToolsBtn.setOnClickListener(new MoreToolsClickListener(this));
        ((TextView)findViewById(R.id.th_tv_title)).setText(R.string.app_name);

        List settingItems = new LinkedList();
        com.welvelix.common.thinklist.TextThinkItem changePasswordItem = new com.welvelix.common.thinklist.TextThinkItem(this, getString(R.string.item_text_change_lock_pattern));
        changePasswordItem.setThinkItemClickListener(settingItemClickListener);
        settingItems.add(changePasswordItem);

        com.welvelix.common.thinklist.ToggleThinkItem notificationItem = new com.welvelix.common.thinklist.ToggleThinkItem(this, getString(R.string.item_text_notification_bar), LockPrefs.isNotificationEnabled(this));
        notificationItem.setToggleButtonClickListener(toggleClickListener);
        settingItems.add(notificationItem);

        ThinkList settingslv = (ThinkList)findViewById(R.id.tlv_settings);
        settingsAdapter = new ThinkListAdapter(settingItems);
        settingslv.setAdapter(settingsAdapter);

        lockStatusButton = (Button)findViewById(R.id.btn_lockStatus);
        updateLockButton(LockPrefs.isLocked(this));
        lockStatusButton.setOnClickListener(new LockStatusClickListener(this));

        findViewById(R.id.btn_about).setOnClickListener(new AboutClickListener(this));

        ListView smsAppListView = (ListView)findViewById(R.id.lv_sms_apps);
        smsAppAdapter = new SmsAppAdapter(this, (byte) 0);
        smsAppListView.setAdapter(smsAppAdapter);
        smsAppListView.setEmptyView(findViewById(R.id.empty_view));
        smsAppListView.setScrollingCacheEnabled(false);
        smsAppListView.setOnItemClickListener(new SmsAppItemClickListener(this));

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.ll_ad);
        // The banner is added only when the layout has an ad container.
        if(adLayout != null) {
            adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
            adLayout.addView(adView);
            adView.loadAd(new AdRequest());
        }

        // The component manager is set up before the loader starts and before any first-run or
        // upgrade reset.
        ComponentManager.getInstance(this).init();
        new SmsAppLoader(this, (byte) 0).execute(new int[][] {});

        // First-run, upgrade and promotion handling runs only on a fresh launch, so a rotation or
        // process restore does not show the dialogs again or advance the promotion state.
        if(savedInstanceState == null) {
            if(LockPrefs.isFirstRun(this)) {
                ComponentManager.getInstance(this).reset();
                serviceManager.reset();
                LockPrefs.setLastVersionCode(this, getVersionCode());
            } else {
                int versionCode = getVersionCode();
                int lastVersionCode = LockPrefs.getLastVersionCode(this);
                // A stored code of zero means no version was ever recorded, so the what's-new
                // dialog shows only when an earlier recorded version is below the installed one;
                // an equal or higher stored code skips the whole block.
                if(lastVersionCode > 0 && lastVersionCode < versionCode) {
                    WhatsNewDialog.newInstance(getVersionName()).show(mFragments, "whatsNewDialog");
                    // Installs upgrading from a version code below 17 also get their component and
                    // service state reset, the same as a first run; for example 16 to 18 resets,
                    // but 17 to 18 only shows the dialog.
                    if(lastVersionCode < 17) {
                        ComponentManager.getInstance(this).reset();
                        serviceManager.reset();
                    }
                    // The stored code is updated only inside this branch, so a downgrade or an
                    // unrecorded version leaves it as it was.
                    LockPrefs.setLastVersionCode(this, getVersionCode());
                }
            }

            int state = LockPrefs.getPromotionState(this);
            if(state == 1) {
                SuggestSmartLockDialog.newInstance().show(mFragments, "suggestSmartLockDialog");
            } else if(state == 2 && !LockPrefs.isPromotionShown(this)) {
                PromotionDialog.newInstance().show(mFragments, "promotionDialog");
                LockPrefs.setPromotionShown(this);
            }
            // The state goes up on every fresh launch, so the suggestion dialog shows on exactly
            // one launch (state 1) and the promotion on the next (state 2), and only if it was
            // never marked shown.
            state++;
            LockPrefs.setPromotionState(this, state);
        }

        analyticsInstance = com.google.a.a.a.ak.a(this);
        tracker = analyticsInstance.a("YOUR_GA_TRACKING_ID");
        com.google.a.a.a.r.a().d();
        // The previous default handler is passed along, so the new handler wraps it.
        Thread.setDefaultUncaughtExceptionHandler(new com.google.a.a.a.o(tracker, com.google.a.a.a.r.a(), Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void onStart() {
        super.onStart();
        tracker.a("/homeScreen");
        // Each time the screen becomes visible, the monitor service starts again if locking is on.
        if(LockPrefs.isLocked(this)) {
            serviceManager.start();
        }
    }
}
