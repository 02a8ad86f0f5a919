/*
 * ZTE helper built on BaseRomUtils, chosen when the system build.prop names ZTE as manufacturer
 * and no MIUI or Huawei property matched first. It overrides only the accessibility check, which
 * it takes from the live HostAccessibilityService connection, and the guide list. The guide list
 * gains one accessibility step after any base usage-access step.
 */
package com.welvelix.smslocker.rom;

import android.os.Environment;

import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.lockscreen.AccessibilityHelper;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.service.HostAccessibilityService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class ZteRomUtils extends DeviceAdminManager.BaseRomUtils {

    private static DebugLog LOG = new DebugLog("ZteUtils");

    private static ZteRomUtils instance;

    private ZteRomUtils() {
    }

    /**
     * Lazily creates the one instance under the class lock.
     */
    public static synchronized ZteRomUtils getInstance() {
        if (instance == null) {
            instance = new ZteRomUtils();
        }
        return instance;
    }

    /**
     * Matches "ZTE" in any case. It gives false when the property is missing or different, or when
     * build.prop cannot be read; a read failure is logged.
     */
    public static boolean isZte() {
        try {
            final Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                properties.load(in);
            }
            final String manufacturer = properties.getProperty("ro.product.manufacturer");
            if (manufacturer != null && manufacturer.equalsIgnoreCase("ZTE")) {
                return true;
            }
        } catch (final Exception e) {
            LOG.error("Fail to read build.prop", e);
        }
        return false;
    }

    @Override
    public boolean isAccessibilityEnabled() {
        return HostAccessibilityService.isConnected();
    }

    @Override
    public List<DeviceAdminManager.GuideStep> getGuideItems(final android.support.v4.app.FragmentActivity activity) {
        // The base result may be null, so a new list is made before the step is appended.
        List<DeviceAdminManager.GuideStep> result = super.getGuideItems(activity);
        if (result == null) {
            result = new ArrayList<DeviceAdminManager.GuideStep>();
        }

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
                // Called with the settings package before the accessibility settings and the
                // how-to screen are opened.
                final MonitorServiceController controller = MonitorServiceController.getInstance(activity);
                controller.requestPackageCheck("com.android.settings");

                AccessibilityHelper.openAccessibilitySettings(activity);
                AccessibilityHelper.openHowToEnableAccessibility(activity);
            }
        };
        result.add(autoStartStep);

        return result;
    }

}
