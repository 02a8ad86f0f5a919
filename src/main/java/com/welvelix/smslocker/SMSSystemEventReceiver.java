/*
 * Reacts to system broadcasts. After boot it starts the lock monitor when
 * LockerConfig.isAlwaysEnabled() holds, it passes added or removed package names to
 * LockedAppManager, and after this app itself is updated it reruns the pre-17 SMS lock migration
 * and restarts the monitor while locking is on.
 */
package com.welvelix.smslocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.welvelix.smslocker.lockscreen.MonitorServiceController;

public class SMSSystemEventReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			if (LockerConfig.isAlwaysEnabled()) {
				// Start the monitor service
				MonitorServiceController.getInstance(context).startMonitor();
			}
		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String uninstallingPackageName = intent.getDataString();
			// The data string looks like package:name; the text after the last colon is the name,
			// or the whole string if it has no colon.
			int index = uninstallingPackageName.lastIndexOf(":");
			uninstallingPackageName = uninstallingPackageName.substring(index + 1);
			LockedAppManager.getInstance(context.getApplicationContext()).onPackageRemoved(uninstallingPackageName);
		} else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			String installedPackageName = intent.getDataString();
			int index = installedPackageName.lastIndexOf(":");
			installedPackageName = installedPackageName.substring(index + 1);
			LockedAppManager.getInstance(context.getApplicationContext()).onPackageAdded(installedPackageName);
		} else if(action.equals(Intent.ACTION_PACKAGE_REPLACED)){
			String packageNameWithPrefix = intent.getDataString();
			if (!TextUtils.isEmpty(packageNameWithPrefix)) {
				String pkgName = packageNameWithPrefix.substring(packageNameWithPrefix.lastIndexOf(":") + 1);
				// Only an update of this app is handled; other replaced packages are ignored.
				if (pkgName != null && pkgName.equals(context.getPackageName())) {
					if (LockerConfig.isLockPatternEnabled(context)) {
						int currentVc = getVersionCode(context);
						int latestVc = LockerConfig.getVersionCode(context);
						// The stored code is not changed here, so MainActivity's upgrade check
						// still sees the older value on its next fresh start.
						if(latestVc < currentVc && latestVc < 17){
							LockedAppManager.getInstance(context).lockAllSmsApps();
						}
						// Restart the monitor service after the update
						MonitorServiceController.getInstance(context).startMonitor();
					}
				}
			}
		}
	}

	/**
	 * Returns 0 if the lookup fails.
	 */
	private static int getVersionCode(Context context){
		int versionCode = 0;
		PackageManager manager = context.getPackageManager();
		try {
			versionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) { }
		return versionCode;
	}
}
