package com.welvelix.smslocker;

import com.google.android.gms.c.jv;
import com.google.android.gms.tagmanager.d;
import com.google.android.gms.tagmanager.dc;
import com.google.android.gms.tagmanager.dd;
import com.google.android.gms.tagmanager.dd$2;
import com.welvelix.common.BaseApplication;
import com.welvelix.common.DebugLog;
import com.welvelix.common.GtmContainer;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Application subclass whose onCreate sets up logging, the tag manager container, first-run
 * locking, the install time and the lock monitor, in that order.
 */
public class MainApplication extends BaseApplication {
    static DebugLog log = new DebugLog(MainApplication.class.getSimpleName());

    @Override
    public void onCreate() {
        super.onCreate();

        // Logging is switched before any other step, so every later log call already follows the
        // stored debug setting.
        if (LockerConfig.isDebugEnabled(this)) {
            DebugLog.enable();
        } else {
            DebugLog.disable();
        }

        // Load GTM container configuration, falling back to the bundled default container.
        d tagManager = d.a(this);
        d.a();
        // Requests the container by its id, with the bundled raw resource as the fallback when
        // nothing better is available.
        dd pending = tagManager.a.a(tagManager.b, tagManager, "GTM-PZ3FHV", R.raw.gtm_default_container,
                tagManager.f);
        pending.j.a(pending.new b_2((byte) 0));
        pending.o.a(pending.new c_2((byte) 0));
        jv.c_2 savedResource = pending.j.a(pending.f);
        // A container is built from a saved resource up front only when one exists; otherwise
        // nothing is set here.
        if (savedResource != null) {
            pending.k = new dc(pending.h, pending.d,
                    new com.google.android.gms.tagmanager.a_2(pending.g, pending.h.c, pending.i, 0L, savedResource),
                    pending.c);
        }
        pending.p = new dd$2(pending);
        if (pending.e()) {
            pending.o.a(0L, "");
        } else {
            pending.j.a();
        }

        pending.a(new com.google.android.gms.common.api.g() {
                      @Override
                      public final void a(com.google.android.gms.common.api.f cResult) {
                          com.google.android.gms.tagmanager.b_2 container =
                                  (com.google.android.gms.tagmanager.b_2) cResult;
                          GtmContainer.holder = container;
                          // On failure the holder has already been set to this container, and the
                          // early return skips the refresh and the callback registration.
                          if (!container.a().b()) {
                              log.error("Failure loading container");
                              return;
                          }

                          container.c();
                          GtmContainer.holder = container;

                          // The callback refreshes the container each time it reports being
                          // available.
                          container.a(new RefreshCallback());
                      }
                  },
                TimeUnit.MILLISECONDS);

        // A fresh install means the stored version code is still 0, so every SMS app found is
        // locked on the first start.
        if (LockerConfig.isFreshInstall(this)) {
            LockedAppManager.getInstance(this).lockAllSmsApps();
        }

        // init initial installation time
        if (LockerConfig.getInstallTimeInSeconds(this) <= 0) {
            // Upgrades from versions before 23 get a fixed early install time.
            if (!LockerConfig.isFreshInstall(this) && LockerConfig.getVersionCode(this) < 23) {
                // Upgrades from version codes below 23 get this fixed value instead of the current
                // time.
                LockerConfig.setInstallTimeInSeconds(this, 946684800L);
            } else {
                // Milliseconds are converted to whole seconds, e.g. 1500000000123 ms is stored as
                // 1500000000.
                LockerConfig.setInstallTimeInSeconds(this, new Date().getTime() / 1000);
            }
        }

        a.a.a.a.c_2.a(this, new com.a.a.f());
        MonitorServiceController controller = MonitorServiceController.getInstance(this);
        // The monitor is started only when a lock pattern is enabled.
        if (LockerConfig.isLockPatternEnabled(this)) {
            controller.startMonitor();
        }
    }

    @Override
    protected final int getAnalyticsConfigResId() {
        return R.xml.analytics;
    }

    // Refreshes the container whenever it becomes available.
    static final class RefreshCallback implements com.google.android.gms.tagmanager.b_2.a_2 {
        @Override
        public final void a(com.google.android.gms.tagmanager.b_2 container) {
            container.c();
        }
    }
}
