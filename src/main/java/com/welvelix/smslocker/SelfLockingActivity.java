/*
 * Lock screen in front of this app: when onPasswordEntered is called it opens MainActivity in a
 * new task and returns true, and both cancelling and unlocking just close this screen.
 */
package com.welvelix.smslocker;

import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Lock screen guarding this app; opens MainActivity once passed.
 */
public class SelfLockingActivity extends BaseLockingActivity {

	/**
	 * No locking events need handling here.
	 */
	@Override
	protected final void onLockingEvent(int eventType, String packageName, String uri_path) {
	}
	
	@Override
	protected final boolean onPasswordEntered(String pwd, String hint) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		return true;
	}

	@Override
	protected final void onCancelLock() {
		finish();
	}

	@Override
	protected final void onUnlocked() {
		finish();
	}

	@Override
	protected final void returnToMainScreen() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Google Analytics
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}
}
