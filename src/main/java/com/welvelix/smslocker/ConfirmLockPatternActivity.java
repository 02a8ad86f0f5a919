package com.welvelix.smslocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.Window;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class ConfirmLockPatternActivity extends Activity {
    
    TextView promptView;
    LockPatternView lockPattern;
    TextView helpView;

    int numWrongAttempts;
    LockPatternController patternController;

    private CharSequence header;
    private CharSequence footer;
    private CharSequence headerWrong;
    private CharSequence footerWrong;
    private CountDownTimer lockoutTimer;

    Runnable resetRunnable = new ConfirmResetTask(this);
    private PatternListener patternListener = new ConfirmPatternListener(this);

    /**
     * The deadline uses the elapsedRealtime clock, so the timer runs only for the time still
     * remaining.
     */
    private void startLockout(long elapsedRealtimeDeadline) {
        applyState(ConfirmStage.LockedOut);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        lockoutTimer = new LockoutTimer(this, elapsedRealtimeDeadline - elapsedRealtime).start();
    }

    /**
     * Intent texts override the defaults. Missing headers fall back to string resources, and
     * missing footers are cleared.
     */
    private void applyState(ConfirmStage state) {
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
                // Only this state sets Wrong; NeedToUnlock leaves the display mode unchanged.
                lockPattern.setDisplayMode(DisplayMode.Wrong);
                lockPattern.setEnabled(true);
                lockPattern.enableInput();
                break;
            case LockedOut:
                // Lockout clears and disables the pattern but leaves the prompt texts as they
                // were.
                lockPattern.clearPattern();
                lockPattern.setEnabled(false);
                break;
        }
    }

    private void scheduleReset() {
        lockPattern.removeCallbacks(resetRunnable);
        lockPattern.postDelayed(resetRunnable, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patternController = new LockPatternController(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_lock_pattern);
        promptView = (TextView) findViewById(R.id.tv_prompt);
        lockPattern = (LockPatternView) findViewById(R.id.lockPattern);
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
        // The wrong-attempt count survives recreation but starts at 0 on a fresh launch.
        if (savedInstanceState != null) {
            numWrongAttempts = savedInstanceState.getInt("num_wrong_attempts");
        } else {
            // On first launch, if no lock pattern is set, then finish with
            // success.
            if (!patternController.isPatternSet()) {
                // With no pattern set there is nothing to confirm, so callers get success
                // immediately.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        // The timer is stopped here; onResume rebuilds it from the stored end time, so the lockout
        // survives a pause.
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 0 means no lockout is active.
        long deadline = patternController.getLockoutEndTime();
        if (deadline != 0) {
            startLockout(deadline);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate under the same key.
        outState.putInt("num_wrong_attempts", numWrongAttempts);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        // Runs before onResume, so an active lockout applied there overrides this state.
        applyState(ConfirmStage.NeedToUnlock);
    }

    @Override
    protected void onStop() {
        EasyTracker.getInstance().activityStop(this);
        super.onStop();
    }
}
