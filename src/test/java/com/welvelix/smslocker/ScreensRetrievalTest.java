package com.welvelix.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvelix.smslocker.activities.ForgotPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issues 5 and 6: setting the way back in (email or question) and the QQ email dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScreensRetrievalTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ScreensKit.freshApp();
    }

    /**
     * Builds the screen with the "IntentKeyForceSet" extra; with true the screen cannot be left
     * until a way back in is saved.
     */
    private ForgotPasswordActivity open(boolean forceSet) {
        Intent intent = new Intent(app, ForgotPasswordActivity.class).putExtra("IntentKeyForceSet", forceSet);
        return Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void anEmailThatFailsTheFormatCheckIsRefused() {
        ForgotPasswordActivity screen = open(true);
        type(screen, R.id.et_email, "someone at example");
        screen.findViewById(R.id.btn_save).performClick();
        // A refused address keeps the screen open and only shows a toast.
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.dialog_content_email_format_error), ShadowToast.getTextOfLatestToast());

        // With force set, Back does not leave the screen; it shows the "forceSetDialog" instead.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertNotNull(ScreensKit.dialog(screen, "forceSetDialog"));

        // The spaces around the address are trimmed before it is stored, as the stored value below
        // shows.
        type(screen, R.id.et_email, " someone@example.com ");
        screen.findViewById(R.id.btn_save).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Method 0 is the email way back in; the question way is stored as 1.
        assertEquals(0, LockerConfig.getPasswordRetrieveMethod(app));
        assertEquals("someone@example.com", LockerConfig.getAuthenticationEmail(app));
    }

    @Test
    public void aQuestionNeedsItsAnswer() {
        ForgotPasswordActivity screen = open(false);
        ((ViewGroup) screen.findViewById(R.id.tlv_find_back_method)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_question_and_answer).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_email).getVisibility());

        type(screen, R.id.et_question, "First pet?");
        // A question without an answer is refused with a dialog, not saved.
        type(screen, R.id.et_answer, "");
        screen.findViewById(R.id.btn_save).performClick();
        assertFalse(screen.isFinishing());
        assertNotNull(ScreensKit.dialog(screen, "incorrectQAndAFormatDialog"));

        type(screen, R.id.et_answer, "Rex");
        screen.findViewById(R.id.btn_save).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, LockerConfig.getPasswordRetrieveMethod(app));
        assertEquals("First pet?", LockerConfig.getPatternForgotQuestion(app));
        assertEquals("Rex", LockerConfig.getPatternForgotAnswer(app));
    }

    @Test
    public void theQqEmailDialogForRegionCn() {
        // Written before the screen is built, so the region is already "CN" when the no-email link
        // is set up.
        app.getSharedPreferences("SMSLockerConfig", 0).edit().putString("FakeRegion", "CN").commit();
        ForgotPasswordActivity screen = open(false);
        TextView noEmail = (TextView) screen.findViewById(R.id.tv_no_email);
        assertEquals(View.VISIBLE, noEmail.getVisibility());
        Spanned link = (Spanned) noEmail.getText();
        // Clicks the link's first span directly, as a tap on that text would.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(noEmail);

        AlertDialog qq = (AlertDialog) ScreensKit.dialog(screen, "NoEmailAddressDialogFragment").getDialog();
        EditText number = (EditText) qq.findViewById(R.id.et_qq_number);
        View ok = qq.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK with no number does not close the dialog; the field gets an animation instead.
        ok.performClick();
        assertNotNull(number.getAnimation());

        number.setText("12ab");
        ok.performClick();
        TextView error = (TextView) qq.findViewById(R.id.tv_error_message);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.dialog_text_incorrect_qq_number_format), error.getText().toString());

        number.setText("123456789");
        // Editing the number hides the error at once, before any new click.
        assertEquals(View.GONE, error.getVisibility());
        ok.performClick();
        // A valid number becomes "<number>@qq.com" in the screen's email field.
        assertEquals("123456789@qq.com", ((EditText) screen.findViewById(R.id.et_email)).getText().toString());
    }
}
