package com.welvelix.smslocker.lockscreen;

import android.content.Context;

import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.LockerConfig;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide timer for the delay-lock period; callbacks run on an executor thread, not the main
 * thread.
 */
public final class DelayLockController {

	public interface Callback {
		void onDelayExpired();
	}

    public static final DebugLog log = new DebugLog("DelayLockController");

    // Static Singleton Instance
    private static DelayLockController instance;

    public volatile boolean delayActive;      // whether currently in delay period; the executor thread clears it
    private ScheduledFuture<?> pendingTask;  // the scheduled task, used for cancel
    // one thread runs every delay of the process
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public Callback listener;

    public static synchronized DelayLockController getInstance() {
        if (instance == null) {
            instance = new DelayLockController();
        }
        return instance;
    }

    private DelayLockController() {
    }

    public static boolean isDelayEnabled(Context context) {
        return LockerConfig.isDelayLockEnabled(context);
    }

    public final void cancelDelay(Context context, boolean clearDeadline) {
        if (clearDeadline) {
            // Clearing the deadline to 0 makes the persisted delay end as well as the in-memory
            // one.
            LockerConfig.setDelayLockDeadline(context, 0L);
        }
        delayActive = false;
        if (pendingTask != null) {
            // Passing false lets a callback that is already running finish.
            pendingTask.cancel(false);
            pendingTask = null;
        }
    }

    /**
     * Zero or negative durations start nothing and leave any existing delay in place.
     */
    public final void startDelay(long remainingMs) {
        if (remainingMs <= 0) {
            return;
        }
        delayActive = true;
        // Each call overwrites pendingTask, so calling twice without cancelDelay leaves the
        // earlier task uncancellable.
        pendingTask = executor.schedule(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the listener runs, so the callback sees the delay as
                // over.
                delayActive = false;
                if (listener != null) {
                    listener.onDelayExpired();
                }
            }
        }, remainingMs, TimeUnit.MILLISECONDS);
    }
}
