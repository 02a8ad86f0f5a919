package com.welvelix.smslocker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.welvelix.smslocker.LockedAppManager;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.PatternLockUtils;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.ScreensKit;
import com.welvelix.smslocker.SMSSystemEventReceiver;
import com.welvelix.smslocker.activities.SelfLockingActivity;
import com.welvelix.smslocker.activities.dialogs.SwitchToOldEngineWarningActivity;
import com.welvelix.smslocker.database.SmsLockDatabaseHelper;
import com.welvelix.smslocker.lockscreen.DelayLockController;
import com.welvelix.smslocker.lockscreen.LockScreenBackground;
import com.welvelix.smslocker.lockscreen.LockScreenManager;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.lockscreen.UsageStatsHelper;
import com.welvelix.smslocker.lockscreen.WirelessController;
import com.welvelix.smslocker.view.ClassicLockPatternView;
import com.welvelix.smslocker.view.DialKey;
import com.welvelix.smslocker.view.DialPad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * The lock as a user meets it: MonitorService running, the running-process provider reporting the
 * app in front, the overlay in the WindowManager.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    private static final String SMS = "com.example.sms";
    private static final String SMS_ACTIVITY = "com.example.sms.ComposeActivity";
    // L-shaped pattern: cells (0,0) (0,1) (0,2) (1,2)
    private static final String PATTERN = "0125";

    private Application app;
    private ServiceController<MonitorService> controller;
    private MonitorService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reset before the prefs are cleared and written, so no singleton keeps the last test's
        // application.
        resetSingletons();
        // Cleared so a lock type, deadline or flag from an earlier test does not carry over.
        app.getSharedPreferences("SMSLockerConfig", Context.MODE_PRIVATE).edit().clear().commit();
        LockerConfig.setLockPatternEnabled(app, true);
        LockerConfig.setLockPatternCode(app, PATTERN);
        LockerConfig.setNewVersionCheckTime(app, System.currentTimeMillis());
        // the heartbeat (action 100) drives the checks; the poller runs once at start only
        LockerConfig.setStandardEngineFrequency(app, 3600000L);
        LockedAppManager.getInstance(app).lockApp(SMS, SMS_ACTIVITY);
        // The package manager must know the locked activity, or the lock screen cannot look it up,
        // e.g. for its icon.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new android.content.ComponentName(SMS, SMS_ACTIVITY));
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        // Closed while the manager is still reachable; once the singletons are reset nothing holds
        // the helper.
        LockedAppManager.getInstance(app).database.dbHelper.close();
        resetSingletons();
    }

    /** The singletons would keep another test's application and database. */
    private static void resetSingletons() throws Exception {
        ScreensKit.resetSingletons(LockingMonitor.class, TaskMonitor.class, LockScreenManager.class,
                DelayLockController.class, WirelessController.class, UsageStatsHelper.class,
                MonitorServiceController.class, LockedAppManager.class, SmsLockDatabaseHelper.class);
        // A static flag is not held by any instance, so resetting the singletons does not clear
        // it.
        ScreensKit.setStatic(LockScreenManager.class, "dismissPending", false);
    }

    private void startService() {
        // Only onCreate runs; actions reach the service solely through action().
        controller = Robolectric.buildService(MonitorService.class).create();
        service = controller.get();
        // Runs what onCreate posted before a test looks at the service.
        ScreensKit.idle();
    }

    private void action(int action) {
        action(new Intent(app, MonitorService.class).putExtra("Action", action));
    }

    private void action(Intent intent) {
        // Called directly with flags 0 and start id 1, the same for every action.
        service.onStartCommand(intent, 0, 1);
        ScreensKit.idle();
    }

    /**
     * The running-process provider reports pkgList[0] in front, pkgList[last] as the task base, and
     * the monitor's heartbeat (action 100) checks it.
     */
    private void bringToFront(String... pkgList) {
        // Process name is pkgList[0]; the pid is arbitrary.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkgList[0], 1, pkgList);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole list, so only this one process is reported.
        shadowOf(am).setProcesses(Collections.singletonList(info));
        action(100);
    }

    private View overlay() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        // More than one view would mean a second overlay was added without removing the first.
        assertTrue(views.size() <= 1);
        return views.isEmpty() ? null : views.get(0);
    }

    private LockScreenManager manager() {
        return LockScreenManager.getInstance(app);
    }

    private String prompt() {
        return ((TextView) overlay().findViewById(R.id.tv_prompt)).getText().toString();
    }

    private View patternView() {
        // The pattern view is the stub's first child once it is inflated.
        return ((ViewGroup) overlay().findViewById(R.id.stub)).getChildAt(0);
    }

    /** Draws a pattern on the overlay's pattern view, cell by cell, as a finger does. */
    private void draw(String pattern) {
        ScreensKit.draw((ClassicLockPatternView) patternView(), pattern);
        ScreensKit.idle();
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's notification id; null when the notification is cancelled.
        return shadowOf(nm).getNotification(20110409);
    }

    private String notificationText() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private TaskMonitor taskMonitor() {
        return LockingMonitor.getInstance(app).taskMonitor;
    }

    @Test
    public void lockedAppIsCoveredUntilTheRightPatternThenSparedForOneSecond() throws Exception {
        startService();
        bringToFront(SMS);

        assertNotNull(overlay());
        // Screen type 1 is the app lock; 2 is the incoming-call lock, 3 Wi-Fi and 4 Bluetooth.
        assertEquals(1, manager().lockContent.screenType);
        assertEquals(SMS, manager().lockContent.packageName);
        assertNotNull(manager().lockContent.lockedAppIcon.getDrawable());
        assertEquals(app.getString(R.string.prompt_enter_lock_pattern_to_unlock), prompt());

        // A wrong pattern keeps the overlay and changes the prompt.
        draw("0367");
        assertEquals(app.getString(R.string.prompt_confirm_lock_pattern_error), prompt());
        assertNotNull(overlay());

        draw(PATTERN);
        assertNull(overlay());
        assertFalse(manager().isShowing());
        // marked launched: the next heartbeats leave it alone, and for one second after the unlock
        // so does a return to it
        bringToFront(SMS);
        bringToFront("com.example.launcher");
        bringToFront(SMS);
        assertNull(overlay());

        // Leaving for the launcher first makes the next report a fresh return to SMS.
        bringToFront("com.example.launcher");
        Thread.sleep(1100); // the guard reads the wall clock, which Robolectric leaves running
        bringToFront(SMS);
        assertNotNull(overlay());
    }

    @Test
    public void fiveWrongPatternsLockOutForThirtySecondsAndTheDeadlineOutlivesTheOverlay() {
        startService();
        bringToFront(SMS);
        // The fifth wrong pattern starts the lockout.
        for (int i = 0; i < 5; i++) {
            draw("0367");
        }
        long deadline = LockerConfig.getLockoutAttemptDeadline(app);
        // The deadline is on the elapsedRealtime clock, 30 s ahead, within 100 ms.
        assertEquals(SystemClock.elapsedRealtime() + 30000, deadline, 100);
        assertEquals(app.getString(R.string.prompt_too_many_failed_confirmation_attempts_header, 30), prompt());
        assertFalse(patternView().isEnabled());

        // Back goes home; the overlay goes 1.5 s later
        overlay().findViewById(R.id.btn_backToHome).performClick();
        // Back starts the home screen rather than only hiding the overlay.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        ScreensKit.idleFor(1500);
        assertNull(overlay());

        // shown again within the 30 s: still locked out
        bringToFront("com.example.launcher");
        bringToFront(SMS);
        assertNotNull(overlay());
        assertFalse(patternView().isEnabled());
        // During the lockout even the right pattern leaves the overlay up.
        draw(PATTERN);
        assertNotNull(overlay());
        // after the deadline the pattern is accepted again
        ScreensKit.idleFor(31000);
        assertTrue(patternView().isEnabled());
        draw(PATTERN);
        assertNull(overlay());
    }

    @Test
    public void pinFromTheDialPadUnlocksWhenItMatchesTheStoredHash() {
        // Lock type 1 is the PIN; the stored value is the hash of the PIN, not the digits.
        app.getSharedPreferences("SMSLockerConfig", Context.MODE_PRIVATE).edit()
                .putInt("LockType", 1).putString("LockPin", PatternLockUtils.hashString("2580")).commit();
        startService();
        bringToFront(SMS);
        assertEquals(app.getString(R.string.prompt_enter_lock_pin_to_unlock), prompt());

        DialPad pad = (DialPad) overlay().findViewById(R.id.dialpad);
        for (char digit : "2580".toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                DialKey key = (DialKey) pad.getChildAt(i);
                // A key matches by its numeric value, e.g. '8' − '0' = 8.
                if (key.getCode() == digit - '0') {
                    key.performClick();
                }
            }
        }
        ScreensKit.idle();
        assertNull(overlay());
    }

    @Test
    public void theNotificationProtectsOpensTheAppAndFollowsTheSetting() {
        startService();
        assertEquals(app.getString(R.string.notification_content_protecting), notificationText());
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(SelfLockingActivity.class.getName(), open.getComponent().getClassName());

        // Action 2 removes the notification and action 1 brings it back.
        action(2);
        assertNull(notification());
        action(1);
        assertEquals(app.getString(R.string.notification_content_protecting), notificationText());
    }

    @Test
    public void delayLockStopsTheMonitorUntilTheDeadlineOrScreenOff() {
        app.getSharedPreferences("SMSLockerConfig", Context.MODE_PRIVATE).edit()
                .putBoolean("DelayLockEnabled", true).commit();
        startService();
        bringToFront(SMS);
        draw(PATTERN);

        // After the unlock with delay lock on, the task monitor stops.
        assertFalse(taskMonitor().getRunning());
        // The delay is 60 s of wall clock, within 1 s.
        assertEquals(System.currentTimeMillis() + 60000, LockerConfig.getDelayLockDeadline(app), 1000);
        assertEquals(app.getString(R.string.notification_content_unprotecting), notificationText());
        // no incoming-call lock during the delay
        action(20);
        assertNull(overlay());

        // the deadline survives a restart of the service
        controller.destroy();
        startService();
        // Read back from the stored deadline, since the restart built the service anew.
        assertTrue(DelayLockController.getInstance().delayActive);
        assertFalse(taskMonitor().getRunning());
        assertEquals(app.getString(R.string.notification_content_unprotecting), notificationText());

        // screen off ends the delay
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ScreensKit.idle();
        assertFalse(DelayLockController.getInstance().delayActive);
        assertEquals(0L, LockerConfig.getDelayLockDeadline(app));
        assertEquals(app.getString(R.string.notification_content_protecting), notificationText());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ScreensKit.idle();
        // Screen on after the delay has ended starts the monitor again.
        assertTrue(taskMonitor().getRunning());

        // restarting the monitor and starting delays reuse their threads
        bringToFront("com.example.launcher");
        // Counted with the monitor already running, so reused threads cannot raise the count.
        int threads = Thread.activeCount();
        for (int i = 0; i < 3; i++) {
            LockingMonitor.getInstance(app).stopMonitor();
            LockingMonitor.getInstance(app).startMonitor(true);
            DelayLockController.getInstance().startDelay(60000);
            DelayLockController.getInstance().cancelDelay(app, false);
        }
        assertTrue(Thread.activeCount() <= threads);
    }

    @Test
    public void aPendingMailedCodeLocksThePatternOutUntilItsDeadline() {
        // The code's deadline is 60 s of wall clock ahead; the pattern stays disabled until it
        // passes.
        LockerConfig.setAuthenticationCodeDeadline(app, System.currentTimeMillis() + 60000);
        startService();
        bringToFront(SMS);
        assertFalse(patternView().isEnabled());
        ScreensKit.idleFor(61000);
        assertTrue(patternView().isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes for real, so a file that is no image gives no bitmap
    public void aPickedFileThatIsNoImageGivesNoBackground() throws Exception {
        File picked = new File(app.getFilesDir(), "picked.txt");
        Files.write(picked.toPath(), "not an image".getBytes());
        app.getSharedPreferences("SMSLockerConfig", Context.MODE_PRIVATE).edit()
                .putInt("LockScreenSelection", 1).putString("LockScreenUri", Uri.fromFile(picked).toString()).commit();
        // The cached background is static; cleared so an earlier test's image is not returned.
        ScreensKit.setStatic(LockScreenBackground.class, "cachedBackground", null);
        assertNull(new LockScreenBackground(app).getBackgroundDrawable());
    }

    @Test
    public void incomingCallLockIsDismissedAndWifiAndBluetoothLocksApplyTheSwitchOnUnlock() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi and Bluetooth start off so that each locked switch is an actual change.
        wifi.setWifiEnabled(false);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.disable();
        startService();
        action(20);
        assertEquals(2, manager().lockContent.screenType);
        // The call lock hides the button back to home.
        assertEquals(View.INVISIBLE, overlay().findViewById(R.id.btn_backToHome).getVisibility());
        action(21);
        // The call lock goes 250 ms after action 21, not at once.
        ScreensKit.idleFor(250);
        assertNull(overlay());


        // every change in the run is locked and applied on unlock, not only the first
        for (boolean on : new boolean[]{true, false}) {
            // No component is needed, since the intent is handed to onStartCommand directly.
            action(new Intent().putExtra("Action", 22).putExtra("Enabled", on));
            assertEquals(3, manager().lockContent.screenType);
            // While locked the switch is held back: Wi-Fi keeps its old state until the pattern is
            // drawn.
            assertEquals(!on, wifi.isWifiEnabled());
            draw(PATTERN);
            assertNull(overlay());
            assertEquals(on, wifi.isWifiEnabled());

            action(new Intent().putExtra("Action", 23).putExtra("Enabled", on));
            assertEquals(4, manager().lockContent.screenType);
            draw(PATTERN);
            assertNull(overlay());
            assertEquals(on, bluetooth.isEnabled());
        }
    }

    @Test
    public void accessibilityEventForALockedAppLocksItAndUnbindWarns() {
        app.getSharedPreferences("SMSLockerConfig", Context.MODE_PRIVATE).edit()
                .putBoolean("UseAccessibility", true).commit();
        startService();
        HostAccessibilityService accessibility = Robolectric.buildService(HostAccessibilityService.class).create().get();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(SMS);
        event.setClassName(SMS_ACTIVITY);
        // Cleared so the next started service is the one the event causes.
        shadowOf(app).clearStartedServices();

        accessibility.onAccessibilityEvent(event);
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(101, check.getIntExtra("Action", -1));
        // Handed to the running service by hand; the started-service record alone does not run it.
        action(check);
        assertEquals(SMS, manager().lockContent.packageName);

        accessibility.onUnbind(new Intent());
        assertFalse(HostAccessibilityService.isConnected());
        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals(SwitchToOldEngineWarningActivity.class.getName(), warning.getComponent().getClassName());

        // turning the device keeps the one warning showing
        ActivityController<SwitchToOldEngineWarningActivity> shown =
                Robolectric.buildActivity(SwitchToOldEngineWarningActivity.class, warning).setup();
        // Recreate goes through the same destroy and rebuild as turning the device.
        shown.recreate();
        ScreensKit.idle();
        assertFalse(shown.get().isFinishing());
        List<android.support.v4.app.Fragment> dialogs = shown.get().getSupportFragmentManager().getFragments();
        // Only one dialog fragment may exist after the rebuild, not the restored one plus a new
        // one.
        assertEquals(1, dialogs.size());
        assertTrue(((android.support.v4.app.DialogFragment) dialogs.get(0)).getDialog().isShowing());
    }

    @Test
    public void bootStartsTheMonitor() {
        shadowOf(app).clearStartedServices();
        // The receiver is called directly with the boot broadcast.
        new SMSSystemEventReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void taskMonitorSkipsSystemPackagesOwnTasksAndChooserActivities() {
        LockedAppManager.getInstance(app).lockApp("com.android.settings", "com.android.settings.Settings");
        startService();

        bringToFront("com.android.systemui");
        bringToFront("android");
        bringToFront(app.getPackageName());
        bringToFront(SMS, app.getPackageName());          // a task of this app
        bringToFront(SMS, "com.android.settings");        // a task of the locked settings app
        assertNull(overlay());
        // The inner class needs the running task monitor as its outer instance.
        TaskMonitor.TopTaskInfo chooser = taskMonitor().new TopTaskInfo();
        chooser.packageName = SMS;
        chooser.activityName = "com.android.internal.app.ResolverActivity";
        // The chooser activity is skipped even when its package is locked.
        taskMonitor().checkTopTask(chooser);
        ScreensKit.idle();
        assertNull(overlay());

        // The same package with its own task base is locked, so the skips above were not a failing
        // setup.
        bringToFront(SMS);
        assertNotNull(overlay());
    }
}
