package com.welvelix.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.welvelix.smslocker.lockscreen.SamsungFingerprintManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SamsungFingerprintManager on the Samsung Pass stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SamsungFingerprintManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private int successes;
    private int failures;

    private final SamsungFingerprintManager.FingerprintResultListener listener =
            new SamsungFingerprintManager.FingerprintResultListener() {
                @Override
                public void onSuccess() {
                    successes++;
                }

                @Override
                public void onFailure() {
                    failures++;
                }
            };

    @After
    public void tearDown() {
        // sensorPresent and registeredFinger are static fields, so they are reset after each test
        // or the next test would start with a sensor.
        Spass.reset();
    }

    @Test
    public void unsupportedWithoutSensor() {
        assertFalse(SamsungFingerprintManager.isSupported(app));
        assertFalse(SamsungFingerprintManager.hasRegisteredFingerprint(app));
        assertFalse(SamsungFingerprintManager.getInstance().startIdentify(app, listener));
    }

    @Test
    public void identifyResultsReachTheListener() {
        // Sets up a sensor with a registered finger so identification can start.
        Spass.sensorPresent = true;
        SpassFingerprint.registeredFinger = true;
        assertTrue(SamsungFingerprintManager.isSupported(app));
        assertTrue(SamsungFingerprintManager.getInstance().startIdentify(app, listener));

        // deliverIdentifyResult plays the sensor's callback. Each result reaches exactly one
        // listener method.
        SpassFingerprint.deliverIdentifyResult(SpassFingerprint.STATUS_AUTHENTIFICATION_FAILED);
        assertEquals(0, successes);
        assertEquals(1, failures);
        // A failed match arms the sensor again.
        assertTrue(SpassFingerprint.isIdentifying());

        // A success moves only the success count; failures stays at 1.
        SpassFingerprint.deliverIdentifyResult(SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS);
        assertEquals(1, successes);
        assertEquals(1, failures);
    }
}
