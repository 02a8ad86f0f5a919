/*
 * Wraps the Samsung Pass SDK to run fingerprint identification for the lock screen. The singleton
 * keeps the SpassFingerprint created by the latest startIdentify and the listener passed to it,
 * and identifyListener reads both on every result. After a failure or timeout, identification is
 * restarted from inside the callback, so it keeps listening until success, user cancel or a
 * restart that throws. isSupported and hasRegisteredFingerprint are static checks callers can make
 * first, and RegisterFingerprintDialog starts the SDK's finger registration.
 */
package com.welvelix.smslocker.lockscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;
import com.welvelix.common.DebugLog;
import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.smslocker.R;

public class SamsungFingerprintManager {

    /**
     * Static so the nested dialog and the identify listener can log through it.
     */
    static DebugLog logger = new DebugLog(SamsungFingerprintManager.class.getSimpleName());

    private static SamsungFingerprintManager instance;

    /**
     * Replaced on each startIdentify call; identifyListener uses whichever object is stored when
     * it runs.
     */
    SpassFingerprint fingerprint;
    /**
     * Set on every startIdentify call, even when starting fails, so results go to the most recent
     * caller.
     */
    private FingerprintResultListener listener;

    private SamsungFingerprintManager() {

    }

    /**
     * Synchronized lazy singleton.
     */
    public static synchronized SamsungFingerprintManager getInstance() {
        if (instance == null) {
            instance = new SamsungFingerprintManager();
        }
        return instance;
    }

    /**
     * Returns true only on API 17 or later when the SDK initializes and reports the fingerprint
     * feature enabled; any initialization failure gives false. It does not check for enrolled
     * fingers.
     */
    public static boolean isSupported(Context context) {
        boolean isFeatureEnable = false;

        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }

        Spass spass = new Spass();
        try {
            spass.initialize(context.getApplicationContext());
        } catch (SsdkUnsupportedException e) {
            logger.debug("[Samsung] Exception: " + e);
            return isFeatureEnable;
        } catch (UnsupportedOperationException e) {
            logger.debug("[Samsung] Fingerprint Service is not supported in the device");
            return isFeatureEnable;
        }

        try {
            // The same feature that startIdentify checks before identifying.
            isFeatureEnable = spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
        } catch (UnsupportedOperationException e) {
            logger.error("[Samsung] Fingerprint Service is not supported in the device");
        }

