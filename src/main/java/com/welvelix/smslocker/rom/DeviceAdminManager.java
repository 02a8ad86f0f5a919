/*
 * Picks a per-ROM helper that supplies permission checks, setup guide steps, a display tweak and
 * an app-market component, and posts or clears one notification. getInstance probes the device
 * once and caches the first match, checking MIUI first, then Huawei, ZTE and Smartisan. When none
 * match it falls back to BaseRomUtils, whose checks mostly report the permission as granted. Each
 * ROM subclass builds on BaseRomUtils: getGuideItems starts from the base usage-access step and
 * appends its own steps, and the shared isOpAllowed reads the floating-window app-op. The
 * prepare-to-lock notification is posted and cancelled under one fixed id, so a later post
 * replaces an earlier one.
 */
package com.welvelix.smslocker.rom;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;

import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.AppEntry;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.activities.SelfLockingActivity;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.lockscreen.UsageStatsHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class DeviceAdminManager {

    private static DebugLog LOG = new DebugLog("RomUtilsController");

    /**
     * The task behind one guide step: isDone reports whether the setting is already in place, and
     * execute sends the user to change it.
     */
    public static interface GuideAction {
        boolean isDone();
        void execute();
    }

    public static interface RomUtils {

        void applyDisplayAdjustment(Context context, WindowManager wm);

        boolean needsGuide(Context context);

        List<GuideStep> getGuideItems(android.support.v4.app.FragmentActivity activity);

        AppEntry getMarketComponent();

    }

    /**
     * Plain holder that getGuideItems fills with a localized title and text plus the action for
     * one setup step.
     */
    public final static class GuideStep {
        public String title;
        public String content;
        public GuideAction action;
    }

    protected static class BaseRomUtils implements RomUtils {

        /**
         * These defaults all report the permission and background running as granted; ROM
         * subclasses override the ones their system controls.
         */
        public boolean hasFloatWindowPermission(final Context context) {
            return true;
        }

        public void openPermissionSettings(final Context context) {
        }

        public boolean isBackgroundRunningAllowed(final Context context) {
            return true;
        }

        public boolean isAccessibilityEnabled() {
            return true;
        }

        /**
         * True when UsageStatsHelper.hasUsageAccess holds but isUsageStatsAllowed does not; the
         * usage-access guide step treats that as unfinished.
         */
        public boolean needsUsageAccess(final Context context) {
            final boolean hasUsageAccess = UsageStatsHelper.hasUsageAccess(context);
            return hasUsageAccess && !UsageStatsHelper.isUsageStatsAllowed(context);
        }

        @Override
        public boolean needsGuide(final Context context) {
            // True only when the float window and background running are reported allowed,
            // accessibility is reported enabled and needsUsageAccess is false; any single failing
            // check makes it false.
            return hasFloatWindowPermission(context) && isBackgroundRunningAllowed(context) && isAccessibilityEnabled() && !needsUsageAccess(context);
        }

        @Override
        public List<GuideStep> getGuideItems(final android.support.v4.app.FragmentActivity activity) {
            // Stays null when the device lacks usage access, so each subclass replaces a null
            // result with a new list before appending.
            List<GuideStep> result = null;

            // usage access
            final boolean hasUsageAccess = UsageStatsHelper.hasUsageAccess(activity);

            if (hasUsageAccess) {
                result = new ArrayList<GuideStep>();

                // 使用统计权限
                final GuideStep usageAccessStep = new GuideStep();
                usageAccessStep.title = activity.getString(R.string.lock_guide_item_title_usage_access);
                usageAccessStep.content = activity.getString(R.string.lock_guide_item_content_usage_access);
                usageAccessStep.action = new GuideAction() {
                    @Override
                    public boolean isDone() {
                        return !needsUsageAccess(activity);
                    }

                    @Override
                    public void execute() {
                        // Called with the settings package just before the usage-access settings
                        // screen and then its explanation dialog are started.
                        final MonitorServiceController controller = MonitorServiceController.getInstance(activity);
                        controller.requestPackageCheck("com.android.settings");
                        
                        UsageStatsHelper.openUsageAccessSettings(activity);
                        UsageStatsHelper.showUsageAccessDialog(activity);
                    }
                };
                result.add(usageAccessStep);
            }

            return result;
        }

        /**
         * Calls AppOpsManager.checkOp through reflection with the op number held in
         * OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid() and this package. It returns true only
         * for MODE_ALLOWED. Below KitKat, or when the lookup or the call throws, it logs and
         * returns false.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        static boolean isOpAllowed(final Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    
                // 检查SYSTEM_ALERT_WINDOW权限是否开启
                try {
                    final int OP_SYSTEM_ALERT_WINDOW = 24;
                    final Class<?> cls = AppOpsManager.class;
                    final Method checkOp = cls.getMethod("checkOp", int.class, int.class, String.class);
                    checkOp.setAccessible(true);
                    final int mode = (Integer) checkOp.invoke(appOpsManager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
                    return (mode == AppOpsManager.MODE_ALLOWED);
                } catch (final Exception ex) {
                    LOG.error(ex.getMessage());
                }
            } else {
                LOG.error("Below API 19 cannot invoke!");
            }
            return false;
        }

        @Override
        public void applyDisplayAdjustment(final Context context, final WindowManager wm) {
        }

        @Override
        public AppEntry getMarketComponent() {
            return null;
        }

    }

    /**
     * Cached helper, written once under the class lock in getInstance and reused afterwards.
     */
    private static RomUtils instance;

    /**
     * Synchronized so that concurrent first calls cannot build two helpers. When several probes
     * could match, order decides: MIUI wins over Huawei, Huawei over ZTE and ZTE over Smartisan; a
     * device matching none gets a plain BaseRomUtils.
     */
    public synchronized static RomUtils getInstance() {
        if (instance == null) {
            if (MiuiRomUtils.isMiui()) {
                instance = MiuiRomUtils.getInstance();
            } else if (HuaweiRomUtils.isHuawei()) {
                instance = HuaweiRomUtils.getInstance();
            } else if (ZteRomUtils.isZte()) {
                instance = ZteRomUtils.getInstance();
            } else if (DeviceUtils.isSmartisan()) {
                instance = DeviceUtils.getInstance();
            } else {
                instance = new BaseRomUtils();
            }
        }

        return instance;
    }

    public static void showPrepareToLockNotification(final Context context) {
        final Intent intent = new Intent(context, SelfLockingActivity.class);
        intent.putExtra("LaunchPurpose", "PrepareToLock");
        // FLAG_ONE_SHOT lets the pending intent launch SelfLockingActivity once, with
        // LaunchPurpose set to PrepareToLock.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_alert);
        builder.setColor(context.getResources().getColor(R.color.notification_icon_warning));
        builder.setContentTitle(context.getResources().getString(R.string.notification_title_prepare_to_lock))
                .setContentText(context.getString(R.string.notification_content_prepare_to_lock, context.getString(R.string.app_name)));
        builder.setContentIntent(pendingIntent);
        builder.setTicker(context.getString(R.string.notification_title_prepare_to_lock, context.getString(R.string.app_name)));
        // Auto-cancel removes the notification when it is tapped; otherwise
        // cancelPrepareToLockNotification removes it.
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_HIGH);
        final Notification notification = builder.build();

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This id must match the one in cancelPrepareToLockNotification, or the cancel will not
        // find this notification.
        notificationManager.notify(150819, notification);
    }

    public static void cancelPrepareToLockNotification(final Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(150819);
    }

}
