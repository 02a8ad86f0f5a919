/*
 * Picks one RomAdapter for the device on first use and caches it in a static field. Checks run in
 * a fixed order, MIUI, EMUI, ZTE, Smartisan, and the first match wins; otherwise a
 * DefaultRomAdapter whose applyFontScale does nothing is used.
 */
package com.welvelix.common.rom;

import android.content.Context;
import android.view.WindowManager;

import com.welvelix.common.DebugLog;

public final class RomUtils {

    private static DebugLog log = new DebugLog("RomUtilsController");

    private static RomAdapter adapter;

    public static synchronized RomAdapter getAdapter() {
        if (adapter == null) {
            // Each check reads build.prop again, so a device matching none reads it four times,
            // but only on the first call.
            if (MiuiUtils.isMiui()) {
                adapter = MiuiUtils.getInstance();
            } else if (HuaweiUtils.isHuawei()) {
                adapter = HuaweiUtils.getInstance();
            } else if (ZteUtils.isZte()) {
                adapter = ZteUtils.getInstance();
            } else if (SmartisanUtils.isSmartisan()) {
                adapter = SmartisanUtils.getInstance();
            } else {
                adapter = new DefaultRomAdapter();
            }
        }
        return adapter;
    }

    public interface RomAdapter {

        void applyFontScale(Context context, WindowManager windowManager);
    }

    protected static class DefaultRomAdapter implements RomAdapter {

        @Override
        public void applyFontScale(Context context, WindowManager windowManager) {
            // Do nothing
        }
    }
}
