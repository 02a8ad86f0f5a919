package com.welvelix.smslocker;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.welvelix.smslocker.lockscreen.LockScreenView;

/**
 * Base of the older lock screen that guards this app (top-level SelfLockingActivity): it shows the
 * newer LockScreenView and passes its results to the hooks below. Once the lock credential is
 * entered, onPasswordEntered decides, and onUnlocked follows when it accepts.
 */
public abstract class BaseLockingActivity extends FragmentActivity implements LockScreenView.LockScreenListener {
    protected LockScreenView lockView;

    /** An event on the lock screen: the lock mode the forgot button asked for, and the locked package. */
    protected abstract void onLockingEvent(int eventType, String packageName, String uri_path);

    /** The credential was entered; returns true to accept it. */
    protected abstract boolean onPasswordEntered(String pwd, String hint);

    protected abstract void onCancelLock();

    protected abstract void onUnlocked();

    /** No lock credential is set, so there is nothing to ask for. */
    protected abstract void returnToMainScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Restores the wrong-attempt count saved in onSaveInstanceState, so a recreation does not
        // reset it. The count is 0 on a fresh start.
        int failedAttempts = savedInstanceState != null ? savedInstanceState.getInt("num_wrong_attempts") : 0;
        lockView = new LockScreenView();
        // The forgot and back-to-home actions stay hidden: back cancels the lock.
        View layout = lockView.initView(this, this, 1, null, failedAttempts, true, null);
        // When initView returns null, no content view is set.
        if (layout != null) {
            setContentView(layout);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fingerprint listening runs only while the screen is visible. onStop cancels it before
        // super.
        lockView.startFingerprint();
    }

    @Override
    protected void onStop() {
        lockView.cancelFingerprint();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lockout countdown runs only in the foreground. onPause cancels it and onResume
        // restores it.
        lockView.restoreLockout();
    }

    @Override
    protected void onPause() {
        lockView.cancelLockout();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, while the activity is still intact.
        lockView.release();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key that onCreate reads back.
        outState.putInt("num_wrong_attempts", lockView.failedAttempts);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this screen here. onCancelLock decides what happens.
        onCancelLock();
    }

    @Override
    public void onUnlock(LockScreenView view) {
        // The lock screen has checked the credential, so the stored one is what was entered.
        String pwd = LockerConfig.getLockType(this) == 1 ? LockerConfig.getLockPin(this) : LockerConfig.getLockPatternCode(this);
        // The hint is the forgot question, not the entered credential.
        if (onPasswordEntered(pwd, LockerConfig.getPatternForgotQuestion(this))) {
            // Runs only when onPasswordEntered accepts.
            onUnlocked();
        }
    }

    @Override
    public void onUnsupported() {
        returnToMainScreen();
        // Always finishes after the subclass hook, whatever that hook did.
        finish();
    }

    @Override
    public void onLockAction(int lockMode) {
        // This route has no uri path.
        onLockingEvent(lockMode, lockView.packageName, null);
    }

    @Override
    public void onBackToHome() {
        onCancelLock();
    }
}
