// Stand-in for Google Play services' Status: the outcome of a call; isSuccess() tells whether it
// succeeded. The tag manager stand-in always loads its bundled container, so its only Status is SUCCESS.
package com.google.android.gms.common.api;

public final class Status {
    public static final Status SUCCESS = new Status();

    private Status() {
    }

    /** Whether the call succeeded. */
    public boolean isSuccess() {
        // Always true here; in Play services it depends on the status code.
        return true;
    }
}
