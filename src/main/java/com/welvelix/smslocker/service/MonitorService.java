/*
 * Keeps app locking running in the background. On creation it loads the locked list into
 * LockingMonitor and starts monitoring if the screen is on. It also restores a pending
 * delayed-unlock window from the deadline saved in LockerConfig, posts the ongoing notification
 * and registers screen on and off receivers. Other components send integer Action extras to
 * onStartCommand to change the notification, edit the in-memory locked list, show lock screens for
 * calls, Wi-Fi or Bluetooth, and check the foreground app. After an unlock, LockScreenManager
 * calls back to apply a queued radio switch and possibly open a delayed-unlock window in which
 * monitoring stops; DelayLockController calls onDelayExpired when that window ends.
 */
package com.welvelix.smslocker.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.AppEntry;
import com.welvelix.smslocker.LockedAppManager;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.MainApplication;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.activities.SelfLockingActivity;
import com.welvelix.smslocker.rom.DeviceAdminManager;
import com.welvelix.smslocker.lockscreen.DelayLockController;
import com.welvelix.smslocker.lockscreen.LockScreenManager;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.lockscreen.WirelessController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see LockingMonitor
 * @see TaskMonitor
 */
public class MonitorService extends Service implements DelayLockController.Callback, LockScreenManager.LockScreenCallback {
    private static final DebugLog logger = new DebugLog(MonitorService.class.getSimpleName());

    /**
     * Created only after the pattern check in onCreate, so a null binder tells onStartCommand that
     * setup never ran.
     */
    private ServiceBinder binder;

    /**
     * Shared LockingMonitor; its taskMonitor, lockedApps, lockDatabase and deviceAdminEnabled are
     * read and written directly from this class.
     */
    private LockingMonitor lockController;

    private ScreenOnReceiver screenOnReceiver;
    private ScreenOffReceiver screenOffReceiver;

    /**
     * Its delayActive flag decides which notification is shown and whether lock screens and
     * package checks go ahead.
     */
    private DelayLockController unlockTimer;
    private NotificationManager notificationManager;
    private PowerManager powerManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Returning before any field is set leaves binder, lockController and the receivers null,
        // which onStartCommand and onDestroy check.
        if (!LockerConfig.isLockPatternEnabled(this)) {
            //没开启pattern
            stopSelf();
            return;
        }

        lockController = LockingMonitor.getInstance(getApplicationContext());

        LockScreenManager manager = LockScreenManager.getInstance(this);
        // Routes onUnlockedBySwitch and onUnlockedByPackage to this instance; onDestroy clears it
        // again.
        manager.callback = this;

