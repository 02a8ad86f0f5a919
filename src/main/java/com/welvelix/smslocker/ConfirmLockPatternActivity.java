/*
 * Asks the user to draw the stored lock pattern and finishes with RESULT_OK when it matches, or at
 * once on first launch if no pattern is set. AttemptTracker checks each drawing and supplies the
 * lockout deadline. ConfirmPatternListener counts wrong drawings in numWrongAttempts, and the
 * fifth counted one starts LockoutTimer with the deadline returned by updateLockTime. LockoutTimer
 * shows the seconds left and, when it ends, resets the count and asks for the pattern again.
 * applyState sets the prompt, help text and view state for each LockStage, using texts from the
 * intent when they are given. onPause cancels the countdown and onResume restarts it from the
 * tracker's deadline.
 */
package com.welvelix.smslocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.Window;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.welvelix.smslocker.LockingActivity.AttemptTracker;
import com.welvelix.smslocker.LockingActivity.LockStage;
import com.welvelix.smslocker.view.ClassicLockPatternView;
import com.welvelix.smslocker.view.PatternView;
import com.welvelix.smslocker.view.PatternView.DisplayMode;

import java.util.List;

public class ConfirmLockPatternActivity extends Activity {
    
    TextView promptView;
    ClassicLockPatternView lockPattern;
    TextView helpView;

    /**
     * Wrong drawings of 3 or more cells since the last lockout; kept across recreation and set
     * back to 0 when a lockout ends.
     */
    int numWrongAttempts;
    AttemptTracker patternController;

    /**
     * Optional texts from intent extras; when one is null, applyState uses a built-in string
     * instead.
     */
    private CharSequence header;
    private CharSequence footer;
    private CharSequence headerWrong;
    private CharSequence footerWrong;
    private CountDownTimer lockoutTimer;

    Runnable resetRunnable = new ConfirmResetTask(this);
    private PatternView.OnPatternListener patternListener = new ConfirmPatternListener(this);

    /**
     * The deadline is on the elapsedRealtime clock, and the timer runs for the time left. Example:
     * deadline 130000, now 100000, so the countdown lasts 30000 ms.
     */
    private void startLockout(long elapsedRealtimeDeadline) {
        applyState(LockStage.LockedOut);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        lockoutTimer = new LockoutTimer(this, elapsedRealtimeDeadline - elapsedRealtime).start();
    }

    /**
     * LockedOut only clears and disables the view; its prompt comes from LockoutTimer.onTick.
     */
    private void applyState(LockStage state) {
        switch (state) {
            case NeedToUnlock:
                if (header != null) {
                    promptView.setText(header);
                } else {
                    promptView.setText(R.string.prompt_enter_lock_pattern_locked);
                }
                if (footer != null) {
                    helpView.setText(footer);
                } else {
                    helpView.setText("");
                }
                lockPattern.setEnabled(true);
                lockPattern.enableInput();
                break;
            case NeedToUnlockWrong:
                if (headerWrong != null) {
                    promptView.setText(headerWrong);
                } else {
                    promptView.setText(R.string.prompt_confirm_lock_pattern_error);
                }
                if (footerWrong != null) {
                    helpView.setText(footerWrong);
                } else {
                    helpView.setText("");
                }
                // The rejected drawing stays shown as Wrong until scheduleReset's task clears it
                // 2000 ms later.
                lockPattern.setDisplayMode(DisplayMode.Wrong);
                lockPattern.setEnabled(true);
                lockPattern.enableInput();
                break;
            case LockedOut:
                lockPattern.clearPattern();
                lockPattern.setEnabled(false);
                break;
        }
    }

