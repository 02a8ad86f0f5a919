/*
 * Sends the user to the system accessibility settings together with a guide screen, and provides a
 * dialog fragment that asks for this. Pressing OK in the dialog first asks the monitor service
 * controller to check the settings package, then opens the settings screen, then starts the guide
 * activity. Both launches add the NEW_TASK and EXCLUDE_FROM_RECENTS flags.
 */
package com.welvelix.smslocker.lockscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.welvelix.common.ActivityTrackerManager;
import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.activities.dialogs.HowToEnableAccessibilityActivity;

public final class AccessibilityHelper {

    private static int cachedState = -1;

    public static void openAccessibilitySettings(Activity context) {
        Intent accessibilitySettingsIntent = new Intent();
        // This action string has the same value as Settings.ACTION_ACCESSIBILITY_SETTINGS.
        accessibilitySettingsIntent.setAction("android.settings.ACCESSIBILITY_SETTINGS");
        accessibilitySettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        accessibilitySettingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            context.startActivity(accessibilitySettingsIntent);
        } catch (Exception e) {
        	// If no activity handles the action, the exception goes to the crash reporter and the
        	// app keeps running.
        	com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    public static void openHowToEnableAccessibility(Context context) {
        Intent launchIntent = new Intent(context, HowToEnableAccessibilityActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // There is no catch here, so a failed launch of the guide activity propagates to the
        // caller.
        context.startActivity(launchIntent);
    }

    public static final class EnableAccessibilityDialogFragment extends android.support.v4.app.DialogFragment {

        public static EnableAccessibilityDialogFragment newInstance() {
            return new EnableAccessibilityDialogFragment();
        }

        @Override
        public final void onStart() {
            super.onStart();
            // Tracking runs each time the dialog becomes visible, not only when it is created.
            ActivityTrackerManager.getInstance().trackScreen("EnableAccessibilityDialogFragment");
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
            // The app name is put into both the title and message strings.
            String mTitle = getString(R.string.dialog_title_enable_accessibility,
                getString(R.string.app_name));
            dialogBuilder.title = mTitle;

            String mMessage = getString(R.string.dialog_content_enable_accessibility, 
                getString(R.string.app_name));
            dialogBuilder.message = mMessage;

            return dialogBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// The package check is requested before the settings screen opens; it only
                	// takes effect while the lock pattern is enabled (see requestPackageCheck).
                	MonitorServiceController.getInstance(getActivity()).requestPackageCheck("com.android.settings");
                    openAccessibilitySettings(getActivity());
                    // The guide is started last, after the settings screen.
                    openHowToEnableAccessibility(getActivity());
                }
            }).create();
        }
    }
}
