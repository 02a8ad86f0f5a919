/*
 * Shows and removes a full-screen lock overlay that is added directly to the WindowManager,
 * managed by a process-wide singleton. showLockingScreen creates the overlay window if none exists
 * and fills it through LockScreenView.initView. It then sets the icon, ads, fingerprint, lockout,
 * orientation listener and navigation bar handling. showSecretDoor only creates the window.
 * LockScreenView reports back through the LockScreenListener methods; unlocks are passed to
 * LockScreenCallback before removal, and lockState decides whether removeLockScreen runs its
 * teardown and how the back key behaves.
 */
package com.welvelix.smslocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvelix.common.ActivityTrackerManager;
import com.welvelix.common.DebugLog;
import com.welvelix.common.SharedHandler;
import com.welvelix.smslocker.DeviceUtils;
import com.welvelix.smslocker.LockedAppManager;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.activities.AuthPasswordResetActivity;
import com.welvelix.smslocker.rom.DeviceAdminManager;
import com.welvelix.smslocker.lockscreen.ads.AdLoader;
import com.welvelix.smslocker.service.CheckNewVersionService;

import java.util.HashMap;
import java.util.Map;

public class LockScreenManager implements LockScreenView.LockScreenListener {

    /**
     * Its int constants are the values the lockState field takes.
     */
    private static final class LockState {
        public static final int STATE_SECRET_DOOR = 1;
        public static final int STATE_LOCKING = 2;
        public static final int STATE_IDLE = 3;

        private static final int[] STATES = {
            STATE_SECRET_DOOR,
            STATE_LOCKING,
            STATE_IDLE
        };

        protected LockState() {
        }
    }

    public static final DebugLog logger = new DebugLog(LockScreenManager.class.getSimpleName());

    /**
     * Receives unlock results: types 3 and 4 report through onUnlockedBySwitch with the switch
     * state, every other type through onUnlockedByPackage.
     */
    public interface LockScreenCallback {
        void onUnlockedByPackage(int lockType, String packageName, String activityName);
        void onUnlockedBySwitch(int lockType, boolean toSwitchOn);
    }

    private static LockScreenManager instance;

    /**
     * Starts IDLE. showLockingScreen sets LOCKING, showSecretDoor sets SECRET_DOOR, and
     * removeLockScreen always returns it to IDLE.
     */
    private int lockState = LockState.STATE_IDLE;
    public Context context;

    public LockScreenView lockContent;
    private AdLoader adLoader;
    private OrientationEventListener orientationListener;
    private int orientation;
    /**
     * May be null, in which case onUnlock only removes the overlay.
     */
    public LockScreenCallback callback;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that first calls
     * getInstance.
     */
    private Handler handler;
    /**
     * A single shared instance, so removeLockScreen can cancel every queued delayed removal with
     * one removeCallbacks call.
     */
    private Runnable removeRunnable = new Runnable() {

        @Override
        public void run() {
            removeLockScreen();
        }

    };

    /**
     * Non-null exactly while an overlay window is attached; isShowing reads only this field.
     */
    private LockContainerView lockView;
    /**
     * Static fallback icon for LockedAppManager.getAppIcon, loaded once per process.
     */
    private static Drawable cachedIcon;

    /**
     * Root view of the overlay window. The back key reaches it because the window is not flagged
     * FLAG_NOT_FOCUSABLE and the view is focusable in touch mode; other keys return false.
     */
    private final class LockContainerView extends FrameLayout {

        public LockContainerView(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            boolean keyProcessed = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    handleBackPress();
                    keyProcessed = true;
                    break;
            }

