/*
 * Checks for a newer app version using values published in a Google Tag Manager container, and
 * offers an upgrade. fetchLatestVersion reads the latest version code and name from
 * GtmContainer.holder and saves them to LockerConfig. CheckNewVersionTask calls it off the UI
 * thread and compares the result with the installed version code. Back on the UI thread it shows
 * NewVersionDialog or, when asked to, NoNewVersionDialog, whose upgrade button opens the store
 * page through MarketUtils.
 */
package com.welvelix.smslocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.common.DebugLog;
import com.welvelix.common.GtmContainer;

import java.lang.ref.WeakReference;

public class UpdateChecker {

    private static DebugLog logger = new DebugLog(UpdateChecker.class.getSimpleName());

    public static class VersionInfo {
	    public long bundleVersion;
	    public String shortVersion;
    }

    /**
     * Returns null when there is no holder or no loaded container; otherwise the values read are
     * also saved to LockerConfig.
     */
    public static VersionInfo fetchLatestVersion(Context context) {
	    VersionInfo info = null;

	    ContainerHolder containerHolder = GtmContainer.holder;
	    if (containerHolder != null) {
		    // Asks for fresh values first; the reads below use whatever container getContainer
		    // returns at this point.
		    containerHolder.refresh();
		    Container container = containerHolder.getContainer();

		    if (container != null) {
			    info = new VersionInfo();
			    info.bundleVersion = container.getLong("latest_bundle_version");
			    info.shortVersion = container.getString("latest_short_version");

			    LockerConfig.setLatestVersionCode(context, info.bundleVersion);
			    LockerConfig.setLatestVersionName(context, info.shortVersion);

			    logger.info("LatestVersion:  " + info.bundleVersion + " (" + info.shortVersion + ")");
		    }
	    }

	    return info;
    }

    /**
     * The result is always a Boolean passed as Object: true only when a newer version was found,
     * false on any failure.
     */
    public static class CheckNewVersionTask extends AsyncTask<Object, Void, Object> {

        public WeakReference<FragmentActivity> contextRef;
        /**
         * Filled in doInBackground and read by showResult for the dialog title.
         */
        long latestVersionCode = 0;
        String latestVersionName = null;
        /**
         * When true, a false result, a failed fetch included, shows NoNewVersionDialog instead of
         * nothing.
         */
        boolean showIfNoUpdate;

        @Override
        protected Object doInBackground(Object... params) {
            FragmentActivity activity = contextRef.get();
            if (activity == null) {
                return false;
            }

	        VersionInfo info = fetchLatestVersion(activity);
	        if (info == null) {
		        logger.error("Fail to get latest version info!");
		        return false;
	        }

            int currentVersionCode = DeviceUtils.getAppVersionCode(activity);
            latestVersionCode = info.bundleVersion;
            latestVersionName = info.shortVersion;
            // An installed code of 0 or less counts as unknown and never reports an update.
            // Example: installed 41, latest 42 returns true; latest 41 returns false.
            if (currentVersionCode > 0 && latestVersionCode > currentVersionCode) {
                logger.debug("Has new version " + latestVersionCode + "(" + latestVersionName + ")");
                return true;
            }

            return false;
        }

        public CheckNewVersionTask(FragmentActivity context, boolean showIfNoUpdate) {
            contextRef = new WeakReference<FragmentActivity>(context);

            this.showIfNoUpdate = showIfNoUpdate;
        }

        @Override
        public void onPostExecute(Object result) {
            showResult((Boolean) result);
        }

        public void showResult(Boolean result) {
            FragmentActivity c = contextRef.get();
            // Showing a DialogFragment after the activity saved its state throws
            // IllegalStateException, so the result is dropped then, as it is when the activity is
            // gone.
            if (c == null || c.getSupportFragmentManager().isStateSaved()) {
                return;
            }

            if (result) {
                NewVersionDialog dialog = NewVersionDialog.newInstance(latestVersionName);
                dialog.show(c.getSupportFragmentManager(), "newVersionAvailableDialog");

            } else if (showIfNoUpdate) {
                NoNewVersionDialog dialog = NoNewVersionDialog.newInstance();
                dialog.show(c.getSupportFragmentManager(), "noNewVersionDialog");
            }
        }
    }

    public static final class NewVersionDialog extends DialogFragment {

        public static NewVersionDialog newInstance(String latestVersionName) {
            NewVersionDialog frag = new NewVersionDialog();

            Bundle args = new Bundle();
            args.putString("latestVersionName", latestVersionName);
            frag.setArguments(args);

            return frag;
        }

        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            String latestVersionName = getArguments().getString("latestVersionName");

            DialogBuilder builder = new DialogBuilder(getActivity());
	        // The version name is read from the arguments, so the title survives fragment
	        // re-creation.
	        builder.title = getString(R.string.dialog_title_new_version_available, latestVersionName);
            return builder
		            .setMessage(R.string.dialog_content_new_version_available)
                    .setPositiveButton(R.string.btn_upgrade, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Activity activity = getActivity();
                            String packageName = getActivity().getPackageName();
                            // Null UTM values make buildStoreUrl leave out the referrer.
                            MarketUtils.openStorePage(activity, packageName, null, null, null);
                        }
                    })
                    .setNegativeButton(R.string.not_now, null)
                    .create();
        }
    }

    public static final class NoNewVersionDialog extends DialogFragment {

        public static NoNewVersionDialog newInstance() {
            return new NoNewVersionDialog();
        }

        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DialogBuilder(getActivity())
                    .setMessage(R.string.dialog_content_no_newer_version)
                    .setPositiveButton(R.string.btn_ok, null)
                    .create();
        }
    }
}
