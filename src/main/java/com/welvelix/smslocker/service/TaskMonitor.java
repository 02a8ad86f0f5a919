/*
 * Polls which app is in the foreground and reports changes to a MonitorCallback that decides
 * whether to lock. checkTopTask is the entry point for every engine. It gets the top task from one
 * of three providers, chosen by API level and usage access, and skips whitelisted tasks and tasks
 * based on this app. It then compares the result with the last package and activity seen. Those
 * last-seen names and their notified flags are shared state: LockingMonitor seeds and clears them
 * on start and stop, markLaunchedActivity marks them handled, and checkTopTask updates them.
 * LockingMonitor also reads and writes alarmIntent, scheduledCheck and running.
 */
package com.welvelix.smslocker.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.activities.dialogs.UsageAccessDisabledWarningActivity;
import com.welvelix.smslocker.lockscreen.UsageStatsHelper;
import com.welvelix.smslocker.rom.DeviceAdminManager;
import com.welvelix.smslocker.rom.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

public class TaskMonitor {

    static final DebugLog log = new com.welvelix.common.DebugLog(TaskMonitor.class.getSimpleName());

    private static TaskMonitor instance;

    Context context;

    private ActivityManager activityManager;
    AlarmManager alarmManager;
    /**
     * Targets MonitorService with Action 100 and FLAG_UPDATE_CURRENT; LockingMonitor schedules and
     * cancels this same object.
     */
    PendingIntent alarmIntent;

    /**
     * Set by LockingMonitor when the scheduler engine starts and cancelled on stop; null until
     * first scheduled.
     */
    ScheduledFuture<?> scheduledCheck;

    // 上次启动的包名
    String lastPackageName = "";
    /**
     * False means the last package went to lockActivity and is still pending, so a change of top
     * package reports it as left. True means nothing is pending for it.
     */
    boolean lastPackageNotified = false;

    // 上次启动的Activity名
    String lastActivityName = "";
    /**
     * Same meaning for activities: false after interceptDeviceAdmin caught the last activity, so
     * it is checked again.
     */
    boolean lastActivityNotified = false;

    /**
     * Both whitelists are filled in the constructor and only read afterwards.
     */
    private HashSet<String> activityWhitelist = null;
    private HashSet<String> packageWhitelist = null;

    private MonitorCallback callback;

    private UsageStatsHelper usageStatsHelper;

    /**
     * Only the first call creates the instance; later context and callback arguments are ignored.
     */
    public static synchronized TaskMonitor getInstance(Context context, MonitorCallback callback) {
        if (instance == null) {
            instance = new TaskMonitor(context, callback);
        }

        return instance;
    }

    private TaskMonitor(Context context, MonitorCallback callback) {

        this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, MonitorService.class);
        intent.putExtra("Action", 100);
        alarmIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        usageStatsHelper = UsageStatsHelper.getInstance(context);

        this.callback = callback;

        // init whitelist
        activityWhitelist = new HashSet<String>();
        activityWhitelist.add("com.welvelix.smslocker.LaunchLockingActivity");
        activityWhitelist.add("com.welvelix.emaillocker.LaunchLockingActivity");
        activityWhitelist.add("com.welvelix.gallerylocker.LaunchLockingActivity");
        activityWhitelist.add("com.welvelix.smartlock.activities.LaunchLockingActivity");
        activityWhitelist.add("com.android.internal.app.ChooserActivity");
        activityWhitelist.add("com.android.internal.app.ResolverActivity");
        activityWhitelist.add("com.sonyericsson.updatecenter.ui.UpdateCenterEntry");

