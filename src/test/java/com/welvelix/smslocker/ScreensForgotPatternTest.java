package com.welvelix.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvelix.smslocker.activities.AuthPasswordResetActivity;
import com.welvelix.smslocker.activities.MainActivity;
import com.welvelix.smslocker.activities.SelfLockingActivity;
import com.welvelix.smslocker.lockscreen.LockScreenManager;
import com.welvelix.stubserver.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Issue 6: the three ways back in (code mailed to the email, security question, super auth
 * number) from the self-lock screen and from the lock overlay, with the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensForgotPatternTest {
    /**
     * Both the lock's retrieve email and the key the account server files its last sent code
     * under.
     */
    private static final String EMAIL = "someone@example.com";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ScreensKit.freshApp();
        ScreensKit.setUpLock(app, "01258", EMAIL);
        // Written after setUpLock into the same preferences file freshApp clears, so every test
        // sets it again.
        app.getSharedPreferences("SMSLockerConfig", 0).edit().putBoolean("StagingServer", true).commit();
    }

    private SelfLockingActivity lockScreen() {
        return Robolectric.buildActivity(SelfLockingActivity.class).setup().get();
    }

    /**
     * ScreensKit.dialog idles the looper first, so a dialog shown by a posted fragment transaction
     * is found; a missing tag ends in a NullPointerException here.
     */
    private static AlertDialog dialog(Activity activity, String tag) {
        return (AlertDialog) ScreensKit.dialog(activity, tag).getDialog();
    }

    /**
     * The animation is cleared after typing and before the click, so shaken() sees only a shake
     * started by this entry, not one left from an earlier wrong try.
     */
    private static void enter(AlertDialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
        ((EditText) dialog.findViewById(field)).clearAnimation();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * A rejected entry is shown by an animation on the field; any animation still set counts as a
     * shake.
     */
    private static boolean shaken(AlertDialog dialog, int field) {
        return dialog.findViewById(field).getAnimation() != null;
    }

    /** The verified user draws a new pattern on the screen the dialog opened. */
    private void setNewPattern(Activity activity, String pattern) {
        // The order matters: the chooser must be started for a result, the caller must still stand
        // after idling, and it finishes only once the new pattern comes back.
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChooseLockPatternActivity.class.getName(), choose.intent.getComponent().getClassName());
        // receiveResult in chooseNewPattern matches the result to this request by its intent, so
        // the caller sees it under this code.
        assertEquals(39, choose.requestCode);
        // Runs posted work first, so a finish posted too early would show in the next assertion.
        ScreensKit.idle();
        assertFalse(activity.isFinishing());
        ScreensKit.chooseNewPattern(activity, choose, pattern);
        // The stored pattern changes only when the chooser's result reaches the caller.
        assertEquals(pattern, LockerConfig.getLockPatternCode(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailCodeFromTheServerLetsTheUserSetANewPattern() throws Exception {
        // Stopped in finally so a failed assertion does not leave the port bound for the next
        // test.
        AccountServer server = AccountServer.start(AccountServer.DEFAULT_PORT);
        try {
            SelfLockingActivity lock = lockScreen();
            lock.findViewById(R.id.btn_forgot).performClick();
            AlertDialog email = dialog(lock, "authEmailDialog");
            // Masking keeps the first and last letter of the local part and stars the rest: seven
            // letters give five stars; the domain is shown in full.
            assertEquals("s*****e@example.com", ((TextView) email.findViewById(R.id.tv_email)).getText().toString());
            // The code entry row stays hidden until a code has been sent.
            assertEquals(View.GONE, email.findViewById(R.id.ll_enter_number).getVisibility());

            // Taken before the click, so the deadline window holds at both ends.
            long before = System.currentTimeMillis();
            email.findViewById(R.id.btn_send_mail).performClick();
            // The send runs in the background; until() keeps idling the looper for its result.
            ScreensKit.until(() -> LockerConfig.getAuthenticationCodeDeadline(app) > 0);
            long deadline = LockerConfig.getAuthenticationCodeDeadline(app);
            // The code counts for ten minutes: 600000 ms after the send, so the deadline lies
            // between before + 600000 and now + 600000.
            assertTrue(deadline >= before + 600000L && deadline <= System.currentTimeMillis() + 600000L);
            assertEquals(lock.getString(R.string.toast_send_mail_succeeded), ShadowToast.getTextOfLatestToast());
            // Compared as a number because the config keeps an int; a code with leading zeros such
            // as 012345 is stored as 12345.
            String code = server.lastCodeFor(EMAIL);
            assertEquals(Integer.parseInt(code), LockerConfig.getAuthenticationCode(app));
            assertEquals(View.VISIBLE, email.findViewById(R.id.ll_enter_number).getVisibility());

            // Picks a wrong code that surely differs from the real one.
            enter(email, R.id.et_auth_number, code.equals("111111") ? "222222" : "111111");
            assertTrue(shaken(email, R.id.et_auth_number));
            enter(email, R.id.et_auth_number, code);
            setNewPattern(lock, "6785");
            assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
            // A used code has its deadline reset to 0, so it cannot open the lock twice.
            assertEquals(0L, LockerConfig.getAuthenticationCodeDeadline(app));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withTheServerDownNoCodeIsKept() throws Exception {
        // No server is started here, so the send fails.
        AuthPasswordResetActivity reset = fromOverlay(false);
        dialog(reset, "authEmailDialog").findViewById(R.id.btn_send_mail).performClick();
        final String failed = reset.getString(R.string.toast_send_mail_failed);
        // The failure toast comes from the background task, so it is waited for.
        ScreensKit.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // A failed send stores nothing: deadline and code both stay 0.
        assertEquals(0L, LockerConfig.getAuthenticationCodeDeadline(app));
        assertEquals(0, LockerConfig.getAuthenticationCode(app));
    }

    @Test
    public void theCodeCountsOnlyWithinItsTenMinutes() {
        // A code whose deadline passed 1 ms ago must count as no code at all.
        LockerConfig.setAuthenticationCode(app, 123456);
        LockerConfig.setAuthenticationCodeDeadline(app, System.currentTimeMillis() - 1);
        SelfLockingActivity lock = lockScreen();
        lock.findViewById(R.id.btn_forgot).performClick();
        AlertDialog email = dialog(lock, "authEmailDialog");
        // With the code expired, the entry row is hidden and the button offers to request a new
        // number.
        assertEquals(View.GONE, email.findViewById(R.id.ll_enter_number).getVisibility());
        assertEquals(lock.getString(R.string.dialog_forgot_button_request_number),
                ((Button) email.findViewById(R.id.btn_send_mail)).getText().toString());
    }

    @Test
    public void securityQuestionAnsweredInAnyCase() {
        // 1 selects the security question; setUpLock stores 0, the email way.
        LockerConfig.setPasswordRetrieveMethod(app, 1);
        LockerConfig.setPatternForgotQuestion(app, "First pet?");
        LockerConfig.setPatternForgotAnswer(app, "Rex");
        SelfLockingActivity lock = lockScreen();
        lock.findViewById(R.id.btn_forgot).performClick();
        AlertDialog question = dialog(lock, "qAndADialog");
        assertEquals("First pet?", ((TextView) question.findViewById(R.id.tv_forgot_pattern_question)).getText().toString());
        enter(question, R.id.et_forgot_pattern_answer, "Max");
        assertTrue(shaken(question, R.id.et_forgot_pattern_answer));
        // The answer is compared ignoring case: this matches the stored answer.
        enter(question, R.id.et_forgot_pattern_answer, "rEX");
        setNewPattern(lock, "1254");
    }

    @Test
    public void superAuthNumberFromALongPress() throws Exception {
        // The number for this device id and mail (the rule is in PatternRulesTest) is 08b25c.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        LockerConfig.setAuthenticationEmail(app, "User@Mail.com");
        SelfLockingActivity lock = lockScreen();
        // A long press, not a click, opens the super auth number dialog.
        lock.findViewById(R.id.btn_forgot).performLongClick();
        AlertDialog number = dialog(lock, "superAuthNumberDialog");
        // The device id is shown so the user can quote it.
        assertTrue(((TextView) number.findViewById(R.id.tv_android_id)).getText().toString().contains("9774d56d682e549c"));
        // Differs from the expected number in the last character only.
        enter(number, R.id.et_super_auth_number, "08b25d");
        assertTrue(shaken(number, R.id.et_super_auth_number));
        // Upper case is accepted: the number is compared ignoring case.
        enter(number, R.id.et_super_auth_number, "08B25C");
        setNewPattern(lock, "1034");
    }

    /**
     * The lock overlay's forgot button (held: the super auth number) starts
     * AuthPasswordResetActivity through LockScreenManager.onLockAction; the overlay goes away.
     */
    private AuthPasswordResetActivity fromOverlay(boolean hold) {
        LockScreenManager.getInstance(app).showLockingScreen(1, null, 0);
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The newest view added to the window manager is the overlay just shown.
        View overlay = wm.getViews().get(wm.getViews().size() - 1);
        if (hold) {
            overlay.findViewById(R.id.btn_forgot).performLongClick();
        } else {
            overlay.findViewById(R.id.btn_forgot).performClick();
        }
        // Runs work posted up to 300 ms ahead, so the overlay's removal and the start of the reset
        // screen have happened.
        ScreensKit.idleFor(300);
        assertFalse(wm.getViews().contains(overlay));
        // Started from the application context, so it is read from the application's shadow, not
        // an activity's.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthPasswordResetActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent so it gets the same extras, including which way the
        // button was pressed.
        return Robolectric.buildActivity(AuthPasswordResetActivity.class, intent).setup().get();
    }

    @Test
    public void theOverlayOffersTheSameThreeWays() throws Exception {
        // A code valid for another minute, so the dialog opens with the entry row ready.
        LockerConfig.setAuthenticationCode(app, 654321);
        LockerConfig.setAuthenticationCodeDeadline(app, System.currentTimeMillis() + 60000L);
        AuthPasswordResetActivity reset = fromOverlay(false);
        enter(dialog(reset, "authEmailDialog"), R.id.et_auth_number, "654321");
        setNewPattern(reset, "0345");
        // The overlay path clears the deadline just as the lock screen does.
        assertEquals(0L, LockerConfig.getAuthenticationCodeDeadline(app));

        // Switching the retrieve method decides which dialog the next reset screen shows.
        LockerConfig.setPasswordRetrieveMethod(app, 1);
        LockerConfig.setPatternForgotQuestion(app, "Town?");
        LockerConfig.setPatternForgotAnswer(app, "Oslo");
        reset = fromOverlay(false);
        enter(dialog(reset, "qAndADialog"), R.id.et_forgot_pattern_answer, "oslo");
        setNewPattern(reset, "8765");

        reset = fromOverlay(true);
        AlertDialog number = dialog(reset, "superAuthNumberDialog");
        // Cancelling leaves the reset screen without a new pattern; the one set just above stays
        // stored.
        number.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ScreensKit.idle();
        assertTrue(reset.isFinishing());
        assertFalse(LockerConfig.getLockPatternCode(app).isEmpty());
    }
}
