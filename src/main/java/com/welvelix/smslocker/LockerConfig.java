/*
 * Wraps a single PreferenceStore named SMSLockerConfig in static getters and setters, one key per
 * setting, so callers never handle key strings. Each getter supplies the default returned when its
 * key was never written, and each setter returns the boolean result of the store's write. A few
 * methods do more than pass a value through: isLockPatternConfigured needs both the enabled flag
 * and a non-empty code, isFreshInstall treats a stored version code of 0 as no earlier run, and
 * the mark methods can only set their flags to true.
 */
package com.welvelix.smslocker;

import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.PreferenceStore;

public final class LockerConfig {

    /**
     * Every accessor below reads or writes this one store. Two accessors that use the same key
     * string therefore share one value, for example markAccessibilityRecommendShown and
     * shouldPromptEnableAccessibility.
     */
    private static final PreferenceStore prefs = new PreferenceStore("SMSLockerConfig");

    /**
     * Defaults for the string settings. All of them are null, so each matching getter returns null
     * until a value has been stored.
     */
    static final class ConfigDefaults {

        static final String DEFAULT_LOCK_PATTERN_CODE = null;

        static final String DEFAULT_PLACEHOLDER_B = null;

        static final String DEFAULT_AUTHENTICATION_EMAIL = null;

        static final String DEFAULT_PATTERN_FORGOT_QUESTION = null;

        static final String DEFAULT_PATTERN_FORGOT_ANSWER = null;

        static final String DEFAULT_FAKE_REGION = null;

        static final String DEFAULT_LOCK_PIN = null;

        static final String DEFAULT_LOCK_SCREEN_URI = null;

    }

    public static String getLockPatternCode(Context context) {
        // Returns null when no pattern code has been stored.
        return prefs.getString(context, "LockPatternCode", ConfigDefaults.DEFAULT_LOCK_PATTERN_CODE);
    }

    public static boolean setLockPatternCode(Context context, String pattern) {
        return prefs.setString(context, "LockPatternCode", pattern);
    }

    public static boolean isLockPatternConfigured(Context context) {
        // Both conditions must hold. An enabled flag with a null or empty code counts as not
        // configured, and so does a stored code while the flag is off.
        return isLockPatternEnabled(context) && !TextUtils.isEmpty(getLockPatternCode(context));
    }

    public static boolean isLockPatternEnabled(Context context) {
        return prefs.getBoolean(context, "LockPatternEnabled", false);
    }

    public static boolean setLockPatternEnabled(Context context, boolean enabled) {
        return prefs.setBoolean(context, "LockPatternEnabled", enabled);
    }


    public static boolean isNotificationBarEnabled(Context context) {
        // Defaults to true, unlike most flags here, so this reads as enabled until false is
        // explicitly stored.
        return prefs.getBoolean(context, "notification_bar", true);
    }

    public static boolean setNotificationBarEnabled(Context context, boolean show) {
        return prefs.setBoolean(context, "notification_bar", show);
    }


    public static boolean isNotificationIconEnabled(Context context) {
        // Defaults to false when the key was never written.
        return prefs.getBoolean(context, "NotificationIconEnabled", false);
    }


    public static long getLockoutAttemptDeadline(Context context) {
        // Returns 0 when no deadline has been stored.
        return prefs.getLong(context, "LockoutAttemptDeadline", 0L);
    }

    public static boolean setLockoutAttemptDeadline(Context context, long deadline) {
        return prefs.setLong(context, "LockoutAttemptDeadline", deadline);
    }

    public static boolean setLastUnlockTime(Context context, long time) {
        return prefs.setLong(context, "LastUnlockTime", time);
    }

    public static boolean isFreshInstall(Context context) {
        // The version code defaults to 0 when the key is absent, so this returns true until
        // setVersionCode stores a nonzero value. Storing 0 explicitly keeps it true.
        return getVersionCode(context) == 0;
    }

    public static int getVersionCode(Context context) {
        // Read as an int under VersionCode. This is a different key from LatestVersionCode, which
        // is stored as a long.
        return prefs.getInt(context, "VersionCode", 0);
    }

    public static boolean setVersionCode(Context context, int versionCode) {
        return prefs.setInt(context, "VersionCode", versionCode);
    }

    public static int getLaunchedTimes(Context context) {
        // Returns 0 until a count is stored. The setter replaces the stored value and does not add
        // to it.
        return prefs.getInt(context, "LaunchedTimes", 0);
    }