    /**
     * Removing a pending reset first keeps only one queued, so the delay counts from the latest
     * wrong drawing.
     */
    private void scheduleReset() {
        lockPattern.removeCallbacks(resetRunnable);
        lockPattern.postDelayed(resetRunnable, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first, because the pattern-set check below and onResume both use it.
        patternController = new AttemptTracker(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_lock_pattern);
        promptView = (TextView) findViewById(R.id.tv_prompt);
        lockPattern = (ClassicLockPatternView) findViewById(R.id.lockPattern);
        helpView = (TextView) findViewById(R.id.tv_help);
        Intent intent = getIntent();
        if (intent != null) {
            header = intent.getCharSequenceExtra("com.welvelix.smslocker.ConfirmLockPatternActivity.header");
            footer = intent.getCharSequenceExtra("com.welvelix.smslocker.ConfirmLockPatternActivity.footer");
            headerWrong = intent.getCharSequenceExtra("com.welvelix.smslocker.ConfirmLockPatternActivity.header_wrong");
            footerWrong = intent.getCharSequenceExtra("com.welvelix.smslocker.ConfirmLockPatternActivity.footer_wrong");
        }
        lockPattern.setTactileFeedbackEnabled(false);
        lockPattern.setOnPatternListener(patternListener);
        // Only the wrong-attempt count is restored here; an active lockout comes back in onResume
        // from the tracker's deadline.
        if (savedInstanceState != null) {
            numWrongAttempts = savedInstanceState.getInt("num_wrong_attempts");
        } else {
            // On first launch, if no lock pattern is set, then finish with
            // success.
            if (!patternController.isPatternSet()) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        // Stops the countdown while paused; onResume starts a new one from the same deadline, so
        // the remaining time is still correct.
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        long deadline = patternController.getLockoutDeadline();
        // 0 means no lockout is pending.
        if (deadline != 0) {
            startLockout(deadline);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("num_wrong_attempts", numWrongAttempts);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        // Every start shows the unlock prompt; onResume runs after this and switches to LockedOut
        // if a deadline is pending.
        applyState(LockStage.NeedToUnlock);
    }

    @Override
    protected void onStop() {
        EasyTracker.getInstance().activityStop(this);
        super.onStop();
    }

    /** Clears the drawn pattern, 2000 ms after a wrong one. */
    static final class ConfirmResetTask implements Runnable {
        private final ConfirmLockPatternActivity activity;

        ConfirmResetTask(ConfirmLockPatternActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.lockPattern.clearPattern();
        }
    }

    /**
     * The right pattern finishes with RESULT_OK. The fifth wrong one of 3 or more cells starts a
     * 30 second lockout; any other wrong one shows NeedToUnlockWrong.
     */
    static final class ConfirmPatternListener implements PatternView.OnPatternListener {
        private final ConfirmLockPatternActivity activity;

        ConfirmPatternListener(ConfirmLockPatternActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPatternStart() {
            activity.lockPattern.removeCallbacks(activity.resetRunnable);
        }

        @Override
        public void onPatternCleared() {
            activity.lockPattern.removeCallbacks(activity.resetRunnable);
        }

        @Override
        public void onPatternDetected(List<PatternView.Cell> pattern) {
            if (activity.patternController.isPatternCorrect(pattern)) {
                activity.setResult(RESULT_OK);
                activity.finish();
            } else if (pattern.size() >= 3 && ++activity.numWrongAttempts >= 5) {
                activity.startLockout(activity.patternController.updateLockTime());
            } else {
                activity.applyState(LockStage.NeedToUnlockWrong);
                activity.scheduleReset();
            }
        }
    }

    /** Counts the lockout down in the prompt, then asks for the pattern again. */
    static final class LockoutTimer extends CountDownTimer {
        private final ConfirmLockPatternActivity activity;

        LockoutTimer(ConfirmLockPatternActivity activity, long millisInFuture) {
            super(millisInFuture, 1000L);
            this.activity = activity;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 29999 ms left shows as 29 seconds.
            int secondsRemaining = (int) (millisUntilFinished / 1000L);
            activity.promptView.setText(activity.getString(R.string.prompt_too_many_failed_confirmation_attempts_header, secondsRemaining));
        }

        @Override
        public void onFinish() {
            // The count starts again from 0, so five more counted wrong drawings are needed before
            // the next lockout.
            activity.numWrongAttempts = 0;
            activity.applyState(LockStage.NeedToUnlock);
        }
    }
}
