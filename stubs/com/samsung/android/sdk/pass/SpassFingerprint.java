// Stand-in for the Samsung Pass SDK's SpassFingerprint (the device's fingerprint sensor). With no sensor
// (Spass.sensorPresent false, the default) the constructor throws UnsupportedOperationException, as on a
// device without the service. Test/run switches: SpassFingerprint.registeredFinger (whether a finger is
// enrolled) and SpassFingerprint.deliverIdentifyResult(status), which ends the running identify and
// tells its listener onFinished(status) (0 success, 100 backup password success, 4 timeout,
// 8 user cancelled, 16 failed, ...).
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {
    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;
    public static final int STATUS_AUTHENTIFICATION_FAILED = 16;

    /** Switch: whether a finger is registered on the sensor. */
    public static volatile boolean registeredFinger = false;

    /** The listener of the running identify, if any (one sensor per device). */
    private static IdentifyListener identifying;
    /** Index of the finger the last identify matched, or -1. */
    private static int identifiedIndex = -1;

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();
    }

    public interface RegisterListener {
        void onFinished();
    }

    public SpassFingerprint(Context context) {
        if (!Spass.sensorPresent) {
            throw new UnsupportedOperationException("Fingerprint Service is not supported in the device");
        }
    }

    public boolean hasRegisteredFinger() {
        return registeredFinger;
    }

    public void startIdentify(IdentifyListener listener) {
        if (!registeredFinger) {
            throw new SpassInvalidStateException("No registered finger",
                    SpassInvalidStateException.STATUS_OPERATION_DENIED);
        }
        synchronized (SpassFingerprint.class) {
            if (identifying != null) {
                throw new IllegalStateException("Identify request is denied because a previous request is still in progress");
            }
            identifying = listener;
        }
        listener.onReady();
    }

    public void cancelIdentify() {
        synchronized (SpassFingerprint.class) {
            if (identifying == null) {
                throw new IllegalStateException("No identify request to cancel");
            }
            identifying = null;
        }
    }

    public int getIdentifiedFingerprintIndex() {
        synchronized (SpassFingerprint.class) {
            if (identifiedIndex < 0) {
                throw new IllegalStateException("No finger was identified");
            }
            return identifiedIndex;
        }
    }

    /** Opens finger registration: in the stand-in the user registers one finger at once. */
    public void registerFinger(Context context, RegisterListener listener) {
        registeredFinger = true;
        listener.onFinished();
    }

    /**
     * Switch: the user touched the sensor and the running identify ended with eventStatus. The identify
     * is over before the listener hears onStarted and onFinished(eventStatus), so the listener may start
     * a new one.
     */
    public static void deliverIdentifyResult(int eventStatus) {
        IdentifyListener listener;
        synchronized (SpassFingerprint.class) {
            listener = identifying;
            identifying = null;
            // A success always records finger index 1, whichever finger matched; the SDK gives the
            // matched finger's index.
            identifiedIndex = (eventStatus == STATUS_AUTHENTIFICATION_SUCCESS) ? 1 : -1;
        }
        if (listener != null) {
            listener.onStarted();
            listener.onFinished(eventStatus);
        }
    }

    static synchronized void clear() {
        identifying = null;
        identifiedIndex = -1;
    }

    /** Whether an identify is running (started and neither finished nor cancelled). */
    public static synchronized boolean isIdentifying() {
        return identifying != null;
    }
}
