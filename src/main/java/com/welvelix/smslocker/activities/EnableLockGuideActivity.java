/*
 * Guides the user through the device steps needed before the app lock can run, each step shown as
 * a numbered row with a check mark. The steps come from DeviceAdminManager, and one list object is
 * shared by the activity and its adapter. Tapping a row runs that step's action, and each resume
 * rebinds the rows so that their done state is read again. Once every step is done, the rows are
 * removed one at a time on a handler and a completion view fades in. The done button starts the
 * lock when credentials are set; leaving early goes through a warning dialog.
 */
package com.welvelix.smslocker.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.common.ActivityTrackerManager;
import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.common.ui.ThinkRecyclerView;
import com.welvelix.common.ui.TitleBar;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.rom.DeviceAdminManager;
import com.welvelix.smslocker.lockscreen.MonitorServiceController;

import java.util.List;

public class EnableLockGuideActivity extends BaseActivity {

    /**
     * guideSteps and guideAdapter.steps are the same list object, so a removal in onResume changes
     * what the adapter shows without a copy.
     */
    GuideAdapter guideAdapter;
    List<DeviceAdminManager.GuideStep> guideSteps;

    /**
     * Runs the delayed row removals on the main thread; everything still pending is dropped in
     * onDestroy.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_enable_lock_guide);
        handler = new Handler();

        adjustStatusBar(findViewById(R.id.v_status_bar));
        new TitleBar.Builder(this)
                .setTitle(R.string.title_enable_lock_guide)
                .build();

        TextView mainMsg = (TextView) findViewById(R.id.tv_msg_main);
        String appName = getString(R.string.app_name);
        mainMsg.setText(getString(R.string.msg_main_enable_lock_guide, appName));

        final ThinkRecyclerView guideRecyclerView = (ThinkRecyclerView) findViewById(R.id.rv_guide);
        guideRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        guideRecyclerView.setLayoutManager(layoutManager);

        guideRecyclerView.setEmptyView(findViewById(R.id.empty_view));

        guideAdapter = new GuideAdapter();
        guideRecyclerView.setAdapter(guideAdapter);

        // The adapter is attached first and given its data afterwards; until then getItemCount
        // returns 0 and the empty view is shown.
        guideSteps = DeviceAdminManager.getInstance().getGuideItems(this);
        guideAdapter.steps = guideSteps;
        guideAdapter.notifyDataSetChanged();

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTrackerManager.getInstance().trackEvent("EnableLockGuide", "Exit", "Finished", 0L);

                MonitorServiceController msc = MonitorServiceController.getInstance(EnableLockGuideActivity.this);
                // The lock is switched on and the monitor started only when both isPasswordSet and
                // isLockCredentialSet are true; otherwise the button just closes the guide.
                if (msc.isPasswordSet() && msc.isLockCredentialSet()) {
                    MonitorServiceController controller = MonitorServiceController.getInstance(EnableLockGuideActivity.this);
                    LockerConfig.setLockPatternEnabled(controller.context, true);
                    controller.startMonitor();
                    Toast.makeText(controller.context,
                            controller.context.getString(R.string.toast_lock_status_on,
                                    controller.context.getString(R.string.app_name)),
                            Toast.LENGTH_SHORT).show();
                }

                // The local "EnableLockGuideCompleted" broadcast is sent every time the button is
                // pressed, whether or not the lock was turned on.
                Intent completedIntent = new Intent("EnableLockGuideCompleted");
                LocalBroadcastManager.getInstance(EnableLockGuideActivity.this).sendBroadcast(completedIntent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every callback and message on this handler, so no pending row
        // removal runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinding makes each row call isDone again, so steps finished elsewhere now show their
        // check mark.
        if (guideAdapter != null) {
            guideAdapter.notifyDataSetChanged();
        }

        if (guideSteps != null) {
            // allStepsDone is true once every step reports done, and also when the list is empty.
            if (allStepsDone()) {
                DeviceAdminManager.cancelPrepareToLockNotification(this);

                // Remove the finished steps one by one, then fade in the done view
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The outer post waits 500 ms and then this runnable reposts itself every
                        // 500 ms. It removes row 0 each time and shows the done view once the list
                        // is empty. With three steps, rows go at 1000, 1500 and 2000 ms and the
                        // fade-in starts at 2500 ms.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The isFinishing check stops the chain once the activity is
                                // closing, so no rows are removed and no views are touched.
                                if (!isFinishing()) {
                                    if (guideSteps.size() > 0) {
                                        guideSteps.remove(0);
                                        guideAdapter.notifyItemRemoved(0);
                                        handler.postDelayed(this, 500);
                                    } else {
                                        Animation fadeInAnimation = AnimationUtils.loadAnimation(EnableLockGuideActivity.this, R.anim.fade_in);
                                        View doneInfo = findViewById(R.id.ll_done);
                                        doneInfo.setVisibility(View.VISIBLE);
                                        doneInfo.startAnimation(fadeInAnimation);
                                    }
                                }
                            }
                        }, 500);
                    }
                }, 500);
            }
        }
    }

    /**
     * Returns false at the first step whose action is not done. It returns true for a null list,
     * and also for an empty one, which is what the list becomes after the removal animation.
     */
    private boolean allStepsDone() {
        boolean allDone = true;
        if (guideSteps != null) {
            for (DeviceAdminManager.GuideStep step : guideSteps) {
                if (!step.action.isDone()) {
                    allDone = false;
                    break;
                }
            }
        }
        return allDone;
    }

