/*
 * MIUI helper built on BaseRomUtils, which DeviceAdminManager checks before any other ROM.
 * Detection and several branches depend on the MIUI version name read from the system build.prop.
 * It reports accessibility from the live HostAccessibilityService connection and checks the
 * floating-window permission by app-op, or by an application flag bit on older Android. It opens a
 * version-specific permission screen, but only after confirming that some activity can handle the
 * intent. Its guide adds a floating-window step and an accessibility step after any base
 * usage-access step, and a separate static method shows the task-cleaner white-list guide.
 */
package com.welvelix.smslocker.rom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.welvelix.common.DebugLog;
import com.welvelix.common.rom.MiuiUtils;
import com.welvelix.smslocker.AppEntry;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.activities.NoExcludeFromRecentTasksActivity;
import com.welvelix.smslocker.activities.dialogs.CommonDialogActivity;
import com.welvelix.smslocker.activities.dialogs.MIUITaskCleanerWhiteListGuideActivity;
import com.welvelix.smslocker.lockscreen.AccessibilityHelper;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.service.HostAccessibilityService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class MiuiRomUtils extends DeviceAdminManager.BaseRomUtils {

    private static DebugLog LOG = new DebugLog(MiuiUtils.class.getSimpleName());

    private static MiuiRomUtils instance;

    private MiuiRomUtils() {
    }

    /**
     * Lazily creates the one instance under the class lock.
     */
    public static synchronized MiuiRomUtils getInstance() {
        if (instance == null) {
            instance = new MiuiRomUtils();
        }
        return instance;
    }

    public static boolean isMiui() {
        final String version = readMiuiVersion();
        return !TextUtils.isEmpty(version);
    }

    /**
     * Public, unlike the other ROM readers. openPermissionSettings and the float-window step
     * branch on the name it returns, such as "V5" or "V6", and it returns null when the file
     * cannot be read or the property is absent.
     */
    public static String readMiuiVersion() {
        try {
            final Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                properties.load(in);
            }
            return properties.getProperty("ro.miui.ui.version.name");
        } catch (final Exception e) {
            LOG.error("Fail to read build.prop", e);
        }
        return null;
    }

    /**
     * True only for a non-null intent that at least one activity can handle. Query failures are
     * logged and count as false, so callers never start an intent that would not resolve.
     */
    private static boolean canResolveIntent(final Context context, final Intent intent) {
        boolean resolves = false;
        try {
            if (intent != null) {
                final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
                if (resolveInfos.size() > 0) {
                    resolves = true;
                }
            }
        } catch (final Exception e) {
            LOG.error("Exception", e);
        }
        return resolves;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean hasFloatWindowPermission(Context context) {
        final boolean result;
        // KitKat and later use the app-op check. Older versions test one fixed bit of
        // ApplicationInfo.flags, logging the whole flags value first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = isOpAllowed(context);
        } else {
            final int flag = context.getApplicationInfo().flags;
            LOG.debug("Miui ApplicationInfo flag: " + flag);
            result = (context.getApplicationInfo().flags & 0x8000000) != 0;
        }
        return result;
    }

    @Override
    public void openPermissionSettings(final Context context) {
        // Only "V5" and "V6", in any case, get an intent. V5 opens the standard app details page
        // with NEW_TASK, and V6 opens the security center's permission editor for this package.
        // Other versions leave the intent null, which canResolveIntent rejects, so only an error
        // is logged.
        final String miuiVersion = readMiuiVersion();
        if (miuiVersion != null) {
            Intent intent = null;
            if (miuiVersion.equalsIgnoreCase("V5")) {
                intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                final Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (miuiVersion.equalsIgnoreCase("V6")) {
                intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
            }

            // Test intent
            if (canResolveIntent(context, intent)) {
                try {
                    context.startActivity(intent);
                } catch (final Exception ex) {
                    // A launch failure is reported to Crashlytics and not rethrown.
                    com.crashlytics.android.Crashlytics.logException(ex);
                }
            } else {
                LOG.error("Intent is not available!");
            }
        } else {
            LOG.error("failed to get the MIUI version Name!");
        }
    }

    /**
     * Starts two activities in order: first NoExcludeFromRecentTasksActivity in a new task with no
     * transition, then the white-list guide with a fade-in, so the guide is started last.
     */
    public static void showTaskCleanerGuide(final Activity activity) {
        final Intent intent = new Intent(activity, NoExcludeFromRecentTasksActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);

        // 显示加入小米垃圾清理白名单的引导
        final Intent taskcleanerGuideIntent = new Intent(activity, MIUITaskCleanerWhiteListGuideActivity.class);
        activity.startActivity(taskcleanerGuideIntent);
        activity.overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    public boolean isAccessibilityEnabled() {
        return HostAccessibilityService.isConnected();
    }

    @Override
    public List<DeviceAdminManager.GuideStep> getGuideItems(final android.support.v4.app.FragmentActivity activity) {
        // The base result may be null; the MIUI steps follow any usage-access step.
        List<DeviceAdminManager.GuideStep> result = super.getGuideItems(activity);
        if (result == null) {
            result = new ArrayList<DeviceAdminManager.GuideStep>();
        }

        // 悬浮窗权限
        final DeviceAdminManager.GuideStep floatWindowStep = new DeviceAdminManager.GuideStep();
        floatWindowStep.title = activity.getString(R.string.lock_guide_item_title_float_window);
        floatWindowStep.content = activity.getString(R.string.lock_guide_item_content_float_window);
        floatWindowStep.action = new DeviceAdminManager.GuideAction() {
            @Override
            public boolean isDone() {
                return hasFloatWindowPermission(activity);
            }

            @Override
            public void execute() {
                final MonitorServiceController controller = MonitorServiceController.getInstance(activity);
                // Called with the security center package before the permission screen and then
                // the dialog with SayWhat 2 are started.
                controller.requestPackageCheck("com.miui.securitycenter");
                openPermissionSettings(activity);

                // 显示对话框
                final Intent intent = new Intent(activity, CommonDialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("SayWhat", 2);
                activity.startActivity(intent);

                // On V5 the app's own process is killed after the settings screen and the dialog
                // have been started; nothing placed after this point would run on V5.
                final String miuiVersion = readMiuiVersion();
                if (miuiVersion != null && miuiVersion.equalsIgnoreCase("V5")) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        };
        result.add(floatWindowStep);

        // 辅助功能相关
        final DeviceAdminManager.GuideStep autoStartStep = new DeviceAdminManager.GuideStep();
        autoStartStep.title = activity.getString(R.string.lock_guide_item_title_auto_start);
        autoStartStep.content = activity.getString(R.string.lock_guide_item_content_auto_start);
        autoStartStep.action = new DeviceAdminManager.GuideAction() {

            @Override
            public boolean isDone() {
                // Done only while the accessibility service is connected.
                return HostAccessibilityService.isConnected();
            }

            @Override
            public void execute() {
                final MonitorServiceController controller = MonitorServiceController.getInstance(activity);
                controller.requestPackageCheck("com.android.settings");
                
                AccessibilityHelper.openAccessibilitySettings(activity);
                AccessibilityHelper.openHowToEnableAccessibility(activity);
            }
        };
        result.add(autoStartStep);

        return result;
    }

    @Override
    public AppEntry getMarketComponent() {
        // Explicit component used to open the Xiaomi market.
        return new AppEntry("com.xiaomi.market", "com.xiaomi.market.ui.MarketTabActivity");
    }

}
