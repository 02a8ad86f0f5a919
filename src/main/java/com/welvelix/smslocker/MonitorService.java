package com.welvelix.smslocker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.welvelix.smslocker.service.LockingMonitor;

public class MonitorService extends Service {

    private LockStatusMonitor lockMonitor;

    /**
     * Static, so the setting is shared by every instance in the process.
     */
    private static boolean toastEnabled = true;
    /**
     * Shows a short status toast when toasts are enabled.
     * @param context
     * @param text
     */
    private static void showToast(Context context, String text) {
        if (toastEnabled) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        showToast(this, getString(R.string.toast_lock_status_on));

        lockMonitor = new LockStatusMonitor(this);
        lockMonitor.start();
    }

    @Override
    public void onDestroy() {
        showToast(this, getString(R.string.toast_lock_status_off));
        // The monitor started in onCreate is stopped here so it does not outlive the service.
        lockMonitor.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (LockerConfig.isNotificationBarEnabled(this)) {
            // The notification is rebuilt on every start command, so changing the setting takes
            // effect on the next start.
            Notification note = new Notification(R.drawable.ic_notification_icon, getString(R.string.app_studio), System.currentTimeMillis());
            note.flags = Notification.FLAG_ONGOING_EVENT;
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SMSLockerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            // setLatestEventInfo is gone from the platform: the builder sets the same title, text
            // and intent, keeping the icon, ticker, time and flag above.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(note.icon).setTicker(note.tickerText).setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.sms_is_protecting));
            builder.setWhen(note.when);
            builder.setContentIntent(contentIntent);
            builder.setOngoing(true);
            note = builder.build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // notify and startForeground both use id 1, so they update one shared ongoing
            // notification rather than creating two.
            notificationManager.notify(1, note);
            startForeground(1, note);
        } else {
            // When notifications are disabled, this leaves foreground mode and removes the ongoing
            // notification.
            stopForeground(true);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which keeps
        // monitoring running.
        return START_STICKY;
    }

    /**
     * Watches the locked apps while the service runs: the newer LockingMonitor loads them and shows
     * the lock screen over them.
     */
    static final class LockStatusMonitor {
        private final LockingMonitor monitor;

        LockStatusMonitor(Context context) {
            monitor = LockingMonitor.getInstance(context.getApplicationContext());
        }

        void start() {
            // The locked apps are loaded before monitoring starts, so the first check sees them.
            monitor.reloadLockedApps();
            monitor.startMonitor(true);
        }

        void stop() {
            monitor.stopMonitor();
        }
    }
}
