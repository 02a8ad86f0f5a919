package com.welvelix.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * LockedAppManager over the real locked_app table and a package manager set up by Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class LockedAppManagerTest {
    private android.app.Application app;
    private LockedAppManager manager;

    @Before
    public void setUp() throws Exception {
        app = ScreensKit.freshApp();
        manager = LockedAppManager.getInstance(app);
    }

    @Test
    public void lockAndUnlockAnAppInTheTable() {
        assertTrue(manager.lockApp("com.example.sms", "com.example.sms.Compose"));
        // Locking the same package and activity twice still returns true but adds no second row,
        // as the size check below shows.
        assertTrue(manager.lockApp("com.example.sms", "com.example.sms.Compose"));
        List<AppEntry> locked = manager.database.getLockedApps();
        assertEquals(1, locked.size());
        assertEquals("com.example.sms", locked.get(0).packageName);
        assertTrue(manager.database.getLockedAppId("com.example.sms", "com.example.sms.Compose") > 0);

        assertTrue(manager.unlockApp("com.example.sms", "com.example.sms.Compose"));
        // A second unlock returns false because no row is left to remove.
        assertFalse(manager.unlockApp("com.example.sms", "com.example.sms.Compose"));
        assertTrue(manager.database.getLockedApps().isEmpty());
    }

    @Test
    public void smsAppListMarksLockedEntriesSelected() {
        ScreensKit.addSmsApp(app, "com.example.sms", "com.example.sms.Compose");
        ScreensKit.addSmsApp(app, "com.example.other", "com.example.other.Main");
        manager.lockApp("com.example.sms", "com.example.sms.Compose");

        List<AppEntry> apps = manager.getSmsApps();

        assertEquals(2, apps.size());
        // Only the locked package is marked selected. The other installed SMS app is listed but
        // left unselected.
        for (AppEntry app : apps) {
            assertEquals(app.packageName.equals("com.example.sms"), app.selected);
        }
    }

    @Test
    public void installedMessagingAppIsAddedToTheList() {
        ScreensKit.addSmsApp(app, "com.example.sms", "com.example.sms.Compose");
        assertEquals(1, manager.getSmsApps().size());

        // This app is added as a plain activity, not through addSmsApp. It still shows up on the
        // next call, so the list is built again from the package manager each time.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.whatsapp", "com.whatsapp.Main"));
        List<AppEntry> apps = manager.getSmsApps();

        assertEquals(2, apps.size());
        assertTrue(apps.contains(new AppEntry("com.whatsapp", "com.whatsapp.Main")));
    }
}
