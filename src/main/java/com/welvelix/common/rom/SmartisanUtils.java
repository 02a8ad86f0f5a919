/*
 * Detects Smartisan OS by reading its version key from build.prop, and supplies a lazily created
 * singleton adapter with the default adapter's do-nothing font handling.
 */
package com.welvelix.common.rom;

import android.os.Environment;
import android.text.TextUtils;

import com.welvelix.common.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public final class SmartisanUtils extends RomUtils.DefaultRomAdapter {
    private static DebugLog log = new DebugLog("ChuiziUtils");

    private static SmartisanUtils instance;

    private SmartisanUtils() {
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized SmartisanUtils getInstance() {
        if (instance == null) {
            instance = new SmartisanUtils();
        }
        return instance;
    }

    public static boolean isSmartisan() {
        String version = getSmartisanVersion();
        // Null from a missing key or a failed read, and an empty string, all count as not
        // Smartisan.
        return !TextUtils.isEmpty(version);
    }

    /**
     * @return The smartisan's version, null if it's not smartisan.
     */
    private static String getSmartisanVersion() {
        String ret = null;
        try {
            // Environment.getRootDirectory() is the system partition root; any I/O error is logged
            // and leaves ret null.
            File file = new File(Environment.getRootDirectory(), "build.prop");
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
            ret = properties.getProperty("ro.smartisan.version");

        } catch (Exception e) {
            log.error("Fail to read build.prop", e);
        }
        return ret;
    }
}