    @Override
    public void onBackPressed() {
        // With steps still open, the back key shows a confirmation dialog instead of closing the
        // screen.
        if (!allStepsDone()) {
            FragmentManager fm = getSupportFragmentManager();
            ExitWarningDialog.newInstance().show(fm, "ExitWarningDialogFragment");
        } else {
            super.onBackPressed();
        }
    }

    public static final class ExitWarningDialog extends DialogFragment {
        public static ExitWarningDialog newInstance() {
            return new ExitWarningDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            ActivityTrackerManager.getInstance().trackScreen("ExitWarningDialogFragment");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder builder = new DialogBuilder(getActivity())
                    .setTitle(R.string.dialog_title_exit_with_steps_left_warning)
                    .setMessage(R.string.dialog_content_exit_with_steps_left_warning)
                    .setPositiveButton(R.string.th_btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cast requires this dialog to be hosted by
                            // EnableLockGuideActivity; the click handler reads that activity's
                            // guideSteps directly.
                            EnableLockGuideActivity activity = (EnableLockGuideActivity) getActivity();
                            // Counts the steps left undone so the exit event can report how many
                            // were skipped.
                            int unfinishedStepCount = 0;
                            if (activity.guideSteps != null) {
                                for (DeviceAdminManager.GuideStep step : activity.guideSteps) {
                                    if (!step.action.isDone()) {
                                        ++unfinishedStepCount;
                                    }
                                }
                            }

                            ActivityTrackerManager.getInstance().trackEvent("EnableLockGuide", "Exit", "WithoutFinish",
                                    unfinishedStepCount);

                            // Warns the user only when the pattern lock is still off, since
                            // leaving then means the lock is not protecting anything.
                            if (!LockerConfig.isLockPatternEnabled(activity)) {
                                Toast.makeText(activity, R.string.toast_set_pattern_when_first_time_add_app_failed, Toast.LENGTH_LONG).show();
                            }

                            activity.finish();
                        }
                    })
                    .setNegativeButton(R.string.th_btn_no, null);
            return builder.create();
        }
    }

    /**
     * Binds each guide step to a row; it relies on the host activity to set steps and to call
     * notify after each change.
     */
    static final class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.GuideViewHolder> {

        List<DeviceAdminManager.GuideStep> steps;

        @Override
        public GuideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_enable_lock_guide, parent, false);
            return new GuideViewHolder(v);
        }

        @Override
        public void onBindViewHolder(GuideViewHolder holder, int position) {
            DeviceAdminManager.GuideStep step = steps.get(position);
            // Row numbers are shown starting at 1: position 0 displays "1".
            holder.numberView.setText(position + 1 + "");

            // A single step is shown without a number, since numbering one item adds nothing.
            if (getItemCount() <= 1) {
                holder.numberView.setVisibility(View.GONE);
            }

            // The check mark follows isDone at the moment the row is bound, so it changes only
            // when the adapter is notified.
            if (step.action.isDone()) {
                holder.checkMarkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkMarkView.setVisibility(View.GONE);
            }

            holder.titleView.setText(step.title);
            holder.descriptionView.setText(step.content);
        }

        @Override
        public int getItemCount() {
            return steps == null ? 0 : steps.size();
        }

        public final class GuideViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public View container;
            public TextView numberView;
            public ImageView checkMarkView;
            public TextView titleView;
            public TextView descriptionView;

            public GuideViewHolder(View itemView) {
                super(itemView);

                container = itemView.findViewById(R.id.ll_main);
                numberView = (TextView) itemView.findViewById(R.id.tv_number);
                checkMarkView = (ImageView) itemView.findViewById(R.id.iv_check_mark);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                descriptionView = (TextView) itemView.findViewById(R.id.tv_description);

                container.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Looks up the step at the holder's current position in the shared list and runs
                // its action.
                DeviceAdminManager.GuideStep step = steps.get(getPosition());
                step.action.execute();
            }
        }
    }
}
