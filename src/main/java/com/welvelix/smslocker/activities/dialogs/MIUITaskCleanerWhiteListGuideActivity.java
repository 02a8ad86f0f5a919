/*
 * Guide screen that shows this app's icon and a formatted step text, with a looping animation. The
 * icon wrapper slides down while the lock image is hidden, then slides straight back up. The lock
 * image then reappears, and after a 3 s pause the cycle starts again. The first slide starts 2 s
 * after creation. One Handler holds every pending restart and is cleared in onDestroy. Start and
 * stop are reported to ActivityTrackerManager, and the OK button finishes the activity.
 */
package com.welvelix.smslocker.activities.dialogs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.common.ActivityTrackerManager;
import com.welvelix.smslocker.LockedAppManager;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.activities.BaseActivity;
import com.welvelix.smslocker.activities.SelfLockingActivity;

public class MIUITaskCleanerWhiteListGuideActivity extends BaseActivity {
    /**
     * Created in onCreate on the main thread, so its runnables run on the UI thread where starting
     * view animations is allowed.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_miui_task_cleaner_white_list_guide);

        // Forces the window to full height after setContentView; the width attribute is left
        // unchanged.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        handler = new Handler();

        TextView tvStep2 = (TextView) findViewById(R.id.tv_step2);
        tvStep2.setText(getString(R.string.msg_miui_how_to_prevent_being_cleaned_2, getString(R.string.app_name)));
        ImageView ivAppIcon = (ImageView) findViewById(R.id.iv_app_icon);
        // Loads the launcher icon of SelfLockingActivity in this package, passing
        // R.drawable.ic_launcher as the default.
        Drawable icon = LockedAppManager.getAppIconOrDefault(
                this,
                getPackageName(),
                SelfLockingActivity.class.getName(),
                R.drawable.ic_launcher);
        ivAppIcon.setImageDrawable(icon);

        // These locals are final because the animation listeners and runnables below capture them.
        final View iconWrapper = findViewById(R.id.ll_icon_wrapper);
        final Animation slideDown = AnimationUtils.loadAnimation(MIUITaskCleanerWhiteListGuideActivity.this, R.anim.slide_down);
        final Animation slideUp = AnimationUtils.loadAnimation(MIUITaskCleanerWhiteListGuideActivity.this, R.anim.slide_up);
        final View miuiLock = findViewById(R.id.iv_miui_lock);
        // slideDown hides the lock as soon as it starts and hands over to slideUp as soon as it
        // ends, so the two form one down-and-up move.
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                miuiLock.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iconWrapper.startAnimation(slideUp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Shows the lock again and schedules the next slideDown 3000 ms later, closing the
                // loop: one cycle lasts both animation durations plus 3 s.
                miuiLock.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iconWrapper.startAnimation(slideDown);
                    }
                }, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starts the first cycle 2000 ms after onCreate, giving the user time to read before the
        // icon moves.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iconWrapper.startAnimation(slideDown);
            }
        }, 2000);

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTrackerManager.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        // Reports the stop before super.onStop, mirroring onStart, which reports after
        // super.onStart.
        ActivityTrackerManager.getInstance().activityStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable, ending the loop so that no delayed
        // slideDown starts on views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
