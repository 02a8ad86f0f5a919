/*
 * Decides which apps get locked and drives the engine that detects them, acting as the callback
 * that TaskMonitor calls on each top-task check. reloadLockedApps builds an in-memory map from
 * package name to lock entries out of the locked-app database, plus built-in entries chosen by
 * LockerConfig flags. startMonitor picks one of three detection engines and seeds TaskMonitor's
 * last-seen state, and stopMonitor tears down every engine and clears that state. When a check
 * finds a monitored package or the device admin screen, the lock screen is shown off the calling
 * thread through AsyncUtils. It is dismissed again when the locked app leaves the top.
 */
package com.welvelix.smslocker.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.welvelix.common.AsyncUtils;
import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.AppEntry;
import com.welvelix.smslocker.LockedAppManager;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.lockscreen.LockScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LockingMonitor implements TaskMonitor.MonitorCallback {

    static DebugLog log = new DebugLog(LockingMonitor.class.getSimpleName());

    private static LockingMonitor instance;

    // locked apps database
    LockedAppManager lockDatabase;

    Context context;

    /**
     * Read from LockerConfig once in the constructor and never reread here, so
     * interceptDeviceAdmin keeps the value from construction time.
     */
    boolean deviceAdminEnabled;

    /**
     * Lazily creates the single instance; only the context from the first call is used, and later
     * arguments are ignored.
     */
    public static synchronized LockingMonitor getInstance(Context context) {

        if (instance == null) {
            instance = new LockingMonitor(context);
        }

        return instance;
    }

    private LockingMonitor(Context context) {
        this.context = context;
        lockDatabase = LockedAppManager.getInstance(context.getApplicationContext());
        // TaskMonitor is also a singleton, so this instance becomes its callback only if
        // TaskMonitor was not already created with another one.
        taskMonitor = TaskMonitor.getInstance(context, this);

        // init lock apps db
        lockedApps = new HashMap<String, List<AppEntry>>();

        // init device admin
        deviceAdminEnabled = LockerConfig.isDeviceAdminEnabled(context);
    }

    TaskMonitor taskMonitor;
    /**
     * Maps a package name to its lock entries. Every list stored here has at least one entry,
     * which lockActivity relies on when it takes the first entry as the default.
     */
    Map<String, List<AppEntry>> lockedApps;
    /**
     * A single thread, so the fixed-rate checks it runs never overlap; it is created once and
     * reused by every start.
     */
    private final ScheduledExecutorService checkExecutor = Executors.newSingleThreadScheduledExecutor();

    public final void reloadLockedApps() {
        // Cleared first so entries removed from the database disappear; the built-in entries below
        // come back only if their config flag is still set.
        lockedApps.clear();
        List<AppEntry> appEntries = lockDatabase.database.getLockedApps();
        for (AppEntry appEntry : appEntries) {
            // Entries sharing a package are grouped, e.g. two locked activities of one package
            // give one key with a two-entry list.
            if (lockedApps.containsKey(appEntry.packageName)) {
                lockedApps.get(appEntry.packageName).add(appEntry);
            } else {
                List<AppEntry> minAppEntries = new ArrayList<AppEntry>(1);
                minAppEntries.add(appEntry);
                lockedApps.put(appEntry.packageName, minAppEntries);
            }
        }
        System.gc();

        // Built-in entries are added after the database ones, and every add method except
        // addRecentTasksEntry leaves an existing key untouched, so a database entry for the same
        // package wins.
        if (LockerConfig.isLockUninstallApp(context) || LockerConfig.isLockInstallApp(context)) {
            addUninstallerEntry();
        }

        if (LockerConfig.isLockRecentTasks(context)) {
            addRecentTasksEntry();
        }

        if (LockerConfig.isLockSetting(context)) {
            addCustomEntries();
        }

        if (LockerConfig.isLockAndroidMarket(context)) {
            addPresetEntries();
        }
    }

    /**
     * With skipCurrentTask true, whatever is on top now counts as already handled, so the first
     * check does not lock the app the user is in.
     */
    public final void startMonitor(boolean skipCurrentTask) {

        log.info("start task monitor, skipFirst=" + skipCurrentTask);

        // Returns early when already running, so a second start neither resets the last-seen state
        // nor schedules a second checker.
        if (taskMonitor.getRunning()) {
            return;
        }

        // the current top task is taken as already handled
        if (skipCurrentTask) {
            // Every provider returns a new TopTaskInfo, so this is never null here, though its
            // names may be.
            TaskMonitor.TopTaskInfo topTask = taskMonitor.getTopTask();
            taskMonitor.lastPackageName = topTask.packageName;
            taskMonitor.lastPackageNotified = true;
            taskMonitor.lastActivityName = topTask.activityName;
            taskMonitor.lastActivityNotified = true;
        } else {
            // Null names with notified false make the first check treat the top task as new and
            // lock it if it is monitored.
            taskMonitor.lastPackageName = null;
            taskMonitor.lastPackageNotified = false;
            taskMonitor.lastActivityName = null;
            taskMonitor.lastActivityNotified = false;
        }

        /****** Engine Configurations ******/

        taskMonitor.setRunning(true);

        // Accessibility needs both the config flag and a connected service. It is told to start
        // with Action 1, and no timer is scheduled.
        if (LockerConfig.isUseAccessibility(taskMonitor.context) && HostAccessibilityService.isConnected()) {

            TaskMonitor.log.info("++++ Use Accessibility Engine, do not start Scheduler Check ++++");
            Intent trigger = new Intent(taskMonitor.context, HostAccessibilityService.class);
            trigger.putExtra("Action", 1);
            taskMonitor.context.startService(trigger);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            TaskMonitor.log.debug("++++ Start Alarm Manager Engine ++++");
            long frequency = LockerConfig.getStandardEngineFrequency(taskMonitor.context);
            TaskMonitor.log.debug("++++ " + "Frequency" + " = " + frequency);
            taskMonitor.alarmManager.setRepeating( // 设定 Alarm 事件
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(), // 闹钟开始时间
                    frequency,
                    taskMonitor.alarmIntent);

        } else  {

            TaskMonitor.log.debug("++++ Start Scheduler Engine ++++");
            long frequency =LockerConfig.getStandardEngineFrequency(taskMonitor.context);
            TaskMonitor.log.debug("++++ " + "Frequency" + " = " + frequency);
            // Reset so getTopTask can show the usage access warning again if access is lost after
            // this start.
            taskMonitor.usageWarningShown = false;
            // Every start schedules on the one executor; stopMonitor cancels scheduledCheck.
            taskMonitor.scheduledCheck = checkExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public final void run() {
                    // Passing null makes checkTopTask poll getTopTask on this executor thread.
                    taskMonitor.checkTopTask(null);
                }
            }, 0, frequency, TimeUnit.MILLISECONDS);

            // use alarm manager to trig once per minute
            taskMonitor.alarmManager.setRepeating( // 设定 Alarm 事件
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(), // 闹钟开始时间
                    60 * 1000,
                    taskMonitor.alarmIntent);


        }
    }

    /**
     * Undoes whichever engine startMonitor chose, since the alarm and the scheduled future are
     * each cancelled whenever they exist.
     */
    public final void stopMonitor() {

        log.info("stop task monitor");
        
        /*** Init Task Monitor ***/
        taskMonitor.setRunning(false);

        if (taskMonitor.alarmManager != null && taskMonitor.alarmIntent != null) {
            taskMonitor.alarmManager.cancel(taskMonitor.alarmIntent);
        }

        if (taskMonitor.scheduledCheck != null) {
            // cancel(true) interrupts a check in progress. scheduledCheck keeps the old future,
            // and cancelling it again on a later stop has no effect.
            taskMonitor.scheduledCheck.cancel(true);
        }

        // Cleared so a later start without skipping treats the top task as new.
        taskMonitor.lastPackageName = null;
        taskMonitor.lastPackageNotified = false;
        taskMonitor.lastActivityName = null;
        taskMonitor.lastActivityNotified = false;

        // The condition is evaluated now rather than remembered from start, so Action 2 is sent
        // only if accessibility is still enabled and connected.
        if (LockerConfig.isUseAccessibility(taskMonitor.context) && HostAccessibilityService.isConnected()) {
            Intent trigger = new Intent(taskMonitor.context, HostAccessibilityService.class);
            trigger.putExtra("Action", 2);
            taskMonitor.context.startService(trigger);
        }
    }

    /**
     * Shows the lock screen in the background unless one is already showing.
     */
    final void showLockScreen(final int action, final Map<String, Object> params) {
        // Captured so the background runnable reaches this instance's context.
        final LockingMonitor lockingMonitor = this;
        AsyncUtils.executeAsync(new Runnable() {
            @Override
            public final void run() {
                LockScreenManager manager = LockScreenManager.getInstance(lockingMonitor.context);
                // An already visible lock screen is left as is, so repeated checks of the same
                // locked app do not stack screens.
                if (manager.isShowing()) {
                    LockScreenManager.logger.verbose("==> Locking screen is already showing, return directly");
                } else if (action == 1 && LockerConfig.isSecretDoorEnabled(manager.context)) {
                    manager.showSecretDoor(action);
                } else {
                    manager.showLockingScreen(action, params, 0);
                }
            }
        });
    }

    /**
     * Removes the lock screen only when it guards an incoming call (type 2).
     */
    public final void dismissIncomingCallLockingScreen() {
        LockScreenManager manager = LockScreenManager.getInstance(context);
        // Dismissal is queued only when the showing screen has type 2; any other screen type stays
        // up.
        if (manager.isShowing() && manager.lockContent.screenType == 2) {
            AsyncUtils.executeAsync(new DismissRunnable(this));
        }
    }

    public final void addUninstallerEntry() {
        // The installer package key depends on API level: one below M, another from M on, both
        // naming the same uninstaller activity class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!lockedApps.containsKey("com.android.packageinstaller")) {
                AppEntry appEntry = new AppEntry(
                        "com.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity");
                List<AppEntry> minAppEntries = new ArrayList<AppEntry>(1);
                minAppEntries.add(appEntry);
                lockedApps.put("com.android.packageinstaller", minAppEntries);
            }
        } else { // Android 6.0
            if (!lockedApps.containsKey("com.google.android.packageinstaller")) {
                AppEntry appEntry = new AppEntry(
                        "com.google.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity");
                List<AppEntry> minAppEntries = new ArrayList<AppEntry>(1);
                minAppEntries.add(appEntry);
                lockedApps.put("com.google.android.packageinstaller", minAppEntries);
            }
        }
    }

    public final void addCustomEntries() {
        // A null list is skipped; only packages not already in the map are added, each with a
        // single entry.
        List<AppEntry> settingsApps = LockedAppManager.getSettingsApps(context);
        if (settingsApps != null) {
            for (AppEntry appEntry : settingsApps) {
                if (!lockedApps.containsKey(appEntry.packageName)) {
                    List<AppEntry> minAppEntries = new ArrayList<AppEntry>(1);
                    minAppEntries.add(appEntry);
                    lockedApps.put(appEntry.packageName, minAppEntries);
                }
            }
        }
    }

    public final void addPresetEntries() {
        // Only packages not yet in the map are added, so a market app already locked through the
        // database keeps its own entries.
        List<AppEntry> marketApps = LockedAppManager.getMarketApps(context);
        for (AppEntry appEntry : marketApps) {
            if (!lockedApps.containsKey(appEntry.packageName)) {
                List<AppEntry> minAppEntries = new ArrayList<AppEntry>(1);
                minAppEntries.add(appEntry);
                lockedApps.put(appEntry.packageName, minAppEntries);
            }
        }
    }

    /**
     * Stored unconditionally, replacing any list already kept under this key.
     */
    public final void addRecentTasksEntry() {
        AppEntry appEntry = new AppEntry("com.welvelix.fake.RecentTasks",
                "com.android.systemui.recents.RecentsActivity");
        List<AppEntry> appEntries = new LinkedList<AppEntry>();
        appEntries.add(appEntry);
        lockedApps.put("com.welvelix.fake.RecentTasks", appEntries);
    }

    @Override
    public final boolean interceptDeviceAdmin(String packageName, String activityName) {
        // if device admin setting is enabled
        if (deviceAdminEnabled && activityName.equals("com.android.settings.DeviceAdminAdd")) {
            log.debug("caught launching device admin setting");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("PackageName", packageName);
            params.put("ActivityName", activityName);
            showLockScreen(1, params);
            return true;
        }

        return false;
    }

    @Override
    public final boolean isMonitored(String packageName) {
        // Null or empty names are never monitored; callers pass names straight from the top task,
        // which may be null.
        return !TextUtils.isEmpty(packageName) && lockedApps.containsKey(packageName);
    }

    @Override
    public final void lockActivity(String packageName, String activityName) {

        // Null only until the map lookup, because every stored list has a first entry.
        AppEntry monitoredActivity = null;

        if (lockedApps.containsKey(packageName)) {

            List<AppEntry> monitoredActivities = lockedApps.get(packageName);
            monitoredActivity = monitoredActivities.get(0);

            // The usage stats and running process providers give no activity name, so their checks
            // always lock with the first entry.
            if (!TextUtils.isEmpty(activityName)) {
                for (AppEntry entry : monitoredActivities) {
                    String entryName = entry.activityName;
                    // The package prefix is stripped so short and full class names both match:
                    // package com.x with entry com.x.Secret leaves .Secret, which activity
                    // com.x.Secret contains.
                    if (entryName.startsWith(packageName)) {
                        entryName = entryName.substring(packageName.length());
                    }
                    // The first matching entry wins, so list order decides when several match.
                    if (activityName.contains(entryName)) {
                        monitoredActivity = entry;
                        break;
                    }
                }
            }

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("PackageName", monitoredActivity.packageName);
            params.put("ActivityName", monitoredActivity.activityName);
            showLockScreen(1, params);
        }
    }

    @Override
    public final boolean isScreenLocked() {
        // True while any lock screen is showing, which makes checkTopTask skip its locking
        // decisions.
        return LockScreenManager.getInstance(context).isShowing();
    }

    @Override
    public final void onLockedAppLeft(String lastPackageName, String nextPackageName) {
        log.verbose("==> onLockedAppLeft, " + lastPackageName + " -> " + nextPackageName);
        // 如果显示了任务锁，则取消任务锁显示
        final LockScreenManager manager = LockScreenManager.getInstance(context);
        // Only a type 1 screen is dismissed; a type 2 screen is left for
        // dismissIncomingCallLockingScreen.
        if (manager.isShowing() && manager.lockContent.screenType == 1) {
            AsyncUtils.executeAsync(new Runnable() {
                @Override
                public final void run() {
                    manager.dismiss();
                }
            });

        }
    }
}
