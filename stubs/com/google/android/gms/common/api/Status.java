// Stand-in for Google Play services' Status: the outcome of a call; b() tells whether it succeeded.
package com.google.android.gms.common.api;

public final class Status {
    public static final Status SUCCESS = new Status(0, "Success");
    public static final Status INTERNAL_ERROR = new Status(8, "No container could be loaded");

    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Whether the call succeeded. */
    public boolean b() {
        return code <= 0;
    }

    @Override
    public String toString() {
        return "Status{code=" + code + ", message=" + message + "}";
    }
}
