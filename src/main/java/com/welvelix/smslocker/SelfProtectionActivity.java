/*
 * Shows four self-protection switches, ids 0 to 3, each read from and written to LockerConfig.
 * SelfProtectionToggleListener saves a flipped switch and, while locking is enabled, starts
 * MonitorService with an "Action" code for that switch. Opening the screen clears the new-feature
 * flag that MainActivity highlights, and the back button only finishes the activity.
 */
package com.welvelix.smslocker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.welvelix.common.ui.thinklist.ThinkAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.service.MonitorService;

import java.util.LinkedList;
import java.util.List;

public class SelfProtectionActivity extends FragmentActivity {
	MonitorServiceController lockService;
	private ToggleItem.ToggleListener toggleListener = new SelfProtectionToggleListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Customized title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.self_protection);
		// Its context is the one the toggle listener builds and sends service Intents with.
		lockService = MonitorServiceController.getInstance(getApplicationContext());

		// Unlike the main screen, the left title button is shown as a back button and the
		// right-side controls are hidden.
		Button btn_back = (Button) findViewById(R.id.th_btn_title_left_button);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setBackgroundResource(R.drawable.title_button_back_select);
		btn_back.setOnClickListener(new SelfProtectionBackListener(this));

		findViewById(R.id.th_iv_title_left_splitter).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_about).setVisibility(View.GONE);
		findViewById(R.id.th_iv_title_right_splitter).setVisibility(View.GONE);
		findViewById(R.id.th_btn_title_right_button).setVisibility(View.GONE);

		((TextView) findViewById(R.id.th_tv_title)).setText(R.string.activity_title_self_protection);

		List<ThinkListItem> items = new LinkedList<ThinkListItem>();

		ToggleItem settingsItem1;
		// Below Honeycomb the first switch gets its own label; both labels read the same
		// lock-setting flag.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			settingsItem1 = new ToggleItem(this, 0, getString(R.string.item_text_lock_setting_pre_honeycomb),
					LockerConfig.isLockSetting(this));
		} else {
			settingsItem1 = new ToggleItem(this, 0, getString(R.string.item_text_lock_setting),
					LockerConfig.isLockSetting(this));
		}
		settingsItem1.setComment(getString(R.string.item_text_lock_setting_tip));
		settingsItem1.setToggleButtonClickListener(toggleListener);
		items.add(settingsItem1);

		ToggleItem settingsItem2 = new ToggleItem(this, 1, getString(R.string.item_text_lock_android_market),
				LockerConfig.isLockAndroidMarket(this));
		settingsItem2.setComment(getString(R.string.item_text_lock_android_market_tip));
		settingsItem2.setToggleButtonClickListener(toggleListener);
		items.add(settingsItem2);

		ToggleItem settingsItem3 = new ToggleItem(this, 2, getString(R.string.item_text_lock_install),
				LockerConfig.isLockInstallApp(this));
		settingsItem3.setComment(getString(R.string.item_text_lock_install_tip));
		settingsItem3.setToggleButtonClickListener(toggleListener);
		items.add(settingsItem3);

		ToggleItem settingsItem4 = new ToggleItem(this, 3, getString(R.string.item_text_lock_uninstall),
				LockerConfig.isLockUninstallApp(this));
		settingsItem4.setComment(getString(R.string.item_text_lock_uninstall_tip));
		settingsItem4.setToggleButtonClickListener(toggleListener);
		items.add(settingsItem4);

		ThinkList settingsList = (ThinkList) findViewById(R.id.tlv_self_protection);
		ThinkAdapter settingsAdapter = new ThinkAdapter(items);
		// If the layout has no such list, the rows are built but not shown.
		if (settingsList != null) {
			settingsList.setAdapter(settingsAdapter);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared on every start, so a single visit ends the highlight on the main screen.
		LockerConfig.setNewFeatureOfSelfProtection(this, false);

		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	/**
	 * Saves the toggled setting and, while locking is on, tells the monitor service: 1000/1001 for
	 * settings, 1002/1003 for the market, 12/13 for install and uninstall (13 once both are off).
	 */
	static final class SelfProtectionToggleListener implements ToggleItem.ToggleListener {
		private final SelfProtectionActivity activity;

		SelfProtectionToggleListener(SelfProtectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onToggleRequested(int itemId, boolean wayToToggle) {
			// Every toggle is allowed.
			return true;
		}

		@Override
		public void onToggled(int itemId, boolean afterToggle) {
			int action;
			switch (itemId) {
			case 0:
				LockerConfig.setLockSetting(activity, afterToggle);
				action = afterToggle ? 1000 : 1001;
				break;
			case 1:
				LockerConfig.setLockAndroidMarket(activity, afterToggle);
				action = afterToggle ? 1002 : 1003;
				break;
			case 2:
				LockerConfig.setLockInstallApp(activity, afterToggle);
				// Install and uninstall share one pair of codes: 12 while at least one of the two
				// is on. Example: install off with uninstall still on sends 12, and turning
				// uninstall off afterwards sends 13.
				action = afterToggle || LockerConfig.isLockUninstallApp(activity) ? 12 : 13;
				break;
			case 3:
				LockerConfig.setLockUninstallApp(activity, afterToggle);
				action = afterToggle || LockerConfig.isLockInstallApp(activity) ? 12 : 13;
				break;
			default:
				// Unknown ids change nothing and send no Intent.
				return;
			}
			Context context = activity.lockService.context;
			// The setting is saved above in any case; the monitor is only told while locking is
			// enabled.
			if (LockerConfig.isLockPatternEnabled(context)) {
				Intent intent = new Intent(context, MonitorService.class);
				intent.putExtra("Action", action);
				context.startService(intent);
			}
		}
	}

	static final class SelfProtectionBackListener implements View.OnClickListener {
		private final SelfProtectionActivity activity;

		SelfProtectionBackListener(SelfProtectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Back only closes the screen, since each toggle was already saved when it happened.
			activity.finish();
		}
	}
}