        // After 3000 ms the device-admin notification is cancelled when a guide is still needed
        // and shown otherwise. The Handler uses the looper of the thread running onCreate, which
        // is the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                DeviceAdminManager.RomUtils adminManager = DeviceAdminManager.getInstance();
                if (adminManager.needsGuide(MonitorService.this)) {
                    DeviceAdminManager.cancelPrepareToLockNotification(MonitorService.this);
                } else {
                    DeviceAdminManager.showPrepareToLockNotification(MonitorService.this);
                }
            }
        }, 3000);

        binder = new ServiceBinder();
        // Loading the list before startMonitor lets the first check use current entries.
        lockController.reloadLockedApps();

        //判断下屏幕是否亮着的
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // With the screen off, monitoring waits until ScreenOnReceiver starts it.
        if (powerManager.isScreenOn()) {
            lockController.startMonitor(true);
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        unlockTimer = DelayLockController.getInstance();
        unlockTimer.listener = this;

        DelayLockController timer = unlockTimer;
        long timeout = LockerConfig.getDelayLockDeadline(this);

        //表示计时器是否还剩下时间
        if (!LockerConfig.isDelayLockEnabled(this) || timeout <= System.currentTimeMillis()) {
            // A deadline already past, or delay lock turned off, means no window is open, so the
            // service starts in the protecting state.
            timer.delayActive = false;
        } else {
            timer.delayActive = true;
            // A restored window runs only for the time left. Example: a deadline 45000 ms ahead
            // restarts the timer for 45000 ms, not for the full configured delay.
            timer.startDelay(timeout - System.currentTimeMillis());
        }

        if (!timer.delayActive) {
            notification = notificationIfEnabled(
                    R.drawable.ic_notification_lock,
                    R.string.notification_ticker_starting,
                    R.string.notification_content_protecting,
                    LockerConfig.isNotificationIconEnabled(this));
            if (null != notification) {
                // Foreground mode is entered only when the notification bar is enabled, because
                // notificationIfEnabled returns null otherwise.
                startForeground(20110409, notification);
            }
        } else {
            notification = notificationIfEnabled(R.drawable.ic_notification_unlock,
                    R.string.notification_ticker_studio,
                    R.string.notification_content_unprotecting,
                    LockerConfig.isNotificationIconEnabled(this));
            if (null != notification) {
                startForeground(20110409, notification);
            }

            // In a restored window monitoring is stopped, undoing the start above when the screen
            // was on.
            lockController.stopMonitor();
        }

        //注册屏幕开关的广播
        screenOffReceiver = new ScreenOffReceiver();
        // Screen on and off broadcasts reach only receivers registered at runtime, so both are
        // registered here and unregistered in onDestroy.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        screenOnReceiver = new ScreenOnReceiver();
        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public void onDestroy() {
        // lockController is set only when onCreate got past the pattern check, so this also tells
        // whether the rest of setup ran.
        if (lockController != null) {
            lockController.stopMonitor();
            // The lock screen manager is a singleton and must not call back into this instance.
            LockScreenManager.getInstance(this).callback = null;
        }
        
        stopForeground(true);
        if (notificationManager != null) {
            notificationManager.cancel(20110409);
        }

        if (screenOffReceiver != null) {
            // Both receivers are registered together, so checking one covers both.
            unregisterReceiver(screenOffReceiver);
            unregisterReceiver(screenOnReceiver);
        }

        if (unlockTimer != null) {
            // Cancelling the delay and clearing the listener keeps the singleton timer from
            // calling a destroyed service.
            unlockTimer.cancelDelay(this, !LockerConfig.isLockPatternEnabled(this));
            unlockTimer.listener = null;
        }

        // 关闭时自启动一个监视服务
        MainApplication application = (MainApplication) getApplication();
        MonitorServiceController controller = MonitorServiceController.getInstance(application.getApplicationContext());
        // While the pattern is still enabled, MonitorServiceController is asked to start
        // monitoring again after this instance goes away.
        if (LockerConfig.isLockPatternEnabled(application.getApplicationContext())) {
            controller.startMonitor();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, or a null binder, when setup was skipped, runs no
        // action. START_STICKY still asks the system to recreate the service.
        if (intent == null || binder == null) {
            return START_STICKY;
        }

        // Missing or unknown Action values fall to the default branch and do nothing.
        int action = intent.getIntExtra("Action", -1);

        switch (action) {
            case 0:
            default:
                break;

            case 1:
                //显示状态栏图标
                binder.showProtectionNotification();
                break;

            case 2:
                //停止图标显示
                binder.stopProtectionNotification();
                break;

            case 3: {
                //改变弹出图示
                binder.stopProtectionNotification();
                // Stopping and showing again rebuilds the notification, so current settings such
                // as the icon priority take effect.
                binder.showProtectionNotification();
                break;
            }

            case 4: {
                //改变弹出图示
                binder.stopProtectionNotification();
                binder.showProtectionNotification();
                break;
            }

            case 5: {
                //重新加载被锁定的App
                lockController.reloadLockedApps();
                break;
            }

            case 7: {
                //取消计时器计时
                if (unlockTimer.delayActive) {
                    // The lock icon is restored before the timer is cancelled and monitoring
                    // resumes.
                    notificationIfEnabled(R.drawable.ic_notification_lock,
                            R.string.notification_ticker_studio,
                            R.string.notification_content_protecting,
                            LockerConfig.isNotificationIconEnabled(this));

                    unlockTimer.cancelDelay(this, true);
                    lockController.startMonitor(false);
                }
                break;
            }

            case 12: {
                //添加一个完全的卸载的条目
                lockController.addUninstallerEntry();
                break;
            }

            case 13: {
                // 已锁定的应用中没有安装器时，将其从锁定列表移除
                String installerPackage = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        ? "com.android.packageinstaller"
                        : "com.google.android.packageinstaller";
                // The installer package name depends on the SDK level. The in-memory entry is
                // removed only when the database holds no locked entry for it, so an installer the
                // user locked stays locked.
                boolean installerLocked = false;
                for (AppEntry entry : lockController.lockDatabase.database.getLockedApps()) {
                    if (entry.packageName.equals(installerPackage)) {
                        installerLocked = true;
                        break;
                    }
                }
                if (!installerLocked) {
                    lockController.lockedApps.remove(installerPackage);
                }
                break;
            }

            case 14: {
                lockController.addRecentTasksEntry();
                break;
            }

            case 15: {
                lockController.lockedApps.remove("com.welvelix.fake.RecentTasks");
                break;
            }

            case 18: {
                lockController.deviceAdminEnabled = true;
                break;
            }

            case 19: {
                lockController.deviceAdminEnabled = false;
                break;
            }

            case 20: {
                //来电时判断是否加锁
                logger.debug("==> lockIncomingCall");
                // The incoming-call lock screen (type 2) is not shown during an unlock window.
                if (!unlockTimer.delayActive) {
                    lockController.showLockScreen(2, null);
                }
                break;
            }

            case 21: {
                //解除来电锁屏
                logger.debug("==> dismissIncomingCallLock");
                lockController.dismissIncomingCallLockingScreen();
                break;
            }

            case 22: {
                // wifi开关
                boolean enabled = intent.getBooleanExtra("Enabled", false);
                if (!unlockTimer.delayActive) {
                    LockingMonitor.log.debug("==> showWifiSwitchLockingScreen, enabled=" + enabled);
                    Map<String, Object> params = new HashMap<String, Object>();
                    // ToSwitchOn carries the requested radio state. Type 3 is used for Wi-Fi and
                    // type 4 for Bluetooth, the same types onUnlockedBySwitch branches on.
                    params.put("ToSwitchOn", enabled);
                    lockController.showLockScreen(3, params);
                }
                break;
            }

            case 23: {
                boolean enabled = intent.getBooleanExtra("Enabled", false);
                if (!unlockTimer.delayActive) {
                    LockingMonitor.log.debug("==> showBluetoothSwitchLockingScreen, enabled=" + enabled);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("ToSwitchOn", enabled);
                    lockController.showLockScreen(4, params);
                }
                break;
            }

            case 24: {
                //上报启动app
                String packageName = intent.getStringExtra("PackageName");
                String activityName = intent.getStringExtra("ActivityName");

                if (TextUtils.isEmpty(packageName)) {
                    break;
                }

                TaskMonitor taskMonitor = lockController.taskMonitor;
                // Records the reported app as the last one seen and marks it notified, without
                // running a lock check.
                taskMonitor.lastPackageName = packageName;
                taskMonitor.lastActivityName = activityName;
                taskMonitor.lastPackageNotified = true;
                taskMonitor.lastActivityNotified = true;
                break;
            }

            case 100: {
                //判断加锁
                TaskMonitor taskMonitor = lockController.taskMonitor;
                TaskMonitor.log.debug("==> onHeartBeat");
                // Passes null, unlike action 101, which passes a TopTaskInfo built from the
                // reported package.
                taskMonitor.checkTopTask(null);
                break;
            }

            case 101: {
                //检查上报的应用
                if (!unlockTimer.delayActive) {
                    String packageName = intent.getStringExtra("PackageName");

                    if (TextUtils.isEmpty(packageName)) {
                        break;
                    }

                    TaskMonitor taskMonitor = lockController.taskMonitor;
                    // TopTaskInfo is an inner class, so it is created through the taskMonitor
                    // instance. Only the package name is known from an accessibility report.
                    TaskMonitor.TopTaskInfo info = taskMonitor.new TopTaskInfo();
                    info.packageName = packageName;
                    info.activityName = null;
                    info.basePackageName = null;
                    taskMonitor.checkTopTask(info);
                }
                break;
            }

            case 1000: {
                lockController.addCustomEntries();
                break;
            }

            case 1001: {
                List<AppEntry> settingsApps = LockedAppManager.getSettingsApps(lockController.context);
                if (settingsApps != null) {
                    List<AppEntry> lockedApps = lockController.lockDatabase.database.getLockedApps();
                    for (AppEntry entry : settingsApps) {
                        // contains relies on AppEntry equality. Removing only apps absent from the
                        // database keeps the ones the user locked; action 1003 does the same for
                        // market apps.
                        if (!lockedApps.contains(entry)) {
                            lockController.lockedApps.remove(entry.packageName);
                        }
                    }
                }
                break;
            }

            case 1002: {
                lockController.addPresetEntries();
                break;
            }

            case 1003: {
                List<AppEntry> marketApps = LockedAppManager.getMarketApps(lockController.context);
                List<AppEntry> lockedApps = lockController.lockDatabase.database.getLockedApps();
                for (AppEntry entry : marketApps) {
                    if (!lockedApps.contains(entry)) {
                        lockController.lockedApps.remove(entry.packageName);
                    }
                }
                break;
            }
        }

        return START_STICKY;
    }

    /**
     * Returns null when the notification bar is off, so callers null-check before startForeground.
     * isNone picks PRIORITY_DEFAULT when true and PRIORITY_MIN otherwise.
     */
    private Notification notificationIfEnabled(int icon, int tipWord, int contentId, boolean isNone) {
        if (LockerConfig.isNotificationBarEnabled(this)) {
            return showNotification(icon, tipWord, contentId, isNone);
        }

        return null;
    }

    //显示图标
    private Notification showNotification(int icon, int tipWord, int contentId, boolean isNone) {
        Intent intent = new Intent(this, SelfLockingActivity.class);
        PendingIntent content = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); // 點擊打開的app

        Resources res = getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(icon);
        builder.setColor(getResources().getColor(R.color.launcher_icon_color));
        builder.setContentTitle(res.getString(R.string.app_name))
                .setContentText(res.getString(contentId))
                .setTicker(res.getString(tipWord, getString(R.string.app_name)));

        builder.setWhen(System.currentTimeMillis());
        // A time is set but hidden, so the notification shows no timestamp.
        builder.setShowWhen(false);
        builder.setContentIntent(content);
        builder.setOngoing(true);
        builder.setPriority(isNone ? Notification.PRIORITY_DEFAULT : Notification.PRIORITY_MIN);
        // VISIBILITY_SECRET keeps the notification off a secure lock screen.
        builder.setVisibility(Notification.VISIBILITY_SECRET);

        Notification noticeinfo = builder.build();

        // Posting under the same id replaces the current notification, which is how the lock and
        // unlock icons swap.
        notificationManager.notify(20110409, noticeinfo);

        return noticeinfo;
    }

    //实现switch切换
    @Override
    public final void onUnlockedBySwitch(int type, boolean toSwitchOn) {
        if (type == 3) {
            WirelessController controller = WirelessController.getInstance(this);

            if (toSwitchOn) {
                controller.addPrimaryAction(WirelessController.WirelessAction.TURN_ON);
            } else {
                controller.addPrimaryAction(WirelessController.WirelessAction.TURN_OFF);
            }

            //这个步骤针对wifi的设计
            if (!controller.primaryLocked && !controller.primaryLocked) {
                boolean resetted = false;
                WirelessController.WirelessAction action = controller.primaryActions.poll();

                if (action == WirelessController.WirelessAction.TURN_OFF) {
                    controller.setWifiEnabled(false);
                    resetted = true;
                } else if (action == WirelessController.WirelessAction.TURN_ON) {
                    controller.setWifiEnabled(true);
                    resetted = true;
                } else if (action == WirelessController.WirelessAction.RESET) {
                    WirelessController.logger.debug("==> resetWifiEnabled, reset to "
                            + controller.wifiEnabled);
                    // RESET restores the Wi-Fi state stored in controller.wifiEnabled through
                    // wifiManager directly rather than through setWifiEnabled.
                    controller.wifiManager.setWifiEnabled(controller.wifiEnabled);
                    resetted = true;
                }

                // The lock is not kept set after the switch: nothing would clear it, and every
                // later Wi-Fi or Bluetooth unlock would only queue.
            }
        } else if (type == 4) {
            WirelessController controller = WirelessController.getInstance(this);

            if (toSwitchOn) {
                controller.addSecondaryAction(WirelessController.WirelessAction.TURN_ON);
            } else {
                controller.addSecondaryAction(WirelessController.WirelessAction.TURN_OFF);
            }

            //这个步骤针对BlueTooth的设计
            if (!controller.secondaryLocked && !controller.secondaryLocked) {
                boolean resetted = false;
                WirelessController.WirelessAction action = controller.secondaryActions.poll();

                if (action == WirelessController.WirelessAction.TURN_OFF) {
                    controller.setBluetoothEnabled(false);
                    resetted = true;
                } else if (action == WirelessController.WirelessAction.TURN_ON) {
                    controller.setBluetoothEnabled(true);
                    resetted = true;
                } else if (action == WirelessController.WirelessAction.RESET) {
                    WirelessController.logger.debug("==> resetBluetoothEnabled, reset to "
                            + controller.bluetoothEnabled);
                    // RESET restores the stored Bluetooth state by calling enable or disable on
                    // the adapter.
                    if (controller.bluetoothEnabled) {
                        controller.bluetoothAdapter.enable();
                    } else {
                        controller.bluetoothAdapter.disable();
                    }
                    resetted = true;
                }
            }
        }

        //wifi、网络切换后刷新图标
        refreshNotification();
    }

    @Override
    public final void onUnlockedByPackage(int type, String packageName, String activityName) {
        // 标记解锁后启动的应用
        if (type == 1) {
            // Only type 1 records the activity launched after an unlock in taskMonitor.
            lockController.taskMonitor.markLaunchedActivity(packageName, activityName);
        }

        //走到这里也刷新一次图标
        refreshNotification();
    }

    private void refreshNotification() {
        // When delayed unlock is enabled, every unlock opens a window. The service shows the
        // unlock icon, stops monitoring and saves the deadline so onCreate can restore it after a
        // restart. Example: a 30 s delay at time T stores T + 30000 and starts the timer for 30000
        // ms.
        if (DelayLockController.isDelayEnabled(this)) {
            notificationIfEnabled(R.drawable.ic_notification_unlock,
                    R.string.notification_ticker_studio,
                    R.string.notification_content_unprotecting,
                    LockerConfig.isNotificationIconEnabled(this));

            lockController.stopMonitor();

            DelayLockController timer = unlockTimer;
            int delay = LockerConfig.getDelayTimeInSeconds(this);
            LockerConfig.setDelayLockDeadline(this, System.currentTimeMillis() + 1000 * delay);

            // The toast is used only when no notification icon will show the unlocked state.
            if (!LockerConfig.isNotificationBarEnabled(this)
                    || !LockerConfig.isNotificationIconEnabled(this)) {
                // Toast to prompt
                try {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.custom_toast, null);
                    TextView text = (TextView) view.findViewById(R.id.text);
                    text.setText(R.string.toast_entered_unlocked_status);

                    Toast toast = new Toast(getApplicationContext());
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(view);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
                    toast.show();
                } catch (Exception e) {
                    // A toast failure is logged and reported, and the timer below still starts.
                    DelayLockController.log.error("Exception", e);
                    com.crashlytics.android.Crashlytics.logException(e);
                }
            }

            timer.startDelay(delay * 1000);
        }
    }

    // 计时器到期的回调
    @Override
    public final void onDelayExpired() {
        // When the window ends the lock icon returns. Monitoring restarts only with the screen on;
        // otherwise ScreenOnReceiver starts it.
        notificationIfEnabled(R.drawable.ic_notification_lock,
                R.string.notification_ticker_studio,
                R.string.notification_content_protecting,
                LockerConfig.isNotificationIconEnabled(this));
        if (powerManager.isScreenOn()) {
            lockController.startMonitor(true);
        }
    }

    //屏幕打开时
    public final class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Either branch starts monitoring; an open window is cancelled first, so a screen-on
            // always ends any unlock window.
            if (!unlockTimer.delayActive) {
                //未处于延迟解锁状态时
                lockController.startMonitor(false);
            } else {
                //处于延迟解锁状态时，取消延迟
                unlockTimer.cancelDelay(MonitorService.this, true);

                lockController.startMonitor(false);
                notificationIfEnabled(R.drawable.ic_notification_lock,
                        R.string.notification_ticker_studio,
                        R.string.notification_content_protecting,
                        LockerConfig.isNotificationIconEnabled(MonitorService.this));
            }
        }
    }

    //屏幕关闭的时候
    public final class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Monitoring stops while the screen is off, and any open window is cancelled, so the
            // next screen-on starts protected.
            lockController.stopMonitor();

            if (unlockTimer.delayActive) {
                unlockTimer.cancelDelay(MonitorService.this, true);

                notificationIfEnabled(R.drawable.ic_notification_lock,
                        R.string.notification_ticker_studio,
                        R.string.notification_content_protecting,
                        LockerConfig.isNotificationIconEnabled(MonitorService.this));
            }
        }
    }

    //图标绑定服务
    public final class ServiceBinder extends Binder {
        public final void stopProtectionNotification() {
            stopForeground(true);
            // stopForeground(true) removes the foreground notification, and cancel also clears the
            // same id when it was posted without foreground mode.
            notificationManager.cancel(20110409);
        }

        public final void showProtectionNotification() {
            Notification notification;

            // This calls showNotification directly and skips the notification-bar setting, so
            // action 1 posts the notification even when the bar is disabled.
            if (!unlockTimer.delayActive) {
                notification = showNotification(R.drawable.ic_notification_lock,
                        R.string.notification_ticker_studio,
                        R.string.notification_content_protecting,
                        LockerConfig.isNotificationIconEnabled(MonitorService.this));
            } else {
                notification = showNotification(R.drawable.ic_notification_unlock,
                        R.string.notification_ticker_studio,
                        R.string.notification_content_unprotecting,
                        LockerConfig.isNotificationIconEnabled(MonitorService.this));
            }

            if (null != notification) {
                startForeground(20110409, notification);
            }
        }
    }
}
