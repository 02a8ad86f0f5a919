/*
 * Detects a ZTE device by the manufacturer key in build.prop, compared without regard to case, and
 * supplies a lazily created singleton adapter with the default do-nothing font handling.
 */
package com.welvelix.common.rom;

import android.os.Environment;

import com.welvelix.common.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public final class ZteUtils extends RomUtils.DefaultRomAdapter {
    private static DebugLog log = new DebugLog("ZteUtils");

    private static ZteUtils instance;

    private ZteUtils() {
    }

    public static synchronized ZteUtils getInstance() {
        if (instance == null) {
            instance = new ZteUtils();
        }
        return instance;
    }

    public static boolean isZte() {
        boolean ret = false;
        try {
            File file = new File(Environment.getRootDirectory(), "build.prop");
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
            String manufacturer = properties.getProperty("ro.product.manufacturer");
            // A missing key gives null and so false; "zte" or "Zte" match as well.
            if (manufacturer != null && manufacturer.equalsIgnoreCase("ZTE")) {
                ret = true;
            }

        } catch (Exception e) {
            // A read failure is logged and leaves ret false.
            log.error("Fail to read build.prop", e);
        }
        return ret;
    }
}
