// Stand-in for the Android support library, written for this project: the obfuscated name `f` of
// FragmentActivity (android.support.v4.app). All members are in FragmentActivity.
package android.support.v4.app;

public class f extends FragmentActivity {
}
