/*
 * Runnable that dismisses whatever lock screen is showing for the monitor's context;
 * dismissIncomingCallLockingScreen runs it in the background.
 */
package com.welvelix.smslocker.service;

import com.welvelix.smslocker.lockscreen.LockScreenManager;

final class DismissRunnable implements Runnable {
    final LockingMonitor monitor;

    DismissRunnable(LockingMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        LockScreenManager.getInstance(monitor.context).dismiss();
    }
}
