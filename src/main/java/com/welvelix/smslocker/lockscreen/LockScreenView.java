/*
 * Builds and drives a lock screen that guards a locked app or a Wi-Fi or Bluetooth switch.
 * initView inflates either a pattern layout or a PIN layout with a dial pad, chosen by the stored
 * lock type. It wires every input to shared state (failedAttempts, handler, lockStore) and starts
 * a thread that loads the wallpaper. Each counted wrong entry raises failedAttempts; the fifth
 * starts a CountDownTimer lockout that disables input until it ends and resets the count. A
 * correct pattern, a PIN whose hash matches, or a fingerprint match calls the listener's onUnlock;
 * initView must run before the other methods, which read the fields it sets.
 */
package com.welvelix.smslocker.lockscreen;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.PatternLockUtils;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.view.ClassicLockPatternView;
import com.welvelix.smslocker.view.DialPad;
import com.welvelix.smslocker.view.LollipopLockPatternView;
import com.welvelix.smslocker.view.PatternView;

import java.util.List;
import java.util.Map;

public class LockScreenView {
    private static final DebugLog logger = new DebugLog(LockScreenView.class.getSimpleName());

    /**
     * Shown over the wallpaper unless the lock screen selection is 2; toggled by BackgroundLoader.
     */
    protected View darkMask;

    private Context appContext;

    private LockScreenListener listener;

    private MonitorServiceController capabilities;

    private LockScreenBackground wallpaperLoader;

    private PatternLockUtils lockStore;

    private SamsungFingerprintManager fingerprintManager;

    /**
     * 1 carries a locked app's package and activity, 3 a Wi-Fi target state and 4 a Bluetooth
     * target state, as read in initView.
     */
    public int screenType;

    public String packageName = null;
    public String activityName = null;
    /**
     * Target state for screen types 3 and 4; false for every other type.
     */
    boolean switchOn = false;

    protected PatternView patternView;
    private EditText passwordEntry;
    /**
     * In initView, 0 selects the pattern UI and any other value the PIN UI; updatePrompt only
     * reacts to 0 and 1.
     */
    public int lockMethod;
    private DialPad dialPad;
    private ImageView fingerprintIcon;
    protected ImageView backgroundView;
    public ImageView lockedAppIcon;
    private TextView promptText;
    Button backToHomeButton;
    private Button forgotButton;
    private View promotionView;

    private BackgroundLoader loaderThread;

    /**
     * Seeded by initView's attempts argument. It counts wrong entries of 3 or more cells or
     * digits; reaching 5 starts a lockout, and the lockout's end resets it to 0.
     */
    public int failedAttempts;
    private CountDownTimer lockoutTimer;

    LinearLayout navBarPlaceholder;

    private Drawable backgroundDrawable;

    /**
     * Created in initView on the calling thread, so posted tasks run on that thread's looper,
     * normally the main thread.
     */
    private Handler handler;

    /**
     * Posted 2 s after the PIN reaches 4 or more characters without matching, and then counts the
     * entry as a failure. Example: with attempts at 4, the user types a wrong 1234 and waits; the
     * count becomes 5 and startLockout runs with the deadline from updateLockTime.
     */
    private Runnable submitTask = new Runnable() {
        @Override
        public final void run() {
            // Checked again when the task runs, because deleting characters after posting can
            // shorten the entry; under 3 characters it only shows the error.
            if (LockScreenView.this.passwordEntry.getText().toString().length() >= 3) {
                LockScreenView.this.failedAttempts++;
                if (LockScreenView.this.failedAttempts >= 5) {
                    LockScreenView.this.startLockout(LockScreenView.this.lockStore.updateLockTime());
                } else {
                    LockScreenView.this.updatePrompt(LockStage.ERROR);
                }
            } else {
                LockScreenView.this.updatePrompt(LockStage.ERROR);
            }
            // Clearing the field fires PasswordTextWatcher again with an empty string, which
            // resets its previousLength.
            LockScreenView.this.passwordEntry.setText("");
        }
    };

