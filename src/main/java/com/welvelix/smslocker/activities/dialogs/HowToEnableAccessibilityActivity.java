/*
 * Shows a non-cancelable dialog explaining how to enable the accessibility service, formatted with
 * the app name. The fragment's boolean argument controls OK: when true, OK opens the accessibility
 * settings and dismissal leaves the host activity running; when false, OK only dismisses and
 * onDismiss finishes the activity. This activity always passes false, so here the dialog simply
 * closes the activity. Every time the fragment starts, it records through LockerConfig that the
 * recommendation was shown.
 */
package com.welvelix.smslocker.activities.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.activities.BaseActivity;
import com.welvelix.smslocker.lockscreen.AccessibilityHelper;

public class HowToEnableAccessibilityActivity extends BaseActivity {

    public static final class HowToEnableAccessibilityDialogFragment extends DialogFragment {
        /**
         * The flag is stored in the arguments so that both the OK listener and onDismiss read the
         * same value, even after recreation.
         */
        public static HowToEnableAccessibilityDialogFragment newInstance(boolean startAccessibilityConfigWhenOK) {
            HowToEnableAccessibilityDialogFragment fragment = new HowToEnableAccessibilityDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("startAccessibilityConfigWhenOK", startAccessibilityConfigWhenOK);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // A recreation dismisses the old dialog after its fragment has left the activity;
            // the restored dialog stays, so nothing is finished then.
            if (getActivity() == null) {
                return;
            }
            // With the flag true the host activity is left open after OK has launched the
            // settings; with false it finishes, ending this activity.
            if (!getArguments().getBoolean("startAccessibilityConfigWhenOK")) {
                getActivity().finish();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // onStart runs on every start, including a return from another screen or a recreation,
            // so the mark may be written more than once.
            LockerConfig.markAccessibilityRecommendShown(getActivity());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder builder = new DialogBuilder(getActivity())
                    .setTitle(R.string.dialog_title_how_to_enable);
            builder.message = getString(R.string.dialog_content_how_to_enable_accessibility, getString(R.string.app_name));

            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With the flag false the button does nothing extra, and only the dismissal
                    // follows.
                    if (getArguments().getBoolean("startAccessibilityConfigWhenOK")) {
                        AccessibilityHelper.openAccessibilitySettings(getActivity());
                    }
                }
            });
            return builder.create();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // After a recreation the framework restores the dialog that was showing.
        if (savedInstanceState == null) {
            // Passing false makes OK just close this activity rather than open the settings.
            DialogFragment fragment = HowToEnableAccessibilityDialogFragment.newInstance(false);
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), "HowToEnableAccessibilityDialogFragment");
        }
    }
}
