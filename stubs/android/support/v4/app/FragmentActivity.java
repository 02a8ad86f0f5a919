// Stand-in for the Android support library's FragmentActivity (android.support.v4.app), written for
// this project on the framework's android.app.Activity. The obfuscated subclass name `f` extends it.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /** What getLastNonConfigurationInstance() returns: field a holds the object b() kept. */
    public static final class b_2 {
        public Object a;
    }

    protected final FragmentManager mFragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    /** getSupportFragmentManager. */
    public FragmentManager c() {
        return mFragments;
    }

    /** onRetainCustomNonConfigurationInstance: the object to keep across a configuration change. */
    public Object b() {
        return null;
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        Object custom = b();
        if (custom == null) {
            return null;
        }
        b_2 instances = new b_2();
        instances.a = custom;
        return instances;
    }
}
