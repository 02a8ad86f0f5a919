package com.welvelix.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welvelix.smslocker.activities.MainActivity;
import com.welvelix.smslocker.activities.SelfLockingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 5: the launcher, activities.SelfLockingActivity, as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensLauncherTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ScreensKit.freshApp();
    }

    private Intent launch() {
        // ACTION_MAIN, as a launcher start sends.
        return new Intent(app, SelfLockingActivity.class).setAction(Intent.ACTION_MAIN);
    }

    @Test
    public void withNoPatternTheMainScreenOpensAtOnceWithTheLaunchPurpose() {
        // It finishes in onCreate, so (as on a device) the next step is onDestroy, not onStart.
        ActivityController<SelfLockingActivity> controller = Robolectric.buildActivity(SelfLockingActivity.class,
                launch().putExtra("LaunchPurpose", "PrepareToLock")).create();
        SelfLockingActivity lock = controller.get();

        // The launch purpose is handed on to the main screen unchanged.
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PrepareToLock", next.getStringExtra("LaunchPurpose"));
        // CLEAR_TOP so a main screen already in the task is brought up instead of stacked.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(lock.isFinishing());
        // Ends the lifecycle the controller started.
        controller.destroy();
    }

    @Test
    public void withAPatternTheLockAsksForItFirst() {
        ScreensKit.setUpLock(app, "01258", "someone@example.com");
        SelfLockingActivity lock = Robolectric.buildActivity(SelfLockingActivity.class, launch()).setup().get();
        // Nothing opens until the pattern is drawn.
        assertNull(shadowOf(lock).getNextStartedActivity());

        // Drawing the stored pattern unlocks at once; no button is pressed.
        ScreensKit.draw(ScreensKit.patternView(lock), "01258");
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }
}
