/*
 * Runs the app's main screen: a toggle that turns locking on or off, a list of SMS-related apps
 * whose entries can each be marked locked, and a chain of one-time dialogs chosen by upgrade state
 * and launch count. Turning locking on may pass through pattern creation, then forced
 * password-retrieval setup, then enableLock, with the two request codes resuming the flow in
 * onActivityResult. The app list is built by a background AsyncTask that also groups entries
 * sharing a package, so that tapping one entry of such a package toggles all of them, and a
 * package broadcast receiver reloads the list. A background thread drops lock records of
 * uninstalled packages. A second back press within two seconds exits, showing a loaded
 * interstitial ad first.
 */
package com.welvelix.smslocker.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.common.ActivityTrackerManager;
import com.welvelix.common.DebugLog;
import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.common.ui.ThinkRecyclerView;
import com.welvelix.smslocker.AppEntry;
import com.welvelix.smslocker.ChooseLockPatternActivity;
import com.welvelix.smslocker.DeviceUtils;
import com.welvelix.smslocker.LockedAppManager;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.MarketUtils;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.WhatIsNewDialog;
import com.welvelix.smslocker.rom.DeviceAdminManager;
import com.welvelix.smslocker.lockscreen.AccessibilityHelper;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.lockscreen.ads.AdLoadListener;
import com.welvelix.smslocker.lockscreen.ads.AdLoader;
import com.welvelix.smslocker.lockscreen.ads.BaseAdLoader;
import com.welvelix.smslocker.UpdateChecker.CheckNewVersionTask;
import com.welvelix.smslocker.activities.dialogs.HowToEnableAccessibilityActivity;
import com.welvelix.smslocker.service.HostAccessibilityService;
import com.welvelix.smslocker.service.MonitorService;
import com.welvelix.smslocker.view.PrimaryButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * State shared across the screen: lockManager is the monitor-controller singleton used for
 * credentials and monitoring, while relatedAppIndexes and appAdapter.apps are replaced together by
 * LoadAppsTask on the UI thread.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Resource ids and store package for one cross-promotion dialog; PromotionDialogFragment picks
	 * one of the two static instances below by product id.
	 */
	public static class PromotionProduct {
		int screenshotRes;
		int titleRes;
		int contentRes;
		int featureDescriptionRes;
		int iconRes;
		String packageName;

        public PromotionProduct(int screenshotRes, int titleRes, int contentRes, int featureDesRes, int iconRes, String packageName) {
            this.screenshotRes = screenshotRes;
            this.titleRes = titleRes;
            this.contentRes = contentRes;
            this.featureDescriptionRes = featureDesRes;
            this.iconRes = iconRes;
            this.packageName = packageName;
        }
	}

	/**
	 * Request codes routed by onActivityResult: 57 returns from pattern creation, 58 from the
	 * forced password-retrieval setup.
	 */
	private static final int REQUEST_CODE_CREATE_PWD = 57;
	private static final int REQUEST_CODE_PWD_FP_RETRIEVE_PASSWORD = 58;

	/**
	 * Assigned from the singleton early in onCreate; the toggle handler, enableLock and
	 * disableLock read its context and credential state, so it must be set before any of them run.
	 */
	MonitorServiceController lockManager = null;

	/**
	 * Product id 0, offered once when the stored launch count is 34 and the package is not
	 * installed.
	 */
	static PromotionProduct galleryVaultPromotion = new PromotionProduct(R.drawable.promotion_screen_shot_gv, 
			R.string.promotion_dialog_content1_gv, 
			R.string.promotion_dialog_content2_gv,
			R.string.promotion_dialog_feature_description_gv,
			R.drawable.ic_gallery_vault, 
			"com.welvelix.galleryvault");
	/**
	 * Product id 1 and the fallback for any other id; offered at launch count 24 and also from
	 * WhatsNewDialogFragment.onPause.
	 */
	static PromotionProduct privateSpacePromotion = new PromotionProduct(R.drawable.promotion_screen_shot_ps, 
			R.string.promotion_dialog_content1_ps, 
			R.string.promotion_dialog_content2_ps,
			R.string.promotion_dialog_feature_description_ps,
			R.drawable.ic_private_space_free, 
			"com.welvelix.privatespacefree");
	private TextView statusDescription;


	/**
	 * Adapter over apps, a list that LoadAppsTask fills; a null list gives zero items, which is
	 * the case before the first load finishes and when no SMS apps are found.
	 */
	private final class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		public final class AppViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener {
			public View container;
			public ImageView appIcon;
			public ImageView selectIcon;
			public TextView appName;

			public AppViewHolder(View itemView) {
				super(itemView);
				container = itemView.findViewById(R.id.rl_main);
				appIcon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
				selectIcon = (ImageView) itemView
						.findViewById(R.id.iv_app_select);
				appName = (TextView) itemView.findViewById(R.id.tv_app_name);
				container.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				AppListAdapter adapter = AppListAdapter.this;
				// Flips the tapped entry's selected flag and stores it through LockedAppManager;
				// adapter positions equal indexes into apps because rows are bound in list order.
				int position = getPosition();
				AppEntry selectedApp = adapter.apps.get(position);
				selectedApp.selected = !selectedApp.selected;
				boolean popRelatedDialog = false;

				// relatedAppIndexes holds only packages with two or more entries, so a hit means
				// several activities share this package and all of them take the new state, e.g. a
				// package at positions 3 and 7 locks both when either is tapped.
				List<Integer> relatedIndexList = relatedAppIndexes
						.get(selectedApp.packageName);
				if (relatedIndexList != null && relatedIndexList.size() > 1) {
					popRelatedDialog = true;
					ArrayList<String> appNames = new ArrayList<String>();
					ArrayList<String> packages = new ArrayList<String>();
					ArrayList<String> activities = new ArrayList<String>();
					// The index list includes the tapped entry itself, so it is locked or unlocked
					// here and the single-entry branch below is skipped.
					for (Integer i : relatedIndexList) {
						AppEntry relatedApp = adapter.apps.get(i);
						relatedApp.selected = selectedApp.selected;
						if (selectedApp.selected) {
							LockedAppManager.getInstance(MainActivity.this).lockApp(
									relatedApp.packageName,
									relatedApp.activityName);
						} else {
							LockedAppManager.getInstance(MainActivity.this).unlockApp(
									relatedApp.packageName,
									relatedApp.activityName);
						}
						appNames.add(relatedApp.label);
						packages.add(relatedApp.packageName);
						activities.add(relatedApp.activityName);
					}
					// The dialog receives parallel lists (name, package and activity at the same
					// index) plus a flag that picks the add or the unselect prompt.
					RelatedActivitiesDialogFragment.newInstance(
							selectedApp.selected, appNames, packages,
							activities).show(MainActivity.this.getSupportFragmentManager(), "relatedActivitiesDialog");
				}

				if (!popRelatedDialog) {
					if (selectedApp.selected) {
						LockedAppManager.getInstance(MainActivity.this).lockApp(
								selectedApp.packageName,
								selectedApp.activityName);
					} else {
						LockedAppManager.getInstance(MainActivity.this).unlockApp(
								selectedApp.packageName,
								selectedApp.activityName);
					}
					// Only this row changed, so its checkbox image is set in place instead of
					// rebinding the list.
					selectIcon
							.setImageResource(selectedApp.selected ? R.drawable.ic_checkbox_checked
									: R.drawable.ic_checkbox_unchecked);
				} else {
					// Several rows may have changed, so every row is rebound.
					adapter.notifyDataSetChanged();
				}
				// Runs after every toggle, single or grouped, so the monitor picks up the new
				// locked set.
				MonitorServiceController.getInstance(MainActivity.this)
						.requestRefresh();
			}
		}

		/**
		 * Replaced as a whole by LoadAppsTask.onPostExecute; null until the first load finishes or
		 * when the load found no apps.
		 */
		List<AppEntry> apps = null;

		@Override
		public int getItemCount() {
			return apps != null ? apps.size() : 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_app, parent, false);
			return new AppViewHolder(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Every holder comes from onCreateViewHolder, so the cast holds; the checkbox image is
			// always reset from item.selected so a recycled row never keeps another row's state.
			AppViewHolder appHolder = (AppViewHolder) holder;
			AppEntry item = apps.get(position);

			appHolder.appIcon.setImageDrawable(item.icon);
			appHolder.appName.setText(item.label);
			appHolder.selectIcon
					.setImageResource(item.selected ? R.drawable.ic_checkbox_checked
							: R.drawable.ic_checkbox_unchecked);
		}
	}

	/**
	 * One row of the more-tools dialog; the row's position in moreApps is also its click position.
	 */
	private static class MoreAppItem {
		int iconRes;
		int nameRes;
		String packageName;

		public MoreAppItem(int iconRes, int nameRes, String packageName) {
			super();
			this.iconRes = iconRes;
			this.nameRes = nameRes;
			this.packageName = packageName;
		}
	}

	/**
	 * The dialog adds rows from this array in order, so list position n opens the store page of
	 * moreApps[n].
	 */
	private MoreAppItem[] moreApps = {
			new MoreAppItem(R.drawable.ic_smart_applock_free,
					R.string.lvitem_smartapplockfree,
					"com.welvelix.smartlockfree"),
			new MoreAppItem(R.drawable.ic_gallery_vault,
					R.string.lvitem_galleryvault, "com.welvelix.galleryvault"),
			new MoreAppItem(R.drawable.ic_private_space_free,
					R.string.lvitem_privatespacefree,
					"com.welvelix.privatespacefree"),
			new MoreAppItem(R.drawable.ic_apphider,
					R.string.lvitem_apphider, "com.welvelix.apphider"), };

	private PrimaryButton primaryButton;

	/**
	 * Started at most once per create, only when more than a day has passed since the last version
	 * check; cancelled in onDestroy.
	 */
	private CheckNewVersionTask scanTask;
	/**
	 * True from LoadAppsTask.onPreExecute until its onPostExecute; while it is set the package
	 * receiver starts no new load.
	 */
	private boolean loading;
	private AppListAdapter appAdapter;
	private LoadAppsTask loadTask;
	/**
	 * Time of the last back press that showed the exit toast; it starts at zero, so the first
	 * press never exits.
	 */
	private long lastBackPressTime;

	/**
	 * Package name mapped to the positions in appAdapter.apps of its entries, kept only for
	 * packages with two or more entries; replaced along with each newly loaded list.
	 */
	private HashMap<String, List<Integer>> relatedAppIndexes;
	private AdLoader adHelper;

	/**
	 * Wires the title bar, toggle and list and starts the app load; on a fresh start (no saved
	 * state) it shows at most one dialog chosen by upgrade, launch intent, setup needs and launch
	 * count, then bumps the launch count. Afterwards it records the current version, prunes stale
	 * lock records on a thread, registers the package receiver and starts an interstitial load.
	 */
	@SuppressLint("InflateParams")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	// requestWindowFeature has to come before setContentView, or the platform throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		lockManager = MonitorServiceController.getInstance(this);
		
		adjustStatusBar(findViewById(R.id.v_status_bar));

		ImageButton titleBarLeftButton = (ImageButton) findViewById(R.id.th_btn_title_left_button);
		titleBarLeftButton.setVisibility(View.VISIBLE);
		titleBarLeftButton.setImageResource(R.drawable.ic_more_app_selector);
		titleBarLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityTrackerManager.getInstance().trackScreen("/morePrivacyTools");

				MorePrivacyToolsDialogFragment.newInstance().show(getSupportFragmentManager(), "whatsMoreDialog");
			}
		});
		ImageButton titleBarRightButton = (ImageButton) findViewById(R.id.th_btn_title_right_button);
		titleBarRightButton.setVisibility(View.VISIBLE);
		titleBarRightButton.setImageResource(R.drawable.ic_setting_selector);
		titleBarRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
			}
		});


		((TextView) findViewById(R.id.th_tv_title)).setText(R.string.app_name);

		primaryButton = (PrimaryButton) findViewById(R.id.primaryButton);
		statusDescription = (TextView) findViewById(R.id.tv_statusDescription);

		// button to turn on or off lock
		primaryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With locking off: no credential leads to pattern creation (code 57), a
				// credential without a retrieval password leads to forced password setup (code
				// 58), and only with both set does it enable at once; with locking on it turns off
				// immediately.
				if (!LockerConfig.isLockPatternEnabled(MainActivity.this)) {
					if (!lockManager.isLockCredentialSet()) {
						Intent intent = new Intent(MainActivity.this, ChooseLockPatternActivity.class);
						startActivityForResult(intent, REQUEST_CODE_CREATE_PWD);
					} else {
						if (!lockManager.isPasswordSet()) {
							Intent intent = new Intent(MainActivity.this, ForgotPasswordActivity.class);
							intent.putExtra("IntentKeyForceSet", true);
							intent.putExtra("IntentKeyDescription", getString(R.string.description_password_retrieve_suggestion));
							startActivityForResult(intent, REQUEST_CODE_PWD_FP_RETRIEVE_PASSWORD);
							// Returning here leaves enabling to onActivityResult once the password
							// setup reports success.
							return;
						}

						enableLock();
					}
				} else {
					disableLock();
					updateStatus(false);
				}
			}
		});

		// Initial button and text state; onStart sets it again each time the screen becomes
		// visible.
		updateStatus(LockerConfig.isLockPatternEnabled(this));

		// set up apps list RecyclerView
		ThinkRecyclerView recyclerView = (ThinkRecyclerView) findViewById(R.id.rv_apps);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.autoFitEnabled = true;
		// This one-column grid replaces the linear manager set above and is the one the list uses.
		recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 1));
		recyclerView.setEmptyView(findViewById(R.id.empty_view));
		appAdapter = new AppListAdapter();
		recyclerView.setAdapter(appAdapter);

		TextView headerTextView = (TextView) findViewById(R.id.table_header_sms_related_apps);
		// Uppercasing with a fixed English locale gives the same header text whatever the device
		// locale is.
		headerTextView.setText(headerTextView.getText()
				.toString().toUpperCase(Locale.ENGLISH));

		// The list is loaded off the UI thread; the package receiver may start later loads.
		loadTask = new LoadAppsTask();
		// The empty array only fills the varargs parameter; doInBackground ignores its params.
		loadTask.execute(new int[][] {});

		if (savedInstanceState == null) {
			// The value before this launch's increment at the end of this block, so the equality
			// checks below each match exactly one launch.
			int launchedTimes = LockerConfig.getLaunchedTimes(this);
			if (!LockerConfig.isFreshInstall(this)) {
				int versionCode = DeviceUtils.getAppVersionCode(this);
				int lastVersionCode = LockerConfig.getVersionCode(this);
				// Only a recorded version (greater than zero) lower than the installed one counts
				// as an upgrade; in that case the what's-new dialog is the only dialog this block
				// shows, and the launch-intent, setup and promotion checks are skipped.
				if (lastVersionCode > 0 && lastVersionCode < versionCode) {
					// app is upgraded, show what's new
					WhatsNewDialogFragment.newInstance(
							DeviceUtils.getAppVersionName(this)).show(getSupportFragmentManager(),
							"whatsNewDialog");
					// Migrations keyed on the previous version: below 17 all SMS apps are locked
					// and the monitor refreshed, below 21 the self-protection flag is set, so an
					// upgrade from 15 does both.
					if (lastVersionCode < 17) {
						LockedAppManager.getInstance(this).lockAllSmsApps();
						lockManager.requestRefresh();
					}
					if (lastVersionCode < 21) {
						LockerConfig.setNewFeatureOfSelfProtection(this, true);
					}
				} else {
					boolean dialogShown = false;
					// Each later check runs only if nothing earlier was shown, so at most one
					// dialog or guide opens per launch.
					dialogShown = handleLaunchIntent(getIntent());
					if (!dialogShown) {
						dialogShown = maybeShowSetupDialog();
					}

					// Smart-lock suggestion at launch count 4, only when neither the free nor the
					// full smart-lock package is installed.
					if (!dialogShown && launchedTimes == 4
							&& !DeviceUtils.isPackageInstalled(this, "com.welvelix.smartlockfree")
							&& !DeviceUtils.isPackageInstalled(this, "com.welvelix.smartlock")) {
						SmartLockSuggestDialogFragment.newInstance().show(getSupportFragmentManager(), "suggestSmartLockDialog");
						dialogShown = true;
					}
					// Promotion of product 1 at count 24 and of product 0 at count 34, each marked
					// shown so that it cannot appear a second time.
					if (!dialogShown
							&& launchedTimes == 24
							&& !DeviceUtils.isPackageInstalled(this,
									"com.welvelix.privatespacefree") && !LockerConfig.hasShownPsPromotion(this)) {
						PromotionDialogFragment.newInstance(1).show(getSupportFragmentManager(), "promotionDialog");
						LockerConfig.markPsPromotionShown(this);
						dialogShown = true;
					}
					if (!dialogShown
							&& launchedTimes == 34
							&& !DeviceUtils.isPackageInstalled(this, "com.welvelix.galleryvault")
							&& !LockerConfig.hasShownGvPromotion(this)) {
						PromotionDialogFragment.newInstance(0).show(getSupportFragmentManager(),"promotionDialog");
						LockerConfig.markGvPromotionShown(this);
						dialogShown = true;
					}
					// Rate prompt from count 15 on, at every count ending in 5: (15-5)%10 is 0, as
					// are 25 and 35, while 20 gives 5 and is skipped; the never-show flag stops it
					// for good.
					if (!dialogShown && !LockerConfig.isRateNeverShow(this) && launchedTimes >= 15) {
						if ((launchedTimes - 5) % 10 == 0) {
							RateDialogFragment.newInstance().show(getSupportFragmentManager(), "rateSuggestionDialog");
							dialogShown = true;
						}
					}

					// The update check runs only when nothing else was shown and more than
					// 86,400,000 ms (one day) have passed since the last one; the time is saved
					// right after starting, whatever the check finds.
					if (!dialogShown) {
						long lastCheckTime = LockerConfig.getNewVersionCheckTime(this);
						long now = System.currentTimeMillis();
						if (now - lastCheckTime > 1000 * 60 * 60 * 24) {
							scanTask = new CheckNewVersionTask(MainActivity.this, false);
							scanTask.execute();
							LockerConfig.setNewVersionCheckTime(MainActivity.this, now);
						}
					}
				}
			}

			// Counted only on a fresh start, so recreation with saved state, such as a rotation,
			// does not advance the launch count.
			LockerConfig.setLaunchedTimes(this, launchedTimes + 1);
		}
		// newer version detection should go before this code which changes
		// version code record.
		LockerConfig.setVersionCode(this, DeviceUtils.getAppVersionCode(this));

		// remove the lock records of apps that are no longer installed, on a
		// background thread
		Runnable checkTask = new Runnable() {
			@Override
			public void run() {
				// Runs on a plain thread, so it uses the application context and touches no views;
				// requestRefresh is called once, after the loop, and only if something was
				// unlocked.
				LockedAppManager instance = LockedAppManager.getInstance(getApplicationContext());
				
				boolean hasAppRemoved = false;
				// Any locked entry whose package is no longer installed is unlocked through the
				// manager.
				for (AppEntry app : instance.database.getLockedApps()) {
					if (!DeviceUtils.isPackageInstalled(instance.context, app.packageName)) {
						instance.unlockApp(app.packageName, app.activityName);
						hasAppRemoved = true;
					}
				}
				if (hasAppRemoved) {
					// refresh monitor if some apps removed
					lockManager.requestRefresh();
				}
			}
		};
		Thread checkThread = new Thread(checkTask);
		checkThread.start();

		// register package removed/added receiver
		IntentFilter intentFilter = new IntentFilter();
		// The package data scheme is required because these broadcasts carry a package: URI; a
		// filter without a data scheme would match none of them.
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		// Registered for the whole life of the activity and unregistered in onDestroy.
		registerReceiver(packageReceiver, intentFilter);

		// The prepare-to-lock notification is cancelled on every create once every guide check passes.
		if (DeviceAdminManager.getInstance().needsGuide(this)) {
			DeviceAdminManager.cancelPrepareToLockNotification(this);
		}
		
		// AdLoader.isEnabled gates the interstitial request here and its display on back press.
		adHelper = new AdLoader(this);
		if (adHelper.isEnabled()) {
			BaseAdLoader loader = adHelper;
			Context context = loader.context;
			// The interstitial is built on the loader's own context and stored on the loader,
			// where onKeyUp reads it.
			loader.interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
			loader.interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().build();
			loader.interstitialAd.loadAd(request);
			com.google.android.gms.ads.InterstitialAd interstitialAd = loader.interstitialAd;
			// The listener is given the loader, so ad load events are routed back to it.
			AdLoadListener listener = new AdLoadListener(loader);
			interstitialAd.setAdListener(listener);
		}
	}

	/**
	 * Restarts the monitor whenever the screen becomes visible with locking on and re-syncs the
	 * toggle and status text, e.g. after returning from settings or the guide.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (LockerConfig.isLockPatternEnabled(this)) {
			lockManager.startMonitor();
		}

		updateStatus(LockerConfig.isLockPatternEnabled(this));
	}

	/**
	 * Reacts to the LaunchPurpose extra: one value shows the accessibility speed-up dialog, the
	 * other opens the lock guide; returns true when either happens so onCreate skips its other
	 * dialogs, and a missing or unknown value shows nothing.
	 */
	private boolean handleLaunchIntent(Intent intent) {
		boolean dialogShown = false;
		if (intent != null) {
			String launchPurpose = intent.getStringExtra("LaunchPurpose");
			if ("SpeedUpAutoStartPrompt".equals(launchPurpose)) {
				HowToEnableAccessibilityActivity.HowToEnableAccessibilityDialogFragment.newInstance(true).show(
						getSupportFragmentManager(), "speedUpAutoStartDialog");
				dialogShown = true;
			} else if ("PrepareToLock".equals(launchPurpose)) {
				startActivity(new Intent(this, EnableLockGuideActivity.class));
				dialogShown = true;
			}
		}
		return dialogShown;
	}

	/**
	 * Show something needs to be configured ahead of locking 
	 * @return true if we actually show some guide dialog, false otherwise.
	 */
	private boolean maybeShowSetupDialog() {
		// With locking on, a false from needsGuide opens the guide and counts as shown, while a
		// true only cancels the prepare-to-lock notification.
		boolean needShowSetupDialog = false;

		if (LockerConfig.isLockPatternEnabled(this)) {
			if (!DeviceAdminManager.getInstance().needsGuide(this)) {
				startActivity(new Intent(this, EnableLockGuideActivity.class));
				needShowSetupDialog = true;
			} else {
				DeviceAdminManager.cancelPrepareToLockNotification(this);
			}
		} 
		
		// The retrieval-password prompt comes second, shown only when locking is on, a credential
		// exists without a password, and the guide did not open.
		if (!needShowSetupDialog && LockerConfig.isLockPatternEnabled(this)
				&& lockManager.isLockCredentialSet() && !lockManager.isPasswordSet()) {

			PasswordRetrieveDialogFragment.newInstance().show(getSupportFragmentManager(), "SetPasswordRetrieveDialogFragment");
			needShowSetupDialog = true;
		}
		
		return needShowSetupDialog;
	}

	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& (action.equals(Intent.ACTION_PACKAGE_ADDED) || action
							.equals(Intent.ACTION_PACKAGE_REMOVED))) {
				if (!loading) {
					loadTask = new LoadAppsTask();
					loadTask.execute(new int[][] {});
				}
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Double-press exit: a second back press within 2000 ms of the toast press finishes the
		// activity, showing the interstitial first if it is loaded; any other press shows the
		// toast and restarts the window. Back is always consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			logger.debug("==> onKeyUp, KEYCODE_BACK");
			long now = System.currentTimeMillis();

			if (now - lastBackPressTime < 2 * 1000) {
				if (adHelper.isEnabled() && adHelper.interstitialAd != null && adHelper.interstitialAd.isLoaded()) {
					adHelper.interstitialAd.show();
	    		}

				finish();
			} else {
				Toast.makeText(MainActivity.this,
						getString(R.string.th_toast_press_again_to_exit),
						Toast.LENGTH_SHORT).show();
				// Only the toast press stores the time, e.g. a press at 10,000 ms followed by one
				// at 11,500 ms exits, while one at 12,500 ms shows the toast again.
				lastBackPressTime = now;
			}

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// cancel(false) does not interrupt a running background step, but AsyncTask then calls
		// onCancelled instead of onPostExecute, so no result lands on a destroyed activity.
		if (scanTask != null) {
			scanTask.cancel(false);
			scanTask = null;
		}
		if (loadTask != null) {
			loadTask.cancel(false);
			loadTask = null;
		}
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(packageReceiver);

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Same launch-purpose handling for an intent delivered to a running instance; the returned
		// flag is not needed here.
		handleLaunchIntent(intent);
	}

	/**
	 * Sets the toggle's enabled state and the status line from the given state; both status
	 * strings take the app name as their format argument.
	 */
	void updateStatus(boolean enable) {
		if (enable) {
			primaryButton.setEnabled(true);
			statusDescription.setText(getString(R.string.description_status_on, getString(R.string.app_name)));
		} else {
			primaryButton.setEnabled(false);
			statusDescription.setText(getString(R.string.description_status_off, getString(R.string.app_name)));
		}
	}
	
	/**
	 * Reached from the toggle once both credential and retrieval password exist, and from
	 * onActivityResult after password setup succeeds.
	 */
	void enableLock() {
		if (!DeviceAdminManager.getInstance().needsGuide(this)) {
			startActivity(new Intent(this, EnableLockGuideActivity.class));
			return;
		}

		// Enabling needs every guide check to pass. Otherwise the guide opens and the lock stays
		// off.
		LockerConfig.setLockPatternEnabled(lockManager.context, true);
		lockManager.startMonitor();
		Toast.makeText(lockManager.context,
				lockManager.context.getString(R.string.toast_lock_status_on, lockManager.context.getString(R.string.app_name)),
				Toast.LENGTH_SHORT).show();
		// The accessibility prompt follows only while the config still asks for it and the
		// accessibility service is not connected.
		if (LockerConfig.shouldPromptEnableAccessibility(lockManager.context) && !HostAccessibilityService.isConnected()) {
			AccessibilityHelper.EnableAccessibilityDialogFragment.newInstance().show(getSupportFragmentManager(), "enableAccessibilityDialog");
		}

		// The status shown matches the enabled state just written to config.
		updateStatus(true);
	}

	/**
	 * Writes the off state and stops MonitorService; the caller updates the status, since this
	 * method leaves the views alone.
	 */
	private void disableLock() {
		LockerConfig.setLockPatternEnabled(lockManager.context, false);
		lockManager.context.stopService(new Intent(lockManager.context, MonitorService.class));
		Toast.makeText(lockManager.context,
				lockManager.context.getString(R.string.toast_lock_status_off, lockManager.context.getString(R.string.app_name)),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than OK are ignored, so backing out of pattern or password setup leaves
		// locking off.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Right after a pattern is created, the retrieval password is required next; enabling
			// waits for the result of that step.
			case REQUEST_CODE_CREATE_PWD:
				Intent intent = new Intent(MainActivity.this, ForgotPasswordActivity.class);
				intent.putExtra("IntentKeyForceSet", true);
				intent.putExtra("IntentKeyDescription", getString(R.string.description_password_retrieve_suggestion));
				startActivityForResult(intent, REQUEST_CODE_PWD_FP_RETRIEVE_PASSWORD);

				break;
			case REQUEST_CODE_PWD_FP_RETRIEVE_PASSWORD:
				// The delay-lock deadline is cleared to 0 just before enabling.
				LockerConfig.setDelayLockDeadline(MainActivity.this, 0L);

				enableLock();

				break;
			}
		}
	}

	/**
	 * Raw AsyncTask: doInBackground returns the SMS app list or null, and onPostExecute casts it
	 * back to List<AppEntry>.
	 */
	private final class LoadAppsTask extends AsyncTask {
		// Built with the new list and put in place with it, so taps meanwhile use the shown list's map.
		private HashMap<String, List<Integer>> loadedIndexes;

		@Override
		protected Object doInBackground(Object... params) {
			LockedAppManager appsManager = LockedAppManager.getInstance(MainActivity.this);
			List<AppEntry> smsApps = appsManager.getSmsApps();

			// Groups positions by package in one pass, e.g. packages [a, b, a] give a→[0, 2] and
			// b→[1]; only lists of two or more are kept, so here only a.
			if (smsApps != null && smsApps.size() > 0) {
				HashMap<String, List<Integer>> appIndexes = new HashMap<String, List<Integer>>();
				for (int i = 0; i < smsApps.size(); i++) {
					AppEntry app = smsApps.get(i);
					if (appIndexes.get(app.packageName) != null) {
						appIndexes.get(app.packageName).add(i);
					} else {
						List<Integer> list = new ArrayList<Integer>();
						list.add(i);
						appIndexes.put(app.packageName, list);
					}
				}
				loadedIndexes = new HashMap<String, List<Integer>>();

				for (String packageName : appIndexes.keySet()) {
					List<Integer> list = appIndexes.get(packageName);
					if (list.size() >= 2) {
						loadedIndexes.put(packageName, list);
					}
				}
			} else {
				// An empty result becomes null, which the adapter counts as zero items;
				// loadedIndexes then stays null and the current map is kept.
				smsApps = null;
			}

			return smsApps;
		}

		@Override
		protected void onPostExecute(Object result) {
			List<AppEntry> list = (List<AppEntry>) result;
			// Runs on the UI thread, so the map and the list are replaced together before the next
			// tap can read them.
			if (loadedIndexes != null) {
				relatedAppIndexes = loadedIndexes;
			}
			appAdapter.apps = list;
			appAdapter.notifyDataSetChanged();
			loading = false;
		}

		@Override
		protected void onPreExecute() {
			loading = true;
		}
	}

	/**
	 * Shows the what's-new content for the given version name; its onPause then chains the setup
	 * check and, when that shows something, the product 1 promotion once.
	 */
	public static final class WhatsNewDialogFragment extends DialogFragment {
		public static WhatsNewDialogFragment newInstance(String version) {
			WhatsNewDialogFragment v = new WhatsNewDialogFragment();

			Bundle args = new Bundle();
			args.putString("version", version);
			v.setArguments(args);

			return v;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return WhatIsNewDialog.createWhatIsNewDialog(getActivity(), 
					getResources().getStringArray(R.array.dialog_what_is_new_content), getArguments().getString("version"));
		}

		@Override
		public void onPause() {
			// Runs on every pause of the fragment, not only when it is dismissed, and needs a
			// MainActivity host for the cast.
			MainActivity activity = (MainActivity) getActivity();
			boolean dialogShown = activity.maybeShowSetupDialog();
			if (dialogShown && !LockerConfig.hasShownPsPromotion(activity)) {
				PromotionDialogFragment.newInstance(1).show(activity.getSupportFragmentManager(), "promotionDialog");
				LockerConfig.markPsPromotionShown(activity);
			}
			super.onPause();
		}
	}

	/**
	 * Non-cancelable prompt whose only button opens forced password-retrieval setup; it uses
	 * startActivity, so no result returns to this activity.
	 */
	public static final class PasswordRetrieveDialogFragment extends DialogFragment {
		public static PasswordRetrieveDialogFragment newInstance() {
			PasswordRetrieveDialogFragment v = new PasswordRetrieveDialogFragment();
			v.setCancelable(false);
			return v;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new DialogBuilder(getActivity())
				.setTitle(R.string.dialog_set_find_pwd_back_title)
				.setMessage(R.string.dialog_set_find_pwd_back_content)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
						intent.putExtra("IntentKeyForceSet", true);
						intent.putExtra("IntentKeyDescription", getString(R.string.description_password_retrieve_suggestion));
						startActivity(intent);
					}
				}).create();
		}
	}


	/**
	 * Product id 0 selects the gallery promotion; 1 and any other value select the private-space
	 * one.
	 */
	public static final class PromotionDialogFragment extends DialogFragment {
		public static PromotionDialogFragment newInstance(int productId) {
			PromotionDialogFragment v = new PromotionDialogFragment();

			Bundle args = new Bundle();
			args.putInt("productId", productId);
			v.setArguments(args);

			return v;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			PromotionProduct product;
			switch (getArguments().getInt("productId")) {
			case 0:
				product = galleryVaultPromotion;
				break;
			case 1:
				product = privateSpacePromotion;
				break;
			default:
				product = privateSpacePromotion;
				break;
			}
			View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_promotion, null);
			((ImageView)contentView.findViewById(R.id.iv_app_screen_shot)).setImageResource(product.screenshotRes);
			((TextView)contentView.findViewById(R.id.tv_content1)).setText(product.titleRes);
			((TextView)contentView.findViewById(R.id.tv_content2)).setText(product.contentRes);
			((TextView)contentView.findViewById(R.id.tv_feature_description)).setText(product.featureDescriptionRes);
			
			// Copied to a final local so the button listener can use it.
			final String packageName = product.packageName;
			
			DialogBuilder builder = new DialogBuilder(getActivity())
					.setIcon(product.iconRes)
					.setTitle(R.string.promotion_dialog_title);
			// The content view is set on DialogBuilder as a field, before create() builds the
			// dialog.
			builder.contentView = contentView;
			return builder.setPositiveButton(R.string.promotion_dialog_btn_get_it,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									MarketUtils.openStorePage(getActivity(), packageName, "SmsLockApp", "Popup", "CrossPromotion");
								}
							}).setNegativeButton(R.string.btn_ok, null)
					.create();
		}
	}


	/**
	 * Lists moreApps in array order; a tap opens that app's store page with fixed tracking labels
	 * and logs the package.
	 */
	public static final class MorePrivacyToolsDialogFragment extends DialogFragment {
		public static MorePrivacyToolsDialogFragment newInstance() {
			return new MorePrivacyToolsDialogFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final MainActivity activity = (MainActivity) getActivity();

			View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_content_view_more_app, null);
			final String[] from = new String[] { "ItemAppIcon", "ItemAppName" };
			final int[] to = new int[] { R.id.iv_app_icon, R.id.tv_app_name };
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (MoreAppItem item : activity.moreApps) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ItemAppIcon", activity.getResources().getDrawable(item.iconRes));
				map.put("ItemAppName", activity.getResources().getString(item.nameRes));
				data.add(map);
			}

			SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,
					R.layout.list_item_more_app, from, to);
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					// Returning false for null data leaves binding to SimpleAdapter's default;
					// views with other ids get true and are left unbound.
					if (data == null) {
						return false;
					}

					switch (view.getId()) {
					case R.id.iv_app_icon:
						((ImageView) view).setImageDrawable((Drawable) data);
						return true;
					case R.id.tv_app_name:
						((TextView) view).setText((String) data);
						return true;
					default:
						return true;
					}
				}
			});

			ListView listView = (ListView) contentView
					.findViewById(R.id.lv_more_apps);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
						@SuppressWarnings("rawtypes") AdapterView parent,
						View view, int position, long id) {
					// The list position indexes moreApps directly, because rows were added in
					// array order.
					MarketUtils.openStorePage(activity,
							activity.moreApps[position].packageName, "SmsLockApp", "Popup",
							"CrossPromotion");

					logMoreToolsClick(activity.moreApps[position].packageName);
				}
			});

			DialogBuilder builder = new DialogBuilder(activity)
					.setTitle(R.string.dialog_title_privaty_tools);
			builder.contentView = contentView;
			return builder.create();
		}
	}

	/**
	 * Suggests the free smart-lock app; onCreate shows it only at launch count 4 when neither
	 * smart-lock package is installed.
	 */
	public static final class SmartLockSuggestDialogFragment extends DialogFragment {
		public static SmartLockSuggestDialogFragment newInstance() {
			return new SmartLockSuggestDialogFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new DialogBuilder(getActivity())
					.setIcon(R.drawable.ic_smart_applock_free)
					.setTitle(R.string.promotion_dialog_title)
					.setMessage(R.string.dialog_message_smart_lock_suggestion)
					.setPositiveButton(R.string.promotion_dialog_btn_get_it,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									MarketUtils.openStorePage(getActivity(),
											"com.welvelix.smartlockfree", "SmsLockApp", "Popup",
											"CrossPromotion");
								}
							}).setNegativeButton(R.string.btn_ok, null).create();
		}
	}

	/**
	 * Rate prompt with a never-show checkbox that also relabels the negative button.
	 */
	public static final class RateDialogFragment extends DialogFragment {
		public static RateDialogFragment newInstance() {
			return new RateDialogFragment();
		}

		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			LayoutInflater factory = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogContent = factory.inflate(
					R.layout.dialog_with_checkbox, null);
			final CheckBox neverShowCheckBox = (CheckBox) dialogContent
					.findViewById(R.id.cb_never_show);
			TextView contentTextView = (TextView) dialogContent
					.findViewById(R.id.tv_content);

			contentTextView.setText(getString(R.string.rate_content, 
					getString(R.string.app_name)));

			DialogBuilder builder = new DialogBuilder(getActivity())
					.setTitle(R.string.dialog_title_rate)
					.setPositiveButton(R.string.btn_rate,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Context context = getActivity();
									// Tries the store app through the market scheme first and
									// falls back to the web store page when no activity handles
									// that URI.
									try {
										context.startActivity(new Intent(
												Intent.ACTION_VIEW, Uri
														.parse("market://details?id="
																+ context.getPackageName())));
									} catch (ActivityNotFoundException anfe) {
										context.startActivity(new Intent(
												Intent.ACTION_VIEW, Uri
														.parse("https://play.google.com/store/apps/details?id="
																+ context.getPackageName())));
									}
									// Choosing to rate stops all future rate prompts.
									LockerConfig.markRateNeverShow(getActivity());
								}
							})
					.setNegativeButton(R.string.btn_rate_not_now,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Not now stops future prompts only when the checkbox is
									// ticked.
									if (neverShowCheckBox.isChecked()) {
										LockerConfig.markRateNeverShow(getActivity());
									}
								}
							});
			builder.contentView = dialogContent;
			final AlertDialog alertDialog = builder.create();
			// Attached after create so it can reach the dialog's negative button; the user can
			// only tick the box once the dialog is shown.
			neverShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							Button negativeButton = alertDialog
									.getButton(AlertDialog.BUTTON_NEGATIVE);
							if (isChecked) {
								negativeButton.setText(getString(R.string.btn_never_show));
							} else {
								negativeButton.setText(getString(R.string.btn_rate_not_now));
							}
						}
					});

			return alertDialog;
		}
	}


	/**
	 * Lists the entries of one package that changed together after a tap, with the add or unselect
	 * prompt chosen by the select flag.
	 */
	public static final class RelatedActivitiesDialogFragment extends DialogFragment {
		public static RelatedActivitiesDialogFragment newInstance(boolean add,
				ArrayList<String> appNames, ArrayList<String> packages,
				ArrayList<String> activities) {

			RelatedActivitiesDialogFragment v = new RelatedActivitiesDialogFragment();

			Bundle args = new Bundle();
			args.putBoolean("select", add);
			args.putStringArrayList("appNames", appNames);
			args.putStringArrayList("packages", packages);
			args.putStringArrayList("activities", activities);
			v.setArguments(args);

			return v;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final String[] from = new String[] { "ItemAppIcon", "ItemAppName" };
			final int[] to = new int[] { R.id.iv_related_app_icon,
					R.id.tv_related_app_name };

			View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_related_activity, null);
			ListView listView = (ListView) contentView.findViewById(R.id.lv_related_apps);

			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.list_item_related_app, from, to);
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					if (data == null) {
						return false;
					}

					switch (view.getId()) {
					case R.id.iv_related_app_icon:
						((ImageView) view).setImageDrawable((Drawable) data);
						return true;
					case R.id.tv_related_app_name:
						((TextView) view).setText((String) data);
						return true;
					default:
						return true;
					}
				}
			});

			ArrayList<String> appNames = getArguments().getStringArrayList("appNames");
			ArrayList<String> packages = getArguments().getStringArrayList("packages");
			ArrayList<String> activities = getArguments().getStringArrayList("activities");
			// The three lists are parallel, one entry per related activity, and packages sets the
			// count; each icon is looked up by package and activity, with a default icon as
			// fallback.
			for (int i = 0; i < packages.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ItemAppIcon", LockedAppManager.getAppIconOrDefault(getActivity(), 
						packages.get(i),
						activities.get(i), R.drawable.default_icon));
				map.put("ItemAppName", appNames.get(i));
				data.add(map);
			}
			// Rows are added to data before the adapter is attached, so the list shows all of them
			// at once.
			listView.setAdapter(adapter);

			boolean add = getArguments().getBoolean("select");
			TextView promptTextView = (TextView) contentView
					.findViewById(R.id.tv_related_apps_prompt);
			promptTextView
					.setText(add ? R.string.dialog_related_activity_add_prompt
							: R.string.dialog_related_activity_unselect_prompt);

			DialogBuilder builder = new DialogBuilder(getActivity())
					.setTitle(R.string.dialog_related_activity_title);
			builder.contentView = contentView;
			// The OK button has no listener; the lock state was already changed in the row's click
			// handler.
			return builder.setPositiveButton(R.string.btn_ok, null).create();
		}
	}

	private static DebugLog logger = new DebugLog(MainActivity.class.getSimpleName());

	/**
	 * Sends a MoreTools/ClickedItem tracking event labelled with the tapped package, with a value
	 * of 0.
	 */
	public static void logMoreToolsClick(String clickItem) {
		ActivityTrackerManager.getInstance().trackEvent("MoreTools", "ClickedItem", clickItem, 0L);
	}

}
