// Stand-in for Google Play services' ResultCallback: called once with the result of a pending call.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
