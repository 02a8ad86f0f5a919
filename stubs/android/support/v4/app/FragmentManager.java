// Stand-in for the Android support library's FragmentManager (android.support.v4.app), written for
// this project: a thin wrapper over the activity's framework android.app.FragmentManager.
package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;

public class FragmentManager {

    private final Activity activity;

    FragmentManager(Activity activity) {
        this.activity = activity;
    }

    /** The framework manager that really holds the fragments. */
    final android.app.FragmentManager framework() {
        return activity.getFragmentManager();
    }

    /** True once the activity has saved its state: a fragment shown then would throw. */
    public boolean isStateSaved() {
        return framework().isStateSaved();
    }

    /** The added fragment with this tag, or null. */
    public Fragment findFragmentByTag(String tag) {
        return framework().findFragmentByTag(tag);
    }
}