    public static boolean setLaunchedTimes(Context context, int launchedTimes) {
        return prefs.setInt(context, "LaunchedTimes", launchedTimes);
    }

    public static boolean hasShownGvPromotion(Context context) {
        return prefs.getBoolean(context, "HasShownGVPromotion", false);
    }

    /**
     * Can only set the flag to true; no method here clears it, so hasShownGvPromotion stays true
     * once marked.
     */
    public static boolean markGvPromotionShown(Context context) {
        return prefs.setBoolean(context, "HasShownGVPromotion", true);
    }

    public static boolean hasShownPsPromotion(Context context) {
        return prefs.getBoolean(context, "HasShownPSPromotion", false);
    }

    /**
     * Same one-way flag as the GV promotion, under its own key.
     */
    public static boolean markPsPromotionShown(Context context) {
        return prefs.setBoolean(context, "HasShownPSPromotion", true);
    }

    public static boolean isLockSetting(Context context) {
        return prefs.getBoolean(context, "LockSetting", false);
    }

    public static boolean setLockSetting(Context context, boolean lock) {
        return prefs.setBoolean(context, "LockSetting", lock);
    }

    public static boolean isLockAndroidMarket(Context context) {
        return prefs.getBoolean(context, "LockAndroidMarket", false);
    }

    public static boolean setLockAndroidMarket(Context context, boolean lock) {
        return prefs.setBoolean(context, "LockAndroidMarket", lock);
    }

    public static boolean isDeviceAdminEnabled(Context context) {
        // Defaults to false when the key was never written.
        return prefs.getBoolean(context, "DeviceAdminEnabled", false);
    }

    public static boolean isLockInstallApp(Context context) {
        return prefs.getBoolean(context, "LockInstallApp", false);
    }

    public static boolean setLockInstallApp(Context context, boolean lock) {
        return prefs.setBoolean(context, "LockInstallApp", lock);
    }

    public static boolean isLockUninstallApp(Context context) {
        return prefs.getBoolean(context, "LockUninstallApp", false);
    }

    public static boolean setLockUninstallApp(Context context, boolean lock) {
        return prefs.setBoolean(context, "LockUninstallApp", lock);
    }

    public static boolean isNewFeatureOfSelfProtection(Context context) {
        return prefs.getBoolean(context, "NewFeatureOfSelfProtection", false);
    }

    public static boolean setNewFeatureOfSelfProtection(Context context, boolean feature) {
        return prefs.setBoolean(context, "NewFeatureOfSelfProtection", feature);
    }

    public static long getInstallTimeInSeconds(Context context) {
        // Returns 0 when the install time was never written, which MainApplication treats as a
        // value it still has to set.
        return prefs.getLong(context, "InstallTimeInSeconds", 0L);
    }

    public static boolean setInstallTimeInSeconds(Context context, long seconds) {
        return prefs.setLong(context, "InstallTimeInSeconds", seconds);
    }

    public static boolean setLatestVersionCode(Context context, long versionCode) {
        // Stored as a long under LatestVersionCode, separate from the int VersionCode that
        // isFreshInstall checks.
        return prefs.setLong(context, "LatestVersionCode", versionCode);
    }

    public static boolean setLatestVersionName(Context context, String versionName) {
        return prefs.setString(context, "LatestVersionName", versionName);
    }

    public static long getNewVersionCheckTime(Context context) {
        // Returns 0 when no check time has been stored.
        return prefs.getLong(context, "NewVersionCheckTime", 0L);
    }

    public static boolean setNewVersionCheckTime(Context context, long timeInMillis) {
        return prefs.setLong(context, "NewVersionCheckTime", timeInMillis);
    }

    public static boolean isDebugEnabled(Context context) {
        return prefs.getBoolean(context, "DebugEnabled", false);
    }

    public static boolean setDebugEnabled(Context context, boolean enabled) {
        return prefs.setBoolean(context, "DebugEnabled", enabled);
    }

    public static long getVersionCodeHasNotified(Context context) {
        // Returns 0 when nothing has been stored.
        return prefs.getLong(context, "VersionCodeHasNotified", 0L);
    }

    public static boolean setVersionCodeHasNotified(Context context, long versionCode) {
        return prefs.setLong(context, "VersionCodeHasNotified", versionCode);
    }

    public static boolean isRateNeverShow(Context context) {
        return prefs.getBoolean(context, "RateNeverShow", false);
    }

    public static boolean markRateNeverShow(Context context) {
        // Writes true only, so isRateNeverShow stays true from then on.
        return prefs.setBoolean(context, "RateNeverShow", true);
    }

