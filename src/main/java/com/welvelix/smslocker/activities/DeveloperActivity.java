/*
 * Builds a hidden developer screen with two lists: read-only device and app values, and diagnostic
 * switches and actions. Each item carries a small integer id. Three listeners turn that id into
 * work: a toggle writes a flag to LockerConfig, a click on an info row opens a dialog fragment,
 * and a click on the crash row forces a crash. The dialogs change stored values such as launch
 * count, install time or engine frequency. They then call populateInfoList on the host activity so
 * the info list shows the new value.
 */
package com.welvelix.smslocker.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.ArrayAdapter;

import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.common.ui.TitleBar;
import com.welvelix.common.ui.thinklist.KeyValueItem;
import com.welvelix.common.ui.thinklist.TextOperationItem;
import com.welvelix.common.ui.thinklist.ThinkAdapter;
import com.welvelix.common.ui.thinklist.ThinkIconItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.smslocker.DeviceUtils;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;
import com.welvelix.smslocker.service.HostAccessibilityService;
import com.welvelix.smslocker.service.TaskMonitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DeveloperActivity extends BaseActivity {

    /**
     * Adapter for the diagnostic list; it is built once in onCreate and not rebuilt afterwards.
     */
    private ThinkAdapter diagnosticAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_developer);
        adjustStatusBar(findViewById(R.id.v_status_bar));

        TitleBar.Builder titleBuilder = new TitleBar.Builder(this);
        // The title is written straight onto the builder's title bar field before build() applies
        // it.
        titleBuilder.titleBar.title = "Developer";
        titleBuilder.enableBackButton().build();

        populateInfoList();

        List<ThinkListItem> diagnosticItems = new LinkedList<>();
        // Each toggle starts from its stored LockerConfig value, so the switches reflect the saved
        // state when the screen opens.
        ToggleItem debugLogItem = new ToggleItem(this, idDebugLog, "Debug Log", LockerConfig.isDebugEnabled(this));
        debugLogItem.setToggleButtonClickListener(toggleListener);
        diagnosticItems.add(debugLogItem);

        ToggleItem taskMonitorDebugLogItem = new ToggleItem(this, idTaskMonitorDebug, "Task Monitor Debug Log", LockerConfig.isTaskMonitorDebugEnabled(this));
        taskMonitorDebugLogItem.setToggleButtonClickListener(toggleListener);
        diagnosticItems.add(taskMonitorDebugLogItem);

        TextOperationItem crashItem = new TextOperationItem(this, idCrash, "Make a Crash");
        crashItem.setThinkItemClickListener(crashClickListener);
        diagnosticItems.add(crashItem);

        ToggleItem forceShowAdsItem = new ToggleItem(this, idForceShowAdAfterExit, "Force Show Ads After Exit",
                LockerConfig.isForceShowAppExitInterstitial(this));
        forceShowAdsItem.setToggleButtonClickListener(toggleListener);
        diagnosticItems.add(forceShowAdsItem);

        ThinkList diagnosticList = (ThinkList) findViewById(R.id.tlv_diagnostic);
        diagnosticAdapter = new ThinkAdapter(diagnosticItems);
        diagnosticList.setAdapter(diagnosticAdapter);
    }

    /**
     * Id values repeat across groups: install time and debug log are both 0, and force-show-ads
     * and engine frequency are both 3. There is no clash, because each listener is attached only
     * to items of its own group.
     */
    private static final int idInstallTime = 0;
    private static final int idLaunchCount = 1;
    private static final int idDebugLog = 0;
    private static final int idTaskMonitorDebug = 1;
    private static final int idCrash = 2;
    private static final int idForceShowAdAfterExit = 3;
    private static final int idEngineFrequency = 3;

    /**
     * Each call makes new items and a new adapter from the current LockerConfig values. This is
     * why the dialogs can simply call it again to refresh the list after changing a setting.
     */
    private void populateInfoList() {
        List<ThinkListItem> infoItems = new LinkedList<>();
        infoItems.add(new KeyValueItem(this, "Android ID", DeviceUtils.getAndroidId(this)));

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The install time is stored in seconds. Multiplying by 1000L does the product in long
        // arithmetic and gives the milliseconds that Date expects.
        Date installTime = new Date(LockerConfig.getInstallTimeInSeconds(this) * 1000L);
        TextOperationItem installTimeItem = new TextOperationItem(this, idInstallTime, "Install Time");
        installTimeItem.setValue(format.format(installTime));
        installTimeItem.setThinkItemClickListener(menuClickListener);
        infoItems.add(installTimeItem);

        TextOperationItem launchCountItem = new TextOperationItem(this, idLaunchCount, "Launch Count");
        // Appending an empty string turns the numeric count into the text the item displays.
        launchCountItem.setValue(LockerConfig.getLaunchedTimes(this) + "");
        launchCountItem.setThinkItemClickListener(menuClickListener);
        infoItems.add(launchCountItem);

        TextOperationItem engineFrequencyItem = new TextOperationItem(this, idEngineFrequency, "Standard Engine Frequency");
        engineFrequencyItem.setValue(LockerConfig.getStandardEngineFrequency(this) + "");
        engineFrequencyItem.setThinkItemClickListener(menuClickListener);
        infoItems.add(engineFrequencyItem);

        ThinkList infoList = (ThinkList) findViewById(R.id.tlv_infos);
        ThinkAdapter infoAdapter = new ThinkAdapter(infoItems);
        infoList.setAdapter(infoAdapter);
    }

    /**
     * Handles clicks on the info rows; each recognised id opens its own dialog fragment under a
     * fixed tag.
     */
    private ThinkIconItem.ItemClickListener menuClickListener = new ThinkIconItem.ItemClickListener() {
        @Override
        public void onItemClick(int position, int id) {
            switch (id) {
                case idInstallTime:
                    FragmentManager fm = getSupportFragmentManager();
                    InstallTimeDialog.newInstance().show(fm, "InstallTimeMenuDialogFragment");
                    break;
                case idLaunchCount:
                    fm = getSupportFragmentManager();
                    ResetLaunchCountDialog.newInstance().show(fm, "ResetLaunchCountDialogFragment");
                    break;
                case idEngineFrequency:
                    fm = getSupportFragmentManager();
                    EngineFrequencyDialog.newInstance().show(fm, "EngineFrequencyMenuDialogFragment");
            }
        }
    };

    private ToggleItem.ToggleListener toggleListener = new ToggleItem.ToggleListener() {
        @Override
        public boolean onToggleRequested(int id, boolean checked) {
            return true;
        }

        @Override
        public void onToggled(int id, boolean checked) {
            switch (id) {
                case idDebugLog:
                    // Debug logging is switched in the running process at once and also saved, so
                    // the saved value is what the switch shows on the next visit.
                    if (checked) {
                        com.welvelix.common.DebugLog.enable();
                    } else {
                        com.welvelix.common.DebugLog.disable();
                    }
                    LockerConfig.setDebugEnabled(DeveloperActivity.this, checked);
                    break;
                case idTaskMonitorDebug:
                    // The task monitor's static log flag is changed directly, so the change takes
                    // effect without restarting the monitor.
                    TaskMonitor.MonitorLog.enabled = checked;
                    LockerConfig.setTaskMonitorDebugEnabled(DeveloperActivity.this, checked);
                    break;
                case idForceShowAdAfterExit:
                    LockerConfig.setForceShowAppExitInterstitial(DeveloperActivity.this, checked);
                    break;
            }
        }
    };

    private ThinkIconItem.ItemClickListener crashClickListener = new ThinkIconItem.ItemClickListener() {
        @Override
        public void onItemClick(int position, int id) {
            switch (id) {
                case idCrash:
                    // Deliberately brings down the process, for testing crash handling.
                    DeviceUtils.forceCrash();
                    break;
            }
        }
    };

    /**
     * Confirms before setting the stored launch count to zero. The click handler casts
     * getActivity() to DeveloperActivity, so this dialog may only be shown from that activity.
     */
    public static final class ResetLaunchCountDialog extends DialogFragment {
        public static ResetLaunchCountDialog newInstance() {
            return new ResetLaunchCountDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.title = "Reset Launch Count";
            builder.message = "Do you want to reset launch count to zero?";
            return builder
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The count is stored first so that the populateInfoList call that
                            // follows reads the zero.
                            LockerConfig.setLaunchedTimes(getActivity(), 0);
                            ((DeveloperActivity)getActivity()).populateInfoList();
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create();
        }
    }

    public static final class InstallTimeDialog extends DialogFragment {
        public static InstallTimeDialog newInstance() {
            return new InstallTimeDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The row order decides the meaning of `which` in the click handler: index 0 is the
            // reset entry and index 1 is "set to current".
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_alert_dialog_list_item);
            adapter.add("Reset to show ads");
            adapter.add("Set to current");

            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.title = "Modify Install Time";
            return builder
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Writes the fixed constant value as the install time in
                                    // seconds, then refreshes the info list.
                                    LockerConfig.setInstallTimeInSeconds(getActivity(), 946684800L);
                                    ((DeveloperActivity)getActivity()).populateInfoList();
                                    break;
                                case 1:
                                    // Dividing currentTimeMillis by 1000 gives whole seconds, the
                                    // same unit that getInstallTimeInSeconds returns.
                                    LockerConfig.setInstallTimeInSeconds(getActivity(), System.currentTimeMillis()/1000);
                                    ((DeveloperActivity)getActivity()).populateInfoList();
                                    break;
                            }
                        }
                    })
                    .create();
        }
    }

    public static final class EngineFrequencyDialog extends DialogFragment {
        public static EngineFrequencyDialog newInstance() {
            return new EngineFrequencyDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_alert_dialog_list_item);
            // Adds ten entries, 100, 200 and so on up to 1000, in that order, so each entry's
            // index maps directly to its value.
            for (int i=1; i<= 10; ++i) {
                adapter.add(i*100 + "");
            }

            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.title = "Engine Frequency";
            return builder
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Turns the tapped row back into its value: the fourth row has which =
                            // 3, giving 100 × 4 = 400.
                            int frequency = 100*(which+1);
                            LockerConfig.setStandardEngineFrequency(getActivity(), frequency);

                            // The monitor only needs a restart when it is not driven by the accessibility service
                            if (LockerConfig.isUseAccessibility(getActivity()) && HostAccessibilityService.isConnected()) {

                            } else {
                                // This branch runs when the accessibility service is not in use or
                                // not connected. The monitor is restarted to pick up the new
                                // frequency, but only while the pattern lock is enabled.
                                if (LockerConfig.isLockPatternEnabled(getActivity())) {
                                    MonitorServiceController.getInstance(getActivity()).restartMonitor();
                                }
                            }

                            ((DeveloperActivity)getActivity()).populateInfoList();
                        }
                    })
                    .create();
        }
    }
}