        packageWhitelist = new HashSet<String>();
        packageWhitelist.add("android");
        packageWhitelist.add("com.android.phone");
        packageWhitelist.add("com.android.incallui");
        // Exactly one of the two system UI package names is whitelisted, chosen by DeviceUtils.
        if (DeviceUtils.isSmartisan()) {
            packageWhitelist.add("com.smartisanos.systemui");
        } else {
            packageWhitelist.add("com.android.systemui");
        }
        packageWhitelist.add("com.welvelix.smslocker");
        packageWhitelist.add("com.welvelix.smartlock");
        packageWhitelist.add("com.welvelix.smartlockfree");
        // This app's own package is whitelisted, so its lock screen coming on top never counts as
        // a switch to another app.
        packageWhitelist.add(context.getPackageName());
    }

    /**
     * 检测栈顶任务
     */
    final synchronized void checkTopTask(TopTaskInfo topTaskInfo) {
        if (topTaskInfo == null) {
            // A null argument means poll now; a caller that already knows the top task can pass it
            // in.
            topTaskInfo = getTopTask();
        }
        // A failed poll returns before any state changes, so the last-seen state survives it.
        if (topTaskInfo == null || topTaskInfo.packageName == null) {
            log.info("Fail to load top task");
            return;
        }

        final String topPackageName = topTaskInfo.packageName;
        final String topActivityName = topTaskInfo.activityName;
        final String basePackageName = topTaskInfo.basePackageName;

        // a task based on a monitored settings app, with another package on top
        if (basePackageName != null && basePackageName.equals("com.android.settings")
                && !topPackageName.equals("com.android.settings") && callback.isMonitored("com.android.settings")) {
            // While the task is rooted in a monitored settings app, another package on top is
            // ignored, so it neither locks nor counts as leaving.
            return;
        }

        // a task based on this app
        if (basePackageName != null && basePackageName.equalsIgnoreCase(context.getPackageName())) {
            // Any task whose base is this app is skipped, whatever package is on top of it.
            return;
        }

        if (activityWhitelist.contains(topActivityName) || packageWhitelist.contains(topPackageName)) {
            // Whitelisted tops return before the last-seen state changes, so passing briefly
            // through the system UI and back to the same app is not seen as leaving it.
            return;
        }

        // the previously locked app is no longer on top
        if (!topPackageName.equals(lastPackageName)) {
            // Fires only while the previous package is pending, e.g. locked app A was reported and
            // the user switches to B before unlocking. It runs before the screen-locked check, so
            // it also fires while a lock screen is up.
            if (!lastPackageNotified) {
                callback.onLockedAppLeft(lastPackageName, topPackageName);
            }
        }

        // 如果有屏幕正在显示，不做比较
        if (!callback.isScreenLocked()) {

            // Runs for a new package, or for the same package while it is still pending.
            if (!topPackageName.equals(lastPackageName) || !lastPackageNotified) {
                long now = System.currentTimeMillis();
                // Locks only when more than 1000 ms have passed since markLaunchedActivity, or
                // when the clock went back. With lastLockTime 10000 and now 10500 the gap is 500,
                // so locking is skipped and the package is marked handled.
                if ((callback.isMonitored(topTaskInfo.packageName)) && ((now - lastLockTime > 1000) || now < lastLockTime)) {
                    lastPackageNotified = false;
                    callback.lockActivity(topPackageName, topActivityName);
                } else {
                    // Once marked handled, an unmonitored or just-unlocked package is not
                    // reconsidered until another package comes on top.
                    lastPackageNotified = true;
                }
                lastPackageName = topPackageName;
            }

            // Of the providers used by getTopTask, only the recent tasks one fills in
            // activityName, so device admin interception runs only with it or with a
            // caller-supplied activity.
            if (topActivityName != null && (!topActivityName.equals(lastActivityName) || !lastActivityNotified)) {
                lastActivityNotified = !callback.interceptDeviceAdmin(topPackageName, topActivityName);
                lastActivityName = topActivityName;
            }
        }
    }

    /**
     * Tracks whether usage stats mode was last in use, so the warning appears once each time usage
     * access is lost.
     */
    boolean usageWarningShown = false;

    /**
     * The provider is chosen again on every call, so granting or revoking usage access takes
     * effect on the next poll. The result is never null.
     */
    final TopTaskInfo getTopTask() {

        TopTaskProvider topTaskProvider;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            debugLog.info("==========> RecentTasks Mode");
            topTaskProvider = recentTaskProvider;
        } else if (UsageStatsHelper.hasUsageAccess(context) && UsageStatsHelper.isUsageStatsAllowed(context)) {
            debugLog.info("==========> AppUsage Mode");
            topTaskProvider = usageStatsProvider;

            // Runs only on the first poll with usage access after a reset, cancelling the lock
            // preparation notification when the device admin guide is needed.
            if (!usageWarningShown) {
                usageWarningShown = true;
                if (DeviceAdminManager.getInstance().needsGuide(context)) {
                    DeviceAdminManager.cancelPrepareToLockNotification(context);
                }
            }

        } else {
            debugLog.info("==========> RunningAppProcess Mode");
            topTaskProvider = runningProcessProvider;
            // The warning activity starts only on a switch from usage stats mode to this mode, not
            // on every poll without access.
            if (usageWarningShown) {
                usageWarningShown = false;
                Intent warningIntent = new Intent(context, UsageAccessDisabledWarningActivity.class);
                warningIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                warningIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(warningIntent);
            }
        }

        TopTaskInfo topTask = topTaskProvider.provideTopTask();
        debugLog.warn("set topPackageName :" + topTask.packageName);
        debugLog.warn("set topActivityName:" + topTask.activityName);
        debugLog.warn("set basePackageName:" + topTask.basePackageName);

        return topTask;
    }

    /**
     * 获得当前运行的程序
     */

    interface TopTaskProvider {
        TopTaskInfo provideTopTask();
    }

    /**
     * Gives only package names. The first foreground process qualifies, activityName stays null,
     * and the base package is that process's last listed package.
     */
    private TopTaskProvider runningProcessProvider = new TopTaskProvider() {
        @Override
        public final TopTaskInfo provideTopTask() {
            TopTaskInfo taskInfo = new TopTaskInfo();
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
            if (runningAppProcessInfos != null) {

                if (MonitorLog.enabled) {
                    for (int i = 0; i < 5 && i < runningAppProcessInfos.size(); i++) {
                        ActivityManager.RunningAppProcessInfo info = runningAppProcessInfos.get(i);
                        debugLog.verbose("importance=" + info.importance);
                        for (int j = 0; j < info.pkgList.length; j++) {
                            debugLog.verbose("pkg " + j + "/" + info.pkgList.length + ": " + info.pkgList[j]);
                        }
                        debugLog.verbose("---------");
                    }
                }

                for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfos) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        int pos = 0;
                        // When the first package is the applications provider the second is used;
                        // a process listing only that package is passed over.
                        if (appProcess.pkgList[0].equalsIgnoreCase("com.android.providers.applications")) {
                            pos = 1;
                        }
                        if (appProcess.pkgList.length > pos) {
                            taskInfo.packageName = appProcess.pkgList[pos];
                            taskInfo.activityName = null;
                            taskInfo.basePackageName = appProcess.pkgList[appProcess.pkgList.length - 1];
                            break;
                        }
                    }
                }
            } else {
                debugLog.warn("runningAppProcessInfos is null!");
            }

            // If no foreground process qualifies, all names stay null and checkTopTask logs a
            // failed load.
            return taskInfo;
        }
    };

    private TopTaskProvider recentTaskProvider = new TopTaskProvider() {
        @Override
        public final TopTaskInfo provideTopTask() {
            TopTaskInfo taskInfo = new TopTaskInfo();
            List<ActivityManager.RunningTaskInfo> runningTaskInfos
                    = activityManager.getRunningTasks(1);
            // A null or empty task list leaves all names null.
            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
                ComponentName topActivity = runningTaskInfo.topActivity;
                taskInfo.packageName = topActivity.getPackageName();
                taskInfo.activityName = topActivity.getClassName();
                // The base activity's package lets checkTopTask tell which task the top activity
                // belongs to.
                taskInfo.basePackageName = runningTaskInfo.baseActivity.getPackageName();

            } else {
                taskInfo.packageName = null;
                taskInfo.activityName = null;
                taskInfo.basePackageName = null;
            }

            return taskInfo;
        }
    };

    private TopTaskProvider usageStatsProvider = new TopTaskProvider() {
        @Override
        public final TopTaskInfo provideTopTask() {
            TopTaskInfo topTaskInfo = new TopTaskInfo();

            String packageName = null;
            UsageStatsHelper helper = usageStatsHelper;
            long now = System.currentTimeMillis();
            // usage of the last two seconds; the most recently used package is on top
            List<UsageStats> usageStatsList = helper.usageStatsManager.queryUsageStats(
                    UsageStatsManager.INTERVAL_BEST, now - 2000L, now);
            // A window with no usage records gives a null package, which checkTopTask treats as a
            // failed load.
            if (usageStatsList != null && usageStatsList.size() > 0) {
                UsageStats usageStats = usageStatsList.get(0);
                for (int i = 1; i < usageStatsList.size(); i++) {
                    UsageStats candidate = usageStatsList.get(i);
                    // The strict comparison keeps the earlier entry on ties, e.g. two packages
                    // both last used at 5000 leave the first one listed.
                    if (usageStats.getLastTimeUsed() < candidate.getLastTimeUsed()) {
                        usageStats = candidate;
                    }
                }
                if (MonitorLog.enabled) {
                    // Sorting in place happens only for logging and after the top package was
                    // picked, so it cannot change the result.
                    Collections.sort(usageStatsList, helper.lastUsedComparator);
                    List<String> entries = new ArrayList<String>();
                    for (UsageStats stats : usageStatsList) {
                        entries.add(stats.getPackageName() + ": " + stats.getLastTimeUsed());
                    }
                    UsageStatsHelper.log.verbose("current = " + now + ", usageStats = " + entries);
                }
                packageName = usageStats.getPackageName();
            } else {
                UsageStatsHelper.log.info("usageStats = []");
            }

            topTaskInfo.packageName = packageName;
            topTaskInfo.activityName = null;
            topTaskInfo.basePackageName = null;

            return topTaskInfo;
        }
    };

    private static final MonitorLog debugLog = new MonitorLog(TaskMonitor.class.getSimpleName());

    /**
     * Wraps android.util.Log and does nothing unless the shared static enabled flag is on; the
     * same flag gates the diagnostic loops in the providers.
     */
    public static final class MonitorLog {

        private String tag;

        /**
         * One static flag for every MonitorLog instance.
         */
        public static boolean enabled = false;

        public MonitorLog(String tag) {
            this.tag = tag;
        }

        /**
         * Null messages are logged as an empty string.
         */
        private static String nullToEmpty(String s) {
            return s == null ? "" : s;
        }

        public final void warn(String s) {
            if (enabled) {
                Log.w(tag, nullToEmpty(s));
            }
        }

        public final void info(String s) {
            if (enabled) {
                Log.i(tag, nullToEmpty(s));
            }
        }

        public final void verbose(String s) {
            if (enabled) {
                Log.v(tag, nullToEmpty(s));
            }
        }
    }

    /**
     * Names may be null: usage stats leave activity and base null, running processes leave
     * activity null, and a failed poll leaves all three null.
     */
    final class TopTaskInfo {
        String packageName;
        String activityName;
        String basePackageName;
    }

    /**
     * Zero until the first markLaunchedActivity, so the 1000 ms gate in checkTopTask passes from
     * the start.
     */
    private long lastLockTime = 0L;

    /**
     * Marks the last package and activity as handled only when the names match them, and always
     * stamps the time, which holds off new locks for the next 1000 ms.
     */
    public final synchronized void markLaunchedActivity(String packageName, String activityName) {
        if (packageName != null && packageName.equals(lastPackageName)) {
            lastPackageNotified = true;
        }
        if (activityName != null && activityName.equals(lastActivityName)) {
            lastActivityNotified = true;
        }
        lastLockTime = System.currentTimeMillis();
    }

    private boolean running;

    /**
     * Only a flag: it starts or stops no check, and LockingMonitor schedules and cancels those
     * itself.
     */
    final synchronized void setRunning(boolean running) {
        this.running = running;
    }

    public final synchronized boolean getRunning() {
        return running;
    }

    /**
     * Implemented by LockingMonitor; checkTopTask makes every call while this object's lock is
     * held.
     */
    public static interface MonitorCallback {
        void lockActivity(String packageName, String activityName);

        boolean interceptDeviceAdmin(String packageName, String activityName);

        boolean isMonitored(String packageName);

        boolean isScreenLocked();

        void onLockedAppLeft(String lastPackageName, String nextPackageName);
    }
}
