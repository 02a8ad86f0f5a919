package com.welvelix.smslocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welvelix.smslocker.database.SmsLockDatabaseHelper;
import com.welvelix.smslocker.lockscreen.AccountApi;
import com.welvelix.smslocker.lockscreen.LockScreenManager;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.lockscreen.UsageStatsHelper;
import com.welvelix.smslocker.view.ClassicLockPatternView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

/** Shared steps of the tests: fresh state, singletons, SMS apps, drawing a pattern, the looper. */
public final class ScreensKit {
    private ScreensKit() {
    }

    /** A fresh application state: singletons dropped, settings and locked apps cleared. */
    static Application freshApp() throws Exception {
        // Static fields outlive a test, so singletons and cached flags are reset here by hand.
        Application app = RuntimeEnvironment.getApplication();
        resetSingletons(LockedAppManager.class, SmsLockDatabaseHelper.class, MonitorServiceController.class,
                AccountApi.class, LockScreenManager.class);
        // Reset to the values usageAccess writes, so no cached state from another test is reused.
        setStatic(LockScreenManager.class, "dismissPending", false);
        setStatic(UsageStatsHelper.class, "usageAccessState", -1);
        setStatic(UsageStatsHelper.class, "lastCheckTime", 0L);
        // commit() rather than apply() so the clear is on disk before the test goes on.
        app.getSharedPreferences("SMSLockerConfig", Context.MODE_PRIVATE).edit().clear().commit();
        // Singletons are dropped first, so getInstance builds a new manager on this application
        // before its table is emptied; a null where-clause deletes every row.
        LockedAppManager.getInstance(app).database.dbHelper.getWritableDatabase().delete("locked_app", null, null);
        return app;
    }

    /**
     * The device has a usage access settings screen; needed=true means the app is not yet allowed
     * to read usage stats, so the enable-lock guide has a step left.
     */
    public static void usageAccess(Application app, boolean needed) throws Exception {
        // The cached state is dropped first so the next check reads the mode set below.
        setStatic(UsageStatsHelper.class, "usageAccessState", -1);
        setStatic(UsageStatsHelper.class, "lastCheckTime", 0L);
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.UsageAccess");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // Implicit activity starts only resolve to filters with the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED denies usage stats, leaving a guide step; MODE_ALLOWED grants it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                app.getPackageName(), needed ? AppOpsManager.MODE_IGNORED : AppOpsManager.MODE_ALLOWED);
    }

    /** The singletons would keep another test's application and database. */
    public static void resetSingletons(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            // Each listed class must declare a static field named instance, or
            // NoSuchFieldException is thrown.
            setStatic(c, "instance", null);
        }
    }

    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on this class itself, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // The null receiver only works for static fields.
        f.set(null, value);
    }

    /** A stored pattern and an email to get back in: the lock credential of a set-up user. */
    static void setUpLock(Context context, String pattern, String email) {
        LockerConfig.setLockPatternCode(context, pattern);
        // 0 picks getting back in by email.
        LockerConfig.setPasswordRetrieveMethod(context, 0);
        LockerConfig.setAuthenticationEmail(context, email);
    }

    public static void addSmsApp(Context context, String pkg, String activity) {
        // Each call adds one activity; two activities of one package give two entries.
        ComponentName component = new ComponentName(pkg, activity);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("sms");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    public static void idle() {
        // Runs only tasks due now; delayed ones wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Advances the looper clock so tasks delayed by up to millis run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first pattern view in the activity's window. */
    static ClassicLockPatternView patternView(Activity activity) {
        // Depth-first; the first match in child order wins.
        return find(activity.getWindow().getDecorView(), ClassicLockPatternView.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matches; callers then fail on use.
        return null;
    }

    /** Draws the pattern (cell digits 0-8, row by row) with touches over a 300 px view. */
    public static void draw(ClassicLockPatternView view, String cells) {
        // A 300 px square makes each of the three rows and columns 100 px wide.
        view.layout(0, 0, 300, 300);
        // Each cell is a digit 0-8; any other character lands outside the grid.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cells.charAt(0) - '0'));
        for (int i = 1; i < cells.length(); i++) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cells.charAt(i) - '0'));
        }
        // A one-cell pattern gives only a down and an up, both on that cell.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cells.charAt(cells.length() - 1) - '0'));
    }

    private static MotionEvent touch(int action, int cell) {
        // The touch lands on the cell's centre: cell 5 is column 2, row 1, so x = 250 and y = 150.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, (cell % 3) * 100 + 50, (cell / 3) * 100 + 50, 0);
    }

    /** Draws the pattern twice on the chooser the caller started for a result, and hands back its result. */
    static void chooseNewPattern(Activity caller, ShadowActivity.IntentForResult choose, String pattern) {
        ChooseLockPatternActivity chooser = Robolectric.buildActivity(ChooseLockPatternActivity.class, choose.intent).setup().get();
        // The chooser asks for the pattern twice: once to draw, once to confirm.
        for (int i = 0; i < 2; i++) {
            draw(patternView(chooser), pattern);
            chooser.findViewById(R.id.btn_next).performClick();
        }
        // Only the result code is handed back; the data is null.
        shadowOf(caller).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), null);
    }

    /** Every view under root with this id, in layout order. */
    static java.util.List<View> all(View root, int id) {
        java.util.List<View> found = new java.util.ArrayList<View>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, java.util.List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; a condition already true costs no wait.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more after the last idle.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }

    /** The dialog fragment shown under this tag, or null. */
    static android.support.v4.app.DialogFragment dialog(Activity activity, String tag) {
        // Idles first so pending fragment transactions are committed; the activity must be a
        // FragmentActivity.
        idle();
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return (android.support.v4.app.DialogFragment) fragment;
    }
}
