/*
 * Warns that usage access has been disabled, using a non-cancelable dialog with the app icon. On
 * dismissal the fragment asks MonitorServiceController to check the settings package and then
 * finishes the hosting activity. The fragment reports itself to ActivityTrackerManager whenever it
 * starts. The fragment is added only when the activity starts fresh, so a recreation keeps the one
 * restored dialog.
 */
package com.welvelix.smslocker.activities.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.welvelix.common.ActivityTrackerManager;
import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.activities.BaseActivity;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;

public class UsageAccessDisabledWarningActivity extends BaseActivity {

    public static final class UsageAccessDisabledWarningDialogFragment extends DialogFragment {

        public static UsageAccessDisabledWarningDialogFragment newInstance() {
            return new UsageAccessDisabledWarningDialogFragment();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Logged on every start of the fragment, not once per display.
            ActivityTrackerManager.getInstance().trackScreen("UsageAccessDisabledWarningDialogFragment");
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // A recreation dismisses the old dialog after its fragment has left the activity;
            // the restored dialog stays, so nothing is finished then.
            if (getActivity() == null) {
                return;
            }
            // Runs before finish so that getActivity is still attached and usable as the context
            // for the controller.
            MonitorServiceController.getInstance(getActivity()).requestPackageCheck("com.android.settings");
            getActivity().finish();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder builder = new DialogBuilder(getActivity())
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.dialog_title_usage_access_disabled_warning);

            // The message is a format string whose single argument is the app name.
            builder.message = getString(R.string.dialog_content_usage_access_disabled_warning, getString(R.string.app_name));
            // No listener: OK just dismisses, and onDismiss carries out the check and the finish.
            builder.setPositiveButton(R.string.btn_ok, null);
            return builder.create();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // After a recreation the framework restores the dialog that was showing.
        if (savedInstanceState == null) {
            DialogFragment fragment = UsageAccessDisabledWarningDialogFragment.newInstance();
            // Keeps back presses and outside taps from dismissing the warning, so only OK closes
            // it.
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), "UsageAccessDisabledWarningDialogFragment");
        }
    }
}
