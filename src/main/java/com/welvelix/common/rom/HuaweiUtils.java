/*
 * Detects EMUI by reading the emui version key from build.prop, and as a lazily created singleton
 * adapter shrinks the default font scale. applyFontScale rewrites the context's Configuration and
 * display metrics so that sp-sized text is drawn smaller.
 */
package com.welvelix.common.rom;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welvelix.common.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public final class HuaweiUtils extends RomUtils.DefaultRomAdapter {
    private static DebugLog log = new DebugLog("HuaweiUtils");

    private static HuaweiUtils instance;

    private HuaweiUtils() {
    }

    public static synchronized HuaweiUtils getInstance() {
        if (instance == null) {
            instance = new HuaweiUtils();
        }
        return instance;
    }

    public static boolean isHuawei() {
        String version = getEmuiVersion();
        // Both a missing key and an unreadable build.prop give null, so either counts as not
        // Huawei.
        return !TextUtils.isEmpty(version);
    }

    /**
     * @return The emui's version name, null if it's not emui.
     */
    private static String getEmuiVersion() {
        String ret = null;
        try {
            File file = new File(Environment.getRootDirectory(), "build.prop");
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
            ret = properties.getProperty("ro.build.version.emui");

        } catch (Exception e) {
            log.error("Fail to read build.prop", e);
        }
        return ret;
    }

    @Override
    public final void applyFontScale(Context context, WindowManager windowManager) {
        Configuration c = context.getResources().getConfiguration();
        // Only a scale near 1.0 is replaced: 1.0 becomes 0.9, while 1.15 stays, and a second call
        // sees 0.9 and does nothing.
        if (c.fontScale > 0.95 && c.fontScale < 1.05) {
            c.fontScale = 0.9f;
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // For example, density 3.0 gives scaledDensity 2.7, so 10sp text is 27px rather than
            // 30px.
            metrics.scaledDensity = c.fontScale * metrics.density;
            context.getResources().updateConfiguration(c, metrics);
        }
    }
}
