/*
 * Builds the settings screen from two ThinkList lists. The main list holds pattern, visibility,
 * password reset, notification bar, optional fingerprint, self-protection and more-apps items; the
 * about list holds feedback, update-check and about items. Each item carries an integer id, and
 * shared listeners switch on that id to start activities, write LockerConfig preferences or notify
 * MonitorService. The update check runs as a task that rebuilds the about list when it finishes
 * and is cancelled in onDestroy.
 */
package com.welvelix.smslocker.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.welvelix.common.ActivityTrackerManager;
import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.common.ui.TitleBar;
import com.welvelix.common.ui.thinklist.ThinkAdapter;
import com.welvelix.common.ui.thinklist.ThinkIconItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.TextOperationItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.smslocker.ChooseLockPatternActivity;
import com.welvelix.smslocker.DeviceUtils;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.MarketUtils;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.UpdateChecker;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.lockscreen.SamsungFingerprintManager;
import com.welvelix.smslocker.service.MonitorService;

import java.util.LinkedList;
import java.util.List;

public class SettingsActivity extends BaseActivity {
    /**
     * Application-scoped controller whose context is used to start MonitorService when the
     * notification bar option changes.
     */
    private MonitorServiceController lockManager;
    private ThinkAdapter listAdapter;
    /**
     * Kept so onDestroy can cancel a check; null when none was started or after it has been
     * cancelled.
     */
    private AboutRefreshTask aboutRefreshTask;

