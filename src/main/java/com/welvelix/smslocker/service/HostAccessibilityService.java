/*
 * Reports which package comes to the foreground to MonitorService while the accessibility engine
 * is chosen in LockerConfig. A static connected flag, set in onServiceConnected and cleared in
 * onUnbind, tells other code whether the service is bound. Start commands whose Action extra is 1
 * or 2 turn window-state events on or off by replacing the service info. Each window change
 * outside this app is forwarded as MonitorService action 101. On unbind the user is warned,
 * monitoring is restarted and the device-admin notification may be shown.
 */
package com.welvelix.smslocker.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.activities.dialogs.SwitchToOldEngineWarningActivity;
import com.welvelix.smslocker.rom.DeviceAdminManager;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;

/**
 * 宿主Accessibility引擎的服务。
 */
public class HostAccessibilityService extends AccessibilityService {
    private static final DebugLog logger = new DebugLog(HostAccessibilityService.class.getSimpleName());
    /**
     * Static, so it describes the last bound instance for the whole process; a new process starts
     * with false.
     */
    private static boolean connected = false;

    public static boolean isConnected() {
        return connected;
    }

    @Override
    protected void onServiceConnected() {
        logger.info("HostAccessibilityService started");
        connected = true;

        // Monitoring is restarted only when both the lock pattern and the accessibility engine are
        // on.
        if (LockerConfig.isLockPatternEnabled(this) && LockerConfig.isUseAccessibility(this)) {
            MonitorServiceController.getInstance(this).restartMonitor();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int value;
        if (intent == null) {
            value = super.onStartCommand(null, flags, startId);
        }
        else {
            // The -1 default sends intents without an Action extra to the default branch.
            int action = intent.getIntExtra("Action", -1);
            switch (action) {
                case 1:
                    logger.info("++++ Start Accessibility Engine ++++");
                    // Action 1 subscribes only to TYPE_WINDOW_STATE_CHANGED, which fires when an
                    // activity or dialog takes the window. notificationTimeout of 10 ms is the
                    // shortest gap between two events of the same type.
                    AccessibilityServiceInfo info = new AccessibilityServiceInfo();
                    info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
                    info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
                    info.notificationTimeout = 10;
                    setServiceInfo(info);
                    value = START_STICKY;
                    break;
                case 2:
                    logger.info("++++ Stop Accessibility Engine ++++");
                    // An empty info has eventTypes 0, so no events arrive while the service stays
                    // bound.
                    AccessibilityServiceInfo empty = new AccessibilityServiceInfo();
                    setServiceInfo(empty);
                    value = START_STICKY;
                    break;
                default:
                    value = super.onStartCommand(intent, flags, startId);
                    break;
            }
        }

        return value;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logger.debug("==> onUnbind");
        connected = false;

        if (LockerConfig.isUseAccessibility(this)) {
            // 提示用户Accessibility引擎已断开
            Intent i = new Intent(this, SwitchToOldEngineWarningActivity.class);
            // NEW_TASK is required to start an activity from a service context;
            // EXCLUDE_FROM_RECENTS keeps the warning out of the recents list.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(i);

            // 重启MonitorService
            if (LockerConfig.isLockPatternEnabled(this)) {
                MonitorServiceController.getInstance(getApplicationContext()).restartMonitor();
            }
        }
        
        DeviceAdminManager.RomUtils daManager = DeviceAdminManager.getInstance();
        // The prepare-to-lock notification is shown only when the device-admin manager reports
        // that no guide is needed.
        if(!daManager.needsGuide(this))
        	DeviceAdminManager.showPrepareToLockNotification(this);
        
        // stopSelf ends any started state left by onStartCommand, so the service does not stay
        // alive after the system unbinds it.
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    @SuppressLint("NewApi")
    public void onAccessibilityEvent(AccessibilityEvent event) {
        logger.debug("==> onAccessibilityEvent");
        if (LockerConfig.isUseAccessibility(this)
                && LockerConfig.isLockPatternEnabled(this)) {
            if (event == null || TextUtils.isEmpty(event.getPackageName())) {
                logger.debug("event or event.getPackageName() is null");
                return;
            }

            if (DebugLog.isDebugEnabled()) {
                logger.debug("==============");
                String eventText = AccessibilityEvent.eventTypeToString(event.getEventType())
                        + ": " + event.getText();
                logger.debug(eventText);
                logger.debug("[" + event.getPackageName() + "][" + event.getClassName() + "]");
                logger.debug("--------------");
            }

            String calledPackage = event.getPackageName().toString();
            // Windows of this app itself are dropped, so its own screens never trigger a lock
            // check on this app.
            if (calledPackage.equals(getPackageName())) {
                return;
            }
            
            // 对于recent task进行特殊处理
            if ("com.android.systemui".equals(calledPackage)
                    && ("com.android.systemui.recents.RecentsActivity".equals(event.getClassName())
                        || "com.android.systemui.recent.RecentsActivity".equals(event.getClassName()))) {
                // Both system UI class names for the recents screen map to one pseudo package
                // name. MonitorService action 15 removes that name from lockedApps, so recents can
                // be locked and unlocked like an app entry.
                calledPackage = "com.welvelix.fake.RecentTasks";
            }
            
            // Action 101 makes MonitorService run a top-task check for this package unless a
            // delayed-unlock window is active.
            Intent intent = new Intent(this, MonitorService.class);
            intent.putExtra("Action", 101);
            intent.putExtra("PackageName", calledPackage);
            startService(intent);
        }
    }

    @Override
    public void onInterrupt() {
        logger.debug("==> onInterrupt");
    }
}
