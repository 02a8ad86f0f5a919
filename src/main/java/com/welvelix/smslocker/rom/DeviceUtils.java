/*
 * Smartisan helper built on BaseRomUtils; DeviceAdminManager chooses this singleton when
 * isSmartisan finds a Smartisan version property in the system build.prop. It reports
 * accessibility from the live HostAccessibilityService connection and checks the floating-window
 * app-op on KitKat and later. It also opens the Smartisan security app's permission screen.
 * getGuideItems follows any base usage-access step with a floating-window step and an
 * accessibility step, and each opens its settings screen and then an explanation.
 */
package com.welvelix.smslocker.rom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.AppEntry;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.activities.dialogs.CommonDialogActivity;
import com.welvelix.smslocker.lockscreen.AccessibilityHelper;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.service.HostAccessibilityService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class DeviceUtils extends DeviceAdminManager.BaseRomUtils {

    private static DebugLog LOG = new DebugLog("ChuiziUtils");

    private static DeviceUtils instance;

    private DeviceUtils() {
    }

    /**
     * Lazily creates the one instance; synchronized so that two first callers get the same object.
     */
    public synchronized static DeviceUtils getInstance() {
        if (instance == null) {
            instance = new DeviceUtils();
        }
        return instance;
    }

    /**
     * An empty or missing property counts as not Smartisan, and so does a build.prop that cannot
     * be read.
     */
    public static boolean isSmartisan() {
        final String version = readSmartisanVersion();
        return !TextUtils.isEmpty(version);
    }

    private static String readSmartisanVersion() {
        try {
            final Properties properties = new Properties();
            // try-with-resources closes the stream even when load throws; any failure is logged
            // and the method returns null.
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                properties.load(in);
            }
            return properties.getProperty("ro.smartisan.version");
        } catch (final Exception e) {
            LOG.error("Fail to read build.prop", e);
        }
        return null;
    }

    @Override
    public boolean isAccessibilityEnabled() {
        return HostAccessibilityService.isConnected();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean hasFloatWindowPermission(Context context) {
        // Below KitKat there is no app-op to query, so the permission counts as granted; otherwise
        // isOpAllowed decides, and it gives false when its reflective call fails.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || isOpAllowed(context);
    }

    @Override
    public void openPermissionSettings(Context context) {
        final Intent intent = new Intent("com.smartisanos.security.action.SWITCHED_PERMISSIONS_NEW");
        intent.setClassName("com.smartisanos.security", "com.smartisanos.security.SwitchedPermissions");
        intent.putExtra("index", 16);
        // The security app may be missing or may refuse the launch; the exception is reported to
        // Crashlytics and logged instead of crashing the guide.
        try {
            context.startActivity(intent);
        } catch (final Exception ex) {
            com.crashlytics.android.Crashlytics.logException(ex);
            LOG.error("Start intent failed", ex);
        }
    }

    @Override
    public List<DeviceAdminManager.GuideStep> getGuideItems(final android.support.v4.app.FragmentActivity activity) {
        // The base list may hold the usage-access step or be null; the Smartisan steps always come
        // after it.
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
                controller.requestPackageCheck("com.smartisanos.security");
                openPermissionSettings(activity);

                // 显示对话框
                final Intent dialogIntent = new Intent(activity, CommonDialogActivity.class);
                // CommonDialogActivity is started in a new task with SayWhat 3 right after the
                // permission screen is requested.
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialogIntent.putExtra("SayWhat", 3);
                activity.startActivity(dialogIntent);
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
                // Done only while the accessibility service is connected, so the step becomes
                // unfinished again if the service drops.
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
        // Explicit component used to open the Smartisan app store.
        return new AppEntry("com.smartisanos.appstore", "com.smartisanos.appstore.AppStoreActivity");
    }

}
