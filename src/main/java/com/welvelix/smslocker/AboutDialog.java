package com.welvelix.smslocker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welvelix.common.ui.DialogBuilder;

/**
 * The About box of the older main screens (top-level MainActivity and SMSLockerActivity): the
 * app's name and version.
 */
public final class AboutDialog extends DialogFragment {
    /**
     * The version goes into the arguments, so it survives the fragment being recreated.
     */
    public static AboutDialog newInstance(String versionName) {
        AboutDialog dialog = new AboutDialog();
        Bundle args = new Bundle();
        args.putString("version", versionName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogBuilder builder = new DialogBuilder(getActivity()).setTitle(R.string.app_name);
        // The arguments are set only by newInstance. Create this fragment only through that
        // method.
        builder.message = getString(R.string.about_version, getArguments().getString("version"));
        // With no listener, OK just dismisses the dialog.
        return builder.setPositiveButton(R.string.btn_ok, null).create();
    }
}
