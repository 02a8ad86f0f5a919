package com.welvelix.smslocker;

import com.welvelix.smslocker.activities.LockBaseActivity;

/**
 * Base of the older lock screen shown over a launched app (top-level LaunchLockingActivity). The
 * newer LockBaseActivity shows the lock; its hooks are passed on under their older names.
 */
public abstract class BaseLockActivity extends LockBaseActivity {

    /** Unlocked: lets the locked target through; returns true when it may go on. */
    protected abstract boolean checkTargetAllowed(String targetPackage, String targetClass);

    /** Unlocked: reports the lock reason for the target. */
    protected abstract void notifyTargetAction(int targetAction, String targetPackage, String targetClass);

    /** The back-to-home button. */
    protected abstract void onDismissed();

    /** No lock credential is set, so the lock is skipped. */
    protected abstract void onSkipped();

    /** The back key. */
    protected abstract void onCancelled();

    @Override
    protected void setupLockView() {
    }

    /**
     * Final, like the other bridges, so subclasses override only the older hooks.
     */
    @Override
    protected final boolean onUnlocked() {
        // The check runs before the action is reported. The action is reported whatever the check
        // returns.
        boolean allowed = checkTargetAllowed(lockView.packageName, lockView.activityName);
        notifyTargetAction(lockView.screenType, lockView.packageName, lockView.activityName);
        // The subclass's answer is what LockBaseActivity acts on.
        return allowed;
    }

    @Override
    protected final void onUnlockAllowed() {
        onDismissed();
    }

    @Override
    protected final void onBackAction() {
        onCancelled();
    }

    @Override
    protected final void resetLockState() {
        onSkipped();
    }
}
