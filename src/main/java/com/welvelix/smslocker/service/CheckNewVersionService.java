/*
 * Runs on the IntentService worker thread to check whether a newer build is published, and posts a
 * one-time notification that opens the store page. It stops early when there is no network, no
 * fetched info, an unknown own version, a published version not above the installed one, or one
 * already announced. After notifying it stores the announced bundleVersion in LockerConfig, so the
 * same version is never announced twice. Callers use start to queue a check.
 */
package com.welvelix.smslocker.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.welvelix.smslocker.DeviceUtils;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.UpdateChecker;

public class CheckNewVersionService extends IntentService {

    public CheckNewVersionService() {
        super("CheckNewVersionService");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CheckNewVersionService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (!DeviceUtils.isNetworkAvailable(this)) {
            return;
        }

        // 获取最新版本信息
        UpdateChecker.VersionInfo info = UpdateChecker.fetchLatestVersion(this);
        if (info == null) {
            return;
        }

        int versionCode = DeviceUtils.getAppVersionCode(this);
        // A code of zero or less is treated as unknown and ends the check, since every published
        // version would otherwise compare as newer.
        if (versionCode <= 0) {
            return;
        }

        // 检测版本更新
        if (info.bundleVersion <= versionCode) {
            return;
        }

        // 版本如果已经被提示过，则忽略
        if (info.bundleVersion <= LockerConfig.getVersionCodeHasNotified(this)) {
            return;
        }

        // 创建 NewVersion Notification
        String shortVersion = info.shortVersion;

        // The market: URI opens the store listing for this package. FLAG_UPDATE_CURRENT makes an
        // existing PendingIntent with request code 0 take this intent's extras.
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName()));
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_new_version)
                .setContentTitle(getString(R.string.notification_title_new_version_available, shortVersion))
                .setContentText(getString(R.string.notification_content_new_version_available));
        builder.setContentIntent(contentIntent);
        builder.setTicker(getString(R.string.notification_title_new_version_available, shortVersion));
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means a later announcement replaces the earlier notification instead of
        // adding a second one.
        manager.notify(140913, notification);

        // 标记已提示
        LockerConfig.setVersionCodeHasNotified(this, info.bundleVersion);
    }
}
