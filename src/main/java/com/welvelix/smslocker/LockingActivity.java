/*
 * Shows a pattern lock screen over the wallpaper. It finishes with RESULT_OK when the drawn
 * pattern matches the stored one, or right away on a fresh launch when no pattern is stored. Each
 * finished pattern reaches PatternListenerImpl, which finishes, counts a wrong attempt and
 * schedules a clear of the grid, or starts a lockout. The lockout deadline is held by
 * AttemptTracker, so onResume can restart the LockoutTimer after onPause cancels it. The
 * wrong-attempt count lives in the activity and survives recreation through the saved state, and
 * Back and the back-to-home button both open the launcher and finish without setting a result.
 */
package com.welvelix.smslocker;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.welvelix.smslocker.view.ClassicLockPatternView;
import com.welvelix.smslocker.view.PatternView;
import com.welvelix.smslocker.view.PatternView.DisplayMode;

import java.util.List;

public class LockingActivity extends Activity {
    /**
     * Caller-supplied prompt texts; each stays null when its extra is absent, and updateForStage
     * then falls back to the string resources.
     */
    private CharSequence header;
    private CharSequence headerWrong;
    private ImageView backgroundView;

    TextView promptView;
    TextView countdownView;

    ClassicLockPatternView lockPatternView;

    AttemptTracker attempts;

    /**
     * Wrong attempts of three or more cells since the last lockout ended; it is kept in
     * onSaveInstanceState and reset to 0 in LockoutTimer.onFinish.
     */
    int numWrongAttempts;

    /**
     * Only the running countdown; the deadline itself is read from attempts, so onResume can
     * rebuild this timer with getLockoutDeadline.
     */
    private CountDownTimer lockoutTimer;

    private AdView adView;

    /**
     * A single shared instance, so removeCallbacks can withdraw a clear posted earlier by
     * postClearPatternRunnable.
     */
    Runnable clearPatternRunnable = new ClearPatternRunnable(this);

    private PatternView.OnPatternListener patternListener = new PatternListenerImpl(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attempts = new AttemptTracker(LockingActivity.this);

        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.locking_lock_pattern);

        backgroundView = (ImageView) findViewById(R.id.iv_background);
        promptView = (TextView) findViewById(R.id.tv_prompt);
        countdownView = (TextView) findViewById(R.id.tv_countdown);
        lockPatternView = (ClassicLockPatternView) findViewById(R.id.lockPattern);

        // Optional custom headers passed in by the caller
        Intent intent = getIntent();
        if (intent != null) {
            header = intent.getCharSequenceExtra("com.welvelix.smslocker.LockingActivity.header");
            headerWrong = intent.getCharSequenceExtra("com.welvelix.smslocker.LockingActivity.header_wrong");
        }

        lockPatternView.setTactileFeedbackEnabled(false);
        lockPatternView.setOnPatternListener(patternListener);

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();

        backgroundView.setImageDrawable(wallpaperDrawable);

        Button backToHomeButton = (Button) findViewById(R.id.btn_backToHome);
        backToHomeButton.setOnClickListener(new BackToHomeListener(this));

