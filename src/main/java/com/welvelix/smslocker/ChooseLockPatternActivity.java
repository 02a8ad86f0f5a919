/*
 * Runs a two-step pattern setup: the user draws a pattern, draws it again to confirm, and on
 * Confirm the pattern is turned into a string, stored through LockerConfig, and the activity
 * finishes with RESULT_OK. The current PatternStage drives the screen: setUiStage copies that
 * stage's prompt, help text, footer buttons and input flag onto the views, ChoosePatternListener
 * changes stage when a pattern is drawn, and onClick changes it on button presses. chosenPattern
 * carries the first drawing into the confirm step, and it survives recreation together with the
 * stage ordinal. When the intent asks for it (the default) and a pattern is already stored,
 * ConfirmLockPatternActivity runs first under request code 55, and this screen cancels unless that
 * returns RESULT_OK.
 */
package com.welvelix.smslocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.welvelix.smslocker.activities.ConfirmLockPatternActivity;
import com.welvelix.smslocker.view.ClassicLockPatternView;
import com.welvelix.smslocker.view.PatternView;
import com.welvelix.smslocker.view.PatternView.Cell;
import com.welvelix.smslocker.view.PatternView.DisplayMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseLockPatternActivity extends Activity implements View.OnClickListener {
    protected ClassicLockPatternView lockPattern;
    protected TextView prompt;
    protected TextView helpText;
    TextView backRetryButton;
    TextView nextButton;

    /**
     * The first accepted drawing (4 or more cells), or null until one exists and again after
     * Retry; the confirm step compares it with List.equals, element by element in order.
     */
    protected List chosenPattern = null;

    /**
     * The read-only four-cell demo built in onCreate and animated on the HelpScreen stage.
     */
    private List helpPattern;

    protected PatternView.OnPatternListener patternListener = new ChoosePatternListener(this);

    /**
     * Read by onClick, onKeyDown and the listener to decide what a press or a drawing means;
     * setUiStage is the only method that assigns it.
     */
    PatternStage uiStage = PatternStage.Introduction;

    Runnable resetRunnable = new ChooseResetTask(this);

    /**
     * Removing a pending reset first keeps only one queued, so the 2000 ms always count from the
     * latest error.
     */
    private void scheduleReset() {
        lockPattern.removeCallbacks(resetRunnable);
        lockPattern.postDelayed(resetRunnable, 2000);
    }

    /**
     * Steps run in a fixed order: texts, footers, input flag, a generic Correct display mode, then
     * stage-specific pattern changes. The error stages set Wrong after the generic reset, so the
     * red pattern is not overwritten.
     */
    protected final void setUiStage(PatternStage stage) {
        uiStage = stage;
        if (stage == PatternStage.ChoiceTooShort) {
            // Only this prompt is a format string; the 4 filled in matches the minimum cell count
            // that ChoosePatternListener checks.
            prompt.setText(getResources().getString(stage.promptId, 4));
        } else {
            prompt.setText(stage.promptId);
        }

        // -1 marks a stage with no help text, so the view is blanked rather than given -1 as a
        // resource id.
        if (stage.helpId == -1) {
            helpText.setText("");
        } else {
            helpText.setText(stage.helpId);
        }

        // Gone's label id is -1, so the label and enabled state are set only when the button is
        // shown.
        if (stage.leftFooter == LeftFooterMode.Gone) {
            backRetryButton.setVisibility(View.GONE);
        } else {
            backRetryButton.setVisibility(View.VISIBLE);
            backRetryButton.setText(stage.leftFooter.labelId);
            backRetryButton.setEnabled(stage.leftFooter.enabled);
        }

        nextButton.setText(stage.rightFooter.labelId);
        nextButton.setEnabled(stage.rightFooter.enabled);

        if (stage.inputEnabled) {
            lockPattern.enableInput();
        } else {
            lockPattern.disableInput();
        }

        lockPattern.setDisplayMode(DisplayMode.Correct);

        switch (uiStage) {
        case Introduction:
            lockPattern.clearPattern();
            break;
        case HelpScreen:
            lockPattern.setPattern(DisplayMode.Animate, helpPattern);
            break;
        case ChoiceTooShort:
            lockPattern.setDisplayMode(DisplayMode.Wrong);
            // The wrong drawing stays up for 2000 ms before ChooseResetTask clears it, and input
            // stays enabled in these stages, so the user can redraw at once.
            scheduleReset();
            break;
        case FirstChoiceValid:
            break;
        case NeedToConfirm:
            lockPattern.clearPattern();
            break;
        case ConfirmWrong:
            lockPattern.setDisplayMode(DisplayMode.Wrong);
            scheduleReset();
            break;
        case ChoiceConfirmed:
            break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        // 55 is the request code onCreate uses to check the existing pattern.
        case 55:
            // Any result other than RESULT_OK cancels the whole setup.
            if (resultCode != Activity.RESULT_OK) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            // After a successful check the user starts a new pattern; onCreate showed
            // NeedToConfirm while waiting.
            setUiStage(PatternStage.Introduction);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // The left button means Retry or Cancel, depending on the stage; any other mode means the
        // stage table and the visible button disagree, so it throws.
        if (v == backRetryButton) {
            // left button
            if (uiStage.leftFooter == LeftFooterMode.Retry) {
                // Retry drops the first drawing, so the next one counts as a fresh first choice.
                chosenPattern = null;
                lockPattern.clearPattern();
                setUiStage(PatternStage.Introduction);
            } else if (uiStage.leftFooter == LeftFooterMode.Cancel) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                throw new IllegalStateException("left footer button pressed, but stage of " + uiStage + " doesn't make sense");
            }
        } else if (v == nextButton) {
            // right button
            if (uiStage.rightFooter == RightFooterMode.Continue) {
                // Each enabled right-button mode belongs to exactly one stage (Continue to
                // FirstChoiceValid, Confirm to ChoiceConfirmed, Ok to HelpScreen), and these
                // checks throw if the table and this handler disagree.
                if (uiStage != PatternStage.FirstChoiceValid) {
                    throw new IllegalStateException("expected ui stage " + PatternStage.FirstChoiceValid
                            + " when button is " + RightFooterMode.Continue);
                }
                setUiStage(PatternStage.NeedToConfirm);
            } else if (uiStage.rightFooter == RightFooterMode.Confirm) {
                if (uiStage != PatternStage.ChoiceConfirmed) {
                    throw new IllegalStateException("expected ui stage " + PatternStage.ChoiceConfirmed
                            + " when button is " + RightFooterMode.Confirm);
                }
                // The chosen cells are turned into a string and stored only when that string is
                // non-empty; either way the activity then finishes with RESULT_OK.
                final PatternLockUtils controller = new PatternLockUtils(this);
                controller.savedPattern = PatternLockUtils.patternToString(chosenPattern);
                if (controller.savedPattern != null && controller.savedPattern.length() > 0) {
                    LockerConfig.setLockPatternCode(controller.context, controller.savedPattern);
                }
                setResult(RESULT_OK);
                finish();
            } else if (uiStage.rightFooter == RightFooterMode.Ok) {
                if (uiStage != PatternStage.HelpScreen) {
                    throw new IllegalStateException("Help screen is only mode with ok button, but stage is "
                            + uiStage);
                }
                // Leaving help clears the animated demo before the Introduction stage is shown.
                lockPattern.clearPattern();
                lockPattern.setDisplayMode(DisplayMode.Correct);
                setUiStage(PatternStage.Introduction);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        List helpPatternMutable = new ArrayList();

        helpPatternMutable.add(Cell.obtain(0, 0));
        helpPatternMutable.add(Cell.obtain(0, 1));
        helpPatternMutable.add(Cell.obtain(1, 1));
        helpPatternMutable.add(Cell.obtain(2, 1));

        helpPattern = Collections.unmodifiableList(helpPatternMutable);

        setContentView(R.layout.choose_lock_pattern);

        // All four views are looked up before any setUiStage call below, because setUiStage
        // touches every one of them.
        prompt = (TextView) findViewById(R.id.tv_prompt);
        lockPattern = (ClassicLockPatternView) findViewById(R.id.lockPattern);
        lockPattern.setOnPatternListener(patternListener);
        lockPattern.setTactileFeedbackEnabled(false);
        helpText = (TextView) findViewById(R.id.tv_help);
        backRetryButton = (TextView) findViewById(R.id.btn_backRetry);
        nextButton = (TextView) findViewById(R.id.btn_next);

        backRetryButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Defaults to true, so a caller has to pass false to skip checking the stored pattern.
        final boolean confirmCredentials = getIntent().getBooleanExtra("confirm_credentials", true);
        if (savedInstanceState == null) {
            // we only want to run this code the first time
            if (confirmCredentials) {
                // NeedToConfirm stays on screen while the confirm activity is open;
                // onActivityResult then moves to Introduction or cancels.
                setUiStage(PatternStage.NeedToConfirm);
                String patternString = LockerConfig.getLockPatternCode(this);
                // With no stored pattern there is nothing to check, so setup starts straight away.
                if (!TextUtils.isEmpty(patternString)) {
                    Intent intent = new Intent(this, ConfirmLockPatternActivity.class);
                    Bundle intentBundle = new Bundle();
                    intentBundle.putBoolean("ToConfirmLockPattern", true);
                    intent.putExtras(intentBundle);
                    startActivityForResult(intent, 55);
                } else {
                    setUiStage(PatternStage.Introduction);
                }
            } else {
                setUiStage(PatternStage.Introduction);
            }
        } else {
            // Restores what onSaveInstanceState wrote. The string is parsed back into cells and
            // the stage comes back by ordinal, so reordering the PatternStage constants would
            // restore the wrong stage.
            String patternString = savedInstanceState.getString("chosenPattern");
            if (patternString != null) {
                chosenPattern = PatternLockUtils.parsePattern(patternString);
            }
            setUiStage(PatternStage.values()[savedInstanceState.getInt("uiStage")]);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from the help screen returns to Introduction instead of leaving; in every other
        // stage it falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (uiStage == PatternStage.HelpScreen) {
                setUiStage(PatternStage.Introduction);
                return true;
            }
        }
        // Menu opens help only from Introduction; everywhere else the key gets the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && uiStage == PatternStage.Introduction) {
            setUiStage(PatternStage.HelpScreen);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ordinal has to match the order that values() uses in onCreate.
        outState.putInt("uiStage", uiStage.ordinal());
        if (chosenPattern != null) {
            outState.putString("chosenPattern", PatternLockUtils.patternToString(chosenPattern));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so analytics sees when the screen is visible.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        EasyTracker.getInstance().activityStop(this);
        super.onStop();
    }

    /**
     * The screen's stages: prompt, help text (-1 for none), the two footer buttons and whether the
     * pattern view takes input.
     */
    enum PatternStage {
        /**
         * Input is on for Introduction, ChoiceTooShort, NeedToConfirm and ConfirmWrong; the other
         * three stages wait for a button press.
         */
        Introduction(R.string.choose_pattern_intro, R.string.choose_pattern_menu_help, LeftFooterMode.Cancel, RightFooterMode.ContinueDisabled, true),
        HelpScreen(R.string.choose_pattern_help_title, -1, LeftFooterMode.Gone, RightFooterMode.Ok, false),
        ChoiceTooShort(R.string.choose_pattern_too_short, -1, LeftFooterMode.Retry, RightFooterMode.ContinueDisabled, true),
        FirstChoiceValid(R.string.choose_pattern_recorded, -1, LeftFooterMode.Retry, RightFooterMode.Continue, false),
        NeedToConfirm(R.string.choose_pattern_confirm, -1, LeftFooterMode.Cancel, RightFooterMode.ConfirmDisabled, true),
        ConfirmWrong(R.string.choose_pattern_confirm_wrong, -1, LeftFooterMode.Cancel, RightFooterMode.ConfirmDisabled, true),
        ChoiceConfirmed(R.string.choose_pattern_confirmed, -1, LeftFooterMode.Cancel, RightFooterMode.Confirm, false);

        final int promptId;
        final int helpId;
        final LeftFooterMode leftFooter;
        final RightFooterMode rightFooter;
        final boolean inputEnabled;

        PatternStage(int promptId, int helpId, LeftFooterMode leftFooter, RightFooterMode rightFooter, boolean inputEnabled) {
            this.promptId = promptId;
            this.helpId = helpId;
            this.leftFooter = leftFooter;
            this.rightFooter = rightFooter;
            this.inputEnabled = inputEnabled;
        }
    }

    /**
     * Gone hides the button; setUiStage never reads its -1 label.
     */
    enum LeftFooterMode {
        Cancel(R.string.btn_cancel, true),
        Retry(R.string.btn_retry, true),
        Gone(-1, false);

        final int labelId;
        final boolean enabled;

        LeftFooterMode(int labelId, boolean enabled) {
            this.labelId = labelId;
            this.enabled = enabled;
        }
    }

    /**
     * Continue and Confirm each come in an enabled and a disabled form, so a stage can show the
     * next action before it is allowed.
     */
    enum RightFooterMode {
        Continue(R.string.btn_continue, true),
        ContinueDisabled(R.string.btn_continue, false),
        Confirm(R.string.btn_confirm, true),
        ConfirmDisabled(R.string.btn_confirm, false),
        Ok(R.string.btn_ok, true);

        final int labelId;
        final boolean enabled;

        RightFooterMode(int labelId, boolean enabled) {
            this.labelId = labelId;
            this.enabled = enabled;
        }
    }

    /**
     * First drawing: at least 4 cells, else ChoiceTooShort. Second drawing: the same cells as the
     * first, else ConfirmWrong.
     */
    static final class ChoosePatternListener implements PatternView.OnPatternListener {
        private final ChooseLockPatternActivity activity;

        ChoosePatternListener(ChooseLockPatternActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPatternStart() {
            // Cancels a pending reset so it cannot clear the new drawing, and disables both
            // footers while drawing; every detected drawing then calls setUiStage, which sets them
            // again from the stage table.
            activity.lockPattern.removeCallbacks(activity.resetRunnable);
            activity.prompt.setText(R.string.choose_pattern_recording);
            activity.helpText.setText("");
            activity.backRetryButton.setEnabled(false);
            activity.nextButton.setEnabled(false);
        }

        @Override
        public void onPatternDetected(List<Cell> pattern) {
            // Only stages with input enabled should reach this point; HelpScreen, FirstChoiceValid
            // and ChoiceConfirmed throw.
            PatternStage stage = activity.uiStage;
            if (stage == PatternStage.NeedToConfirm || stage == PatternStage.ConfirmWrong) {
                if (activity.chosenPattern == null) {
                    throw new IllegalStateException("null chosen pattern in stage 'need to confirm'");
                }
                // Order matters: if the first drawing was cells A,B,C,D, a second drawing D,C,B,A
                // has the same cells but fails equals, so the stage becomes ConfirmWrong.
                activity.setUiStage(activity.chosenPattern.equals(pattern) ? PatternStage.ChoiceConfirmed : PatternStage.ConfirmWrong);
            } else if (stage == PatternStage.Introduction || stage == PatternStage.ChoiceTooShort) {
                // Example: a 3-cell drawing gives ChoiceTooShort, while a 4-cell drawing is stored
                // and gives FirstChoiceValid.
                if (pattern.size() < 4) {
                    activity.setUiStage(PatternStage.ChoiceTooShort);
                } else {
                    // Keeps its own copy rather than the list passed in, so the stored choice does
                    // not depend on the caller's list.
                    activity.chosenPattern = new ArrayList<Cell>(pattern);
                    activity.setUiStage(PatternStage.FirstChoiceValid);
                }
            } else {
                throw new IllegalStateException("Unexpected stage " + stage + " when entering the pattern.");
            }
        }

        @Override
        public void onPatternCleared() {
            // A pattern that is already cleared needs no pending reset.
            activity.lockPattern.removeCallbacks(activity.resetRunnable);
        }
    }

    /** Clears the drawn pattern, 2000 ms after a wrong or too short one. */
    static final class ChooseResetTask implements Runnable {
        private final ChooseLockPatternActivity activity;

        ChooseResetTask(ChooseLockPatternActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.lockPattern.clearPattern();
        }
    }
}
