// Stand-in for the Android support library's DialogFragment (android.support.v4.app), written for
// this project on the framework's android.app.DialogFragment: show() takes this project's
// FragmentManager; everything else is the framework's.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        super.show(manager.framework(), tag);
    }
}
