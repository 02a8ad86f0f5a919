// Stand-in for the Android support library's DialogFragment (android.support.v4.app), written for
// this project on the framework's android.app.DialogFragment, with the obfuscated member names the
// callers use. The obfuscated subclass name `d` extends it.
package android.support.v4.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

public class DialogFragment extends android.app.DialogFragment {

    /** The arguments (getArguments). */
    public Bundle r;

    /** The dialog made by c() (getDialog); null once the view is destroyed. */
    public Dialog f;

    /** setArguments. */
    public void e(Bundle args) {
        setArguments(args);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        r = args;
    }

    /** getActivity. */
    public final FragmentActivity g() {
        return (FragmentActivity) getActivity();
    }

    /** getResources. */
    public final Resources h() {
        return getResources();
    }

    /** getString. */
    public final String a(int resId) {
        return getString(resId);
    }

    /** getString with format arguments. */
    public final String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    /** startActivity. */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** setCancelable(false). */
    public void a() {
        setCancelable(false);
    }

    /** show. */
    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public void show(FragmentManager manager, String tag) {
        super.show(manager.framework(), tag);
    }

    /** dismiss; with allowStateLoss, dismissAllowingStateLoss. */
    public void a(boolean allowStateLoss) {
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    /** onCreateDialog. */
    public Dialog c() {
        return new Dialog(getActivity(), getTheme());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        f = c();
        return f;
    }

    /** onStart. */
    public void d() {
        super.onStart();
    }

    @Override
    public void onStart() {
        d();
    }

    /** onResume. */
    public void n() {
        super.onResume();
    }

    @Override
    public void onResume() {
        n();
    }

    /** onPause. */
    public void o() {
        super.onPause();
    }

    @Override
    public void onPause() {
        o();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        f = null;
    }
}
