/*
 * Reacts to package broadcasts only when this app itself has been replaced. With the lock pattern
 * on, it compares the installed version code with the one stored in LockerConfig. An upgrade from
 * a stored code below 17 locks all SMS apps once, and every qualifying update then asks
 * MonitorServiceController to start monitoring again. Install and removal broadcasts end the
 * method at once.
 */
package com.welvelix.smslocker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.welvelix.smslocker.LockedAppManager;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;

/**
 * 接收应用安装、删除、更新事件的接收器
 */
public class PackageEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without an action there is nothing to dispatch on, and returning here keeps
        // action.equals from being called on null.
        if (null == intent || null == intent.getAction()) {
            return;
        }

        String action = intent.getAction();

        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // 忽略应用卸载事件
            return;
        }

        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // 忽略应用安装事件
            return;
        }

        if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // 仅处理自身更新事件
            String packageName = null;
            if (intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    // Package broadcasts carry a URI of the form package:<name>, so the
                    // scheme-specific part is the bare package name.
                    packageName = data.getSchemeSpecificPart();
                }
            }

            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            // Replacements of other packages are ignored; only an update of this app continues.
            if (!packageName.equals(context.getPackageName())) {
                return;
            }

            if (!LockerConfig.isLockPatternEnabled(context)) {
                return;
            }

            // 获取当前版本
            int versionCode = getVersionCode(context);

            // 获取上一版本
            int lastVersionCode = LockerConfig.getVersionCode(context);

            // 大于上一版本并且上一版本低于17
            if (lastVersionCode < versionCode && lastVersionCode < 17) {
                // Example: stored 16 and installed 20 pass both tests, so SMS apps get locked.
                // Stored 17 is skipped even though 20 is newer.
                LockedAppManager.getInstance(context).lockAllSmsApps();
            }

            // 重新启动监视服务
            MonitorServiceController.getInstance(context).startMonitor();
        }
    }

    /**
     * Reads versionCode for this app's own package. If the lookup fails it returns 0, and then the
     * upgrade step above is skipped for any stored code of 0 or more.
     */
    private static int getVersionCode(Context context) {
        int code = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到时返回0
        }
        return code;
    }
}
