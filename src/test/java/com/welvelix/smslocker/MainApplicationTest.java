package com.welvelix.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welvelix.common.GtmContainer;
import com.welvelix.smslocker.service.MonitorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * MainApplication.onCreate: first-run locking, install time, monitor start. Robolectric already
 * ran onCreate once from the manifest; each test sets the stored state and runs it again.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private MainApplication app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        app = (MainApplication) ScreensKit.freshApp();
        shadowApp = shadowOf(app);
        // Drops the service start from the onCreate run through the manifest, so only starts from
        // this test's own onCreate are seen.
        shadowApp.clearStartedServices();
    }

    @Test
    public void freshInstallLocksEverySmsAppAndStoresInstallTime() throws Exception {
        ScreensKit.addSmsApp(app, "com.example.sms", "com.example.sms.ComposeActivity");
        ScreensKit.addSmsApp(app, "com.example.chat", "com.example.chat.MainActivity");
        // The install time is kept in whole seconds, so both bounds are taken in seconds too.
        long before = System.currentTimeMillis() / 1000;

        app.onCreate();

        Set<String> locked = new HashSet<>();
        for (AppEntry entry : LockedAppManager.getInstance(app).database.getLockedApps()) {
            locked.add(entry.packageName + "/" + entry.activityName);
        }
        Set<String> expected = new HashSet<>();
        expected.add("com.example.sms/com.example.sms.ComposeActivity");
        expected.add("com.example.chat/com.example.chat.MainActivity");
        assertEquals(expected, locked);
        long installTime = LockerConfig.getInstallTimeInSeconds(app);
        assertTrue(installTime >= before && installTime <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void startHoldsTheBundledContainer() {
        // Clearing the holder makes onCreate hold the bundled container again, and the version
        // read below comes from it.
        GtmContainer.holder = null;

        app.onCreate();

        UpdateChecker.VersionInfo info = UpdateChecker.fetchLatestVersion(app);
        assertEquals(30L, info.bundleVersion);
        assertEquals("3.0", info.shortVersion);
    }

    @Test
    public void upgradeFromBelow23GetsFixedInstallTime() {
        // A stored version code below 23 counts as an upgrade, and onCreate then writes a fixed
        // install time instead of the current time.
        LockerConfig.setVersionCode(app, 22);

        app.onCreate();

        assertEquals(946684800L, LockerConfig.getInstallTimeInSeconds(app));
    }

    @Test
    public void monitorStartsOnlyWhenLockingIsOn() {
        // At version 30 with locking off, onCreate starts no service.
        LockerConfig.setVersionCode(app, 30);
        app.onCreate();
        assertNull(shadowApp.getNextStartedService());

        // The same onCreate with locking on starts MonitorService. The queue was empty before, so
        // this is the only start.
        LockerConfig.setLockPatternEnabled(app, true);
        app.onCreate();
        Intent started = shadowApp.getNextStartedService();
        assertNotNull(started);
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
    }
}
