// Stand-in for the Samsung Pass SDK's Spass (device fingerprint support). By default the device has no
// sensor: initialize throws SsdkUnsupportedException. Test/run switch: set Spass.sensorPresent = true
// (and SpassFingerprint.registeredFinger = true for an enrolled finger); then initialize succeeds and
// isFeatureEnabled(0) (the fingerprint feature) is true. Spass.reset() restores the default.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {
    /** The fingerprint feature. */
    public static final int DEVICE_FINGERPRINT = 0;

    /** Switch: whether the device has a fingerprint sensor with the Samsung Pass SDK. */
    public static volatile boolean sensorPresent = false;

    public Spass() {
    }

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!sensorPresent) {
            throw new SsdkUnsupportedException("This device does not provide Samsung Pass");
        }
    }

    /** Switch: back to the default device (no sensor, no finger, no identify running). */
    public static void reset() {
        sensorPresent = false;
        SpassFingerprint.registeredFinger = false;
        SpassFingerprint.clear();
    }

    public boolean isFeatureEnabled(int feature) {
        // Ignores sensorPresent and whether initialize ran, while the SDK throws
        // IllegalStateException before initialize.
        return feature == DEVICE_FINGERPRINT;
    }
}