    public static boolean isPatternVisible(Context context) {
        // Defaults to true, so the pattern reads as visible until false is stored.
        return prefs.getBoolean(context, "PatternVisible", true);
    }

    public static boolean setPatternVisible(Context context, boolean visible) {
        return prefs.setBoolean(context, "PatternVisible", visible);
    }

    public static boolean isDeveloperDoorOpened(Context context) {
        return prefs.getBoolean(context, "DeveloperDoorOpened", false);
    }

    public static boolean markDeveloperDoorOpened(Context context) {
        // Writes true only; nothing in this class resets the flag.
        return prefs.setBoolean(context, "DeveloperDoorOpened", true);
    }

    public static boolean isUseAccessibility(Context context) {
        return prefs.getBoolean(context, "UseAccessibility", false);
    }

    public static boolean markAccessibilityRecommendShown(Context context) {
        return prefs.setBoolean(context, "HasShownAccessibilityRecommend", true);
    }

    public static boolean shouldPromptEnableAccessibility(Context context) {
        // Inverts the stored flag: returns true until markAccessibilityRecommendShown has written
        // the shared key, then false.
        return !prefs.getBoolean(context, "HasShownAccessibilityRecommend", false);
    }

    public static long getDelayLockDeadline(Context context) {
        // Returns 0 when no delay deadline has been stored.
        return prefs.getLong(context, "DelayLockDeadline", 0L);
    }

    public static boolean setDelayLockDeadline(Context context, long deadline) {
        return prefs.setLong(context, "DelayLockDeadline", deadline);
    }

    public static boolean isDelayLockEnabled(Context context) {
        return prefs.getBoolean(context, "DelayLockEnabled", false);
    }

    public static int getDelayTimeInSeconds(Context context) {
        // default value to 60 seconds.
        return prefs.getInt(context, "DelayTimeInSeconds", 60);
    }

    public static long getStandardEngineFrequency(Context context) {
        // Returns 200 when no frequency has been stored.
        return prefs.getLong(context, "StandardEngineFrequency", 200L);
    }

    public static boolean setStandardEngineFrequency(Context context, long frequencyInMs) {
        return prefs.setLong(context, "StandardEngineFrequency", frequencyInMs);
    }

    public static boolean hasShownHowToShowNavBarInLocking(Context context) {
        // Defaults to false and is set to true only by the mark method below.
        return prefs.getBoolean(context, "HasShownHowToShowNavBarInLocking", false);
    }

    public static boolean markHowToShowNavBarInLockingShown(Context context) {
        return prefs.setBoolean(context, "HasShownHowToShowNavBarInLocking", true);
    }

    public static boolean isHuaweiBackgroundRunningChecked(Context context) {
        // Defaults to false until markHuaweiBackgroundRunningChecked writes true.
        return prefs.getBoolean(context, "HuaweiHasCheckedBackgroundRunning", false);
    }

    public static boolean markHuaweiBackgroundRunningChecked(Context context) {
        return prefs.setBoolean(context, "HuaweiHasCheckedBackgroundRunning", true);
    }

    /**
     * Takes no context and reads no preference; it returns true on every call.
     */
    public static boolean isAlwaysEnabled() {
        return true;
    }

    public static boolean isVibrationFeedbackEnabled(Context context) {
        return prefs.getBoolean(context, "VibrationFeedbackEnabled", false);
    }

    public static boolean isFingerPrintUnlock(Context context) {
        return prefs.getBoolean(context, "FingerPrintUnlock", false);
    }

    public static boolean setFingerPrintUnlock(Context context, boolean enable) {
        return prefs.setBoolean(context, "FingerPrintUnlock", enable);
    }

    public static int getPasswordRetrieveMethod(Context context) {
        // Returns 0 when no method has been stored.
        return prefs.getInt(context, "PasswordRetrieveMethod", 0);
    }

    public static boolean setPasswordRetrieveMethod(Context context, int method) {
        return prefs.setInt(context, "PasswordRetrieveMethod", method);
    }

    public static String getAuthenticationEmail(Context context) {
        // Returns null when no email has been stored.
        return prefs.getString(context, "AuthenticationEmail", ConfigDefaults.DEFAULT_AUTHENTICATION_EMAIL);
    }

    public static boolean setAuthenticationEmail(Context context, String email) {
        return prefs.setString(context, "AuthenticationEmail", email);
    }

