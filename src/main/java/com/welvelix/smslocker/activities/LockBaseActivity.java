/*
 * Abstract lock-screen activity that reads the lock reason (default 1) and the launching app from
 * its intent, builds a LockScreenView, hands it to the subclass's setupLockView, then tries to
 * show an ad. The view reports back through LockScreenListener and ForgotPasscodeListener. A
 * successful unlock, or RESULT_OK from the pattern-reset screen, resets the authentication code
 * deadline, calls onUnlocked and finishes with a fade. The reset-mail task survives configuration
 * changes as the non-configuration instance. Fingerprint listening follows onStart and onStop,
 * while lockout and ad state follow onResume and onPause.
 */
package com.welvelix.smslocker.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.ChooseLockPatternActivity;
import com.welvelix.smslocker.ForgotPasscodeDialogs;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.PatternLockUtils;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.lockscreen.LockScreenView;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.lockscreen.ads.AdLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class LockBaseActivity extends BaseActivity implements LockScreenView.LockScreenListener,
        ForgotPasscodeDialogs.ForgotPasscodeListener {
    protected LockScreenView lockView;
    protected MonitorServiceController appSettings;

    private static DebugLog LOG = new DebugLog(LockBaseActivity.class.getSimpleName());

    private ForgotPasscodeDialogs.SendResetMailTask resetMailTask;
    private AdLoader adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView below; Android throws if a feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        appSettings = MonitorServiceController.getInstance(getApplicationContext());

        int lockReason;
        String packageName = null;
        String className = null;

        Intent intent = getIntent();
        if (intent != null) {
            // A missing LockReason extra falls back to 1, the same value used when there is no
            // intent at all.
            lockReason = intent.getIntExtra("LockReason", 1);
            packageName = intent.getStringExtra("LaunchingAppPackage");
            className = intent.getStringExtra("LaunchingAppActivity");
        } else {
            lockReason = 1;
        }

        int initialFailedAttempts = 0;
        // The wrong-attempt count survives recreation: onSaveInstanceState stores
        // lockView.failedAttempts under this key, and the count is passed to initView so a
        // rotation does not reset it.
        if (savedInstanceState != null) {
            initialFailedAttempts = savedInstanceState.getInt("num_wrong_attempts");
        }

        lockView = new LockScreenView();
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("PackageName", packageName);
        args.put("ActivityName", className);
        View layout = lockView.initView(this, this, lockReason, args, initialFailedAttempts, false, null);

        // initView can return null, in which case no content view is set here.
        if (layout != null) {
            setContentView(layout);
        }

        lockReason = lockView.screenType;
        packageName = lockView.packageName;
        className = lockView.activityName;

        setupLockView();

        // Retrieve instance state after setup lock view.
        resetMailTask = (ForgotPasscodeDialogs.SendResetMailTask) getLastCustomNonConfigurationInstance();

        // The retained task was created by the previous instance; its weak context is pointed at
        // this activity so its results reach the live screen and not the destroyed one.
        if (resetMailTask != null) {
            resetMailTask.contextRef = new WeakReference<FragmentActivity>(this);
        }

        adManager = new AdLoader(this);
        try {
            // showAd runs only if shouldShowAd is true. A RuntimeException from ad setup is
            // logged so it cannot stop the lock screen from opening.
            if (adManager.shouldShowAd() && adManager.showAd(layout)) {
                lockView.hidePromotion();
            } else {
                lockView.forceHidePromotion();
            }
        } catch (RuntimeException e) {
            LOG.error("Exception occurs when setupAdsInLocking.", e);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onPause, releasing ads before the lock view.
        adManager.destroy();
        lockView.release();

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Fingerprint listening is started in onStart and cancelled here, so it runs only while
        // the activity is visible.
        lockView.cancelFingerprint();

        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        lockView.startFingerprint();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The lockout is cancelled in onPause and restored here, so it runs only while the
        // activity is in the foreground.
        lockView.restoreLockout();
        adManager.resume();
    }

    @Override
    protected void onPause() {
        adManager.pause();
        lockView.cancelLockout();

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the subclass instead of the default finish, so whether back leaves the
        // lock screen is up to onBackAction.
        onBackAction();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("num_wrong_attempts", lockView.failedAttempts);
        super.onSaveInstanceState(outState);
    }

    private void finishWithFade() {
        finish();
        // Called right after finish so the fade becomes the exit animation in place of the default
        // transition.
        overridePendingTransition(0, R.anim.fade);
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // Returns the reset-mail task, possibly null, so that onCreate of the recreated activity
        // can re-attach it through getLastCustomNonConfigurationInstance.
        return resetMailTask;
    }

    @Override
    public final void onUnlock(LockScreenView view) {
        LOG.debug("==> unlockSuccess");
        // The deadline is set to 0 on every unlock; the pattern-reset path in onActivityResult
        // does the same before finishing.
        LockerConfig.setAuthenticationCodeDeadline(this, 0L);

        setResult(Activity.RESULT_OK);
        String packageName = view.packageName;
        String componentName = view.activityName;
        onUnlocked();
        finishWithFade();
    }

    @Override
    public final void onUnsupported() {
        // An unsupported lock is handled like an unlock: the subclass resets its state and the
        // activity returns RESULT_OK.
        resetLockState();
        setResult(Activity.RESULT_OK);
        finishWithFade();
    }

    @Override
    public final void onLockAction(int method) {
        // When show returns false, only an error is logged and no dialog appears.
        if (!ForgotPasscodeDialogs.show(this, method)) {
            LOG.error("Unknown PasswordResetMethod");
        }
    }

    @Override
    public final void onBackToHome() {
        onUnlockAllowed();
    }

    @Override
    public final void onPasscodeVerified() {
        Intent intent = null;
        // Forgot pattern
        if (lockView.lockMethod == 0) {
            Toast.makeText(this, R.string.toast_reset_lock_pattern, Toast.LENGTH_LONG).show();
            intent = new Intent(this, ChooseLockPatternActivity.class);
        }

        // For any lockMethod other than 0, intent stays null and nothing is started.
        if (intent != null) {
            intent.putExtra("confirm_credentials", false);
            // Request code 39 is the one onActivityResult checks in order to finish the unlock.
            startActivityForResult(intent, 39);
        }
    }

    @Override
    public final void onSendMailRequested() {
        // The new task replaces the field so that onRetainCustomNonConfigurationInstance hands
        // this one to a recreated activity.
        resetMailTask = new ForgotPasscodeDialogs.SendResetMailTask(this);
        resetMailTask.execute(LockerConfig.getAuthenticationEmail(this));
    }

    @Override
    public final void onForgotDialogDismissed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 39:
                // Only RESULT_OK counts. The last unlock time is stamped with elapsedRealtime,
                // which is time since boot and unaffected by wall-clock changes, and the activity
                // then finishes the same way as onUnlock. Any other result leaves the lock screen
                // open.
                if (resultCode == Activity.RESULT_OK) {
                    PatternLockUtils utils = new PatternLockUtils(this);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    LockerConfig.setLastUnlockTime(utils.context, elapsedRealtime);
                    LockerConfig.setAuthenticationCodeDeadline(this, 0L);
                    setResult(Activity.RESULT_OK);
                    String packageName = lockView.packageName;
                    String componentName = lockView.activityName;
                    onUnlocked();
                    finishWithFade();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called from onCreate after the content view is set and before the retained task and the ad
     * are handled.
     */
    protected abstract void setupLockView();

    protected abstract void onUnlockAllowed();

    /**
     * Called on each unlock path just before finishing; this class ignores the returned value.
     */
    protected abstract boolean onUnlocked();

    protected abstract void onBackAction();

    protected abstract void resetLockState();
}
