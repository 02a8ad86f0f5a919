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
import android.content.Context;
import android.content.Intent;

import com.android.internal.app.IAppOpsService;
import com.welvelix.smslocker.activities.SelfLockingActivity;
import com.welvelix.smslocker.lockscreen.UsageStatsHelper;
import com.welvelix.smslocker.rom.DeviceAdminManager;
import com.welvelix.smslocker.service.HostAccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * The lock guide (on a device with no vendor ROM, and Smartisan's float-window step) and the
 * prepare-to-lock notification.
 */
@RunWith(RobolectricTestRunner.class)
public class RomGuideTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void guideAndItsStepFollowUsageAccess() throws Exception {
        DeviceAdminManager.RomUtils rom = DeviceAdminManager.getInstance();
        android.support.v4.app.FragmentActivity activity = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        ScreensKit.usageAccess(app, true);

        // needsGuide is true when every check passes
        assertFalse(rom.needsGuide(app));
        List<DeviceAdminManager.GuideStep> steps = rom.getGuideItems(activity);
        assertEquals(1, steps.size());
        assertFalse(steps.get(0).action.isDone());

        ScreensKit.usageAccess(app, false);
        assertTrue(rom.needsGuide(app));
        // Zeroing lastCheckTime lets the next isDone see the change of usage access made above.
        ScreensKit.setStatic(UsageStatsHelper.class, "lastCheckTime", 0L);
        assertTrue(steps.get(0).action.isDone());
    }

    /**
     * The ROMs read the float-window op (24) through AppOpsManager's hidden checkOp(int, int,
     * String), which Robolectric's shadow does not intercept: it asks the manager's service, so
     * the service here answers from the shadow's modes.
     */
    private AppOpsManager floatWindowOpFromShadow(Context context) {
        final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Replaces the manager's service with a proxy that answers every call as checkOp(op, uid,
        // package) from the shadow's modes. It only serves calls that carry those three arguments.
        ReflectionHelpers.setField(appOps, "mService", Proxy.newProxyInstance(IAppOpsService.class.getClassLoader(),
                new Class<?>[]{IAppOpsService.class},
                (proxy, method, args) -> appOps.checkOpNoThrow((Integer) args[0], (Integer) args[1], (String) args[2])));
        return appOps;
    }

    @Test
    public void guideAndItsFloatWindowStepFollowTheOverlayPermission() throws Exception {
        android.support.v4.app.FragmentActivity activity = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        AppOpsManager appOps = floatWindowOpFromShadow(activity);
        DeviceAdminManager.RomUtils smartisan = com.welvelix.smslocker.rom.DeviceUtils.getInstance();
        ScreensKit.usageAccess(app, false);
        // Holds the accessibility check at connected so only the float-window step varies. The
        // flag is static, so finally resets it to keep it out of other tests.
        ScreensKit.setStatic(HostAccessibilityService.class, "connected", true);
        try {
            // usage access, float window, accessibility
            DeviceAdminManager.GuideStep floatWindow = smartisan.getGuideItems(activity).get(1);

            // The mode is set for this app's own uid and package, which are what the step asks
            // about. IGNORED makes the step read not done.
            shadowOf(appOps).setMode(24, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
            assertFalse(floatWindow.action.isDone());
            assertFalse(smartisan.needsGuide(activity));

            shadowOf(appOps).setMode(24, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
            assertTrue(floatWindow.action.isDone());
            assertTrue(smartisan.needsGuide(activity));
        } finally {
            ScreensKit.setStatic(HostAccessibilityService.class, "connected", false);
        }
    }

    @Test
    public void prepareToLockNotificationIsPostedAndCancelled() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        DeviceAdminManager.showPrepareToLockNotification(app);
        // The notification is posted under id 150819, and the cancel call below must remove that
        // same id.
        Notification notification = shadowOf(nm).getNotification(150819);
        assertNotNull(notification);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SelfLockingActivity.class.getName(), intent.getComponent().getClassName());
        // The tap opens SelfLockingActivity with LaunchPurpose set to PrepareToLock.
        assertEquals("PrepareToLock", intent.getStringExtra("LaunchPurpose"));

        DeviceAdminManager.cancelPrepareToLockNotification(app);
        assertNull(shadowOf(nm).getNotification(150819));
    }
}