    public static int getAuthenticationCode(Context context) {
        // Returns 0 when no code is stored, so a caller cannot tell an unset code from a stored 0.
        return prefs.getInt(context, "AuthenticationCode", 0);
    }

    public static boolean setAuthenticationCode(Context context, int authCode) {
        return prefs.setInt(context, "AuthenticationCode", authCode);
    }

    public static long getAuthenticationCodeDeadline(Context context) {
        // Returns 0 when no deadline has been stored.
        return prefs.getLong(context, "AuthenticationCodeDeadline", 0L);
    }

    public static boolean setAuthenticationCodeDeadline(Context context, long deadline) {
        return prefs.setLong(context, "AuthenticationCodeDeadline", deadline);
    }

    public static String getPatternForgotQuestion(Context context) {
        // Returns null until a question is stored, and getPatternForgotAnswer behaves the same
        // way.
        return prefs.getString(context, "PatternForgotQuestion", ConfigDefaults.DEFAULT_PATTERN_FORGOT_QUESTION);
    }

    public static boolean setPatternForgotQuestion(Context context, String question) {
        return prefs.setString(context, "PatternForgotQuestion", question);
    }

    public static String getPatternForgotAnswer(Context context) {
        return prefs.getString(context, "PatternForgotAnswer", ConfigDefaults.DEFAULT_PATTERN_FORGOT_ANSWER);
    }

    public static boolean setPatternForgotAnswer(Context context, String answer) {
        return prefs.setString(context, "PatternForgotAnswer", answer);
    }

    public static String getFakeRegion(Context context) {
        // Returns null when no region has been stored.
        return prefs.getString(context, "FakeRegion", ConfigDefaults.DEFAULT_FAKE_REGION);
    }

    public static boolean isStagingServer(Context context) {
        return prefs.getBoolean(context, "StagingServer", false);
    }

    public static boolean isLockRecentTasks(Context context) {
        return prefs.getBoolean(context, "LockRecentTasks", false);
    }

    public static boolean isSecretDoorEnabled(Context context) {
        return prefs.getBoolean(context, "SecretDoorEnabled", false);
    }

    public static boolean isRandomLockingKeyboard(Context context) {
        return prefs.getBoolean(context, "RandomLockingKeyboard", false);
    }

    public static int getLockType(Context context) {
        // Returns 0 when no lock type has been stored.
        return prefs.getInt(context, "LockType", 0);
    }

    public static String getLockPin(Context context) {
        // Returns null when no PIN has been stored.
        return prefs.getString(context, "LockPin", ConfigDefaults.DEFAULT_LOCK_PIN);
    }

    public static int getLockScreenSelection(Context context) {
        // Returns -1 when no selection has been stored. selectLockScreenUriMode writes 2, the only
        // value this class stores under this key.
        return prefs.getInt(context, "LockScreenSelection", -1);
    }

    public static boolean selectLockScreenUriMode(Context context) {
        // Writes the fixed value 2 under LockScreenSelection. The URI itself is stored separately
        // by setLockScreenUri.
        return prefs.setInt(context, "LockScreenSelection", 2);
    }

    public static String getLockScreenUri(Context context) {
        return prefs.getString(context, "LockScreenUri", ConfigDefaults.DEFAULT_LOCK_SCREEN_URI);
    }

    public static boolean setLockScreenUri(Context context, String uriStr) {
        return prefs.setString(context, "LockScreenUri", uriStr);
    }

    public static String getLockScreenPureColorName(Context context) {
        // Returns Blue when no name has been stored. This is the only string getter here with a
        // non-null default.
        return prefs.getString(context, "LockScreenPureColorName", "Blue");
    }

    public static boolean setLockScreenPureColorName(Context context, String colorName) {
        return prefs.setString(context, "LockScreenPureColorName", colorName);
    }

    public static boolean isForceShowAppExitInterstitial(Context context) {
        // Defaults to false when the key was never written.
        return prefs.getBoolean(context, "ForceShowAppExitInterstitial", false);
    }

    public static boolean setForceShowAppExitInterstitial(Context context, boolean forceShow) {
        return prefs.setBoolean(context, "ForceShowAppExitInterstitial", forceShow);
    }

    public static boolean isTaskMonitorDebugEnabled(Context context) {
        // Defaults to false when the key was never written.
        return prefs.getBoolean(context, "TaskMonitorDebugEnabled", false);
    }

    public static boolean setTaskMonitorDebugEnabled(Context context, boolean enabled) {
        return prefs.setBoolean(context, "TaskMonitorDebugEnabled", enabled);
    }

}
