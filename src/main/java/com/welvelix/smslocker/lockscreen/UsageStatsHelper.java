/*
 * Checks usage access on Lollipop and later: whether the device has a usage-access settings
 * screen, whether the app op for usage stats is granted, and how to send the user there to grant
 * it. Results are cached in static fields shared by every caller. The settings-screen result is
 * kept for the whole process, the uid once it is found, and the app-op result for at least one
 * second between checks. On older releases both checks return false and the settings opener does
 * nothing. The singleton holds the UsageStatsManager, and lastUsedComparator sorts UsageStats with
 * the most recent first.
 */
package com.welvelix.smslocker.lockscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.activities.dialogs.CommonDialogActivity;
import com.welvelix.smslocker.service.TaskMonitor;

import java.util.Comparator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class UsageStatsHelper {
	
	private static UsageStatsHelper instance;
    public static final TaskMonitor.MonitorLog log = new TaskMonitor.MonitorLog(UsageStatsHelper.class.getSimpleName());
	
    private static final DebugLog logger = new DebugLog(UsageStatsHelper.class.getSimpleName());
	
	public UsageStatsManager usageStatsManager;
	
	/**
	 * -1 means not yet checked, 0 means no usage-access settings activity, and 1 means one exists;
	 * the value is fixed after the first query.
	 */
	private static int usageAccessState = -1;
	
	/**
	 * Wall-clock time of the last app-op check; starting at 0 makes the first call always check.
	 */
	private static long lastCheckTime = 0;
	
	/**
	 * Result of the last app-op check, returned unchanged within the one-second window.
	 */
	private static boolean appOpsAllowed = false;
	
	/**
	 * Stays -1 until the uid lookup succeeds, so a failed lookup is retried on the next check.
	 */
	private static int uid = -1;
	
	/**
	 * The application context is kept so no activity is held; only the first caller's context is
	 * used.
	 */
	public static synchronized UsageStatsHelper getInstance(Context context){
        if (instance == null){
            instance = new UsageStatsHelper(context.getApplicationContext());
        }
        return instance;
    }
	
	private UsageStatsHelper(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        usageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
       }
	}
	
	public static boolean hasUsageAccess(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (usageAccessState < 0) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
				List<ResolveInfo> activities = null;
		    	try {
			    	activities = context.getPackageManager().
			    			queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		    	} catch (Exception e) {
		    		com.crashlytics.android.Crashlytics.logException(e);
		    	}
		    	// A failed query leaves activities null and caches 0, so the missing screen stays
		    	// recorded for the rest of the process.
		    	if (activities != null && activities.size() > 0) {
		    		usageAccessState = 1;
		    	} else {
		    		usageAccessState = 0;
		    	}
			}
			return usageAccessState == 1;
		}
		return false;
    }
	
	public static boolean isUsageStatsAllowed(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// No more than check once every second
			long nowTime = System.currentTimeMillis();
			// With checks at 10000 ms and 10400 ms, the second returns the cached result and a
			// call at 11000 ms queries again. If the clock moves backwards, the difference is
			// negative and the cached result is returned until it reaches 1000 again.
			if (nowTime - lastCheckTime >= 1000) {
				lastCheckTime = nowTime;
				if (uid < 0) {
					try {
						uid = context.getPackageManager().
								getApplicationInfo(context.getPackageName(), 0).uid;
					} catch (Exception e) {
						com.crashlytics.android.Crashlytics.logException(e);
					}
				}
				if (uid >= 0) {
					// checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts,
					// so MODE_DEFAULT reads as not allowed.
					appOpsAllowed = ((AppOpsManager) context.
							getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, context.getPackageName())
					             == AppOpsManager.MODE_ALLOWED;
				} else {
					appOpsAllowed = false;
				}
			}
			return appOpsAllowed;
		}
		return false;
	}
	
	public static void openUsageAccessSettings(Activity context) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	try {
    			Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
    			// No new-task flag is added, so the caller must be an activity; a failed launch is
    			// logged and swallowed.
    			context.startActivity(intent);
    		} catch (Exception e) {
    			logger.error("Exception", e);
    			com.crashlytics.android.Crashlytics.logException(e);
    		}
    	}
    }
	
    public static void showUsageAccessDialog(Context context) {
        Intent dialogIntent = new Intent(context, CommonDialogActivity.class);
        // NEW_TASK lets this launch work from a non-activity context such as a service.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        dialogIntent.putExtra("SayWhat", 0);
        context.startActivity(dialogIntent);
    }

    public Comparator<UsageStats> lastUsedComparator = new Comparator<UsageStats>() {

        @Override
        public int compare(UsageStats lhs, UsageStats rhs) {
                // Sorts in descending order of last-used time, so 5000 comes before 3000; equal
                // times compare as 0.
                return lhs.getLastTimeUsed() > rhs.getLastTimeUsed() ? -1 : (lhs.getLastTimeUsed() == rhs
                        .getLastTimeUsed()) ? 0 : 1;
        }
    };
	
}
