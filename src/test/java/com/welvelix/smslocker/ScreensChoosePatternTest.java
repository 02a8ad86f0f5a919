package com.welvelix.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welvelix.smslocker.activities.ConfirmLockPatternActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Issue 5: the stages of ChooseLockPatternActivity and its confirm step. */
@RunWith(RobolectricTestRunner.class)
public class ScreensChoosePatternTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ScreensKit.freshApp();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void drawTwiceThenConfirmStoresThePattern() {
        ChooseLockPatternActivity choose = Robolectric.buildActivity(ChooseLockPatternActivity.class).setup().get();
        assertEquals(choose.getString(R.string.choose_pattern_intro), text(choose, R.id.tv_prompt));
        assertFalse(choose.findViewById(R.id.btn_next).isEnabled());

        ScreensKit.draw(ScreensKit.patternView(choose), "012");
        // Three cells are below the minimum of 4, which the prompt states.
        assertEquals(choose.getString(R.string.choose_pattern_too_short, 4), text(choose, R.id.tv_prompt));
        // Idles long enough for the error state to pass before the next draw.
        ScreensKit.idleFor(2500);

        ScreensKit.draw(ScreensKit.patternView(choose), "0125");
        assertEquals(choose.getString(R.string.choose_pattern_recorded), text(choose, R.id.tv_prompt));
        // After a valid first pattern, the next button reads continue and leads to the confirm
        // stage.
        assertEquals(choose.getString(R.string.btn_continue), text(choose, R.id.btn_next));
        choose.findViewById(R.id.btn_next).performClick();
        assertEquals(choose.getString(R.string.choose_pattern_confirm), text(choose, R.id.tv_prompt));

        // A different pattern at the confirm stage is rejected, and the first one is kept for
        // another try.
        ScreensKit.draw(ScreensKit.patternView(choose), "0124");
        assertEquals(choose.getString(R.string.choose_pattern_confirm_wrong), text(choose, R.id.tv_prompt));
        ScreensKit.idleFor(2500);

        ScreensKit.draw(ScreensKit.patternView(choose), "0125");
        assertEquals(choose.getString(R.string.choose_pattern_confirmed), text(choose, R.id.tv_prompt));
        choose.findViewById(R.id.btn_next).performClick();
        assertEquals("0125", LockerConfig.getLockPatternCode(app));
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void retryAndHelpGoBackToTheIntroduction() {
        ChooseLockPatternActivity choose = Robolectric.buildActivity(ChooseLockPatternActivity.class).setup().get();
        ScreensKit.draw(ScreensKit.patternView(choose), "0125");
        // Retry after a recorded pattern drops it and returns to the introduction.
        choose.findViewById(R.id.btn_backRetry).performClick();
        assertEquals(choose.getString(R.string.choose_pattern_intro), text(choose, R.id.tv_prompt));

        // The menu key opens help, and its next button returns to the introduction. Nothing is
        // stored along this path.
        choose.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(choose.getString(R.string.choose_pattern_help_title), text(choose, R.id.tv_prompt));
        choose.findViewById(R.id.btn_next).performClick();
        assertEquals(choose.getString(R.string.choose_pattern_intro), text(choose, R.id.tv_prompt));
        assertTrue(android.text.TextUtils.isEmpty(LockerConfig.getLockPatternCode(app)));
    }

    @Test
    public void aStoredPatternIsConfirmedFirstThroughConfirmLockPatternActivity() {
        // With a pattern already stored, the activity first asks for it through
        // ConfirmLockPatternActivity with request code 55.
        LockerConfig.setLockPatternCode(app, "01258");
        ChooseLockPatternActivity choose = Robolectric.buildActivity(ChooseLockPatternActivity.class).setup().get();
        ShadowActivity.IntentForResult confirm = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(ConfirmLockPatternActivity.class.getName(), confirm.intent.getComponent().getClassName());
        assertEquals(55, confirm.requestCode);

        ConfirmLockPatternActivity confirmScreen = Robolectric.buildActivity(ConfirmLockPatternActivity.class,
                confirm.intent).setup().get();
        ScreensKit.draw(ScreensKit.patternView(confirmScreen), "0124");
        assertEquals(confirmScreen.getString(R.string.prompt_confirm_lock_pattern_error), text(confirmScreen, R.id.tv_prompt));
        // A wrong pattern keeps the confirm screen open for another try.
        assertFalse(confirmScreen.isFinishing());
        ScreensKit.idleFor(2500);
        ScreensKit.draw(ScreensKit.patternView(confirmScreen), "01258");
        assertTrue(confirmScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirmScreen).getResultCode());

        // The confirm result is passed back by hand. On RESULT_OK the choose screen stays open at
        // the introduction.
        shadowOf(choose).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        assertEquals(choose.getString(R.string.choose_pattern_intro), text(choose, R.id.tv_prompt));
        assertFalse(choose.isFinishing());
    }

    @Test
    public void cancellingTheConfirmStepCancelsTheChange() {
        LockerConfig.setLockPatternCode(app, "01258");
        ChooseLockPatternActivity choose = Robolectric.buildActivity(ChooseLockPatternActivity.class).setup().get();
        Intent confirm = shadowOf(choose).getNextStartedActivityForResult().intent;
        // Cancelling the confirm step finishes with RESULT_CANCELED and leaves the stored pattern
        // unchanged.
        shadowOf(choose).receiveResult(confirm, Activity.RESULT_CANCELED, null);
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(choose).getResultCode());
        assertEquals("01258", LockerConfig.getLockPatternCode(app));
    }
}
