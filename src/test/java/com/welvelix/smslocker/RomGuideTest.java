package com.welvelix.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.welvelix.smslocker.activities.SelfLockingActivity;
import com.welvelix.smslocker.lockscreen.UsageStatsHelper;
import com.welvelix.smslocker.rom.DeviceAdminManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The lock guide (on a device with no vendor ROM) and the prepare-to-lock notification.
 */
@RunWith(RobolectricTestRunner.class)
public class RomGuideTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // UsageStatsHelper keeps its answers in static fields; start each test afresh.
        setStatic(UsageStatsHelper.class, "usageAccessState", -1);
        setStatic(UsageStatsHelper.class, "lastCheckTime", 0L);
        // The device has the usage access settings screen.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.UsageAccess");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private void setUsageAccess(int mode) throws Exception {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                app.getPackageName(), mode);
        setStatic(UsageStatsHelper.class, "lastCheckTime", 0L);
    }

    @Test
    public void guideAndItsStepFollowUsageAccess() throws Exception {
        DeviceAdminManager.RomUtils rom = DeviceAdminManager.getInstance();
        android.support.v4.app.f activity = Robolectric.buildActivity(android.support.v4.app.f.class).setup().get();
        setUsageAccess(AppOpsManager.MODE_IGNORED);

        // needsGuide is true when every check passes
        assertFalse(rom.needsGuide(app));
        List<DeviceAdminManager.GuideStep> steps = rom.getGuideItems(activity);
        assertEquals(1, steps.size());
        assertFalse(steps.get(0).action.isDone());

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        assertTrue(rom.needsGuide(app));
        setStatic(UsageStatsHelper.class, "lastCheckTime", 0L);
        assertTrue(steps.get(0).action.isDone());
    }

    @Test
    public void prepareToLockNotificationIsPostedAndCancelled() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        DeviceAdminManager.showPrepareToLockNotification(app);
        Notification notification = shadowOf(nm).getNotification(150819);
        assertNotNull(notification);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SelfLockingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("PrepareToLock", intent.getStringExtra("LaunchPurpose"));

        DeviceAdminManager.cancelPrepareToLockNotification(app);
        assertNull(shadowOf(nm).getNotification(150819));
    }
}