            return keyProcessed;
        }

    }

    /**
     * Static flag that stops removeLockScreenDelayed from queuing a second removal while one is
     * pending.
     */
    private static boolean dismissPending = false;


    /**
     * Synchronized lazy singleton; the application context of the first caller is the one kept.
     */
    public static synchronized LockScreenManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockScreenManager(context);
        }

        return instance;
    }

    private LockScreenManager(Context context) {
        this.context = context.getApplicationContext();
        lockContent = new LockScreenView();
        adLoader = new AdLoader(context);
        handler = new Handler();

        // The sensor angle passed in is ignored. The listener compares the configuration
        // orientation with the one saved at show time, so it reacts only when resources actually
        // switch orientation. It runs only between the enable() in showLockingScreen and the
        // disable() in removeLockScreen.
        orientationListener = new OrientationEventListener(this.context, SensorManager.SENSOR_DELAY_UI) {

            @Override
            public void onOrientationChanged(int onOrientation) {
                int currentOrientation = LockScreenManager.this.context.getResources().getConfiguration().orientation;
                if (orientation != currentOrientation) {
                    orientation = currentOrientation;

                    if (LockScreenManager.this.isShowing()) {
                        // These values are read before removeLockScreen tears the screen down,
                        // then passed to showLockingScreen, so the rebuilt screen keeps the same
                        // target, switch state and failed attempt count.
                        int screenType = LockScreenManager.this.lockContent.screenType;
                        String packageName = LockScreenManager.this.lockContent.packageName;
                        String activityName = LockScreenManager.this.lockContent.activityName;
                        boolean toSwitchOn = LockScreenManager.this.lockContent.switchOn;
                        int failedAttempts = LockScreenManager.this.lockContent.failedAttempts;

                        Map<String, Object> extraInfoMap = new HashMap<String, Object>();
                        extraInfoMap.put("PackageName", packageName);
                        extraInfoMap.put("ActivityName", activityName);
                        extraInfoMap.put("ToSwitchOn", toSwitchOn);

                        LockScreenManager.this.removeLockScreen();
                        LockScreenManager.this.showLockingScreen(screenType, extraInfoMap, failedAttempts);
                    }
                }
            }
        };
    }

    /**
     * An existing window is reused, so the window type stays the one chosen for the lockType that
     * created it. If initView returns null, the window is removed and the method returns with
     * lockState unchanged.
     */
    public synchronized void showLockingScreen(int lockType, Map<String, Object> extraMap, int failedAttempts) {

        logger.debug("==> doShowLockingScreen");

        if (lockView == null) {
            lockView = createLockView(lockType);
        }

        // Lock types: 1 installed app, 2 incoming call, 3 WLAN, 4 Bluetooth
        boolean isIncomingCall = 2 == lockType;
        if (lockContent.initView(context, this, lockType, extraMap, failedAttempts, isIncomingCall, lockView) == null) {
            logger.error("Lock not ready, should not be here!");
            if (lockView != null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(lockView);
                lockView = null;
            }

            return;
        }

        Drawable drawable = null;
        // Saved so the orientation listener can detect a later change.
        orientation = context.getResources().getConfiguration().orientation;
        String packageName = lockContent.packageName;
        String activityName = lockContent.activityName;
        // Type 1 shows the locked app's icon, with cachedIcon as the fallback; types 2 to 4 use
        // fixed drawables; any other type keeps the layout's icon.
        if (1 == lockType) {
            if (cachedIcon == null) {
                cachedIcon = context.getResources().getDrawable(R.drawable.icon_big);
            }
            drawable = LockedAppManager.getAppIcon(context, packageName, activityName, cachedIcon);
        } else if (2 == lockType){
            drawable = context.getResources().getDrawable(R.drawable.ic_incoming_call_big);
        } else if (3 == lockType){
            drawable = context.getResources().getDrawable(R.drawable.ic_wifi_big);
        } else if (4 == lockType) {
            drawable = context.getResources().getDrawable(R.drawable.ic_bluetooth_big);
        }

        if (drawable != null) {
            lockContent.lockedAppIcon.setImageDrawable(drawable);
        }

        // Switch types get a discard label, which matches handleBackPress simply removing the
        // overlay for them.
        if (4 == lockType || 3 == lockType) {
            lockContent.backToHomeButton.setText(context.getString(R.string.discard));
        }

        ActivityTrackerManager.getInstance()
                .trackScreen("LaunchLockingAlertView");

        if (lockType == 1 && extraMap != null) {
            extraMap.get("PackageName");
            LockedAppManager.getDefaultPackageName();
        }

        // Incoming-call screens never show ads. For other types, the promotion is hidden when an
        // ad is shown and force-hidden otherwise. A RuntimeException from the ad code is logged
        // and the lock screen still appears.
        if (lockType == 2) {
            lockContent.hidePromotion();
        } else {
            try {
                if (adLoader.shouldShowAd() && adLoader.showAd(lockView)) {
                    lockContent.hidePromotion();
                    // From Ice Cream Sandwich up to, but not including, KitKat, the ad container
                    // gets a top margin equal to the status bar height.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        View vAd = lockView.findViewById(R.id.ll_ad);
                        if (vAd != null) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vAd.getLayoutParams();
                            layoutParams.setMargins(0, DeviceUtils.getStatusBarHeight(context), 0, 0);
                        }
                    }

                } else {
                    lockContent.forceHidePromotion();
                }
            } catch (RuntimeException e) {
                logger.error("Exception occurs when setupAdsInLocking.", e);
            }
        }

        // Fingerprint, lockout, ads and the orientation listener started here are stopped in
        // removeLockScreen, which runs that teardown only when lockState is LOCKING, set below.
        lockContent.startFingerprint();
        lockContent.restoreLockout();

        adLoader.resume();

        orientationListener.enable();

        // Example: last check at 1,000 ms and now 86,401,500 ms gives a difference of 86,400,500,
        // above 86,400,000, so the service starts and the time is saved.
        long lastCheckNewVersionTime = LockerConfig.getNewVersionCheckTime(context);
        long currentTime = System.currentTimeMillis();
        // check for a new version at most once a day
        if (currentTime - lastCheckNewVersionTime > 86400000L) {
            CheckNewVersionService.start(context);
            LockerConfig.setNewVersionCheckTime(context, currentTime);
        }

        lockState = LockState.STATE_LOCKING;

        // On KitKat and later with a navigation bar, immersive sticky mode hides the bar. A
        // placeholder is given the bar's height and made visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                DeviceUtils.hasNavigationBar(context)) {
            final LinearLayout llPlaceHolder = lockContent.navBarPlaceholder;
            if (llPlaceHolder != null) {
                lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                ViewGroup.LayoutParams lop = llPlaceHolder.getLayoutParams();
                lop.height = DeviceUtils.getNavigationBarHeight(context);
                llPlaceHolder.setLayoutParams(lop);
                llPlaceHolder.setVisibility(View.VISIBLE);

                // Shown only until the user taps "Got it", which records the flag and removes the
                // layer. The layer is added after 500 ms, and the runnable checks lockView because
                // the overlay may be removed during that delay.
                if (!LockerConfig.hasShownHowToShowNavBarInLocking(context)) {
                    final View howToView = LayoutInflater.from(context)
                            .inflate(R.layout.layer_how_to_show_nav_bar, null, true);

                    howToView.findViewById(R.id.btn_got_it).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LockerConfig.markHowToShowNavBarInLockingShown(context);

                            lockView.removeView(howToView);
                        }

                    });

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (lockView != null) {
                                lockView.addView(howToView);

                                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                                howToView.startAnimation(animation);
                            }
                        }

                    }, 500);

                }
            }
        }
    }

    /**
     * Creates the window if needed but fills no content and starts no fingerprint, ads or
     * listeners. removeLockScreen therefore skips its teardown in this state, and a back press
     * goes home and removes the window after 500 ms.
     */
    public synchronized void showSecretDoor(int lockType) {
        logger.debug("==> doShowSecretDoor");

        if (lockView == null) {
            lockView = createLockView(lockType);
        }

        lockState = LockState.STATE_SECRET_DOOR;

        ActivityTrackerManager.getInstance()
                .trackScreen("LaunchLockingSecretDoorAlertView");
    }

    /**
     * Adds the full-screen opaque root directly to the WindowManager with no token. Types 2, 3 and
     * 4 use TYPE_SYSTEM_ERROR and all others TYPE_SYSTEM_ALERT, both system overlay window types.
     * The view is already attached when this returns.
     */
    private LockContainerView createLockView(int lockType) {
        LockContainerView lockingView = new LockContainerView(context);
        lockingView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        lockingView.setFocusableInTouchMode(true);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        layoutParams.alpha = 1.0f;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        int windowType;
        switch (lockType) {
            case 2:
            case 4:
            case 3:
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                break;
            default:
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                break;
        }
        layoutParams.type = windowType;
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.token = null;
        // The window resizes when the soft keyboard opens, rather than being covered by it.
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        wm.addView(lockingView, layoutParams);

        DeviceAdminManager.getInstance().applyDisplayAdjustment(context, wm);

        return lockingView;
    }

    @Override
    public void onUnsupported() {
    }

    /**
     * The callback is told first, then the overlay is removed at once.
     */
    @Override
    public void onUnlock(LockScreenView lockScreenView) {
        if (callback != null) {
            int lockType = lockScreenView.screenType;
            if (lockType == 4 ||
                    lockType == 3) {
                callback.onUnlockedBySwitch(lockType, lockScreenView.switchOn);
            } else {
                callback.onUnlockedByPackage(lockType, lockScreenView.packageName, lockScreenView.activityName);
            }
        }

        removeLockScreen();
    }

    /**
     * The method code sent is lockAction minus one, so action 1 becomes 0. The overlay stays up
     * for 250 ms after the activity is started.
     */
    @Override
    public void onLockAction(int lockAction) {
        Intent intent = new Intent(context, AuthPasswordResetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AuthPasswordResetMethod", lockAction - 1);
        context.startActivity(intent);
        removeLockScreenDelayed();
    }

    @Override
    public void onBackToHome() {
        handleBackPress();
    }

    /**
     * While LOCKING, switch types 3 and 4 are removed at once, an incoming call (2) ignores the
     * press, and other types go home and are removed after 1500 ms. In any other state the press
     * goes home and removes after 500 ms.
     */
    private void handleBackPress() {
        if (lockState == LockState.STATE_LOCKING) {
            int screenType = lockContent.screenType;

            if (screenType == 4 ||
                    screenType == 3) {
                removeLockScreen();
            } else if (screenType == 2) {
                logger.debug("Back to home pressed for incoming call lock");
                // if back to home button is pressed to lock incoming call, nothing is done
            } else {
                // back to home
                goHome();

                handler.postDelayed(removeRunnable, 1500);
            }
        } else {
            goHome();

            handler.postDelayed(removeRunnable, 500);
        }
    }

    /**
     * Also true for the secret door, since only the window is checked.
     */
    public boolean isShowing() {
        return lockView != null;
    }

    /**
     * Removal happens 250 ms later through removeLockScreenDelayed; nothing happens when no window
     * exists.
     */
    public void dismiss() {
        logger.info("==> dismissLockingScreen");
        if (isShowing()) {
            removeLockScreenDelayed();
        }
    }

    /**
     * The teardown of the listener, ads, lockout, fingerprint and view content runs only in
     * LOCKING state; the window is removed whenever it exists. A second call finds IDLE and a null
     * window and does nothing.
     */
    private synchronized void removeLockScreen() {
        if (lockState == LockState.STATE_LOCKING) {
            handler.removeCallbacks(removeRunnable);

            orientationListener.disable();
            adLoader.pause();

            lockContent.cancelLockout();
            lockContent.cancelFingerprint();

            adLoader.destroy();

            lockContent.release();
        }

        if (lockView != null) {
            // The immersive flags set at show time are cleared before the window is removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DeviceUtils.hasNavigationBar(context)) {
                lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(lockView);
            lockView = null;
        }

        lockState = LockState.STATE_IDLE;
    }

    /**
     * Posts on SharedHandler's handler with its own Runnable, so removeCallbacks(removeRunnable)
     * does not cancel it. The static flag is cleared only after the removal has run.
     */
    private void removeLockScreenDelayed() {
        if (!dismissPending && isShowing()) {
            dismissPending = true;
            SharedHandler.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeLockScreen();
                    dismissPending = false;
                }
            }, 250L);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context is the application context, not an
     * Activity.
     */
    private void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

}
