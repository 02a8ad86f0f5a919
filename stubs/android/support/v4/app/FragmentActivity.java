// Stand-in for the Android support library's FragmentActivity (android.support.v4.app), written for
// this project on the framework's android.app.Activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /** What getLastNonConfigurationInstance() returns: custom holds the object kept. */
    static final class NonConfigurationInstances {
        Object custom;
    }

    protected final FragmentManager mFragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    /** The object to keep across a configuration change. */
    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }

    /** The object onRetainCustomNonConfigurationInstance() kept, or null. */
    public Object getLastCustomNonConfigurationInstance() {
        NonConfigurationInstances instances = (NonConfigurationInstances) getLastNonConfigurationInstance();
        return instances != null ? instances.custom : null;
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        Object custom = onRetainCustomNonConfigurationInstance();
        if (custom == null) {
            return null;
        }
        NonConfigurationInstances instances = new NonConfigurationInstances();
        instances.custom = custom;
        return instances;
    }
}