        return isFeatureEnable;
    }

    /**
     * Creates a separate SpassFingerprint just for this check and returns false on any exception.
     */
    public static boolean hasRegisteredFingerprint(Context context) {
        try {
            return new SpassFingerprint(context.getApplicationContext()).hasRegisteredFinger();
        } catch (UnsupportedOperationException e) {
            logger.error("[Samsung] Fingerprint Service is not supported in the device");
        } catch (Exception e) {
            logger.error("[Samsung] Exception happens.", e);
        }

        return false;
    }

    /**
     * Returns true only when identification actually started. Each call initializes a new Spass,
     * and a device with no enrolled finger returns false without logging.
     */
    public boolean startIdentify(Context context, FingerprintResultListener listener) {

        boolean isStarted = false;
        this.listener = listener;

        Spass spass = new Spass();
        try {
            spass.initialize(context.getApplicationContext());
        } catch (SsdkUnsupportedException e) {
            logger.error("[Samsung] Exception: ", e);
            return isStarted;
        } catch (UnsupportedOperationException e) {
            logger.error("[Samsung] Fingerprint Service is not supported in the device", e);
            return isStarted;
        }

        try {
            if (spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT)) {

                fingerprint = new SpassFingerprint(context.getApplicationContext());

                if (!fingerprint.hasRegisteredFinger()) {
                    return isStarted;
                }

                try {
                    // This only starts the sensor; the outcome arrives later in identifyListener.
                    fingerprint.startIdentify(identifyListener);
                    isStarted = true;
                    logger.info("[Samsung] Fingerprint identify is started.");
                } catch (SpassInvalidStateException ise) {
                    // Only STATUS_OPERATION_DENIED invalid-state errors are logged; other types are
                    // dropped silently, but the result is still false.
                    if (ise.getType() == SpassInvalidStateException.STATUS_OPERATION_DENIED) {
                        logger.error("[Samsung] SpassInvalidStateException: ", ise);
                    }
                } catch (IllegalStateException e) {
                    logger.error("[Samsung] IllegalStateException: ", e);
                } catch (Exception e) {
                    logger.error("[Samsung] Exception: ", e);
                }
            }

        } catch (UnsupportedOperationException e) {
            logger.error("[Samsung] Fingerprint Service is not supported in the device");
        }

        return isStarted;
    }

    /**
     * Reached only through RegisterFingerprintDialog, and uses a new SpassFingerprint rather than
     * the stored one.
     */
    private void registerFingerPrint(Context context, SpassFingerprint.RegisterListener registerListener) {
        try {
            new SpassFingerprint(context.getApplicationContext()).registerFinger(context, registerListener);
        } catch (UnsupportedOperationException e) {
            logger.error("[Samsung] Exception happens.", e);
        }
    }

    /**
     * Installed by startIdentify and by its own restarts; this is the only path by which results
     * reach the listener.
     */
    private SpassFingerprint.IdentifyListener identifyListener = new SpassFingerprint.IdentifyListener() {

        @Override
        public void onFinished(int eventStatus) {
            String eventStatusName = "";

            // The name is used only for the log line; the decisions below compare the raw codes.
            switch (eventStatus) {
                case 0:
                    eventStatusName = "STATUS_AUTHENTIFICATION_SUCCESS";
                    break;
                case 100:
                    eventStatusName = "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";
                    break;
                case 4:
                    eventStatusName = "STATUS_TIMEOUT";
                    break;
                case 7:
                    eventStatusName = "STATUS_SENSOR_ERROR";
                    break;
                case 8:
                    eventStatusName = "STATUS_USER_CANCELLED";
                    break;
                case 13:
                    eventStatusName = "STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE";
                    break;
                case 12:
                    eventStatusName = "STATUS_QUALITY_FAILED";
                    break;
                default:
                    eventStatusName = "STATUS_AUTHENTIFICATION_FAILED";
                    break;
            }

            logger.debug("[Samsung] Identify finished : reason=" + eventStatusName);

            // The index is only logged. If reading it throws IllegalStateException it stays 0 and
            // handling continues.
            int fingerprintIndex = 0;
            try {
                fingerprintIndex = fingerprint.getIdentifiedFingerprintIndex();
            } catch (IllegalStateException ise) {
                logger.error("[Samsung] Failed to getIdentifiedFingerprintIndex.", ise);
            }

            // Codes 0 and 100 both report success and end the loop, since identification is not
            // restarted. Code 8 also ends it, without notifying the listener.
            if (eventStatus == 0) {
                logger.debug("[Samsung] onFinished() : Identify authentication Success with FingerprintIndex : " + fingerprintIndex);
                if (listener != null) {
                    listener.onSuccess();
                }

            } else if (eventStatus == 100) {
                logger.debug("[Samsung] onFinished() : Password authentication Success");
                if (listener != null) {
                    listener.onSuccess();
                }

            } else if (eventStatus == 8) {
                logger.debug("[Samsung] onFinished() : User canceled");

            } else {
                // Every other code, including 7, 12 and 13, reports onFailure; a timeout does not
                // notify the listener.
                logger.debug("[Samsung] onFinished() : Password authentication Failed");

                // On timeout the pending identify is cancelled before it is started again.
                if (eventStatus == 4) {
                    logger.debug("[Samsung] onFinished() : cancel identify first for timeout error");
                    try {
                        fingerprint.cancelIdentify();
                    } catch (Exception e) {
                        logger.warn("[Samsung] Exception happens when cancel finger print identify, " + e.getLocalizedMessage());
                    }
                } else if (listener != null) {
                    listener.onFailure();
                }

                // Restarting here makes the sensor listen again after each failure. If the restart
                // throws, no further result reaches the listener.
                try {
                    fingerprint.startIdentify(identifyListener);
                    logger.info("[Samsung] Please identify finger to verify you");
                } catch (SpassInvalidStateException ise) {
                    if (ise.getType() == SpassInvalidStateException.STATUS_OPERATION_DENIED) {
                        logger.error("[Samsung] Exception: " + ise.getMessage());
                    }
                } catch (IllegalStateException e) {
                    logger.error("[Samsung] Exception: " + e);
                }
            }
        }

        @Override
        public void onReady() {
            logger.info("[Samsung] fingerprint identify state is ready");
        }

        @Override
        public void onStarted() {
            logger.info("[Samsung] fingerprint User touched fingerprint sensor!");
        }

    };

    /**
     * Confirmation dialog. OK starts the SDK's finger registration through the singleton and only
     * logs its result; Cancel just dismisses.
     */
    public static final class RegisterFingerprintDialog extends DialogFragment {

        public static RegisterFingerprintDialog newInstance() {
            return new RegisterFingerprintDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DialogBuilder(getActivity())
                    .setTitle(R.string.dialog_title_register_finger_print)
                    .setMessage(R.string.dialog_message_register_finger_print)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SamsungFingerprintManager.getInstance().registerFingerPrint(getActivity(),
                                    new SpassFingerprint.RegisterListener() {
                                @Override
                                public void onFinished() {
                                    logger.debug("[Samsung] Fingerprint registered");
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create();
        }
    }

    /**
     * onSuccess is called for fingerprint or password success; onFailure for each failed attempt
     * other than a timeout or a user cancel.
     */
    public interface FingerprintResultListener {
        public void onSuccess();
        public void onFailure();
    }


}
