/*
 * Detects MIUI by reading the MIUI version name from build.prop, and supplies a lazily created
 * singleton adapter that keeps the default adapter's do-nothing behaviour.
 */
package com.welvelix.common.rom;

import android.os.Environment;
import android.text.TextUtils;

import com.welvelix.common.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class MiuiUtils extends RomUtils.DefaultRomAdapter {
    private static DebugLog log = new DebugLog(MiuiUtils.class.getSimpleName());

    private static MiuiUtils instance;

    private MiuiUtils() {
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized MiuiUtils getInstance() {
        if (instance == null) {
            instance = new MiuiUtils();
        }
        return instance;
    }

    public static boolean isMiui() {
        String miuiVersionName = getMiuiVersion();
        // An empty value counts as not MIUI, as does a null from a missing key or a failed read.
        return !TextUtils.isEmpty(miuiVersionName);
    }

    /**
     * @return The MIUI's version, null if it's not MIUI.
     */
    private static String getMiuiVersion() {
        String ret = null;
        try {
            // Environment.getRootDirectory() is the root of the system partition.
            File file = new File(Environment.getRootDirectory(), "build.prop");
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
            ret = properties.getProperty("ro.miui.ui.version.name");

        } catch (Exception e) {
            log.error("Fail to read build.prop", e);
        }
        return ret;
    }
}
