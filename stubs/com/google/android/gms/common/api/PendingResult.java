// Stand-in for Google Play services' PendingResult: the result of a call that may still be running;
// setResultCallback(callback) hands it to the callback once it is there. The stand-ins' calls finish
// before they return, so the callback is called at once.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