    /**
     * Handles main-list clicks by the ids 0, 2, 5 and 6 assigned in onCreate; the position
     * argument is unused, and any other id does nothing.
     */
    private ThinkIconItem.ItemClickListener mainItemClickListener = new ThinkIconItem.ItemClickListener() {
        @Override
        public final void onItemClick(int position, int id) {
            switch (id) {
                case 0: {
                    Intent intent = new Intent(SettingsActivity.this, ChooseLockPatternActivity.class);
                    startActivity(intent);
                    return;
                }
                case 2: {
                    Intent intent = new Intent(SettingsActivity.this, ForgotPasswordActivity.class);
                    startActivity(intent);
                    return;
                }
                case 5: {
                    Intent intent = new Intent(SettingsActivity.this, SelfProtectionActivity.class);
                    startActivity(intent);
                    return;
                }
                case 6: {
                    String appPackage = null;

                    // The first of the two packages found installed is used, so when both are
                    // present the one checked first is launched.
                    if (DeviceUtils.isPackageInstalled(SettingsActivity.this, "com.welvelix.smartlock")) {
                        appPackage = "com.welvelix.smartlock";
                    } else if (DeviceUtils.isPackageInstalled(SettingsActivity.this, "com.welvelix.smartlockfree")) {
                        appPackage = "com.welvelix.smartlockfree";
                    }

                    if (appPackage != null) {
                        // The package was just found to be installed, but
                        // getLaunchIntentForPackage can still return null if it has no launcher
                        // activity, and then nothing is opened.
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appPackage);
                        if (launchIntent != null) {
                            // NEW_TASK starts the other app in its own task instead of on top of
                            // this activity.
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launchIntent);
                        }
                    } else {
                        //如果都没装，提示用户装SmartLock
                        ActivityTrackerManager.getInstance().trackScreen("/SettingsActivity.SuggestSmartLockDialogFragment");

                        SuggestSmartLockDialogFragment.newInstance().show(getSupportFragmentManager(), "suggestSmartLockDialog");
                    }
                    return;
                }
            }
        }
    };

    /**
     * Toggles work in two steps: onToggleRequested decides whether a switch may change, then
     * onToggled applies the change. Ids 1 and 3, and any unknown id, are always allowed.
     */
    private ToggleItem.ToggleListener toggleClickListener = new ToggleItem.ToggleListener() {
        @Override
        public final boolean onToggleRequested(int option, boolean requestedToggleState) {
            switch (option) {
                case 3:
                case 1: {
                    return true;
                }

                case 4: {
                    boolean isFingerprintValid = true;

                    // The device is checked only when requestedToggleState is false; if no
                    // fingerprint is registered, the change is refused and the register dialog is
                    // shown.
                    if (!requestedToggleState) {
                        SamsungFingerprintManager.getInstance();
                        if (!SamsungFingerprintManager.hasRegisteredFingerprint(SettingsActivity.this)) {
                            isFingerprintValid = false;
                            SamsungFingerprintManager.RegisterFingerprintDialog.newInstance().show(getSupportFragmentManager(), "RegisterFingerprintDialogFragment");
                        }
                    }
                    return isFingerprintValid;
                }
            }
            return true;
        }

        @Override
        public final void onToggled(int option, boolean enabled) {
            switch (option) {
                case 1: {
                    LockerConfig.setPatternVisible(SettingsActivity.this, enabled);
                    return;
                }

                // The stored setting is flipped from its current value rather than taken from
                // enabled. The service is told only while a lock pattern is enabled, with Action 2
                // after turning the setting off and Action 1 after turning it on.
                case 3: {
                    // notify the monitor service of the change
                    if (LockerConfig.isNotificationBarEnabled(SettingsActivity.this)) {
                        LockerConfig.setNotificationBarEnabled(SettingsActivity.this, false);
                        if (LockerConfig.isLockPatternEnabled(lockManager.context)) {
                            Intent intent = new Intent(lockManager.context, MonitorService.class);
                            intent.putExtra("Action", 2);
                            lockManager.context.startService(intent);
                        }

                    } else {
                        LockerConfig.setNotificationBarEnabled(SettingsActivity.this, true);
                        if (LockerConfig.isLockPatternEnabled(lockManager.context)) {
                            Intent intent = new Intent(lockManager.context, MonitorService.class);
                            intent.putExtra("Action", 1);
                            lockManager.context.startService(intent);
                        }
                    }

                    return;
                }

                case 4: {
                    LockerConfig.setFingerPrintUnlock(SettingsActivity.this, enabled);

                    // Each change is reported to the tracker as Enable or Disable under
                    // FeatureUsage and FingerPrintUnlock.
                    ActivityTrackerManager.getInstance().trackEvent("FeatureUsage", "FingerPrintUnlock", enabled ? "Enable" : "Disable", 0L);
                }
            }
        }
    };

    /**
     * Handles about-list clicks for the ids 10, 11 and 12 assigned in setupAboutList; any other id
     * does nothing.
     */
    private ThinkIconItem.ItemClickListener aboutItemClickListener = new ThinkIconItem.ItemClickListener() {
        @Override
        public final void onItemClick(int position, int id) {
            switch (id) {
                case 10: {
                    Intent intent = DeviceUtils.createFeedbackIntent(SettingsActivity.this, "SMSLock");
                    // A chooser is used so the user picks the mail app that sends the feedback.
                    startActivity(Intent.createChooser(intent, getString(R.string.choose_mail_method_title)));
                    return;
                }
                case 11: {
                    // Each click starts a new task and replaces the reference to any earlier one,
                    // so onDestroy cancels only the latest.
                    aboutRefreshTask = new SettingsActivity.AboutRefreshTask(SettingsActivity.this);
                    aboutRefreshTask.execute();
                    return;
                }
                case 12: {
                    Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                    startActivity(intent);
                    return;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView on the next line, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);

        // get lock manager
        lockManager = MonitorServiceController.getInstance(getApplicationContext());

        // Must follow setContentView so the placeholder view exists; BaseActivity.onCreate has
        // already decided whether the status bar is translucent.
        adjustStatusBar(findViewById(R.id.v_status_bar));

        // title bar
        new TitleBar.Builder(this).setTitle(R.string.activity_title_setting)
                .enableBackButton().build();

        // List order is display order, and the id given to each item is the value the listeners
        // switch on.
        List<ThinkListItem> listItems = new LinkedList<ThinkListItem>();

        /*设解锁图案*/
        String titleText = getString(R.string.item_text_change_lock_pattern);
        TextOperationItem textOperationItem = new TextOperationItem(this, 0, titleText);
        textOperationItem.setThinkItemClickListener(mainItemClickListener);
        listItems.add(textOperationItem);

        /*使用可见图案*/
        String visiblePatternText = getString(R.string.item_text_use_visible_pattern);
        boolean isPatternVisible = LockerConfig.isPatternVisible(this);
        ToggleItem visiblePatternToggleItem = new ToggleItem(this, 1, visiblePatternText, isPatternVisible);
        visiblePatternToggleItem.setToggleButtonClickListener(toggleClickListener);
        listItems.add(visiblePatternToggleItem);

        /*忘记密码*/
        String textForgetPassword = getString(R.string.item_text_forgot_password);
        TextOperationItem forgotPasswordItem = new TextOperationItem(this, 2, textForgetPassword);
        forgotPasswordItem.setThinkItemClickListener(mainItemClickListener);
        listItems.add(forgotPasswordItem);

        /*上锁到通知栏*/
        String notificationText = getString(R.string.item_text_notification_bar);
        boolean isNotificationEnabled = LockerConfig.isNotificationBarEnabled(this);
        ToggleItem notificationToggleItem = new ToggleItem(this, 3, notificationText, isNotificationEnabled);
        notificationToggleItem.setToggleButtonClickListener(toggleClickListener);
        listItems.add(notificationToggleItem);

        /*指纹解锁*/
        SamsungFingerprintManager.getInstance();
        // The fingerprint row is added only on supported devices. Its toggle starts on only when
        // the stored preference is on and a fingerprint is registered; for example, preference on
        // with no fingerprint registered shows off.
        if (SamsungFingerprintManager.isSupported(this)) {
            String fingerprintText = getString(R.string.item_text_unlock_with_finger_print);

            boolean isFingerprintUnlockEnabled = false;
            if (LockerConfig.isFingerPrintUnlock(this)) {
                SamsungFingerprintManager.getInstance();
                isFingerprintUnlockEnabled = SamsungFingerprintManager.hasRegisteredFingerprint(this);
            }

            ToggleItem fingerprintToggleItem = new ToggleItem(this, 4, fingerprintText, isFingerprintUnlockEnabled);
            fingerprintToggleItem.setIcon(R.drawable.ic_star);
            fingerprintToggleItem.setToggleButtonClickListener(toggleClickListener);

            listItems.add(fingerprintToggleItem);
        }

        /*自我保护*/
        String textSelfProtection = getString(R.string.item_text_self_protection);
        TextOperationItem selfProtectionItem = new TextOperationItem(this, 5, textSelfProtection);
        selfProtectionItem.setIcon(R.drawable.ic_star);
        selfProtectionItem.setThinkItemClickListener(mainItemClickListener);
        listItems.add(selfProtectionItem);

        /*更多方便的应用*/
        String moreHandyApps = getString(R.string.item_text_lock_more_apps);
        TextOperationItem moreHandyAppsItem = new TextOperationItem(this, 6, moreHandyApps);
        moreHandyAppsItem.setThinkItemClickListener(mainItemClickListener);
        listItems.add(moreHandyAppsItem);

        ThinkList thinkList = (ThinkList) findViewById(R.id.tlv_settings);
        // Kept in a field, unlike the about list's adapter, which setupAboutList builds fresh on
        // each call.
        listAdapter = new ThinkAdapter(listItems);
        thinkList.setAdapter(listAdapter);

        setupAboutList();
    }

    @Override
    protected void onDestroy() {
        if (aboutRefreshTask != null) {
            // Cancelled with false, so a running check is not interrupted; the field is then
            // cleared so no reference to the task remains.
            aboutRefreshTask.cancel(false);
            aboutRefreshTask = null;
        }
        super.onDestroy();
    }

    /**
     * Called from onCreate and again by AboutRefreshTask after an update check, each time
     * replacing the about list's adapter with a new one.
     */
    private void setupAboutList() {
        List<ThinkListItem> listItems = new LinkedList<ThinkListItem>();

        // feedback
        String textFeedback =  getString(R.string.item_text_feedback);
        TextOperationItem feedbackItem = new TextOperationItem(this, 10, textFeedback);
        feedbackItem.setThinkItemClickListener(aboutItemClickListener);
        listItems.add(feedbackItem);

        // check for a new version
        String newVersion =  getString(R.string.item_text_check_new_version);
        TextOperationItem newVersionItem = new TextOperationItem(this, 11, newVersion);
        newVersionItem.setThinkItemClickListener(aboutItemClickListener);
        listItems.add(newVersionItem);

        // about
        String about =  getString(R.string.item_text_about);
        TextOperationItem aboutItem = new TextOperationItem(this, 12, about);
        aboutItem.setThinkItemClickListener(aboutItemClickListener);
        listItems.add(aboutItem);

        ThinkList aboutThinkList = (ThinkList) findViewById(R.id.tlv_about);
        aboutThinkList.setAdapter(new ThinkAdapter(listItems));
    }

    /**
     * An update check whose result also rebuilds the about list; it reaches the activity only
     * through the inherited weak contextRef, so nothing is rebuilt once that activity is gone.
     */
    private static final class AboutRefreshTask extends UpdateChecker.CheckNewVersionTask {
        public AboutRefreshTask(android.support.v4.app.FragmentActivity activity) {
            super(activity, true);
        }

        @Override
        public final void showResult(Boolean hasNewVersion) {
            // The parent shows the result first, then the list is rebuilt; the cast relies on the
            // task having been built with a SettingsActivity, as in aboutItemClickListener.
            super.showResult(hasNewVersion);

            android.support.v4.app.FragmentActivity activity = contextRef.get();
            if (activity != null) {
                ((SettingsActivity)activity).setupAboutList();
            }
        }

        @Override
        public final void onPostExecute(Object o) {
            // Forwards the background result, cast to Boolean, to showResult.
            this.showResult((Boolean) o);
        }
    }

    /**
     * Public static with a no-argument factory so the fragment manager can recreate the dialog
     * after a configuration change.
     */
    public static final class SuggestSmartLockDialogFragment extends android.support.v4.app.DialogFragment {

        public static SuggestSmartLockDialogFragment newInstance() {
            return new SuggestSmartLockDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // The negative button has a null listener, so pressing it only dismisses the dialog.
            return new DialogBuilder(getActivity())
                .setIcon(R.drawable.ic_smart_applock_free)
                .setTitle(R.string.promotion_dialog_title)
                .setMessage(R.string.dialog_message_smart_lock_suggestion)
                .setPositiveButton(R.string.promotion_dialog_btn_get_it,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Opens the store page for the suggested package, passing the three extra
                        // strings to MarketUtils as given.
                        MarketUtils.openStorePage(getActivity(), "com.welvelix.smartlockfree",
                                    "SmsLockApp", "Setting", "CrossPromotion");
                    }
                })
                .setNegativeButton(R.string.btn_ok, null)
                .create();
        }
    }
}
