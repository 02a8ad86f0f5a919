/*
 * Shows a one-button guide dialog chosen by the integer "SayWhat" intent extra, and closes the
 * hosting activity once that dialog is dismissed. onCreate maps the extra to a content string
 * resource and hands it to GuideDialogFragment through its arguments bundle. The fragment builds
 * the dialog from those arguments and finishes the activity in onDismiss. A missing, negative or
 * unmapped extra finishes the activity without showing anything. The dialog is shown only on a
 * fresh start, so a recreated activity keeps the single restored dialog.
 */
package com.welvelix.smslocker.activities.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.activities.BaseActivity;

public class CommonDialogActivity extends BaseActivity {

    public static final class GuideDialogFragment extends DialogFragment {
        /**
         * Puts the fixed title resource and the given content resource into the arguments bundle,
         * because arguments are kept across fragment recreation.
         */
        public static GuideDialogFragment newInstance(int content) {
            GuideDialogFragment fragment = new GuideDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", R.string.dialog_title_how_to_enable);
            args.putInt("content", content);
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
            getActivity().finish();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            int title = args.getInt("title");
            int content = args.getInt("content");
            DialogBuilder builder = new DialogBuilder(getActivity())
                    .setTitle(title);
            // The content string is a format string, and the app name fills its single argument.
            builder.message = getString(content, getString(R.string.app_name));
            // The null listener means OK only dismisses the dialog; the dismissal then reaches
            // onDismiss, which finishes the activity.
            builder.setPositiveButton(R.string.btn_ok, null);
            return builder.create();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // A missing extra reads as the default -1, so it is caught by the check below and the
        // activity finishes at once.
        int sayWhat = intent.getIntExtra("SayWhat", -1);
        if (sayWhat < 0) {
            finish();
            return;
        }

        // The 0 is never shown: every case assigns a real resource, and the default case returns
        // first.
        int content = 0;
        switch (sayWhat) {
            case 0:
                content = R.string.dialog_content_how_to_enable_usage_access;
                break;

            case 1:
                content = R.string.dialog_content_huawei_how_to_allow_background_running;
                break;

            case 2:
                content = R.string.dialog_content_miui_how_to_allow_float_window;
                break;

            case 3:
                content = R.string.dialog_content_smartisan_how_to_allow_float_window;
                break;

            default:
                finish();
                return;
        }

        // After a recreation the framework restores the dialog that was showing.
        if (savedInstanceState == null) {
            DialogFragment fragment = GuideDialogFragment.newInstance(content);
            // Non-cancelable means back and outside taps do not close the dialog, so in practice
            // only the OK button ends it and triggers the finish.
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), "GuideDialogFragment");
        }
    }
}
