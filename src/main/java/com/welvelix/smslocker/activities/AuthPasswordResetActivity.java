package com.welvelix.smslocker.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.welvelix.smslocker.ChooseLockPatternActivity;
import com.welvelix.smslocker.ForgotPasscodeDialogs;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.R;

/**
 * Started by the lock overlay's forgot button (LockScreenManager.onLockAction) with
 * "AuthPasswordResetMethod" = lock action - 1. Shows the matching ForgotPasscodeDialogs dialog and,
 * once verified, lets the user set a new pattern through ChooseLockPatternActivity.
 */
public class AuthPasswordResetActivity extends BaseActivity implements ForgotPasscodeDialogs.ForgotPasscodeListener {

    private boolean verified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Shown only on first creation, not again when the activity is recreated.
        if (savedInstanceState == null) {
            // The extra holds the lock action minus 1, and adding 1 restores the action. A missing
            // extra reads as -1 and gives 0.
            ForgotPasscodeDialogs.show(this, getIntent().getIntExtra("AuthPasswordResetMethod", -1) + 1);
        }
    }

    @Override
    public final void onSendMailRequested() {
        new ForgotPasscodeDialogs.SendResetMailTask(this).execute(LockerConfig.getAuthenticationEmail(this));
    }

    @Override
    public final void onPasscodeVerified() {
        // Set first, so a dismiss arriving after verification does not finish this activity while
        // it waits for the pattern result.
        verified = true;
        Toast.makeText(this, R.string.toast_reset_lock_pattern, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this, ChooseLockPatternActivity.class);
        // false: the pattern screen does not ask for the current pattern before a new one is set.
        intent.putExtra("confirm_credentials", false);
        startActivityForResult(intent, 39);
    }

    @Override
    public final void onForgotDialogDismissed() {
        // Leaving the dialog without verifying leaves nothing to show.
        if (!verified) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 39 is the request code used in onPasscodeVerified.
        if (requestCode == 39) {
            if (resultCode == Activity.RESULT_OK) {
                // The deadline is cleared only when a new pattern was set. The activity finishes
                // either way.
                LockerConfig.setAuthenticationCodeDeadline(this, 0L);
            }
            finish();
        }
    }
}
