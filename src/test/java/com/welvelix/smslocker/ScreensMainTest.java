package com.welvelix.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvelix.smslocker.activities.EnableLockGuideActivity;
import com.welvelix.smslocker.activities.ForgotPasswordActivity;
import com.welvelix.smslocker.activities.MainActivity;
import com.welvelix.smslocker.service.MonitorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Issue 5: the main screen, its big button, the enable-lock guide and the dialogs its launches show. */
@RunWith(RobolectricTestRunner.class)
public class ScreensMainTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ScreensKit.freshApp();
    }

    private MainActivity open() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The empty view also shows while the apps load, so the load is waited for first.
        final java.lang.reflect.Field loading = MainActivity.class.getDeclaredField("loading");
        loading.setAccessible(true);
        ScreensKit.until(() -> {
            try {
                return !loading.getBoolean(main);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Either a row or the empty view must show before the list counts as loaded.
        ScreensKit.until(() -> main.findViewById(R.id.rv_apps) != null
                && (!ScreensKit.all(main.findViewById(R.id.rv_apps), R.id.rl_main).isEmpty()
                || main.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        return main;
    }

    private List<View> rows(MainActivity main) {
        return ScreensKit.all(main.findViewById(R.id.rv_apps), R.id.rl_main);
    }

    private boolean locked(String pkg, String activity) {
        // An id above 0 means the app is stored as locked.
        return LockedAppManager.getInstance(app).database.getLockedAppId(pkg, activity) > 0;
    }

    /** The lock state a row shows: its checkbox. */
    private static boolean checked(View row) {
        ImageView box = (ImageView) row.findViewById(R.id.iv_app_select);
        // The checkbox state is read from the drawable resource it was set from.
        return shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.ic_checkbox_checked;
    }

    @Test
    public void theListShowsTheSmsAppsAndATapLocksOrUnlocksOne() throws Exception {
        ScreensKit.addSmsApp(app, "com.example.sms", "com.example.sms.Compose");
        ScreensKit.addSmsApp(app, "com.example.chat", "com.example.chat.Main");
        // Locked before the screen opens, so its row must start checked.
        LockedAppManager.getInstance(app).lockApp("com.example.chat", "com.example.chat.Main");
        MainActivity main = open();
        assertEquals(2, rows(main).size());
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());

        View sms = null;
        for (View row : rows(main)) {
            boolean isSms = ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString().contains("sms");
            sms = isSms ? row : sms;
            // Only the app locked beforehand shows checked.
            assertEquals(!isSms, checked(row));
        }
        sms.performClick();
        assertTrue(locked("com.example.sms", "com.example.sms.Compose"));
        assertTrue(checked(sms));
        // The second tap unlocks it and leaves the other app locked.
        sms.performClick();
        assertFalse(locked("com.example.sms", "com.example.sms.Compose"));
        assertTrue(locked("com.example.chat", "com.example.chat.Main"));
    }

    @Test
    public void activitiesOfOnePackageGoTogetherAndShowTheRelatedDialog() throws Exception {
        ScreensKit.addSmsApp(app, "com.example.sms", "com.example.sms.Compose");
        ScreensKit.addSmsApp(app, "com.example.sms", "com.example.sms.Inbox");
        MainActivity main = open();
        // Both activities of one package share the one row; a tap locks both.
        rows(main).get(0).performClick();
        assertTrue(locked("com.example.sms", "com.example.sms.Compose"));
        assertTrue(locked("com.example.sms", "com.example.sms.Inbox"));

        Dialog dialog = ScreensKit.dialog(main, "relatedActivitiesDialog").getDialog();
        assertEquals(main.getString(R.string.dialog_related_activity_add_prompt),
                ((TextView) dialog.findViewById(R.id.tv_related_apps_prompt)).getText().toString());
        // One list entry for each activity of the package.
        assertEquals(2, ((ListView) dialog.findViewById(R.id.lv_related_apps)).getAdapter().getCount());
    }

    @Test
    public void noSmsAppShowsTheEmptyView() throws Exception {
        MainActivity main = open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
        assertTrue(rows(main).isEmpty());
    }

    @Test
    public void theBigButtonSetsUpLockingThenTurnsItOff() throws Exception {
        // Usage access missing, so the guide still has a step after the pattern is set.
        ScreensKit.usageAccess(app, true);
        MainActivity main = open();
        main.findViewById(R.id.primaryButton).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseLockPatternActivity.class.getName(), choose.intent.getComponent().getClassName());
        ScreensKit.chooseNewPattern(main, choose, "3456");

        ShadowActivity.IntentForResult retrieve = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ForgotPasswordActivity.class.getName(), retrieve.intent.getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, retrieve.intent).setup().get();
        ((EditText) forgot.findViewById(R.id.et_email)).setText("me@example.com");
        forgot.findViewById(R.id.btn_save).performClick();
        assertTrue(forgot.isFinishing());
        // The result is delivered by hand, as with the chooser.
        shadowOf(main).receiveResult(retrieve.intent, shadowOf(forgot).getResultCode(), null);

        // The device still needs steps, so the guide opens; it turns locking on when done.
        Intent guideIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(EnableLockGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        EnableLockGuideActivity guide = Robolectric.buildActivity(EnableLockGuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.btn_done).performClick();
        assertTrue(LockerConfig.isLockPatternEnabled(app));
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        main.findViewById(R.id.primaryButton).performClick();
        assertFalse(LockerConfig.isLockPatternEnabled(app));
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private String dialogAtLaunch(int launchedTimes) throws Exception {
        // Version 30 is stored as the current one, so no whats-new dialog competes.
        LockerConfig.setVersionCode(app, 30);
        LockerConfig.setLaunchedTimes(app, launchedTimes);
        LockerConfig.setNewVersionCheckTime(app, System.currentTimeMillis());
        MainActivity main = open();
        // Every opening counts one more launch.
        assertEquals(launchedTimes + 1, LockerConfig.getLaunchedTimes(app));
        // The first tag found wins, in this order.
        for (String tag : new String[] {"suggestSmartLockDialog", "promotionDialog", "rateSuggestionDialog", "whatsNewDialog"}) {
            android.support.v4.app.DialogFragment shown = ScreensKit.dialog(main, tag);
            if (shown != null) {
                // The promotion's productId is appended, so product 1 reads promotionDialog1.
                return tag + (shown.getArguments() != null && shown.getArguments().containsKey("productId") ? shown.getArguments().getInt("productId") : "");
            }
        }
        return null;
    }

    @Test
    public void theLaunchCountPicksTheDialog() throws Exception {
        // The calls share preferences, so their order matters: the first 24 marks the promotion
        // shown, which keeps the second 24 quiet.
        assertEquals("suggestSmartLockDialog", dialogAtLaunch(4));
        assertNull(dialogAtLaunch(5));
        assertEquals("rateSuggestionDialog", dialogAtLaunch(15));
        assertEquals("promotionDialog1", dialogAtLaunch(24));
        assertTrue(LockerConfig.hasShownPsPromotion(app));
        assertNull(dialogAtLaunch(24));
        assertEquals("promotionDialog0", dialogAtLaunch(34));
        LockerConfig.markRateNeverShow(app);
        // After never-show, no rate dialog comes at 35.
        assertNull(dialogAtLaunch(35));
    }

    private void upgradeFrom(int versionCode) throws Exception {
        LockerConfig.setVersionCode(app, versionCode);
        MainActivity main = open();
        // Any older stored version shows what's new and is raised to 30.
        assertNotNull(ScreensKit.dialog(main, "whatsNewDialog"));
        assertEquals(30, LockerConfig.getVersionCode(app));
    }

    @Test
    public void upgradesFromBelow17LockTheSmsAppsAndFromBelow21FlagSelfProtection() throws Exception {
        ScreensKit.addSmsApp(app, "com.example.sms", "com.example.sms.Compose");
        // Bounds checked from the top: 21 changes nothing, 20 only flags self protection, 16 also
        // locks the SMS apps.
        upgradeFrom(21);
        assertFalse(locked("com.example.sms", "com.example.sms.Compose"));
        assertFalse(LockerConfig.isNewFeatureOfSelfProtection(app));
        upgradeFrom(20);
        assertFalse(locked("com.example.sms", "com.example.sms.Compose"));
        assertTrue(LockerConfig.isNewFeatureOfSelfProtection(app));
        upgradeFrom(16);
        assertTrue(locked("com.example.sms", "com.example.sms.Compose"));
    }

    @Test
    public void leavingTheGuideWarnsOnlyWhileStepsAreLeft() throws Exception {
        ScreensKit.usageAccess(app, true);
        EnableLockGuideActivity guide = Robolectric.buildActivity(EnableLockGuideActivity.class).setup().get();
        // Usage access is the only step left.
        assertEquals(1, ScreensKit.all(guide.findViewById(R.id.rv_guide), R.id.ll_main).size());
        assertEquals(guide.getString(R.string.lock_guide_item_title_usage_access),
                ((TextView) guide.findViewById(R.id.rv_guide).findViewById(R.id.tv_title)).getText().toString());

        // With steps left, back asks first instead of finishing.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        AlertDialog warning = (AlertDialog) ScreensKit.dialog(guide, "ExitWarningDialogFragment").getDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreensKit.idle();
        assertTrue(guide.isFinishing());
        assertEquals(guide.getString(R.string.toast_set_pattern_when_first_time_add_app_failed), ShadowToast.getTextOfLatestToast());

        // With usage access granted no step is left, so back finishes at once.
        ScreensKit.usageAccess(app, false);
        EnableLockGuideActivity done = Robolectric.buildActivity(EnableLockGuideActivity.class).setup().get();
        done.onBackPressed();
        assertTrue(done.isFinishing());
    }

    @Test
    public void morePrivacyToolsAndBackTwiceToExit() throws Exception {
        MainActivity main = open();
        main.findViewById(R.id.th_btn_title_left_button).performClick();
        Dialog tools = ScreensKit.dialog(main, "whatsMoreDialog").getDialog();
        assertEquals(4, ((ListView) tools.findViewById(R.id.lv_more_apps)).getAdapter().getCount());

        // The first back only warns; the second, with no clock advance between, finishes.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.th_toast_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
