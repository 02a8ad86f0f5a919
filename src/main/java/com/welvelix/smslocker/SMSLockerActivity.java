/*
 * Runs the main screen of the SMS locker: a settings list with a lock-pattern entry and a
 * notification toggle, a button that switches the lock on or off, a list of SMS apps the user taps
 * to lock or unlock, a cross-promotion dialog and a banner ad. Lock state is kept through
 * LockerConfig and LockedAppManager. Whenever that state changes, the MonitorServiceController in
 * serviceManager starts, stops or refreshes MonitorService, or sends it Action codes. The static
 * helpers and nested listener classes each hold the activity and reach its package-private fields,
 * so onCreate must assign serviceManager, settingsAdapter and smsAppAdapter before any listener
 * can fire. groupIndexMap and the adapter's items arrive later from SmsAppLoader, and on a first
 * creation onCreate also handles fresh installs, upgrades and launch-count dialogs.
 */
package com.welvelix.smslocker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.common.ui.thinklist.TextOperationItem;
import com.welvelix.common.ui.thinklist.ThinkIconItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.smslocker.MainActivity.ActivityItem;
import com.welvelix.smslocker.MainActivity.AppEntry;
import com.welvelix.smslocker.MainActivity.SmsAppsAdapter;
import com.welvelix.smslocker.MainActivity.SmsAppsLoader;
import com.welvelix.smslocker.MainActivity.ThinkListAdapter;
import com.welvelix.smslocker.activities.MainActivity.PromotionDialogFragment;
import com.welvelix.smslocker.activities.MainActivity.RelatedActivitiesDialogFragment;
import com.welvelix.smslocker.activities.MainActivity.SmartLockSuggestDialogFragment;
import com.welvelix.smslocker.activities.MainActivity.WhatsNewDialogFragment;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.service.MonitorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SMSLockerActivity extends FragmentActivity {

    /**
     * Controller for the monitor service, taken from the application context in onCreate; its
     * context field is what the static helpers use to start and stop MonitorService.
     */
    MonitorServiceController serviceManager;
    ThinkListAdapter settingsAdapter;
    SmsAppsAdapter smsAppAdapter;
    /**
     * Maps a package name to the list of positions its activities hold in smsAppAdapter.items; it
     * stays null until SmsAppLoader finishes, and setRelatedActivitiesLocked reads it to find
     * groups.
     */
    HashMap groupIndexMap;
    private Button lockStatusButton;
    private EasyTracker analyticsInstance;
    Tracker tracker;
    /**
     * Order matters: addPromotedApps builds the dialog rows in this order and
     * MoreToolsClickListener maps the tapped row index back into this array, so row 2 opens the
     * third entry's package.
     */
    AppEntry[] smsAppItems = new AppEntry[] {
        new AppEntry(this, R.drawable.ic_smart_applock_free, R.string.lvitem_smartapplockfree, "com.welvelix.smartlockfree"),
        new AppEntry(this, R.drawable.ic_private_space_free, R.string.lvitem_privatespacefree, "com.welvelix.privatespacefree"),
        new AppEntry(this, R.drawable.ic_fake_call_free, R.string.lvitem_fakecallfree, "com.welvelix.fakecallfree"),
        new AppEntry(this, R.drawable.ic_gallery_vault, R.string.lvitem_galleryvault, "com.welvelix.galleryvault")
    };
    private AdView adView;
    private ThinkIconItem.ItemClickListener settingItemClickListener = new SettingItemClickListener(this);
    private ToggleItem.ToggleListener toggleClickListener = new ToggleClickListener(this);

    /**
     * Adds one map per smsAppItems entry, resolving the icon and title resources at call time and
     * storing them under the caller's keys so the adapter can bind them; with the array as shown
     * the list grows by four rows.
     */
    static void addPromotedApps(SMSLockerActivity activity, ArrayList list, String iconKey, String titleKey) {
        for(AppEntry item : activity.smsAppItems) {
            HashMap map = new HashMap();
            map.put(iconKey, activity.getResources().getDrawable(item.iconId));
            map.put(titleKey, activity.getResources().getString(item.titleId));
            list.add(map);
        }
    }

    // Applies the lock state to every item grouped under the key and lists them in a dialog
    static boolean setRelatedActivitiesLocked(SMSLockerActivity activity, List items, String key, boolean locked) {
        List indexes = (List) activity.groupIndexMap.get(key);
        // A package with zero or one listed activity returns false so the caller toggles just the
        // tapped item; for example, positions 2, 3 and 4 under one package are all set, then named
        // together in one dialog.
        if(indexes != null && indexes.size() > 1) {
            ArrayList labels = new ArrayList();
            ArrayList packageNames = new ArrayList();
            ArrayList activityNames = new ArrayList();
            for(Integer index : (List<Integer>) indexes) {
                ActivityItem item = (ActivityItem) items.get(index);
                item.setLocked(locked);
                if(locked) {
                    LockedAppManager.getInstance(activity).lockApp(item.getPackageName(), item.getActivityName());
                } else {
                    LockedAppManager.getInstance(activity).unlockApp(item.getPackageName(), item.getActivityName());
                }
                labels.add(item.getLabel());
                packageNames.add(item.getPackageName());
                activityNames.add(item.getActivityName());
            }
            // The three lists are parallel, one entry per grouped activity in index order, so the
            // dialog can pair each label with its package and activity.
            RelatedActivitiesDialogFragment.newInstance(locked, labels, packageNames, activityNames).show(activity.getSupportFragmentManager(), "relatedActivitiesDialog");
            return true;
        }
        return false;
    }

    /**
     * The button shows the action a tap would take: red with the disable text while locked, green
     * with the enable text while not.
     */
    private void updateLockButton(boolean isLocked) {
        if(isLocked) {
            lockStatusButton.setBackgroundResource(R.drawable.btn_long_red_selector);
            lockStatusButton.setText(R.string.btn_disable_lock);
        } else {
            lockStatusButton.setBackgroundResource(R.drawable.btn_long_green_selector);
            lockStatusButton.setText(R.string.btn_enable_lock);
        }
    }

    /**
     * Saves the notification as off, and only while the lock is on sends MonitorService Action 2.
     * It then turns off the selected settings item when that item is a toggle, which
     * ToggleClickListener.onToggleRequested has set to the notification item.
     */
    static void disableNotification(SMSLockerActivity activity) {
        LockerConfig.setNotificationBarEnabled(activity, false);
        MonitorServiceController serviceManager = activity.serviceManager;
        if(LockerConfig.isLockPatternEnabled(serviceManager.context)) {
            Intent intent = new Intent(serviceManager.context, MonitorService.class);
            intent.putExtra("Action", 2);
            serviceManager.context.startService(intent);
        }
        ThinkListItem item = activity.settingsAdapter.getSelectedItem();
        if(item instanceof ToggleItem) {
            ((ToggleItem) item).setToggleButtonEnabled(false);
        }
    }

    /**
     * Reads the installed version name; when the package lookup fails it returns its initial
     * default instead of throwing.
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
     * Returns 0 when the package lookup fails; onCreate stores and compares this value to detect
     * fresh installs and upgrades.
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
     * Persists the enabled flag before starting the monitor, then updates the button;
     * LockStatusClickListener calls it when a credential exists, and onActivityResult calls it
     * after one is set.
     */
    final void enableLock() {
        LockerConfig.setLockPatternEnabled(this, true);
        serviceManager.startMonitor();
        Toast.makeText(this, R.string.toast_lock_status_on, Toast.LENGTH_SHORT).show();
        updateLockButton(true);
    }

    /**
     * Mirror of enableLock: clears the flag, stops MonitorService outright through the
     * controller's context, and flips the button back to its enable state.
     */
    static void disableLock(SMSLockerActivity activity) {
        LockerConfig.setLockPatternEnabled(activity, false);
        MonitorServiceController serviceManager = activity.serviceManager;
        serviceManager.context.stopService(new Intent(serviceManager.context, MonitorService.class));
        Toast.makeText(activity, R.string.toast_lock_status_off, Toast.LENGTH_SHORT).show();
        activity.updateLockButton(false);
    }

    /**
     * Records an about-screen view, then shows the dialog with the installed version name.
     */
    static void showAboutDialog(SMSLockerActivity activity) {
        activity.tracker.sendView("/about");
        AboutDialog.newInstance(activity.getVersionName()).show(activity.getSupportFragmentManager(), "aboutDialog");
    }

    /**
     * Sends a MoreTools event labelled with the tapped package and a value of 0.
     */
    public final void trackMoreToolsClick(String pkg) {
        tracker.sendEvent("MoreTools", "ClickedItem", pkg, Long.valueOf(0));
    }

    /**
     * A failure to open the store page, including no app handling market links, is caught and
     * ignored, so the tap simply does nothing.
     */
    public final void openGalleryVaultMarket() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.welvelix.galleryvault")));
        } catch (ActivityNotFoundException unused1) {
        } catch (Exception unused2) {}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result acts, so a cancelled pattern screen leaves the lock off; code
        // 57 matches the request LockStatusClickListener sends when no credential is set.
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
        // Must come before setContentView, since a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        serviceManager = MonitorServiceController.getInstance(getApplicationContext());

        Button moreToolsBtn = (Button)findViewById(R.id.th_btn_title_right_button);
        moreToolsBtn.setBackgroundResource(R.drawable.ic_more_app_selector);
        moreToolsBtn.setOnClickListener(new MoreToolsClickListener(this));
        ((TextView)findViewById(R.id.th_tv_title)).setText(R.string.app_name);

        // The ids 0 and 1 given to these items are the ids the settings listeners switch on.
        List settingItems = new LinkedList();
        TextOperationItem changePasswordItem = new TextOperationItem(this, 0, getString(R.string.item_text_change_lock_pattern));
        changePasswordItem.setThinkItemClickListener(settingItemClickListener);
        settingItems.add(changePasswordItem);

        ToggleItem notificationItem = new ToggleItem(this, 1, getString(R.string.item_text_notification_bar), LockerConfig.isNotificationBarEnabled(this));
        notificationItem.setToggleButtonClickListener(toggleClickListener);
        settingItems.add(notificationItem);

        ThinkList settingslv = (ThinkList)findViewById(R.id.tlv_settings);
        settingsAdapter = new ThinkListAdapter(settingItems);
        settingslv.setAdapter(settingsAdapter);

        lockStatusButton = (Button)findViewById(R.id.btn_lockStatus);
        // The button starts from the saved lock flag so it matches the state left by earlier
        // sessions.
        updateLockButton(LockerConfig.isLockPatternEnabled(this));
        lockStatusButton.setOnClickListener(new LockStatusClickListener(this));

        findViewById(R.id.btn_about).setOnClickListener(new AboutClickListener(this));

        ListView smsAppListView = (ListView)findViewById(R.id.lv_sms_apps);
        smsAppAdapter = new SmsAppsAdapter(this);
        smsAppListView.setAdapter(smsAppAdapter);
        // The empty view shows whenever the adapter reports no items.
        smsAppListView.setEmptyView(findViewById(R.id.empty_view));
        smsAppListView.setScrollingCacheEnabled(false);
        smsAppListView.setOnItemClickListener(new SmsAppItemClickListener(this));

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.ll_ad);
        // The banner is only created when the layout has the ad container.
        if(adLayout != null) {
            adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
            adLayout.addView(adView);
            adView.loadAd(new AdRequest());
        }

        LockedAppManager.getInstance(this);
        // Loads the SMS apps; the loader's onPostExecute fills groupIndexMap and the adapter's
        // items.
        new SmsAppLoader(this, (byte) 0).execute(new int[][] {});

        // Launch bookkeeping runs only on a first creation, not when the activity is recreated
        // with saved state, so a rotation neither counts as a launch nor replays dialogs.
        if(savedInstanceState == null) {
            // A fresh install locks every SMS app, asks the monitor to reload, and stores the
            // current version code as the baseline for later upgrade checks.
            if(LockerConfig.isFreshInstall(this)) {
                LockedAppManager.getInstance(this).lockAllSmsApps();
                serviceManager.requestRefresh();
                LockerConfig.setVersionCode(this, getVersionCode());
            } else {
                int versionCode = getVersionCode();
                int lastVersionCode = LockerConfig.getVersionCode(this);
                // A stored code of 0 skips this branch. Example: stored 15 and installed 20 shows
                // What's New, relocks all SMS apps because 15 is below 17, then stores 20; stored
                // 18 would skip the relock.
                if(lastVersionCode > 0 && lastVersionCode < versionCode) {
                    WhatsNewDialogFragment.newInstance(getVersionName()).show(getSupportFragmentManager(), "whatsNewDialog");
                    if(lastVersionCode < 17) {
                        LockedAppManager.getInstance(this).lockAllSmsApps();
                        serviceManager.requestRefresh();
                    }
                    LockerConfig.setVersionCode(this, getVersionCode());
                }
            }

            // Example: a stored count of 1 shows the smart lock suggestion and saves 2; the next
            // first creation, with 2, shows the promotion once and saves 3; later counts show
            // nothing but keep counting.
            int state = LockerConfig.getLaunchedTimes(this);
            if(state == 1) {
                SmartLockSuggestDialogFragment.newInstance().show(getSupportFragmentManager(), "suggestSmartLockDialog");
            } else if(state == 2 && !LockerConfig.hasShownGvPromotion(this)) {
                PromotionDialogFragment.newInstance(0).show(getSupportFragmentManager(), "promotionDialog");
                LockerConfig.markGvPromotionShown(this);
            }
            state++;
            LockerConfig.setLaunchedTimes(this, state);
        }

        // The tracker is set up here, and onStart and showAboutDialog rely on it being assigned by
        // the end of onCreate.
        analyticsInstance = EasyTracker.getInstance();
        analyticsInstance.setContext(this);
        tracker = EasyTracker.getTracker();
        // Wraps whatever default handler is current, so crashes are reported and then still reach
        // it.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void onStart() {
        super.onStart();
        tracker.sendView("/homeScreen");
        // Restarts the monitor each time the screen starts while the lock is on.
        if(LockerConfig.isLockPatternEnabled(this)) {
            serviceManager.startMonitor();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is torn down; adView stays null when the layout
        // had no ad container.
        if(adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Item 0 changes the lock pattern.
     */
    static final class SettingItemClickListener implements ThinkIconItem.ItemClickListener {
        private final SMSLockerActivity activity;

        SettingItemClickListener(SMSLockerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(int position, int id) {
            // The id is stored as the adapter's selected item before anything else; ids other than
            // 0 are only selected.
            activity.settingsAdapter.setSelectedItem(id);
            if (id == 0) {
                activity.startActivity(new Intent(activity, ChooseLockPatternActivity.class));
            }
        }
    }

    /**
     * Item 1 shows or hides the notification; a running monitor is sent Action 1 to show it.
     */
    static final class ToggleClickListener implements ToggleItem.ToggleListener {
        private final SMSLockerActivity activity;

        ToggleClickListener(SMSLockerActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onToggleRequested(int itemId, boolean wayToToggle) {
            // Records which item is being toggled so disableNotification can find it through
            // getSelectedItem; returning true lets every toggle proceed.
            activity.settingsAdapter.setSelectedItem(itemId);
            return true;
        }

        @Override
        public void onToggled(int itemId, boolean afterToggle) {
            if (itemId != 1) {
                return;
            }
            // Turning it off is left to disableNotification; turning it on saves the flag and
            // tells the service only while the lock is on, so otherwise just the saved flag
            // changes.
            if (!afterToggle) {
                disableNotification(activity);
                return;
            }
            LockerConfig.setNotificationBarEnabled(activity, true);
            Context context = activity.serviceManager.context;
            if (LockerConfig.isLockPatternEnabled(context)) {
                Intent intent = new Intent(context, MonitorService.class);
                intent.putExtra("Action", 1);
                context.startService(intent);
            }
        }
    }

    static final class AboutClickListener implements View.OnClickListener {
        private final SMSLockerActivity activity;

        AboutClickListener(SMSLockerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            showAboutDialog(activity);
        }
    }

    /**
     * Lists the other apps; a tap opens the app's store page and counts the click.
     */
    static final class MoreToolsClickListener implements View.OnClickListener {
        private final SMSLockerActivity activity;

        MoreToolsClickListener(SMSLockerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            ArrayList list = new ArrayList();
            addPromotedApps(activity, list, "ItemAppIcon", "ItemAppName");
            new DialogBuilder(activity).setTitle(R.string.dialog_title_privaty_tools)
                    .setAdapter(MainActivity.newMoreAppsAdapter(activity, list), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the row index, valid because addPromotedApps built the rows
                            // in smsAppItems order.
                            String packageName = activity.smsAppItems[which].packageName;
                            MarketUtils.openStorePage(activity, packageName, "SmsLockApp", "Popup", "CrossPromotion");
                            activity.trackMoreToolsClick(packageName);
                        }
                    }).create().show();
        }
    }

    /**
     * Turns the lock off, or on; with no lock credential set yet, request 57 sets one first.
     */
    static final class LockStatusClickListener implements View.OnClickListener {
        private final SMSLockerActivity activity;

        LockStatusClickListener(SMSLockerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (LockerConfig.isLockPatternEnabled(activity)) {
                disableLock(activity);
            } else if (!activity.serviceManager.isLockCredentialSet()) {
                activity.startActivityForResult(new Intent(activity, ChooseLockPatternActivity.class), 57);
            } else {
                activity.enableLock();
            }
        }
    }

    /**
     * Locks or unlocks the tapped SMS app (with the other activities of its package) and has the
     * monitor reload the locked apps.
     */
    static final class SmsAppItemClickListener implements AdapterView.OnItemClickListener {
        private final SMSLockerActivity activity;

        SmsAppItemClickListener(SMSLockerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            List<ActivityItem> items = activity.smsAppAdapter.items;
            ActivityItem item = items.get(position);
            // The new state is the opposite of the tapped item's, and setRelatedActivitiesLocked
            // applies that same state to the whole package group, so a group with mixed states
            // becomes uniform.
            boolean locked = !item.isLocked();
            if (!setRelatedActivitiesLocked(activity, items, item.getPackageName(), locked)) {
                item.setLocked(locked);
                if (locked) {
                    LockedAppManager.getInstance(activity).lockApp(item.getPackageName(), item.getActivityName());
                } else {
                    LockedAppManager.getInstance(activity).unlockApp(item.getPackageName(), item.getActivityName());
                }
            }
            // Redraws the rows after any state change, then asks the monitor to reload the locked
            // apps.
            activity.smsAppAdapter.notifyDataSetChanged();
            activity.serviceManager.requestRefresh();
        }
    }

    /**
     * Hands the loaded SMS apps, grouped by package name, to the screen.
     */
    static final class SmsAppLoader extends SmsAppsLoader {
        private final SMSLockerActivity activity;

        SmsAppLoader(SMSLockerActivity activity, byte unused) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onPostExecute(List<ActivityItem> items) {
            // groupIndexMap is assigned before the items, so clicks on the new rows find their
            // package groups; positions comes from the base loader.
            activity.groupIndexMap = positions;
            activity.smsAppAdapter.items = items;
            activity.smsAppAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports an uncaught exception to the crash reporter, then hands it to the handler that was
     * there before.
     */
    static final class ExceptionReporter implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler originalHandler;

        ExceptionReporter(Thread.UncaughtExceptionHandler originalHandler) {
            this.originalHandler = originalHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // Logs the throwable with Crashlytics before delegating; when there was no earlier
            // handler, this report is the only handling.
            com.crashlytics.android.Crashlytics.logException(throwable);
            if (originalHandler != null) {
                originalHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
