// Stand-in for the Samsung SDK's SsdkUnsupportedException: thrown by Spass.initialize on a device
// without the Samsung Pass SDK (the stand-in's default: no sensor).
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    /**
     * Carries only a message, while the SDK's exception also has a type from getType().
     */
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
