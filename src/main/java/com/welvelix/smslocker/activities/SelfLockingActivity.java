/*
 * Lock screen for this app itself, built on the hooks of LockBaseActivity. It reports start and
 * stop to ActivityTrackerManager. On unlock or reset it opens MainActivity in a new task and
 * passes along any "LaunchPurpose" extra it was started with.
 */
package com.welvelix.smslocker.activities;

import android.content.Intent;
import android.os.Bundle;

import com.welvelix.common.ActivityTrackerManager;
import com.welvelix.smslocker.R;

public class SelfLockingActivity extends LockBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start is reported after super.onStart and stop before super.onStop, so the tracker
        // counts this activity only between those two calls.
        ActivityTrackerManager.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        ActivityTrackerManager.getInstance().activityStop(this);
        super.onStop();
    }

    @Override
    protected final void setupLockView() {
        if (lockView.lockedAppIcon != null) {
            lockView.lockedAppIcon.setImageResource(R.drawable.icon_big);
        }
    }

    @Override
    protected final void onUnlockAllowed() {
        finish();
    }

    @Override
    protected final boolean onUnlocked() {
        Intent intent = new Intent(SelfLockingActivity.this, MainActivity.class);
        // setFlags replaces any existing flags, so it must run before attachLaunchPurpose adds
        // CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        attachLaunchPurpose(intent);
        startActivity(intent);
        return true;
    }

    @Override
    protected final void onBackAction() {
        finish();
    }

    @Override
    protected final void resetLockState() {
        Intent intent = new Intent(SelfLockingActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        attachLaunchPurpose(intent);
        startActivity(intent);
    }

    private void attachLaunchPurpose(Intent intent) {
        // The extra is copied only when it is present, and FLAG_ACTIVITY_CLEAR_TOP is added with
        // it. Otherwise the intent keeps only the flags set by the caller.
        if (getIntent() != null && getIntent().getStringExtra("LaunchPurpose") != null) {
            intent.putExtra("LaunchPurpose", getIntent().getStringExtra("LaunchPurpose"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }
}
