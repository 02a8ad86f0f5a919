/*
 * Asks the user to redraw their saved lock pattern and closes with RESULT_OK once it matches.
 * onCreate picks a pattern view that suits the platform version and mounts it in the layout stub.
 * It reads optional prompt texts from the intent and finishes at once if no pattern is stored. The
 * view's listener hands each finished pattern to PatternLockUtils for checking. A wrong pattern
 * moves the screen to the wrong stage and queues a task that clears the drawing two seconds later.
 */
package com.welvelix.smslocker.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelix.common.ui.TitleBar;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.PatternLockUtils;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.view.ClassicLockPatternView;
import com.welvelix.smslocker.view.LollipopLockPatternView;
import com.welvelix.smslocker.view.PatternView;

import java.util.List;

public class ConfirmLockPatternActivity extends BaseActivity {

    private PatternLockUtils patternChecker;
    /**
     * Optional prompt texts taken from the launching intent; when an extra is absent the field
     * stays null and showStage falls back to the built-in string resources.
     */
    private CharSequence header;
    private CharSequence wrongHeader;

    /**
     * Stage codes that select how showStage sets up the prompt text and the pattern view.
     */
    private static final class ConfirmStage {
        public static final int STAGE_START = 1;
        public static final int STAGE_WRONG = 2;
        public static final int STAGE_RESET = 3;
    }

    private PatternView patternView;
    private TextView promptView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_lock_pattern);
        adjustStatusBar(findViewById(R.id.v_status_bar));
        new TitleBar.Builder(this)
                .setTitle(R.string.title_message_confirm_pattern)
                .enableBackButton()
                .build();

        promptView = (TextView) findViewById(R.id.tv_prompt);
        // Lollipop and later get the newer view with fixed ARGB colours, including a success
        // colour; older releases get the classic view coloured from resources, with no success
        // colour set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            patternView = new LollipopLockPatternView(this);
            patternView.setRegularColor(0xFF465961);
            patternView.setPathColor(0xFF465961);
            patternView.setSuccessColor(0xFF00A59A);
        } else {
            patternView = new ClassicLockPatternView(this);
            patternView.setRegularColor(getResources().getColor(R.color.classic_pattern_regular_on_white_bg));
            patternView.setPathColor(getResources().getColor(R.color.classic_pattern_path_on_white_bg));
        }

        // The pattern view is built in code, so it is added to the stub container to fill the
        // space the layout reserves for it.
        ViewGroup stub = (ViewGroup) findViewById(R.id.stub);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stub.addView(patternView, layoutParams);

        patternChecker = new PatternLockUtils(this);

        final Intent intent = getIntent();
        if (intent != null) {
            header = intent.getCharSequenceExtra("com.welvelix.smartlock.ConfirmLockPatternActivity.header");
            wrongHeader = intent.getCharSequenceExtra("com.welvelix.smartlock.ConfirmLockPatternActivity.header_wrong");
        }

        // The listener must be attached before any drawing can happen, because it is the only path
        // by which a pattern reaches the checker.
        patternView.setTactileFeedbackEnabled(false);
        patternView.setOnPatternListener(patternListener);

        findViewById(R.id.btn_bottom).setVisibility(View.INVISIBLE);

        // The check runs only on first creation; a recreated instance skips it and shows the
        // prompt again.
        if (savedInstanceState == null) {
            // Nothing to confirm when no pattern has been set yet
            if (LockerConfig.getLockPatternCode(patternChecker.context) == null
                    || LockerConfig.getLockPatternCode(patternChecker.context).length() <= 0) {
                // A null or empty stored code means there is nothing to confirm, so the caller
                // gets success straight away.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so coming back from the background always
        // restores the start prompt and an empty, enabled grid.
        showStage(ConfirmStage.STAGE_START);
    }

    private void showStage(int stage) {
        switch (stage) {
            case ConfirmStage.STAGE_START:
                if (header != null) {
                    promptView.setText(header);
                } else {
                    promptView.setText(R.string.prompt_enter_lock_pattern_locked);
                }
                patternView.setEnabled(true);
                patternView.resetPattern();
                break;
            case ConfirmStage.STAGE_WRONG:
                if (wrongHeader != null) {
                    promptView.setText(wrongHeader);
                } else {
                    promptView.setText(R.string.prompt_confirm_lock_pattern_error);
                }
                // The Wrong display mode marks the failed attempt while the view stays enabled for
                // another try.
                patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                patternView.setEnabled(true);
                patternView.resetPattern();
                break;
            case ConfirmStage.STAGE_RESET:
                patternView.clearPattern();
                patternView.setEnabled(false);
                break;
        }
    }

    /**
     * Posted on the pattern view so that it runs on the UI thread and can be cancelled with
     * removeCallbacks on that same view.
     */
    private Runnable clearPatternTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    private PatternView.OnPatternListener patternListener = new PatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // A clear that is still pending from an earlier wrong try is cancelled here, so it
            // cannot wipe out a pattern the user has just begun to draw.
            patternView.removeCallbacks(clearPatternTask);
        }

        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(clearPatternTask);
        }

        @Override
        public void onPatternDetected(List<PatternView.Cell> cells) {
            // On a mismatch, the callback removal before the post keeps only one clear queued. Two
            // wrong tries one second apart clear the grid two seconds after the second try, not
            // after the first.
            if (patternChecker.isPatternCorrect(cells)) {
                setResult(RESULT_OK);
                finish();
            } else {
                showStage(ConfirmStage.STAGE_WRONG);
                patternView.removeCallbacks(clearPatternTask);
                patternView.postDelayed(clearPatternTask, 2000L);
            }
        }
    };
}
