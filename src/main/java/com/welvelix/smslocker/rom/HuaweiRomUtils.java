/*
 * Huawei helper built on BaseRomUtils; DeviceAdminManager picks it when the system build.prop has
 * an EMUI version property and no MIUI one. It reports accessibility from the live
 * HostAccessibilityService connection. Background running counts as allowed once the app has
 * stored a flag through LockerConfig, and that flag is set by the guide's own background-running
 * step. The helper also shrinks a near-default font scale. Its guide adds a background-running
 * step and an accessibility step after any base usage-access step.
 */
package com.welvelix.smslocker.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.AppEntry;
import com.welvelix.smslocker.LockerConfig;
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

public final class HuaweiRomUtils extends DeviceAdminManager.BaseRomUtils {

    private static DebugLog LOG = new DebugLog("HuaweiUtils");

    private static HuaweiRomUtils instance;

    private HuaweiRomUtils() {
    }

    /**
     * Lazily creates the one instance under the class lock.
     */
    public static synchronized HuaweiRomUtils getInstance() {
        if (instance == null) {
            instance = new HuaweiRomUtils();
        }
        return instance;
    }

    public static boolean isHuawei() {
        final String version = readHuaweiVersion();
        // Empty, missing or unreadable property all count as not Huawei.
        return !TextUtils.isEmpty(version);
    }

    private static String readHuaweiVersion() {
        try {
            final Properties properties = new Properties();
            // try-with-resources closes the stream; read or parse failures are logged and yield
            // null.
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                properties.load(in);
            }
            return properties.getProperty("ro.build.version.emui");
        } catch (final Exception e) {
            LOG.error("Fail to read build.prop", e);
        }
        return null;
    }

    @Override
    public boolean isAccessibilityEnabled() {
        return HostAccessibilityService.isConnected();
    }

    /**
     * Opens the system manager's protected-apps screen through an explicit component. NEW_TASK
     * lets any Context start it, and a launch failure is logged rather than thrown.
     */
    public static void openProtectedAppsSettings(final Context context) {
        final Intent intent = new Intent("android.intent.action.MAIN");
        final ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");

        intent.setComponent(comp);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (final Exception e) {
            LOG.error("Exception", e);
        }
    }

    @Override
    public boolean isBackgroundRunningAllowed(final Context context) {
        // Not read from the system: the stored flag turns true once the guide step has sent the
        // user to the screen, whatever they chose there.
        return LockerConfig.isHuaweiBackgroundRunningChecked(context);
    }

    @Override
    public void applyDisplayAdjustment(final Context context, final WindowManager wm) {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        // Only a near-default font scale is changed. For example, 1.0 becomes 0.9, and with
        // density 3.0 scaledDensity becomes 2.7, so text shrinks to 90%. A user-chosen 1.15 or
        // 0.85 is kept as is.
        if (configuration.fontScale > 0.95 && configuration.fontScale < 1.05) {
            configuration.fontScale = .9f;
            final DisplayMetrics metrics = new DisplayMetrics();
            final Display defaultDisplay = wm.getDefaultDisplay();
            // Metrics come from the default display, so density is current before scaledDensity is
            // derived from it.
            defaultDisplay.getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            // Written into the context's resources, so later text sizing through this context uses
            // the reduced scale.
            context.getResources().updateConfiguration(configuration, metrics);
        }
    }

    @Override
    public List<DeviceAdminManager.GuideStep> getGuideItems(final FragmentActivity activity) {
        // The base result may be null; the Huawei steps follow any usage-access step.
        List<DeviceAdminManager.GuideStep> result = super.getGuideItems(activity);
        if (result == null) {
            result = new ArrayList<DeviceAdminManager.GuideStep>();
        }

        // 后台运行
        final DeviceAdminManager.GuideStep backgroundRunningStep = new DeviceAdminManager.GuideStep();
        backgroundRunningStep.title = activity.getString(R.string.lock_guide_item_title_background_running);
        backgroundRunningStep.content = activity.getString(R.string.lock_guide_item_content_background_running);
        backgroundRunningStep.action = new DeviceAdminManager.GuideAction() {
            @Override
            public boolean isDone() {
                return isBackgroundRunningAllowed(activity);
            }

            @Override
            public void execute() {
                final MonitorServiceController controller = MonitorServiceController.getInstance(activity);
                // Called with the system manager package before its protected-apps screen is
                // opened.
                controller.requestPackageCheck("com.huawei.systemmanager");
                openProtectedAppsSettings(activity);

                // 显示对话框
                showBackgroundRunningDialog(activity);
                // Marked after the screen and the dialog are started, which makes isDone true from
                // then on.
                LockerConfig.markHuaweiBackgroundRunningChecked(activity);
            }
        };
        result.add(backgroundRunningStep);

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
        // Explicit component used to open the Huawei app market.
        return new AppEntry("com.huawei.appmarket", "com.huawei.appmarket.MainActivity");
    }

    /**
     * Static so other callers can show the same dialog. NEW_TASK permits a non-activity context,
     * and EXCLUDE_FROM_RECENTS keeps the dialog out of the recent-apps list.
     */
    public static void showBackgroundRunningDialog(final Context context) {
        final Intent intent = new Intent(context, CommonDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("SayWhat", 1);
        context.startActivity(intent);
    }

}
