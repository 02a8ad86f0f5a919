/*
 * Lock screen shown in front of an app that is being launched, built on the callbacks of
 * BaseLockActivity. When the lock pattern is enabled in LockerConfig, it reports the target
 * package and activity to MonitorService by starting it with Action 4 when the target is checked,
 * and with Action 5 when the target action is 1. Dismissing or cancelling the lock starts the home
 * screen and finishes this activity, while skipping does nothing.
 */
package com.welvelix.smslocker;

import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;
import com.welvelix.smslocker.service.MonitorService;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;

/**
 * 启动其他应用时的锁界面
 *
 */
public class LaunchLockingActivity extends BaseLockActivity {

    /**
     * Always returns true; this method only tells MonitorService about the target.
     */
    @Override
    protected final boolean checkTargetAllowed(String targetPackage, String targetClass) {
        MonitorServiceController helper = MonitorServiceController.getInstance(this);
        if (LockerConfig.isLockPatternEnabled(helper.context)) {
            Intent intent = new Intent(helper.context, MonitorService.class);
            intent.putExtra("Action", 4);
            intent.putExtra("TargetPackage", targetPackage);
            intent.putExtra("TargetActivity", targetClass);
            helper.context.startService(intent);
        }
        return true;
    }

    @Override
    protected final void notifyTargetAction(int targetAction, String targetPackage, String targetClass) {
        // Only target action 1 is forwarded; every other value is ignored.
        if (1 == targetAction) {
            MonitorServiceController helper = MonitorServiceController.getInstance(this);
            if (LockerConfig.isLockPatternEnabled(helper.context)) {
                Intent intent = new Intent(helper.context, MonitorService.class);
                intent.putExtra("Action", 5);
                intent.putExtra("TargetPackage", targetPackage);
                intent.putExtra("TargetActivity", targetClass);
                helper.context.startService(intent);
            }
        }
    }

    /**
     * Used by both onDismissed and onCancelled, in each case before finish().
     */
    private void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected final void onDismissed() {
        goHome();
        finish();
    }

    @Override
    protected final void onSkipped() {
        // do nothing
    }

    @Override
    protected final void onCancelled() {
        goHome();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        EasyTracker.getInstance().activityStop(this);
        super.onStop();
    }
}
