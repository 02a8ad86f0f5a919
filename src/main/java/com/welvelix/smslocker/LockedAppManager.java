/*
 * Keeps the set of locked activities in the locked_app table and builds the list of SMS and
 * messaging apps that can be locked. One lazily created instance holds the application context and
 * the DAO. lockApp and unlockApp insert and delete rows. getSmsApps queries the handlers of sms:
 * view intents, adds installed messaging apps from two parallel arrays, marks entries that already
 * have a row as selected and sorts them by label. lockAllSmsApps and onPackageAdded pass
 * getSmsApps results back into lockApp, and the static helpers resolve icons and list settings and
 * store activities.
 */
package com.welvelix.smslocker;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.database.LockedAppDao;
import com.welvelix.smslocker.rom.DeviceAdminManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LockedAppManager {

    /**
     * Parallel to MESSAGING_ACTIVITIES: the package at index i owns the activity at index i there,
     * so both arrays must keep the same length and order.
     */
    private static final String[] MESSAGING_PACKAGES = {
            "com.whatsapp",
            "com.tencent.mm",
            "com.facebook.orca",
            "com.kakao.talk",
            "jp.naver.line.android"
    };

    private static final String[] MESSAGING_ACTIVITIES = {
            "com.whatsapp.Main",
            "com.tencent.mm.ui.LauncherUI",
            "com.facebook.orca.auth.StartScreenActivity",
            "com.kakao.talk.activity.SplashActivity",
            "jp.naver.line.android.activity.SplashActivity"
    };

    /**
     * The tag is AppEntry's simple name, so this class's messages appear under that tag.
     */
    private static final DebugLog LOG = new DebugLog(AppEntry.class.getSimpleName());
    private static LockedAppManager instance = null;

    /**
     * Synchronized so that concurrent first calls create a single instance. Later calls ignore
     * their context argument and return the instance that already exists.
     */
    public static synchronized LockedAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockedAppManager(context);
        }
        return instance;
    }

    public Context context;
    public LockedAppDao database;

    private LockedAppManager(Context context) {
        // Stores the application context rather than the caller's, so the long-lived singleton
        // does not keep an activity or service context alive.
        this.context = context.getApplicationContext();
        database = new LockedAppDao(this.context);
    }

    /**
     * Returns true when the pair already has a positive row id or a new row was inserted.
     * SQLiteDatabase.insert returns -1 on failure, which yields false.
     */
    public boolean lockApp(String pkgName, String activityName) {
        LockedAppDao dao = database;
        long id = dao.getLockedAppId(pkgName, activityName);

        // insert a new locked activity into database.
        if (id <= 0) {
            // Only reached when no positive id was found, so calling this twice for the same pair
            // does not insert a second row.
            ContentValues cv = new ContentValues();
            cv.put("package_name", pkgName);
            cv.put("activity_name", activityName);
            id = dao.dbHelper.getWritableDatabase().insert("locked_app", null, cv);
        }

        return id > 0;
    }

    /**
     * Returns true only when exactly one row was removed. If the pair was not locked, zero rows
     * are deleted and the result is false; if there were several matching rows, all are deleted
     * and the result is also false.
     */
    public boolean unlockApp(String pkgName, String activityName) {
        int deleted = database.dbHelper.getWritableDatabase().delete("locked_app",
                "package_name=? AND activity_name=?",
                new String[]{pkgName, activityName});
        return deleted == 1;
    }

    // No default package is provided.
    public static String getDefaultPackageName() {
        return null;
    }

    /**
     * Loads the given drawable resource when getAppIcon finds nothing. The suppression covers the
     * deprecated getDrawable(int) call.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getAppIconOrDefault(Context context, String packageName,
                                               String activityName, int defResId) {
        Drawable icon = getAppIcon(context, packageName, activityName, null);
        return icon == null ? context.getResources().getDrawable(defResId) : icon;
    }

    /**
     * Tries three sources in order: an extra-high-density icon from the target package's own
     * resources, the activity's normal icon, then the application icon. Returns defDrawable if
     * either name is null or every attempt fails. Lookup errors are logged, not thrown.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getAppIcon(Context context, String packageName,
                                      String activityName, Drawable defDrawable) {
        if (packageName == null || activityName == null) {
            return defDrawable;
        }

        Drawable icon = null;
        PackageManager pm = context.getPackageManager();

        try {
            ActivityInfo ai = pm.getActivityInfo(
                    new ComponentName(packageName, activityName),
                    0);
            if (ai != null) {
                // prefer a high density icon on lower density screens
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                        && context.getResources().getDisplayMetrics().densityDpi
                        < DisplayMetrics.DENSITY_XHIGH) {
                    // Runs only on API 15 and above, where getDrawableForDensity exists, and on
                    // screens below xhdpi. Any failure leaves icon null, so loadIcon below still
                    // runs.
                    try {
                        Context ctx = context.createPackageContext(ai.packageName,
                                Context.CONTEXT_IGNORE_SECURITY);
                        icon = ctx.getResources().getDrawableForDensity(
                                ai.icon, DisplayMetrics.DENSITY_XHIGH);
                    } catch (Exception e) {
                        // Ignore
                    }
                }
                // Reached when the density branch was skipped, threw, or produced no drawable.
                if (icon == null) {
                    icon = ai.loadIcon(pm);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing activity is only logged as a warning. The application-icon fallback below
            // still runs for the package.
            LOG.warn(e.getMessage());
        } catch (Exception e) {
            LOG.error("Exception occurs", e);
        }

        // fall back to try to load icon for application
        if (icon == null) {
            try {
                // Also reached when the package exists but the activity name does not resolve, or
                // when loadIcon returned null.
                icon = pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                LOG.warn(e.getMessage());
            } catch (Exception e) {
                LOG.error("Failed to get icon.", e);
            }
        }

        return icon == null ? defDrawable : icon;
    }

    /**
     * Returns null, not an empty list, when no activity handles sms: view intents. In that case
     * the messaging apps are not added either, because they are appended only inside that branch.
     * The selected flags mirror the locked_app rows at the time of the call.
     */
    public final List<AppEntry> getSmsApps() {
        Context context = this.context;
        PackageManager packageManager = context.getPackageManager();

        List<AppEntry> smsApps = null;

        // ACTION_VIEW with an sms: URI matches activities that can open SMS content.
        // GET_INTENT_FILTERS asks for the matched filter in each ResolveInfo.
        Intent querySmsAppsIntent = new Intent(Intent.ACTION_VIEW);
        querySmsAppsIntent.setData(Uri.parse("sms:"));

        List<ResolveInfo> resInfos = context.getPackageManager()
                .queryIntentActivities(querySmsAppsIntent, PackageManager.GET_INTENT_FILTERS);

        if (resInfos != null && resInfos.size() > 0) {
            smsApps = new ArrayList<AppEntry>();
            for (ResolveInfo resInfo : resInfos) {
                String label = resInfo.loadLabel(packageManager).toString();
                // The package comes from the application info and the name from the activity info.
                // Both must equal a stored pair for the selected check below to match.
                String pkgName = resInfo.activityInfo.applicationInfo.packageName;
                String actName = resInfo.activityInfo.name;

                AppEntry appInfo = new AppEntry(pkgName, actName);
                appInfo.label = label;
                appInfo.icon = resInfo.loadIcon(packageManager);
                smsApps.add(appInfo);
            }

            // include some instant message apps
            for (int i = 0; i < MESSAGING_PACKAGES.length; i++) {
                // A messaging app is added only when DeviceUtils reports its package installed and
                // the same package and activity pair is not already in the list from the sms
                // query.
                if (DeviceUtils.isPackageInstalled(context, MESSAGING_PACKAGES[i])) {
                    AppEntry app = new AppEntry(MESSAGING_PACKAGES[i], MESSAGING_ACTIVITIES[i]);
                    if (!smsApps.contains(app)) {
                        // A new entry has no label yet, so this lookup always runs. If the
                        // activity is not found, the label becomes empty, which sorts ahead of
                        // every non-empty label.
                        if (app.label == null) {
                            PackageManager pm = context.getPackageManager();
                            try {
                                CharSequence appLabel = pm.getActivityInfo(
                                        new ComponentName(app.packageName, app.activityName),
                                        PackageManager.GET_META_DATA).loadLabel(pm);
                                app.label = appLabel != null ? appLabel.toString() : "";
                            } catch (PackageManager.NameNotFoundException e) {
                                AppEntry.log.error("NameNotFoundException", e);
                                app.label = "";
                            }
                        }
                        if (app.icon == null) {
                            // Uses the system default app icon when neither the activity icon nor
                            // the application icon can be loaded.
                            app.icon = getAppIconOrDefault(context, app.packageName, app.activityName,
                                    android.R.drawable.sym_def_app_icon);
                        }
                        smsApps.add(app);
                    }
                }
            }

            // build a set for quick lookup of locked activities
            List<AppEntry> lockedActivities = database.getLockedApps();
            // HashSet lookup depends on AppEntry.hashCode and equals, so a stored row matches only
            // when both its package and activity names are equal to the entry's.
            Set<AppEntry> lockedActivitySet = new HashSet<AppEntry>();
            lockedActivitySet.addAll(lockedActivities);

            // mark locked apps as selected
            for (AppEntry app : smsApps) {
                // Overwrites selected on every entry, so an entry without a row ends up false even
                // if it was true before.
                app.selected = lockedActivitySet.contains(app);
            }

            // sort smsApps by label
            Collections.sort(smsApps);
        }
        return smsApps;
    }

    /**
     * Locks every entry getSmsApps returns, including the added messaging apps. Pairs that are
     * already locked keep their existing row, because lockApp checks for it first. Does nothing
     * when no SMS handler exists.
     */
    public final void lockAllSmsApps() {
        List<AppEntry> smsApps = this.getSmsApps();
        if (smsApps == null) {
            return;
        }
        for (AppEntry app : smsApps) {
            this.lockApp(app.packageName, app.activityName);
        }
    }

    /**
     * Drops the rows of an uninstalled package.
     */
    public final void onPackageRemoved(String packageName) {
        // Deletes every row for the package whatever its activity name, so all locked activities
        // of that package are removed together.
        database.dbHelper.getWritableDatabase().delete("locked_app", "package_name=?",
                new String[]{packageName});
    }

    /**
     * Locks a newly installed package's entries among the SMS apps.
     */
    public final void onPackageAdded(String packageName) {
        // Rebuilds the whole SMS app list and locks only the entries whose package equals the
        // given name. A newly installed SMS handler or listed messaging app is therefore locked,
        // and any other package is ignored.
        List<AppEntry> smsApps = this.getSmsApps();
        if (smsApps == null) {
            return;
        }
        for (AppEntry app : smsApps) {
            if (app.packageName.equals(packageName)) {
                this.lockApp(app.packageName, app.activityName);
            }
        }
    }

    /**
     * Returns null instead of throwing when the package manager query fails, and logs the error.
     * Callers must check for null.
     */
    private static List<ResolveInfo> queryActivities(PackageManager pm, Intent queryIntent) {
        List<ResolveInfo> mainActivities;
        try {
            mainActivities = pm.queryIntentActivities(queryIntent, 0);
        } catch (Exception e) {
            mainActivities = null;
            LOG.error("Exception happens when queryIntentActivities", e);
        }
        return mainActivities;
    }

    /**
     * Returns null when the package has no launch intent or looking one up failed. Returns an
     * empty list when a launch intent exists but the query failed or matched nothing. Otherwise
     * returns one entry per activity that resolves the launch intent.
     */
    private static List<AppEntry> getActivitiesForPackage(Context context, String packageName) {
        List<AppEntry> activitiesInfo = null;
        List<ResolveInfo> mainActivities;

        Intent launchSettingIntent;
        List<AppEntry> activities = new ArrayList<AppEntry>();
        PackageManager pm = context.getPackageManager();

        try {
            launchSettingIntent = pm.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            launchSettingIntent = null;
            LOG.error("Exception", e);
        }

        if (launchSettingIntent != null) {
            mainActivities = queryActivities(pm, launchSettingIntent);
            if (mainActivities != null) {
                for (int i = 0; i < mainActivities.size(); i++) {
                    ActivityInfo actInfo = mainActivities.get(i).activityInfo;
                    activities.add(new AppEntry(actInfo.packageName, actInfo.name));
                }
            }
            activitiesInfo = activities;
        }

        return activitiesInfo;
    }

    public static List<AppEntry> getSettingsApps(Context context) {
        // Starts from the Settings package's launch activities, or an empty list. It then appends
        // a Samsung control-panel activity if that package is installed and the entry is not
        // already present.
        List<AppEntry> activities = getActivitiesForPackage(context, "com.android.settings");
        if (activities == null) {
            activities = new ArrayList<AppEntry>();
        }

        AppEntry act = new AppEntry("com.sec.android.app.controlpanel",
                "com.sec.android.app.controlpanel.activity.JobManagerActivity");
        if (!activities.contains(act) && DeviceUtils.isPackageInstalled(context, act.packageName)) {
            activities.add(act);
        }
        return activities;
    }

    /**
     * Collects up to three store activities in this order: the component DeviceAdminManager
     * reports, the Samsung store, and Google Play. Each is added only if its package is installed.
     * Duplicates are not removed, so the first entry can repeat one of the other two.
     */
    public static List<AppEntry> getMarketApps(Context context) {
        List<AppEntry> activitiesInfo = new ArrayList<AppEntry>();

        AppEntry appEntry = DeviceAdminManager.getInstance().getMarketComponent();
        if (appEntry != null) {
            if (DeviceUtils.isPackageInstalled(context, appEntry.packageName)) {
                activitiesInfo.add(appEntry);
            }
        }

        AppEntry samsungApps = new AppEntry("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.SamsungAppsMainActivity");
        if (DeviceUtils.isPackageInstalled(context, samsungApps.packageName)) {
            activitiesInfo.add(samsungApps);
        }

        AppEntry googlePlay = new AppEntry("com.android.vending", "com.android.vending.AssetBrowserActivity");
        if (DeviceUtils.isPackageInstalled(context, googlePlay.packageName)) {
            activitiesInfo.add(googlePlay);
        }
        return activitiesInfo;
    }

}
