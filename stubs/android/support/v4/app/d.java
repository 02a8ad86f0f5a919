// Stand-in for the Android support library, written for this project: the obfuscated name `d` of
// DialogFragment (android.support.v4.app). All members are in DialogFragment.
package android.support.v4.app;

public class d extends DialogFragment {
}
