/*
 * A FragmentActivity base that reports to the shared ActivityTrackerManager after its own onStart
 * and before its own onStop, while enabled is true, which it is for every instance.
 */
package com.welvelix.common.lifecycle;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.welvelix.common.ActivityTrackerManager;

/**
 * Reports its start and stop to the ActivityTrackerManager.
 */
public class ActivityTrackingFragment extends FragmentActivity {

    private boolean enabled = true;

    @Override
    protected void onStart() {
        super.onStart();
        if (enabled) {
            ActivityTrackerManager.getInstance().activityStart(this);
        }
    }

    @Override
    protected void onStop() {
        if (enabled) {
            ActivityTrackerManager.getInstance().activityStop((Activity) this);
        }
        super.onStop();
    }

}
