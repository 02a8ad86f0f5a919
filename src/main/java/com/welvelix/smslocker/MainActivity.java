/*
 * Builds the SMS locker's main screen: a settings list, a button that turns the lock on or off,
 * and a list of SMS apps that can each be locked. LoadSmsAppsTask loads the SMS apps off the UI
 * thread. It gives the activity both the rows and a map from package name to row positions, and
 * SmsAppItemClickListener with toggleRelatedItems uses that map so tapping one activity of a
 * package locks or unlocks all of its activities together. Lock changes are written through
 * LockerConfig and LockedAppManager and pushed to the monitor service through lockService. The
 * static nested listeners each hold the activity and read its package-private fields, so
 * settingsAdapter, smsAppsAdapter and lockService must be set in onCreate before any listener
 * fires.
 */
package com.welvelix.smslocker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.common.ui.thinklist.TextOperationItem;
import com.welvelix.common.ui.thinklist.ThinkAdapter;
import com.welvelix.common.ui.thinklist.ThinkIconItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.smslocker.activities.MainActivity.PromotionDialogFragment;
import com.welvelix.smslocker.activities.MainActivity.PromotionProduct;
import com.welvelix.smslocker.activities.MainActivity.RelatedActivitiesDialogFragment;
import com.welvelix.smslocker.activities.MainActivity.SmartLockSuggestDialogFragment;
import com.welvelix.smslocker.activities.MainActivity.WhatsNewDialogFragment;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.service.MonitorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends FragmentActivity {
	/**
	 * Holds the three settings rows; the last row must stay the self-protection item, because
	 * onStart casts getLastItem() to TextOperationItem.
	 */
	ThinkListAdapter settingsAdapter;
	SmsAppsAdapter smsAppsAdapter;
	private Button lockStatusButton;
	private AdView adView;
	/**
	 * Shared monitor-service controller taken in onCreate; its context field is the one every
	 * service Intent in this class is built and started with.
	 */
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

	static PromotionProduct galleryVaultPromo = new PromotionProduct(R.drawable.promotion_screen_shot_gv,
			R.string.promotion_dialog_content1_gv, R.string.promotion_dialog_content2_gv,
			R.string.promotion_dialog_feature_description_gv, R.drawable.ic_gallery_vault, "com.welvelix.galleryvault");

	static PromotionProduct privateSpacePromo = new PromotionProduct(R.drawable.promotion_screen_shot_ps,
			R.string.promotion_dialog_content1_ps, R.string.promotion_dialog_content2_ps,
			R.string.promotion_dialog_feature_description_ps, R.drawable.ic_private_space_free,
			"com.welvelix.privatespacefree");

	/**
	 * Maps a key to the positions of related items in a list.
	 */
	HashMap groupedItems;
	/**
	 * Each listener is created once and shared by the settings rows; it dispatches on the row ids
	 * given in onCreate (1, 2, 3).
	 */
	private ThinkIconItem.ItemClickListener itemClickListener = new MainActivityItemClickListener(this);
	private ToggleItem.ToggleListener toggleListener = new MainActivityToggleListener(this);

	/**
	 * Adds one map per appEntries element in array order, so row n of the more-tools dialog
	 * matches appEntries[n]; the icon is stored as a Drawable, which the binder in
	 * newMoreAppsAdapter handles.
	 */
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
		// groupedItems is set by LoadSmsAppsTask and maps a package name to the row indexes of its
		// activities.
		List positions = (List) groupedItems.get(key);
		// Only a package with two or more listed activities is handled here; for a single one or
		// an unknown key it returns false and the caller changes that row itself. Example:
		// positions [0, 2] locks rows 0 and 2 and lists both in the dialog.
		if (positions != null && positions.size() > 1) {
			ArrayList labels = new ArrayList();
			ArrayList packageNames = new ArrayList();
			ArrayList activityNames = new ArrayList();
			// The row's own flag and the stored lock entry are changed together, so the checkbox
			// and LockedAppManager agree.
			for (Integer position : (List<Integer>) positions) {
				ActivityItem item = (ActivityItem) list.get(position);
				item.setLocked(enable);
				if (enable) {
					LockedAppManager.getInstance(this).lockApp(item.getPackageName(), item.getActivityName());
				} else {
					LockedAppManager.getInstance(this).unlockApp(item.getPackageName(), item.getActivityName());
				}
				labels.add(item.getLabel());
				packageNames.add(item.getPackageName());
				activityNames.add(item.getActivityName());
			}
			RelatedActivitiesDialogFragment.newInstance(enable, labels, packageNames, activityNames)
					.show(getSupportFragmentManager(), "relatedActivitiesDialog");
			return true;
		}
		return false;
	}

	/**
	 * The button shows the action it will perform: red with the disable text while locking is on,
	 * green with the enable text while it is off.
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
		// Sends category "MoreTools", action "ClickedItem", the given label, and a value of 0.
		EasyTracker.getTracker().sendEvent("MoreTools", "ClickedItem", label, 0L);
	}

	/**
	 * Returns an empty string if the package manager cannot find this package.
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
	 * Returns 0 if the lookup fails, which makes the upgrade check in onCreate (latestVc <
	 * currentVc) false for any positive stored value.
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
	 * Saves the setting first; Action 2 is sent to the monitor service only while locking is
	 * enabled.
	 */
	void disableNotificationBar() {
		LockerConfig.setNotificationBarEnabled(this, false);
		if (LockerConfig.isLockPatternEnabled(lockService.context)) {
			Intent intent = new Intent(lockService.context, MonitorService.class);
			intent.putExtra("Action", 2);
			lockService.context.startService(intent);
		}
		// The selected row is the one recorded by MainActivityToggleListener.onToggleRequested,
		// which is the notification toggle when this is reached from onToggled.
		ThinkListItem item = settingsAdapter.getSelectedItem();
		if (item instanceof ToggleItem) {
			((ToggleItem) item).setToggleButtonEnabled(false);
		}
	}

	/**
	 * Reached from the lock button when a credential exists, or from onActivityResult after one
	 * was just chosen; the flag is saved before startMonitor.
	 */
	final void enableLock() {
		LockerConfig.setLockPatternEnabled(this, true);
		lockService.startMonitor();
		Toast.makeText(this, R.string.toast_lock_status_on, Toast.LENGTH_SHORT).show();
		updateLockButton(true);
	}

	void showAboutDialog() {
		EasyTracker.getTracker().sendView("/about");
		AboutDialog.newInstance(getVersionName()).show(getSupportFragmentManager(), "aboutDialog");
	}

	/**
	 * Stops MonitorService directly; onStart will not restart it, because it checks the same flag
	 * that is cleared here.
	 */
	void disableLock() {
		LockerConfig.setLockPatternEnabled(this, false);
		lockService.context.stopService(new Intent(lockService.context, MonitorService.class));
		Toast.makeText(this, R.string.toast_lock_status_off, Toast.LENGTH_SHORT).show();
		updateLockButton(false);
	}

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
		// Request 57 is the pattern screen that LockStatusClickListener starts when no credential
		// is set; only a RESULT_OK return turns locking on.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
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
		setContentView(R.layout.main);
		lockService = MonitorServiceController.getInstance(getApplicationContext());

		// The main screen has no back button, so the left title button and its splitter are
		// hidden.
		findViewById(R.id.th_btn_title_left_button).setVisibility(View.GONE);
		findViewById(R.id.th_iv_title_left_splitter).setVisibility(View.GONE);

		findViewById(R.id.btn_about).setOnClickListener(new AboutClickListener(this));

		// The title's right button is reused as the more-tools button.
		Button btn_more_tools = (Button) findViewById(R.id.th_btn_title_right_button);
		btn_more_tools.setVisibility(View.VISIBLE);
		btn_more_tools.setBackgroundResource(R.drawable.ic_more_app_selector);
		btn_more_tools.setOnClickListener(new MoreToolsClickListener(this));

		((TextView) findViewById(R.id.th_tv_title)).setText(R.string.app_name);
		// Settings part
		List<ThinkListItem> settingsItems = new LinkedList<ThinkListItem>();
		// Row ids 1, 2 and 3 are the ids the two listeners switch on; the self-protection row must
		// stay last for getLastItem.
		TextOperationItem settingsItem1 = new TextOperationItem(this, 1, getString(R.string.item_text_change_lock_pattern));
		settingsItem1.setThinkItemClickListener(itemClickListener);
		settingsItems.add(settingsItem1);

		ToggleItem settingsItem2 = new ToggleItem(this, 2, getString(R.string.item_text_notification_bar),
				LockerConfig.isNotificationBarEnabled(this));
		settingsItem2.setToggleButtonClickListener(toggleListener);
		settingsItems.add(settingsItem2);

		TextOperationItem settingsItem3 = new TextOperationItem(this, 3, getString(R.string.item_text_self_protection));
		settingsItem3.setThinkItemClickListener(itemClickListener);
		settingsItems.add(settingsItem3);

		ThinkList settingsList = (ThinkList) findViewById(R.id.tlv_settings);
		settingsAdapter = new ThinkListAdapter(settingsItems);
		settingsList.setAdapter(settingsAdapter);

		lockStatusButton = (Button) findViewById(R.id.btn_lockStatus);

		// The button reflects the saved lock state before any click.
		updateLockButton(LockerConfig.isLockPatternEnabled(this));

		lockStatusButton.setOnClickListener(new LockStatusClickListener(this));

		ListView lv_sms_apps = (ListView) findViewById(R.id.lv_sms_apps);
		// The list starts empty; LoadSmsAppsTask fills it, and the empty view shows until then or
		// when no SMS app is found.
		smsAppsAdapter = new SmsAppsAdapter(this);
		lv_sms_apps.setAdapter(smsAppsAdapter);
		lv_sms_apps.setEmptyView(findViewById(R.id.empty_view));
		lv_sms_apps.setScrollingCacheEnabled(false);
		lv_sms_apps.setOnItemClickListener(new SmsAppItemClickListener(this));

		/*********** Ad **************/
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_ad);
		// The ad container is optional in the layout; without it no AdView is made, and onDestroy
		// skips it.
		if(layout != null){
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			layout.addView(adView);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		}
		
		// Obtains the LockedAppManager instance here, on the UI thread, before the loader's
		// background thread calls getInstance.
		LockedAppManager.getInstance(this);
		
		// groupedItems stays unset until this task's onPostExecute runs.
		new LoadSmsAppsTask(this).execute();

		// Migrations, dialogs and the launch counter run only on a fresh start, not on re-creation
		// from saved state, so a rotation does not count as a launch.
		if (savedInstanceState == null) {
			// A fresh install locks every SMS app and stores the current code, so the upgrade
			// branch stays skipped until a newer version runs.
			if (LockerConfig.isFreshInstall(this)) {
				LockedAppManager.getInstance(this).lockAllSmsApps();
				lockService.requestRefresh();
				LockerConfig.setVersionCode(this, getVersionCode());
			} else {
				int currentVc = getVersionCode();
				int latestVc = LockerConfig.getVersionCode(this);
				// Upgrade path: the stored code is positive and older than the running one.
				// Example: stored 16 and running 21 shows What's New, locks all SMS apps (16 <
				// 17), marks self-protection as new (16 < 21) and stores 21; a stored 17 skips
				// only the lock-all step.
				if(latestVc > 0 && latestVc < currentVc){
					// show whats new dialog.
	        		WhatsNewDialogFragment.newInstance(getVersionName()).show(getSupportFragmentManager(), "whatsNewDialog");
	        		
	        		if(latestVc < 17){
	        			LockedAppManager.getInstance(this).lockAllSmsApps();
	    				lockService.requestRefresh();
	        		}
	        		
	        		if(latestVc < 21){
	        			LockerConfig.setNewFeatureOfSelfProtection(this, true);
	        		}
	        		// The stored code changes only here and on fresh install, so these steps run
	        		// once per upgrade.
	        		LockerConfig.setVersionCode(this, getVersionCode());
				}
			}
			
			// Show dialogs depending on the launch count
			int launchCount = LockerConfig.getLaunchedTimes(this);
			// The count is read before the increment, so 4, 24 and 34 are values stored by earlier
			// launches; the promotions also check a shown flag, so each appears at most once.
			if (launchCount == 4) {
				SmartLockSuggestDialogFragment.newInstance().show(getSupportFragmentManager(), "suggestSmartLockDialog");
			} else if (launchCount == 24) {
				if (!LockerConfig.hasShownPsPromotion(this)) {
					PromotionDialogFragment.newInstance(1).show(getSupportFragmentManager(), "promotionDialog");
					LockerConfig.markPsPromotionShown(this);
				}
			} else if (launchCount == 34) {
				if (!LockerConfig.hasShownGvPromotion(this)) {
					PromotionDialogFragment.newInstance(0).show(getSupportFragmentManager(), "promotionDialog");
					LockerConfig.markGvPromotionShown(this);
				}
			}
			// Saved on every fresh start, whether or not a dialog was shown.
			launchCount++;
			LockerConfig.setLaunchedTimes(this, launchCount);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Google Analytics
		EasyTracker.getInstance().activityStart(this);

		// Runs on every onStart while locking is enabled, including on return from other screens.
		if (LockerConfig.isLockPatternEnabled(this)) {
			// Make sure the monitor is running
			lockService.startMonitor();
		}

		// Update the self-protection item
		TextOperationItem selfProtectionItem = (TextOperationItem) settingsAdapter.getLastItem();
		// SelfProtectionActivity clears this flag in its onStart, so the highlight is gone when
		// the user comes back from it.
		if (LockerConfig.isNewFeatureOfSelfProtection(this)) {
			selfProtectionItem.showHighlight();
		} else {
			selfProtectionItem.hideHighlight();
		}
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// adView stays null when the layout has no ad container.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * One row per map of the list: the icon (a Drawable) and the name under "ItemAppIcon" and
	 * "ItemAppName".
	 */
	static SimpleAdapter newMoreAppsAdapter(Context context, ArrayList list) {
		SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.list_item_more_app,
				new String[] { "ItemAppIcon", "ItemAppName" }, new int[] { R.id.iv_app_icon, R.id.tv_app_name });
		// Binds the Drawable itself to the ImageView; returning false for anything else lets
		// SimpleAdapter's default binding set the text.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (view instanceof ImageView && data instanceof Drawable) {
					((ImageView) view).setImageDrawable((Drawable) data);
					return true;
				}
				return false;
			}
		});
		return adapter;
	}

	/**
	 * One of the other apps listed in the more-tools dialog.
	 */
	static final class AppEntry {
		final int iconId;
		final int titleId;
		final String packageName;

		AppEntry(Context context, int iconId, int titleId, String packageName) {
			this.iconId = iconId;
			this.titleId = titleId;
			this.packageName = packageName;
		}
	}

	/**
	 * One activity of an SMS app in the list; locked means it is in the lock database.
	 */
	static final class ActivityItem {
		/**
		 * Wraps the package-level com.welvelix.smslocker.AppEntry, not the nested AppEntry above;
		 * its selected field is the lock state, so setLocked writes to that entry object.
		 */
		private final com.welvelix.smslocker.AppEntry app;

		ActivityItem(com.welvelix.smslocker.AppEntry app) {
			this.app = app;
		}

		boolean isLocked() {
			return app.selected;
		}

		void setLocked(boolean locked) {
			app.selected = locked;
		}

		String getPackageName() {
			return app.packageName;
		}

		String getActivityName() {
			return app.activityName;
		}

		String getLabel() {
			return app.label;
		}

		Drawable getIcon() {
			return app.icon;
		}
	}

	/**
	 * The settings list's adapter; it also keeps the row last clicked or toggled.
	 */
	static final class ThinkListAdapter extends ThinkAdapter {
		/**
		 * Stays null until a row is clicked or toggled.
		 */
		private ThinkListItem selectedItem;

		ThinkListAdapter(List<ThinkListItem> items) {
			super(items);
		}

		/**
		 * Scans every row; if no row has the id, the previous selection is kept.
		 */
		void setSelectedItem(int id) {
			for (ThinkListItem item : items) {
				if (item.getId() == id) {
					selectedItem = item;
				}
			}
		}

		ThinkListItem getSelectedItem() {
			return selectedItem;
		}

		/**
		 * Expects a non-empty list; here the last row is the self-protection item.
		 */
		ThinkListItem getLastItem() {
			return items.get(items.size() - 1);
		}
	}

	/**
	 * Item 1 changes the lock pattern, item 3 opens the self-protection settings.
	 */
	static final class MainActivityItemClickListener implements ThinkIconItem.ItemClickListener {
		private final MainActivity activity;

		MainActivityItemClickListener(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(int position, int id) {
			// Records the row before acting, so getSelectedItem refers to it afterwards.
			activity.settingsAdapter.setSelectedItem(id);
			switch (id) {
			case 1:
				activity.startActivity(new Intent(activity, ChooseLockPatternActivity.class));
				break;
			case 3:
				activity.startActivity(new Intent(activity, SelfProtectionActivity.class));
				break;
			}
		}
	}

	/**
	 * Item 2 shows or hides the notification; a running monitor is sent Action 1 to show it.
	 */
	static final class MainActivityToggleListener implements ToggleItem.ToggleListener {
		private final MainActivity activity;

		MainActivityToggleListener(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onToggleRequested(int itemId, boolean wayToToggle) {
			// Records the row and allows every toggle.
			activity.settingsAdapter.setSelectedItem(itemId);
			return true;
		}

		@Override
		public void onToggled(int itemId, boolean afterToggle) {
			// Only the notification row (id 2) is handled; it is the only ToggleItem on this
			// screen.
			if (itemId != 2) {
				return;
			}
			if (!afterToggle) {
				activity.disableNotificationBar();
				return;
			}
			LockerConfig.setNotificationBarEnabled(activity, true);
			// As in disableNotificationBar, the setting is saved even while locking is off, and
			// the service hears about it only while locking is on.
			Context context = activity.lockService.context;
			if (LockerConfig.isLockPatternEnabled(context)) {
				Intent intent = new Intent(context, MonitorService.class);
				intent.putExtra("Action", 1);
				context.startService(intent);
			}
		}
	}

	static final class AboutClickListener implements View.OnClickListener {
		private final MainActivity activity;

		AboutClickListener(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showAboutDialog();
		}
	}

	/**
	 * Lists the other apps; a tap opens the app's market page and counts the click.
	 */
	static final class MoreToolsClickListener implements View.OnClickListener {
		private final MainActivity activity;

		MoreToolsClickListener(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Built fresh on each click, so the dialog rows follow appEntries order.
			ArrayList list = new ArrayList();
			activity.addAppEntries(list, "ItemAppIcon", "ItemAppName");
			new DialogBuilder(activity).setTitle(R.string.dialog_title_privaty_tools)
					.setAdapter(newMoreAppsAdapter(activity, list), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the dialog row, and it equals the appEntries index because
							// addAppEntries keeps array order.
							String packageName = activity.appEntries[which].packageName;
							activity.openMarketDetails(packageName);
							trackMoreToolsClick(packageName);
						}
					}).create().show();
		}
	}

	/**
	 * Turns the lock off, or on; with no lock credential set yet, request 57 sets one first.
	 */
	static final class LockStatusClickListener implements View.OnClickListener {
		private final MainActivity activity;

		LockStatusClickListener(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Lock on turns it off; lock off with no credential opens the pattern screen as
			// request 57 and waits for onActivityResult; lock off with a credential turns it on at
			// once.
			if (LockerConfig.isLockPatternEnabled(activity)) {
				activity.disableLock();
			} else if (!activity.lockService.isLockCredentialSet()) {
				activity.startActivityForResult(new Intent(activity, ChooseLockPatternActivity.class), 57);
			} else {
				activity.enableLock();
			}
		}
	}

	/**
	 * The SMS apps with a check box each; checked means locked.
	 */
	static final class SmsAppsAdapter extends BaseAdapter {
		private final Context context;
		/**
		 * Replaced as a whole by LoadSmsAppsTask; its indexes must match groupedItems for
		 * toggleRelatedItems.
		 */
		List<ActivityItem> items = new ArrayList<ActivityItem>();

		SmsAppsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given; every field is set below, so nothing from
			// the row's previous item remains.
			View view = convertView != null ? convertView
					: LayoutInflater.from(context).inflate(R.layout.list_item_app, parent, false);
			ActivityItem item = items.get(position);
			((ImageView) view.findViewById(R.id.iv_app_icon)).setImageDrawable(item.getIcon());
			((TextView) view.findViewById(R.id.tv_app_name)).setText(item.getLabel());
			((ImageView) view.findViewById(R.id.iv_app_select)).setImageResource(
					item.isLocked() ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
			return view;
		}
	}

	/**
	 * Locks or unlocks the tapped SMS app (with the other activities of its package) and has the
	 * monitor reload the locked apps.
	 */
	static final class SmsAppItemClickListener implements AdapterView.OnItemClickListener {
		private final MainActivity activity;

		SmsAppItemClickListener(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			List<ActivityItem> items = activity.smsAppsAdapter.items;
			ActivityItem item = items.get(position);
			// The new state is the opposite of the tapped row's, and the whole package follows it
			// when it has several activities.
			boolean lock = !item.isLocked();
			if (!activity.toggleRelatedItems(items, item.getPackageName(), lock)) {
				item.setLocked(lock);
				if (lock) {
					LockedAppManager.getInstance(activity).lockApp(item.getPackageName(), item.getActivityName());
				} else {
					LockedAppManager.getInstance(activity).unlockApp(item.getPackageName(), item.getActivityName());
				}
			}
			// Redraws the checkboxes and asks the monitor to reload locked apps after either path.
			activity.smsAppsAdapter.notifyDataSetChanged();
			activity.lockService.requestRefresh();
		}
	}

	/**
	 * Loads the SMS apps in the background and groups their positions by package name; the screen's
	 * task takes both in onPostExecute.
	 */
	abstract static class SmsAppsLoader extends AsyncTask<int[], Void, List<ActivityItem>> {
		private final Context context;
		/**
		 * Written only in doInBackground and read in onPostExecute, after the background work has
		 * finished.
		 */
		final HashMap<String, List<Integer>> positions = new HashMap<String, List<Integer>>();

		SmsAppsLoader(Context context) {
			this.context = context;
		}

		@Override
		protected List<ActivityItem> doInBackground(int[]... params) {
			List<ActivityItem> items = new ArrayList<ActivityItem>();
			List<com.welvelix.smslocker.AppEntry> apps = LockedAppManager.getInstance(context).getSmsApps();
			// A null result leaves both the list and the map empty.
			if (apps != null) {
				for (com.welvelix.smslocker.AppEntry app : apps) {
					List<Integer> list = positions.get(app.packageName);
					if (list == null) {
						list = new ArrayList<Integer>();
						positions.put(app.packageName, list);
					}
					// The index is taken before the row is added, so it is that row's position.
					// Example: apps from packages A, B, A give {A: [0, 2], B: [1]}.
					list.add(items.size());
					items.add(new ActivityItem(app));
				}
			}
			return items;
		}
	}

	static final class LoadSmsAppsTask extends SmsAppsLoader {
		private final MainActivity activity;

		LoadSmsAppsTask(MainActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected void onPostExecute(List<ActivityItem> items) {
			// Runs on the UI thread; the map and list are set together, so groupedItems indexes
			// the rows it was built from.
			activity.groupedItems = positions;
			activity.smsAppsAdapter.items = items;
			activity.smsAppsAdapter.notifyDataSetChanged();
		}
	}
}
