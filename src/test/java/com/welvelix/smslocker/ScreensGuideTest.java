package com.welvelix.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import com.welvelix.smslocker.activities.EnableLockGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the enable-lock guide lists the steps left and warns before leaving with steps left. */
@RunWith(RobolectricTestRunner.class)
public class ScreensGuideTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ScreensKit.freshApp();
        ScreensKit.usageAccess(app, true);
    }

    @Test
    public void leavingWithStepsLeftWarnsFirst() {
        EnableLockGuideActivity guide = Robolectric.buildActivity(EnableLockGuideActivity.class).setup().get();
        assertEquals(1, ScreensKit.all(guide.findViewById(R.id.rv_guide), R.id.ll_main).size());
        assertEquals(guide.getString(R.string.lock_guide_item_title_usage_access),
                ((TextView) guide.findViewById(R.id.rv_guide).findViewById(R.id.tv_title)).getText().toString());

        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        AlertDialog warning = (AlertDialog) ScreensKit.dialog(guide, "ExitWarningDialogFragment").f;
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreensKit.idle();
        assertTrue(guide.isFinishing());
        assertEquals(guide.getString(R.string.toast_set_pattern_when_first_time_add_app_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneTurnsLockingOnWhenAPatternAndAWayBackAreSet() {
        ScreensKit.setUpLock(app, "01258", "someone@example.com");
        EnableLockGuideActivity guide = Robolectric.buildActivity(EnableLockGuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_done).performClick();
        assertTrue(LockerConfig.isLockPatternEnabled(app));
        assertTrue(guide.isFinishing());
        assertEquals("com.welvelix.smslocker.service.MonitorService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
