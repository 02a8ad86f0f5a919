/*
 * Runs once per process start to set up logging, remote configuration, first-run locking, the
 * install time, crash reporting and app monitoring. onCreate first reads LockerConfig to switch
 * DebugLog on or off. It then starts an asynchronous Tag Manager container load whose callback
 * stores the holder in GtmContainer. Next it locks all SMS apps on a fresh install and fills in
 * the install time if it is missing. Finally it starts the monitor only when the lock pattern is
 * enabled.
 */
package com.welvelix.smslocker;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.welvelix.common.BaseApplication;
import com.welvelix.common.DebugLog;
import com.welvelix.common.GtmContainer;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;

import io.fabric.sdk.android.Fabric;

import java.util.Date;

public class MainApplication extends BaseApplication {
    static DebugLog log = new DebugLog(MainApplication.class.getSimpleName());

    @Override
    public void onCreate() {
        super.onCreate();

        if (LockerConfig.isDebugEnabled(this)) {
            DebugLog.enable();
        } else {
            DebugLog.disable();
        }

        // Load GTM container configuration, falling back to the bundled default container.
        TagManager tagManager = TagManager.getInstance(this);
        tagManager.setVerboseLoggingEnabled(true);
        PendingResult<ContainerHolder> pending =
                tagManager.loadContainerPreferNonDefault("GTM-PZ3FHV", R.raw.gtm_default_container);

        // No timeout: the callback waits for the load however long it takes.
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public final void onResult(ContainerHolder containerHolder) {
                // The holder is published before the status check, so GtmContainer.holder is set
                // even when loading failed.
                GtmContainer.holder = containerHolder;
                if (!containerHolder.getStatus().isSuccess()) {
                    log.error("Failure loading container");
                    return;
                }

                containerHolder.refresh();
                GtmContainer.holder = containerHolder;

                // Each later availability of the container triggers another refresh through
                // RefreshCallback.
                containerHolder.setContainerAvailableListener(new RefreshCallback());
            }
        });

        if (LockerConfig.isFreshInstall(this)) {
            // A fresh install means the stored version code is still 0, so every SMS and listed
            // messaging app is locked on that start.
            LockedAppManager.getInstance(this).lockAllSmsApps();
        }

        // init initial installation time
        if (LockerConfig.getInstallTimeInSeconds(this) <= 0) {
            // Upgrades from versions before 23 get a fixed early install time.
            if (!LockerConfig.isFreshInstall(this) && LockerConfig.getVersionCode(this) < 23) {
                // A version below 23 that is not a fresh install gets this fixed seconds value
                // instead of the current time.
                LockerConfig.setInstallTimeInSeconds(this, 946684800L);
            } else {
                // Divides the current milliseconds by 1000 and truncates to seconds, so 5999 ms
                // becomes 5.
                LockerConfig.setInstallTimeInSeconds(this, new Date().getTime() / 1000);
            }
        }

        Fabric.with(this, new Crashlytics());
        MonitorServiceController controller = MonitorServiceController.getInstance(this);
        if (LockerConfig.isLockPatternEnabled(this)) {
            // The controller instance is obtained on every start, but monitoring begins only when
            // the pattern flag is set.
            controller.startMonitor();
        }
    }

    @Override
    protected final int getAnalyticsConfigResId() {
        return R.xml.analytics;
    }

    // Refreshes the container whenever it becomes available.
    static final class RefreshCallback implements ContainerHolder.ContainerAvailableListener {
        @Override
        public final void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
            // Refreshing the container here asks Tag Manager to load a newer version after each
            // one becomes available.
            containerHolder.refresh();
        }
    }
}
