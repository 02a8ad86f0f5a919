package com.welvelix.smslocker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.welvelix.common.thinklist.ThinkItem;
import com.welvelix.common.thinklist.ThinkItemClickListener;
import com.welvelix.common.thinklist.ThinkList;
import com.welvelix.common.thinklist.ThinkListAdapter;
import com.welvelix.common.thinklist.ThinkTextItem;
import com.welvelix.common.thinklist.ThinkToggleItem;
import com.welvelix.common.thinklist.ToggleButtonClickListener;
import com.welvelix.smslocker.service.MonitorService;
import com.welvelix.smslocker.service.MonitorServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Main screen: the on/off lock button, the settings list, the list of SMS apps, a banner ad, and
 * dialogs that depend on the version and launch count.
 */
public class MainActivity extends FragmentActivity {
	ThinkListAdapter settingsAdapter;
	SmsAppsAdapter smsAppsAdapter;
	private Button lockStatusButton;
	private AdView adView;
	MonitorServiceController lockService;

	/**
	 * Other apps
	 */
	AppEntry[] appEntries = {
			new AppEntry(this, R.drawable.ic_smart_applock_free, R.string.lvitem_smartapplockfree, "com.welvelix.smartlockfree"),
			new AppEntry(this, R.drawable.ic_private_space_free, R.string.lvitem_privatespacefree, "com.welvelix.privatespacefree"),
			new AppEntry(this, R.drawable.ic_apphider, R.string.lvitem_apphider, "com.welvelix.apphider"),
			new AppEntry(this, R.drawable.ic_fake_call_free, R.string.lvitem_fakecallfree, "com.welvelix.fakecallfree"),
			new AppEntry(this, R.drawable.ic_gallery_vault, R.string.lvitem_galleryvault, "com.welvelix.galleryvault"), };

	static PromotionItem galleryVaultPromo = new PromotionItem(R.drawable.promotion_screen_shot_gv,
			R.string.promotion_dialog_content1_gv, R.string.promotion_dialog_content2_gv,
			R.string.promotion_dialog_feature_description_gv, R.drawable.ic_gallery_vault, "com.welvelix.galleryvault");

	static PromotionItem privateSpacePromo = new PromotionItem(R.drawable.promotion_screen_shot_ps,
			R.string.promotion_dialog_content1_ps, R.string.promotion_dialog_content2_ps,
			R.string.promotion_dialog_feature_description_ps, R.drawable.ic_private_space_free,
			"com.welvelix.privatespacefree");

	/**
	 * Maps a key to the positions of related items in a list.
	 */
	HashMap groupedItems;
	private ThinkItemClickListener itemClickListener = new MainActivityItemClickListener(this);
	private ToggleButtonClickListener toggleListener = new MainActivityToggleListener(this);

	void addAppEntries(ArrayList list, String iconKey, String titleKey) {
		for (AppEntry entry : appEntries) {
			HashMap map = new HashMap();
			map.put(iconKey, getResources().getDrawable(entry.iconId));
			map.put(titleKey, getResources().getString(entry.titleId));
			list.add(map);
		}
	}

	// Locks or unlocks all items grouped under the key and lists them in a dialog
	boolean toggleRelatedItems(List list, String key, boolean enable) {
		// Only groups of two or more positions go through this path; a missing key or a single
		// item returns false so the caller handles that item by itself.
		List positions = (List) groupedItems.get(key);
		if (positions != null && positions.size() > 1) {
			ArrayList labels = new ArrayList();
			ArrayList packageNames = new ArrayList();
			ArrayList activityNames = new ArrayList();
			// Every position must index an ActivityItem in the list, or the cast fails.
			for (Integer position : (List<Integer>) positions) {
				ActivityItem item = (ActivityItem) list.get(position);
				// The item and the database are updated together so the list shows the same state
				// as the database before the dialog opens.
				item.setLocked(enable);
				if (enable) {
					LockDatabase.getInstance(this).lock(item.getPackageName(), item.getActivityName());
				} else {
					LockDatabase.getInstance(this).unlock(item.getPackageName(), item.getActivityName());
				}
				labels.add(item.getLabel());
				packageNames.add(item.getPackageName());
				activityNames.add(item.getActivityName());
			}
			// The three lists are filled in the same loop, so index i in each one refers to the
			// same item.
			RelatedActivitiesDialog.newInstance(enable, labels, packageNames, activityNames)
					.show(getSupportFragmentManager(), "relatedActivitiesDialog");
			return true;
		}
		return false;
	}