        // A restored instance keeps its count of wrong attempts; the no-pattern check runs only on
        // a first launch.
        if (savedInstanceState != null) {
            numWrongAttempts = savedInstanceState.getInt("num_wrong_attempts");
        } else {
            // on first launch, if no lock is set, then finish with an ok condition
            if (!attempts.isPatternSet()) {
                // finish() does not return, so the rest of onCreate, including the ad setup, still
                // runs for this instance.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        LinearLayout adLinearLayout = (LinearLayout) findViewById(R.id.ll_ad);
        // The banner is added only when the layout has the ad container.
        if (adLinearLayout != null) {
            // Create the adView
            adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

            adLinearLayout.addView(adView);

            // Initiate a generic request to load it with an ad
            AdRequest request = new AdRequest();
            adView.loadAd(request);
        }
    }

    @Override
    protected void onDestroy() {
        // adView stays null when the layout had no ad container.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed here and opens the launcher; other keys return false without reaching
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * No result is set here, so the caller gets the default RESULT_CANCELED.
     */
    final void goHome() {
        final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ticks while hidden; onResume restarts the countdown from the stored deadline,
        // so time spent paused still counts.
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A deadline of 0 means no lockout is active.
        final long deadline = attempts.getLockoutDeadline();
        if (deadline != 0) {
            startLockout(deadline);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("num_wrong_attempts", numWrongAttempts);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs before onResume, so the prompt is reset here first, and onResume then
        // switches to LockedOut if a deadline is pending.
        updateForStage(LockStage.NeedToUnlock);
    }

    // Clears the drawn pattern two seconds from now
    void postClearPatternRunnable() {
        // Removing first keeps at most one clear pending, so each new wrong pattern restarts the
        // delay.
        lockPatternView.removeCallbacks(clearPatternRunnable);
        lockPatternView.postDelayed(clearPatternRunnable, 2000L);
    }

    private void startLockout(long deadline) {
        updateForStage(LockStage.LockedOut);

        // The deadline is on the elapsedRealtime clock; for example, a deadline 30,000 ms ahead
        // gives a 30-second timer. A deadline already past gives a non-positive length, and
        // CountDownTimer then calls onFinish straight away.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        lockoutTimer = new LockoutTimer(LockingActivity.this, deadline - elapsedRealtime);
        lockoutTimer.start();
    }

    private void updateForStage(LockStage stage) {
        switch (stage) {
            case NeedToUnlock:
                if (header != null) {
                    promptView.setText(header);
                } else {
                    promptView.setText(R.string.prompt_enter_lock_pattern_to_unlock);
                }
                countdownView.setText("");
                lockPatternView.setEnabled(true);
                lockPatternView.enableInput();
                break;
            case NeedToUnlockWrong:
                if (headerWrong != null) {
                    promptView.setText(headerWrong);
                } else {
                    promptView.setText(R.string.prompt_confirm_lock_pattern_error);
                }
                countdownView.setText("");
                lockPatternView.setDisplayMode(DisplayMode.Wrong);
                lockPatternView.setEnabled(true);
                lockPatternView.enableInput();
                break;
            // The prompt text is left as it was, and the countdown text comes from
            // LockoutTimer.onTick. Disabling the view blocks drawing until onFinish re-enables it.
            case LockedOut:
                lockPatternView.clearPattern();
                lockPatternView.setEnabled(false);
                break;
        }
    }

    enum LockStage {
        NeedToUnlock, NeedToUnlockWrong, LockedOut
    }

    /**
     * The stored pattern and the lockout deadline (PatternLockUtils checks and counts the
     * attempts).
     */
    static final class AttemptTracker extends PatternLockUtils {
        AttemptTracker(Context context) {
            super(context);
        }

        boolean isPatternSet() {
            // A null or an empty stored code both count as no pattern.
            return !TextUtils.isEmpty(LockerConfig.getLockPatternCode(context));
        }
    }

    static final class ClearPatternRunnable implements Runnable {
        private final LockingActivity activity;

        ClearPatternRunnable(LockingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.lockPatternView.clearPattern();
        }
    }

    /**
     * The right pattern finishes with RESULT_OK. The fifth wrong one of 3 or more cells starts a
     * 30 second lockout; any other wrong one shows NeedToUnlockWrong.
     */
    static final class PatternListenerImpl implements PatternView.OnPatternListener {
        private final LockingActivity activity;

        PatternListenerImpl(LockingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPatternStart() {
            // A new stroke cancels a pending clear, so the grid is not wiped while the user is
            // drawing.
            activity.lockPatternView.removeCallbacks(activity.clearPatternRunnable);
        }

        @Override
        public void onPatternCleared() {
            activity.lockPatternView.removeCallbacks(activity.clearPatternRunnable);
        }

        @Override
        public void onPatternDetected(List<PatternView.Cell> pattern) {
            if (activity.attempts.isPatternCorrect(pattern)) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else if (pattern.size() >= 3 && ++activity.numWrongAttempts >= 5) {
                activity.startLockout(activity.attempts.updateLockTime());
            } else {
                // The wrong pattern stays on screen in the Wrong display mode until the delayed
                // clear removes it.
                activity.updateForStage(LockStage.NeedToUnlockWrong);
                activity.postClearPatternRunnable();
            }
        }
    }

    static final class BackToHomeListener implements View.OnClickListener {
        private final LockingActivity activity;

        BackToHomeListener(LockingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.goHome();
        }
    }

    /** Counts the lockout down under the prompt, then asks for the pattern again. */
    static final class LockoutTimer extends CountDownTimer {
        private final LockingActivity activity;

        LockoutTimer(LockingActivity activity, long millisInFuture) {
            // The timer ticks once a second.
            super(millisInFuture, 1000L);
            this.activity = activity;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 29,500 ms left shows as 29 seconds.
            int secondsRemaining = (int) (millisUntilFinished / 1000L);
            activity.countdownView.setText(activity.getString(R.string.prompt_too_many_failed_confirmation_attempts_header, secondsRemaining));
        }

        @Override
        public void onFinish() {
            // The count starts over, so the next lockout again needs five counted misses.
            activity.numWrongAttempts = 0;
            activity.updateForStage(LockStage.NeedToUnlock);
        }
    }
}
