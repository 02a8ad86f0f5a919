package com.welvelix.smslocker;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.welvelix.common.thinklist.ThinkItem;
import com.welvelix.common.thinklist.ThinkList;
import com.welvelix.common.thinklist.ThinkListAdapter;
import com.welvelix.common.thinklist.ThinkToggleItem;
import com.welvelix.common.thinklist.ToggleButtonClickListener;
import com.welvelix.smslocker.service.MonitorServiceController;

import java.util.LinkedList;
import java.util.List;

/**
 * Settings for protecting the system settings, the market, installs and uninstalls. The screen is
 * built again on each onCreate.
 */
public class SelfProtectionActivity extends FragmentActivity {
	MonitorServiceController lockService;
	private ToggleButtonClickListener toggleListener = new SelfProtectionToggleListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Customized title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.self_protection);
		lockService = MonitorServiceController.getInstance(getApplicationContext());

		Button btn_back = (Button) findViewById(R.id.th_btn_title_left_button);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setBackgroundResource(R.drawable.title_button_back_select);
		btn_back.setOnClickListener(new SelfProtectionBackListener(this));

		// The title bar layout is shared with MainActivity. This screen shows a back button and
		// hides the About and more-tools buttons.
		findViewById(R.id.th_iv_title_left_splitter).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_about).setVisibility(View.GONE);
		findViewById(R.id.th_iv_title_right_splitter).setVisibility(View.GONE);
		findViewById(R.id.th_btn_title_right_button).setVisibility(View.GONE);

		((TextView) findViewById(R.id.th_tv_title)).setText(R.string.activity_title_self_protection);

		List<ThinkItem> items = new LinkedList<ThinkItem>();

		// The ids 0 to 3 are what the toggle listener uses to tell which setting changed.
		ThinkToggleItem settingsItem1;
		// API levels below 11 use different text for the settings lock item. The stored value and
		// the listener are the same in both cases.
		if (Build.VERSION.SDK_INT < 11) {
			settingsItem1 = new ThinkToggleItem(this, 0, getString(R.string.item_text_lock_setting_pre_honeycomb),
					Settings.isLockSettingsEnabled(this));
		} else {
			settingsItem1 = new ThinkToggleItem(this, 0, getString(R.string.item_text_lock_setting),
					Settings.isLockSettingsEnabled(this));
		}
		settingsItem1.setComment(getString(R.string.item_text_lock_setting_tip));
		settingsItem1.setToggleButtonClickListener(toggleListener);
		items.add(settingsItem1);

		ThinkToggleItem settingsItem2 = new ThinkToggleItem(this, 1, getString(R.string.item_text_lock_android_market),
				Settings.isLockMarketEnabled(this));
		settingsItem2.setComment(getString(R.string.item_text_lock_android_market_tip));
		settingsItem2.setToggleButtonClickListener(toggleListener);
		items.add(settingsItem2);

		ThinkToggleItem settingsItem3 = new ThinkToggleItem(this, 2, getString(R.string.item_text_lock_install),
				Settings.isLockInstallEnabled(this));
		settingsItem3.setComment(getString(R.string.item_text_lock_install_tip));
		settingsItem3.setToggleButtonClickListener(toggleListener);
		items.add(settingsItem3);

		ThinkToggleItem settingsItem4 = new ThinkToggleItem(this, 3, getString(R.string.item_text_lock_uninstall),
				Settings.isLockUninstallEnabled(this));
		settingsItem4.setComment(getString(R.string.item_text_lock_uninstall_tip));
		settingsItem4.setToggleButtonClickListener(toggleListener);
		items.add(settingsItem4);

		ThinkList settingsList = (ThinkList) findViewById(R.id.tlv_self_protection);
		ThinkListAdapter settingsAdapter = new ThinkListAdapter(items);
		// If the layout has no list, the screen shows without items instead of crashing.
		if (settingsList != null) {
			settingsList.setAdapter(settingsAdapter);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opening this screen clears the highlight that MainActivity shows on the self-protection
		// item.
		Settings.setSelfProtectionHighlighted(this, false);

		EasyTracker easyTracker = EasyTracker.getInstance();
		easyTracker.activityStart(this);
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

}