    /**
     * Returns the layout inflated into container, or null after calling onUnsupported when no lock
     * credential is set. For types 3 and 4, extras must hold ToSwitchOn, because the cast result
     * is unboxed.
     */
    public final View initView(Context context, LockScreenListener lockListener, int type, Map<String, Object> extras, int attempts, boolean hideActions, ViewGroup container) {

        logger.error("==> init");
        appContext = context.getApplicationContext();
        listener = lockListener;
        screenType = type;
        if (screenType == 1 && extras != null) {
            packageName = (String) extras.get("PackageName");
            activityName = (String) extras.get("ActivityName");
        } else {
            packageName = null;
            activityName = null;
        }
        if (screenType == 3 && extras != null) {
            switchOn = (Boolean) extras.get("ToSwitchOn");
            logger.debug("==> to switch Wi-Fi to " + switchOn);
        } else if (screenType == 4 && extras != null) {
            switchOn = (Boolean) extras.get("ToSwitchOn");
            logger.debug("==> to switch Bluetooth to " + switchOn);
        } else {
            switchOn = false;
        }

        failedAttempts = attempts;

        LayoutInflater layoutInflater = LayoutInflater.from(appContext);

        capabilities = MonitorServiceController.getInstance(appContext);
        wallpaperLoader = new LockScreenBackground(appContext);
        View resultLayout;
        // Checked after the fields above are set but before anything is inflated, so nothing is
        // added to container on this path.
        if (!capabilities.isLockCredentialSet()) {
            lockListener.onUnsupported();
            return null;
        }
        lockStore = new PatternLockUtils(appContext);
        lockMethod = LockerConfig.getLockType(appContext);
        if (lockMethod == 0) {
            resultLayout = layoutInflater.inflate(R.layout.activity_locking_lock_pattern, container, true);
            ViewGroup stub = (ViewGroup) resultLayout.findViewById(R.id.stub);

            // The Lollipop-style pattern view is used from API 21, the classic one below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                patternView = new LollipopLockPatternView(appContext);
            } else {
                patternView = new ClassicLockPatternView(appContext);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            stub.addView(patternView, params);

            patternView.setInStealthMode((!LockerConfig.isPatternVisible(appContext)));
            patternView.setTactileFeedbackEnabled(LockerConfig.isVibrationFeedbackEnabled(appContext));
            patternView.setOnPatternListener(new PatternListener());
        } else {
            resultLayout = layoutInflater.inflate(R.layout.activity_locking_lock_pin, container, true);
            passwordEntry = (EditText) resultLayout.findViewById(R.id.passwordEntry);
            // Keeps the soft keyboard out of full-screen extract mode, e.g. in landscape.
            passwordEntry.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The numeric password input type is applied only from API 11.
                passwordEntry.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            }
            passwordEntry.setOnEditorActionListener(new EditorActionListener());
            // The watcher checks for an unlock as each character arrives; the editor action
            // listener handles explicit submits.
            passwordEntry.addTextChangedListener(new PasswordTextWatcher());
            passwordEntry.requestFocus();

            dialPad = (DialPad) resultLayout.findViewById(R.id.dialpad);
            dialPad.setTactileFeedbackEnabled(LockerConfig.isVibrationFeedbackEnabled(appContext));
            dialPad.populateKeys(LockerConfig.isRandomLockingKeyboard(context));
            dialPad.setOnDialPadListener(new DialPad.DialPadListener() {
                @Override
                public final void onKeyPressed(int key) {
                    // -2 is the confirm key: submit the entered PIN at once
                    if (key == -2) {
                        // Cancels a pending delayed submit so the same entry is not counted twice.
                        handler.removeCallbacks(submitTask);
                        if (passwordEntry.getText().toString().length() >= 3) {
                            failedAttempts++;
                            if (failedAttempts >= 5) {
                                startLockout(lockStore.updateLockTime());
                            } else {
                                updatePrompt(LockStage.ERROR);
                            }
                        } else {
                            updatePrompt(LockStage.ERROR);
                        }
                        passwordEntry.setText("");
                    } else {
                        // Other keys append their digit; the text change runs
                        // PasswordTextWatcher's check.
                        String lastPassword = passwordEntry.getText().toString();
                        passwordEntry.setText(lastPassword + key);
                    }
                }
            });

            ImageButton deleteButton = (ImageButton) resultLayout.findViewById(R.id.btn_remove);
            if (deleteButton != null) {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        String str = passwordEntry.getText().toString();
                        // A short press removes the last character only if there is one; a long
                        // press clears the whole entry.
                        if (str.length() > 0) {
                            passwordEntry.setText(str.substring(0, str.length() - 1));
                        }
                    }
                });
                deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public final boolean onLongClick(View v) {
                        passwordEntry.setText("");
                        return true;
                    }
                });
            }
        }

        backgroundView = (ImageView) resultLayout.findViewById(R.id.iv_background);
        darkMask = resultLayout.findViewById(R.id.v_dark_mask);
        // Created before the loader thread starts, since that thread posts its result to it.
        handler = new Handler();

        // Wallpaper loading runs off the calling thread; the drawable is posted back through
        // handler.
        loaderThread = new BackgroundLoader();
        loaderThread.setPriority(Thread.MAX_PRIORITY);
        loaderThread.start();

        lockedAppIcon = (ImageView) resultLayout.findViewById(R.id.iv_locked_app);

        promptText = (TextView) resultLayout.findViewById(R.id.tv_prompt);
        backToHomeButton = (Button) resultLayout.findViewById(R.id.btn_backToHome);
        backToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                LockScreenView.this.listener.onBackToHome();
            }
        });
        forgotButton = (Button) resultLayout.findViewById(R.id.btn_forgot);
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Retrieve method 0 maps to PATTERN and 1 to FINGERPRINT; any other value keeps
                // the PATTERN default.
                int lockMode = LockMode.PATTERN;
                if (LockerConfig.getPasswordRetrieveMethod(appContext) == 0) {
                    lockMode = LockMode.PATTERN;
                } else if (LockerConfig.getPasswordRetrieveMethod(appContext) == 1) {
                    lockMode = LockMode.FINGERPRINT;
                }
                LockScreenView.this.listener.onLockAction(lockMode);
            }
        });
        forgotButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // A long press always asks for RESET, whatever the retrieve method.
                LockScreenView.this.listener.onLockAction(LockMode.RESET);
                return true;
            }
        });
        // Hidden when isPasswordSet reports false; hideActions below can also hide it.
        if (!capabilities.isPasswordSet()) {
            forgotButton.setVisibility(View.INVISIBLE);
        }

        fingerprintIcon = (ImageView) resultLayout.findViewById(R.id.iv_fingerprint);
        if (fingerprintIcon != null) {
            fingerprintIcon.setColorFilter(0xFFF3F3F3);
        }
        // fingerprintManager stays null unless fingerprint unlock is on and a fingerprint is
        // registered; startFingerprint then hides the icon and cancelFingerprint does nothing.
        if (LockerConfig.isFingerPrintUnlock(appContext)) {
            SamsungFingerprintManager.getInstance();
            if (SamsungFingerprintManager.hasRegisteredFingerprint(appContext)) {
                fingerprintManager = SamsungFingerprintManager.getInstance();
            }
        }

        navBarPlaceholder = (LinearLayout) resultLayout.findViewById(R.id.ll_nav_bar_placeholder);

        // hideActions hides both buttons regardless of the settings applied above.
        if (hideActions) {
            if (backToHomeButton != null) {
                backToHomeButton.setVisibility(View.INVISIBLE);
            }
            if (forgotButton != null) {
                forgotButton.setVisibility(View.INVISIBLE);
            }
        }
        promotionView = resultLayout.findViewById(R.id.btn_app_promotion);
        return resultLayout;
    }


    /**
     * Resets the prompt to NORMAL, then starts fingerprint identification when a manager exists.
     * The icon is shown only when startIdentify reports success; otherwise, or with no manager, it
     * is set to GONE.
     */
    public final void startFingerprint() {

        int fingerImageVisibility = View.GONE;
        updatePrompt(LockStage.NORMAL);
        if (fingerprintManager == null) {
            if (fingerprintIcon != null) {
                fingerprintIcon.setVisibility(fingerImageVisibility);
            }
        } else {
            boolean success = fingerprintManager.startIdentify(appContext, new SamsungFingerprintManager.FingerprintResultListener() {
                @Override
                public final void onSuccess() {
                    if (fingerprintIcon != null) {
                        fingerprintIcon.clearAnimation();
                    }
                    // ValueAnimator needs API 11, so older devices unlock at once without the
                    // color fade.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        listener.onUnlock(LockScreenView.this);
                        return;
                    }
                    // Fades the icon between the two ARGB colors over 200 ms, then waits 300 ms
                    // more before onUnlock, about half a second in total.
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), 0x88FFFFFF, 0xFF52C26A);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public final void onAnimationUpdate(ValueAnimator animator) {
                            if (fingerprintIcon != null) {
                                fingerprintIcon.setColorFilter(((Integer) animator.getAnimatedValue()).intValue());
                            }
                        }
                    });
                    colorAnimation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public final void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    listener.onUnlock(LockScreenView.this);
                                }
                            }, 300L);
                        }

                        @Override
                        public final void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public final void onAnimationRepeat(Animator animation) {

                        }
                    });
                    colorAnimation.setDuration(200L);
                    colorAnimation.start();
                }

                @Override
                public final void onFailure() {
                    Animation shakeAnimation = AnimationUtils.loadAnimation(appContext, R.anim.shake);
                    if (fingerprintIcon != null) {
                        fingerprintIcon.startAnimation(shakeAnimation);
                    }
                }
            });
            if ((success) && (fingerprintIcon != null)) {
                fingerImageVisibility = View.VISIBLE;
            }
            if (fingerprintIcon != null) {
                fingerprintIcon.setVisibility(fingerImageVisibility);
            }
        }
    }

    /**
     * Flags the loader so its result is dropped, and clears the background image to free the
     * drawable; the thread itself is not interrupted and may still finish loading. System.gc is
     * only a hint to the runtime.
     */
    public final void release() {
        if (loaderThread != null) {
            loaderThread.stopped = true;
            loaderThread = null;
        }
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
        }
        System.gc();
    }

    /**
     * Stops the countdown only; onFinish does not run, so failedAttempts and the disabled input
     * stay as they are.
     */
    public final void cancelLockout() {
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }
    }

    /**
     * Goes straight to the manager's fingerprint object; any exception from cancelIdentify is
     * logged and swallowed.
     */
    public final void cancelFingerprint() {
        if (this.fingerprintManager != null) {
            SamsungFingerprintManager manager = this.fingerprintManager;
            if (manager.fingerprint != null) {
                SamsungFingerprintManager.logger.debug("[Samsung] Cancel finger print identify");
                try {
                    manager.fingerprint.cancelIdentify();
                } catch (Exception ex) {
                    SamsungFingerprintManager.logger.error("[Samsung] Exception happens when cancel finger print identify", ex);
                }
            }
        }
    }

    /**
     * Resumes a lockout after the view is rebuilt, and a stored lockout deadline wins over the
     * code deadline. Example: a code deadline 30 000 ms away gives startLockout(elapsedRealtime +
     * 30000), a 30-second countdown. A stored deadline already past gives a non-positive duration,
     * so the timer finishes at once and restores NORMAL.
     */
    public final void restoreLockout() {
        long lockoutTimeout = lockStore.getLockoutDeadline();
        long codeTimeLeft = LockerConfig.getAuthenticationCodeDeadline(appContext) - System.currentTimeMillis();
        if ((lockoutTimeout != 0L) || (codeTimeLeft > 0L)) {
            // The code deadline is wall-clock time; the lockout counts on elapsedRealtime.
            startLockout(lockoutTimeout != 0L ? lockoutTimeout : SystemClock.elapsedRealtime() + codeTimeLeft);
        }
    }

    /**
     * NORMAL shows the default prompt and re-enables input. ERROR shows the error text, marks the
     * pattern Wrong and keeps input enabled, though for a PIN only the text field is re-enabled,
     * not the dial pad. LOCKOUT clears and disables input and leaves the prompt text to the
     * timer's onTick.
     */
    private void updatePrompt(int stage) {

        switch (stage) {
            case LockStage.NORMAL:
                // Lock method values other than 0 and 1 leave the prompt text unchanged.
                switch (lockMethod) {
                    case 0:
                        promptText.setText(R.string.prompt_enter_lock_pattern_to_unlock);
                        break;
                    case 1:
                        promptText.setText(R.string.prompt_enter_lock_pin_to_unlock);
                        break;
                }
                if (lockMethod == 0) {
                    patternView.setEnabled(true);
                    patternView.drawPattern();
                } else if (lockMethod == 1) {
                    passwordEntry.setEnabled(true);
                    if (dialPad != null) {
                        dialPad.setEnabled(true);
                    }
                }
                break;
            case LockStage.ERROR:
                promptText.setText(R.string.prompt_confirm_lock_pattern_error);
                if (lockMethod == 0) {
                    patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                    patternView.setEnabled(true);
                    patternView.drawPattern();
                } else {
                    passwordEntry.setEnabled(true);
                }
                break;
            case LockStage.LOCKOUT:
                if (lockMethod == 0) {
                    patternView.clearPattern();
                    patternView.setEnabled(false);
                } else if (lockMethod == 1) {
                    passwordEntry.setEnabled(false);
                    if (dialPad != null) {
                        dialPad.setEnabled(false);
                    }
                }
                break;
        }
    }

    /**
     * deadline is an elapsedRealtime value; the countdown runs for its distance from now and ticks
     * every second.
     */
    private void startLockout(long deadline) {
        updatePrompt(LockStage.LOCKOUT);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        lockoutTimer = new CountDownTimer(deadline - elapsedRealtime, 1000L) {
            @Override
            public final void onTick(long time) {
                // Seconds are truncated: 4 999 ms left shows 4.
                int remainSecond = (int) (time / 1000L);
                String text = appContext.getString(R.string.prompt_too_many_failed_confirmation_attempts_header, remainSecond);
                promptText.setText(text);
            }

            @Override
            public final void onFinish() {
                // Ending the lockout grants a fresh run of 5 counted attempts.
                failedAttempts = 0;
                updatePrompt(LockStage.NORMAL);
            }
        };
        lockoutTimer.start();
    }

    public final void hidePromotion() {
        if (promotionView != null) {
            promotionView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike hidePromotion, this assumes initView found the promotion view in the layout.
     */
    public final void forceHidePromotion() {
        promotionView.setVisibility(View.GONE);
    }

    /**
     * Loads the wallpaper once on its own thread and hands it to handler. stopped, set by release,
     * is checked before posting and again inside the posted task.
     */
    private final class BackgroundLoader extends Thread {
        /**
         * Volatile, so the write from release on the main thread is seen by this thread.
         */
        volatile boolean stopped = false;

        private BackgroundLoader() {
        }

        @Override
        public final void run() {
            Drawable drawable = wallpaperLoader.getBackgroundDrawable();
            if ((drawable != null) && (!stopped)) {
                backgroundDrawable = drawable;
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // release() also runs on the main thread; after it, the view stays cleared
                        if (stopped) {
                            return;
                        }
                        backgroundView.setImageDrawable(backgroundDrawable);
                        // Selection 2 hides the dark mask; every other selection shows it over the
                        // wallpaper.
                        boolean showMask = LockerConfig.getLockScreenSelection(wallpaperLoader.context) != 2;
                        if (showMask) {
                            darkMask.setVisibility(View.VISIBLE);
                        } else {
                            darkMask.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Every submit from the keyboard is handled as a failed entry; unlocking happens only in
     * PasswordTextWatcher.
     */
    private final class EditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public final boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
            // Acts on key-up or on actions without a KeyEvent, so a hardware Enter is not handled
            // twice for down and up; the key-down event is consumed by returning true.
            if ((event == null) || (event.getAction() == KeyEvent.ACTION_UP)) {
                if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    handler.removeCallbacks(submitTask);
                    if (passwordEntry.getText().toString().length() >= 3) {
                        failedAttempts++;
                        if (failedAttempts >= 5) {
                            startLockout(lockStore.updateLockTime());
                        } else {
                            updatePrompt(LockStage.ERROR);
                        }
                    } else {
                        updatePrompt(LockStage.ERROR);
                    }
                    passwordEntry.setText("");
                    return true;
                }
                // Other actions are left to the default handling.
                return false;
            }
            return true;
        }
    }

    /**
     * Once the entry has 4 or more characters, checks the PIN after each change and re-arms
     * submitTask for 2 s. Example: typing 1, 2, 3, 4 posts submitTask at 1234 and compares its
     * hash; typing 5 reposts the task, so a failure is counted 2 s after the last key.
     */
    private final class PasswordTextWatcher implements TextWatcher {

        /**
         * Length at the last check, reset to 0 while the entry is under 4 characters.
         */
        int previousLength;

        private PasswordTextWatcher() {
        }

        @Override
        public final void afterTextChanged(Editable editable) {
            String str = passwordEntry.getText().toString();
            if (str.length() < 4) {
                previousLength = 0;
            } else {
                handler.removeCallbacks(submitTask);
                handler.postDelayed(submitTask, 2000L);

                // A shorter entry means a deletion, which only updates the length and skips the
                // comparison.
                if (str.length() < previousLength) {
                    previousLength = str.length();
                } else {
                    previousLength = str.length();
                    String storedPin = LockerConfig.getLockPin(lockStore.context);
                    // The input unlocks only when it matches the stored PIN
                    if (storedPin != null && storedPin.equals(PatternLockUtils.hashString(str))) {
                        // Cancels the pending failure count before unlocking.
                        handler.removeCallbacks(submitTask);
                        listener.onUnlock(LockScreenView.this);
                    }
                }
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int lenBefore, int lenAfter) {

        }
    }

    /**
     * Callbacks to the host; onLockAction receives a LockMode value.
     */
    public static abstract interface LockScreenListener {
        public abstract void onBackToHome();

        public abstract void onLockAction(int lockMode);

        public abstract void onUnlock(LockScreenView view);

        public abstract void onUnsupported();
    }

    static final class LockStage {
        public static final int ERROR = 2;
        public static final int LOCKOUT = 3;
        public static final int NORMAL = 1;

        protected LockStage() {
        }
    }

    /**
     * Values sent to onLockAction by the forgot button: a click gives PATTERN or FINGERPRINT, a
     * long press RESET.
     */
    public static final class LockMode {
        public static final int PATTERN = 3;
        public static final int FINGERPRINT = 2;
        public static final int RESET = 1;

        protected LockMode() {
        }
    }

    /**
     * Handles finished patterns and clears a shown error after 2 s, unless the user starts or
     * clears a pattern first.
     */
    private final class PatternListener implements PatternView.OnPatternListener {

        private Runnable clearErrorTask = new Runnable() {
            @Override
            public final void run() {
                patternView.clearPattern();
            }
        };

        private PatternListener() {
        }

        @Override
        public final void onPatternCleared() {
            patternView.removeCallbacks(clearErrorTask);
        }

        @Override
        public final void onPatternDetected(List<PatternView.Cell> pattern) {
            // A correct pattern unlocks regardless of its length; wrong patterns of 3 or more
            // cells count as an attempt, and shorter ones only show the error.
            if (lockStore.isPatternCorrect(pattern)) {
                listener.onUnlock(LockScreenView.this);
            } else if (pattern.size() >= 3) {
                PatternLockUtils.patternToString(pattern);
                failedAttempts++;
                if (failedAttempts >= 5) {
                    // The fifth counted failure locks out without scheduling the clear, because
                    // LOCKOUT clears the pattern itself.
                    startLockout(lockStore.updateLockTime());
                } else {
                    updatePrompt(LockStage.ERROR);
                    postErrorReset();
                }
            } else {
                updatePrompt(LockStage.ERROR);
                postErrorReset();
            }
        }

        private void postErrorReset() {
            // Removing the callback first keeps only one clear pending.
            patternView.removeCallbacks(clearErrorTask);
            patternView.postDelayed(clearErrorTask, 2000L);
        }

        @Override
        public final void onPatternStart() {
            patternView.removeCallbacks(clearErrorTask);
        }
    }
}
