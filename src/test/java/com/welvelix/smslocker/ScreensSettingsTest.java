package com.welvelix.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelix.common.ui.thinklist.ThinkToggleButton;
import com.welvelix.smslocker.activities.AboutActivity;
import com.welvelix.smslocker.activities.DeveloperActivity;
import com.welvelix.smslocker.activities.ForgotPasswordActivity;
import com.welvelix.smslocker.activities.SelfProtectionActivity;
import com.welvelix.smslocker.activities.SettingsActivity;
import com.welvelix.smslocker.service.MonitorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 5: the settings screen and the screens it opens (self protection, about, developer). */
@RunWith(RobolectricTestRunner.class)
public class ScreensSettingsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ScreensKit.freshApp();
    }

    private static View item(Activity activity, int listId, int itemId) {
        // The last row with the id: an info row without an id of its own has 0 too.
        ViewGroup list = (ViewGroup) activity.findViewById(listId);
        // Fails the test with the id rather than returning null, so a missing row is reported
        // where it is looked up.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            if (list.getChildAt(i).getId() == itemId) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    private static void toggle(Activity activity, int listId, int itemId) {
        // Clicks the row's toggle button itself, not the row.
        ScreensKit.find(item(activity, listId, itemId), ThinkToggleButton.class).performClick();
        // Runs the looper 1 s ahead so the knob's move and any work the toggle posts are done
        // before the asserts.
        ScreensKit.idleFor(1000);
    }

    /**
     * Pops the next started activity, so each call must follow exactly one click that starts a
     * screen.
     */
    private String opened(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Pops the next started service, checks it is MonitorService and returns its "Action" extra,
     * or -1 when it has none.
     */
    private int nextServiceAction() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MonitorService.class.getName(), service.getComponent().getClassName());
        return service.getIntExtra("Action", -1);
    }

    @Test
    public void theSettingsItems() throws Exception {
        // The pattern lock is on before the screen is built, so the rows behave as they do with a
        // pattern set.
        LockerConfig.setLockPatternEnabled(app, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        item(settings, R.id.tlv_settings, 0).performClick();
        assertEquals(ChooseLockPatternActivity.class.getName(), opened(settings));
        item(settings, R.id.tlv_settings, 2).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), opened(settings));
        item(settings, R.id.tlv_settings, 5).performClick();
        assertEquals(SelfProtectionActivity.class.getName(), opened(settings));

        assertTrue(LockerConfig.isPatternVisible(app));
        View knob = item(settings, R.id.tlv_settings, 1).findViewById(R.id.v_holder);
        // The knob's on position is the background width minus the knob width, e.g. 60 − 24 = 36
        // px.
        int travel = item(settings, R.id.tlv_settings, 1).findViewById(R.id.v_bg_on).getWidth() - knob.getWidth();
        // The pattern is visible by default, so the knob starts at the far end.
        assertEquals(travel, knob.getX(), 0.5f);
        toggle(settings, R.id.tlv_settings, 1);
        assertFalse(LockerConfig.isPatternVisible(app));
        assertEquals(0, knob.getX(), 0.5f);
        toggle(settings, R.id.tlv_settings, 1);
        assertEquals(travel, knob.getX(), 0.5f);

        boolean bar = LockerConfig.isNotificationBarEnabled(app);
        toggle(settings, R.id.tlv_settings, 3);
        assertEquals(!bar, LockerConfig.isNotificationBarEnabled(app));
        // Turning the bar on sends the service action 1, turning it off sends 2.
        assertEquals(bar ? 2 : 1, nextServiceAction());

        // Without the smart lock package, the row offers it in a dialog.
        item(settings, R.id.tlv_settings, 6).performClick();
        assertNotNull(ScreensKit.dialog(settings, "suggestSmartLockDialog"));
        // Installed without any launcher activity: the row then has nothing to start and starts
        // nothing.
        android.content.pm.PackageInfo noLauncher = new android.content.pm.PackageInfo();
        noLauncher.packageName = "com.welvelix.smartlockfree";
        shadowOf(app.getPackageManager()).installPackage(noLauncher);
        item(settings, R.id.tlv_settings, 6).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());

        item(settings, R.id.tlv_about, 10).performClick();
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        // Feedback goes through a chooser rather than one fixed app.
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        item(settings, R.id.tlv_about, 11).performClick();
        final SettingsActivity s = settings;
        // The version check does not answer at once, so this waits for its dialog instead of
        // asserting straight away.
        ScreensKit.until(() -> s.getSupportFragmentManager().findFragmentByTag("noNewVersionDialog") != null);
        item(settings, R.id.tlv_about, 12).performClick();
        assertEquals(AboutActivity.class.getName(), opened(settings));
    }

    @Test
    public void selfProtectionTogglesSendTheServiceTheirActions() throws Exception {
        LockerConfig.setLockPatternEnabled(app, true);
        SelfProtectionActivity screen = Robolectric.buildActivity(SelfProtectionActivity.class).setup().get();
        toggle(screen, R.id.tlv_self_protection, 0);
        // Read after the toggle: action 1000 when the setting lock is now on, 1001 when it is off.
        assertEquals(LockerConfig.isLockSetting(app) ? 1000 : 1001, nextServiceAction());
        toggle(screen, R.id.tlv_self_protection, 1);
        assertEquals(LockerConfig.isLockAndroidMarket(app) ? 1002 : 1003, nextServiceAction());
        // Read before the toggle; the uninstall lock must end up as its inverse, and the action is
        // 13 when it was on, 12 when it was off.
        boolean installer = LockerConfig.isLockInstallApp(app);
        toggle(screen, R.id.tlv_self_protection, 2);
        assertEquals(!installer, LockerConfig.isLockUninstallApp(app));
        assertEquals(installer ? 13 : 12, nextServiceAction());
    }

    @Test
    public void aboutOpensTheDeveloperScreenAfterSevenTaps() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        TextView version = (TextView) about.findViewById(R.id.tv_version);
        assertEquals(about.getString(R.string.about_version, DeviceUtils.getAppVersionName(about)), version.getText().toString());
        // Six taps leave the door shut; only the seventh opens it and starts the developer screen.
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        assertFalse(LockerConfig.isDeveloperDoorOpened(app));
        version.performClick();
        assertTrue(LockerConfig.isDeveloperDoorOpened(app));
        assertEquals(DeveloperActivity.class.getName(), opened(about));
    }

    private static void pick(Activity activity, String tag, int which) {
        AlertDialog dialog = (AlertDialog) ScreensKit.dialog(activity, tag).getDialog();
        // A negative choice presses the positive button; any other value clicks that row of the
        // dialog's list.
        if (which < 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            dialog.getListView().performItemClick(null, which, which);
        }
        // Lets the choice's handler run before the caller reads the stored value.
        ScreensKit.idle();
    }

    @Test
    public void theDeveloperScreen() throws Exception {
        // Starts from 9 so the reset to 0 can be seen.
        LockerConfig.setLaunchedTimes(app, 9);
        DeveloperActivity dev = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        toggle(dev, R.id.tlv_diagnostic, 0);
        assertEquals(true, LockerConfig.isDebugEnabled(app));

        item(dev, R.id.tlv_infos, 1).performClick();
        pick(dev, "ResetLaunchCountDialogFragment", -1);
        assertEquals(0, LockerConfig.getLaunchedTimes(app));

        item(dev, R.id.tlv_infos, 0).performClick();
        pick(dev, "InstallTimeMenuDialogFragment", 0);
        // The menu's first entry stores a fixed install time, in seconds.
        assertEquals(946684800L, LockerConfig.getInstallTimeInSeconds(app));

        item(dev, R.id.tlv_infos, 3).performClick();
        pick(dev, "EngineFrequencyMenuDialogFragment", 2);
        // The menu's third entry stores a frequency of 300.
        assertEquals(300L, LockerConfig.getStandardEngineFrequency(app));
    }
}