	/**
	 * Red with "disable" while the lock is on, green with "enable" while it is off.
	 */
	private void updateLockButton(boolean switchOn) {
		if (switchOn) {
			lockStatusButton.setBackgroundResource(R.drawable.btn_long_red_selector);
			lockStatusButton.setText(R.string.btn_disable_lock);
		} else {
			lockStatusButton.setBackgroundResource(R.drawable.btn_long_green_selector);
			lockStatusButton.setText(R.string.btn_enable_lock);
		}
	}

	public static void trackMoreToolsClick(String label) {
		final Tracker tracker = EasyTracker.getTracker();
		tracker.sendEvent("MoreTools", "ClickedItem", label, 0L);
	}

	/**
	 * Returns "" if the package cannot be looked up, so callers may show an empty version.
	 */
	final String getVersionName() {
		String ret = "";
		try {
			ret = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {

		}
		return ret;
	}
	
	/**
	 * Returns 0 on failure. onCreate only compares version codes when the stored code is above 0.
	 */
	private int getVersionCode(){
		int versionCode = 0;
		PackageManager manager = this.getPackageManager();
		try {
			versionCode = manager.getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) { }
		return versionCode;
	}

	/**
	 * A running monitor is sent Action 2 so it updates its notification at once. When the lock is
	 * off, only the setting is saved.
	 */
	void disableNotificationBar() {
		Settings.setNotificationBarEnabled(this, false);
		if (Settings.isLockEnabled(lockService.context)) {
			Intent intent = new Intent(lockService.context, MonitorService.class);
			intent.putExtra("Action", 2);
			lockService.context.startService(intent);
		}
		// The toggle is turned off by hand because this path does not go through the toggle
		// button.
		ThinkItem item = settingsAdapter.getSelectedItem();
		if (item instanceof ThinkToggleItem) {
			((ThinkToggleItem) item).setToggleButtonEnabled(false);
		}
	}

	/**
	 * The setting is saved before the monitor starts, so the monitor can read the new state.
	 */
	final void enableLock() {
		Settings.setLockEnabled(this, true);
		lockService.startMonitor();
		Toast.makeText(this, R.string.toast_lock_status_on, Toast.LENGTH_SHORT).show();
		updateLockButton(true);
	}

	void showAboutDialog() {
		EasyTracker.getTracker().sendView("/about");
		AboutDialog.newInstance(getVersionName()).show(getSupportFragmentManager(), "aboutDialog");
	}

	/**
	 * The setting is saved before the service stops, so the service sees the lock is off if it
	 * checks again.
	 */
	void disableLock() {
		Settings.setLockEnabled(this, false);
		lockService.context.stopService(new Intent(lockService.context, MonitorService.class));
		Toast.makeText(this, R.string.toast_lock_status_off, Toast.LENGTH_SHORT).show();
		updateLockButton(false);
	}

	/**
	 * With no market app installed, or on any other error, nothing happens and the user gets no
	 * feedback.
	 */
	public final void openMarketDetails(String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {

		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 57 turns the lock on only when the started activity returns RESULT_OK.
			// Cancelling leaves the lock off.
			case 57:
				enableLock();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Customized title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to be called before setContentView.
		setContentView(R.layout.main);
		lockService = MonitorServiceController.getInstance(getApplicationContext());

		findViewById(R.id.th_btn_title_left_button).setVisibility(View.GONE);
		findViewById(R.id.th_iv_title_left_splitter).setVisibility(View.GONE);

		findViewById(R.id.btn_about).setOnClickListener(new AboutClickListener(this));

		Button btn_more_tools = (Button) findViewById(R.id.th_btn_title_right_button);
		btn_more_tools.setVisibility(View.VISIBLE);
		btn_more_tools.setBackgroundResource(R.drawable.ic_more_app_selector);
		btn_more_tools.setOnClickListener(new MoreToolsClickListener(this));

		((TextView) findViewById(R.id.th_tv_title)).setText(R.string.app_name);
		// Settings part
		List<ThinkItem> settingsItems = new LinkedList<ThinkItem>();
		// The numbers 1 to 3 are the item ids the click and toggle listeners use to tell items
		// apart.
		ThinkTextItem settingsItem1 = new ThinkTextItem(this, 1, getString(R.string.item_text_change_lock_pattern));
		settingsItem1.setThinkItemClickListener(itemClickListener);
		settingsItems.add(settingsItem1);

		ThinkToggleItem settingsItem2 = new ThinkToggleItem(this, 2, getString(R.string.item_text_notification_bar),
				Settings.isNotificationBarEnabled(this));
		settingsItem2.setToggleButtonClickListener(toggleListener);
		settingsItems.add(settingsItem2);

		ThinkTextItem settingsItem3 = new ThinkTextItem(this, 3, getString(R.string.item_text_self_protection));
		settingsItem3.setThinkItemClickListener(itemClickListener);
		settingsItems.add(settingsItem3);

		ThinkList settingsList = (ThinkList) findViewById(R.id.tlv_settings);
		settingsAdapter = new ThinkListAdapter(settingsItems);
		settingsList.setAdapter(settingsAdapter);

		lockStatusButton = (Button) findViewById(R.id.btn_lockStatus);

		updateLockButton(Settings.isLockEnabled(this));

		lockStatusButton.setOnClickListener(new LockStatusClickListener(this));

		ListView lv_sms_apps = (ListView) findViewById(R.id.lv_sms_apps);
		smsAppsAdapter = new SmsAppsAdapter(this);
		lv_sms_apps.setAdapter(smsAppsAdapter);
		lv_sms_apps.setEmptyView(findViewById(R.id.empty_view));
		lv_sms_apps.setScrollingCacheEnabled(false);
		lv_sms_apps.setOnItemClickListener(new SmsAppItemClickListener(this));

		/*********** Ad **************/
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_ad);
		if(layout != null){
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			layout.addView(adView);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		}
		
		// The database is refreshed before the SMS apps load in the background.
		LockDatabase.getInstance(this).refresh();
		
		new LoadSmsAppsTask(this).execute();

		// Runs only on a fresh start, so a rotation or restore does not count as a launch or show
		// the dialogs again.
		if (savedInstanceState == null) {
			if (Settings.isFirstLaunch(this)) {
				LockDatabase.getInstance(this).reset();
				lockService.reload();
				// On first launch the current code is stored, so the next launch does not see this
				// as an upgrade.
				Settings.setLastVersionCode(this, getVersionCode());
			} else {
				int currentVc = getVersionCode();
				int latestVc = Settings.getLastVersionCode(this);
				// A stored code of 0 means unknown and is not treated as an upgrade. Equal codes
				// mean no upgrade.
				if(latestVc > 0 && latestVc < currentVc){
					// show whats new dialog.
	        		WhatsNewDialog.newInstance(getVersionName()).show(getSupportFragmentManager(), "whatsNewDialog");
	        		
	        		// Upgrades from versions before 17 reset the lock database and reload the
	        		// monitor.
	        		if(latestVc < 17){
	        			LockDatabase.getInstance(this).reset();
	    				lockService.reload();
	        		}
	        		
	        		// Upgrades from versions before 21 highlight the self-protection item until
	        		// the user opens it.
	        		if(latestVc < 21){
	        			Settings.setSelfProtectionHighlighted(this, true);
	        		}
	        		Settings.setLastVersionCode(this, getVersionCode());
				}
			}
			
			// Show dialogs depending on the launch count
			int launchCount = Settings.getLaunchCount(this);
			// The count is read before it goes up, so the first launch sees 0. For example, the
			// dialog at 4 appears on the fifth launch. Each count matches only once.
			if (launchCount == 4) {
				SuggestSmartLockDialog.newInstance().show(getSupportFragmentManager(), "suggestSmartLockDialog");
			} else if (launchCount == 24) {
				// The shown flag stops the promotion appearing twice if the count reaches the same
				// value again.
				if (!Settings.isSecondPromotionShown(this)) {
					PromotionDialog.newInstance(1).show(getSupportFragmentManager(), "promotionDialog");
					Settings.setSecondPromotionShown(this);
				}
			} else if (launchCount == 34) {
				if (!Settings.isFirstPromotionShown(this)) {
					PromotionDialog.newInstance(0).show(getSupportFragmentManager(), "promotionDialog");
					Settings.setFirstPromotionShown(this);
				}
			}
			launchCount++;
			Settings.setLaunchCount(this, launchCount);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Google Analytics
		EasyTracker easyTracker = EasyTracker.getInstance();
		easyTracker.activityStart(this);

		// The monitor may have been stopped while the activity was away, so it is started again
		// whenever the lock is on.
		if (Settings.isLockEnabled(this)) {
			// Make sure the monitor is running
			lockService.startMonitor();
		}

		// Update the self-protection item
		ThinkTextItem settingsItem1 = (ThinkTextItem) settingsAdapter.getLastItem();
		if (Settings.isSelfProtectionHighlighted(this)) {
			settingsItem1.showHighlight();
		} else {
			settingsItem1.hideHighlight();
		}
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}
}
