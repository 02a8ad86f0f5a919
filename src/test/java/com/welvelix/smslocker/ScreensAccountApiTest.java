package com.welvelix.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import com.welvelix.smslocker.lockscreen.AccountApi;
import com.welvelix.stubserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Issue 6: what lockscreen.AccountApi sends to the account server stand-in, and its errors. */
@RunWith(RobolectricTestRunner.class)
public class ScreensAccountApiTest {
    private Application app;
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        app = ScreensKit.freshApp();
        // StagingServer in the SMSLockerConfig preferences points AccountApi at the server started
        // below, so it must be set before any request.
        app.getSharedPreferences("SMSLockerConfig", 0).edit().putBoolean("StagingServer", true).commit();
        // Started for each test and stopped in tearDown so the port is free again for the next
        // test.
        server = AccountServer.start(AccountServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Lower-case hex of HMAC-SHA1 over the UTF-8 bytes, the same form as request_signature.
     */
    private static String hmacSha1(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void theSignedRequestAndTheCodeItGetsBack() throws Exception {
        AccountApi.VerifyResult result = AccountApi.getInstance(app)
                .sendVerifyEmail("some+one@example.com", AccountApi.ActionType.RESET_PASSWORD);
        assertTrue(result.success);
        assertEquals(server.lastCodeFor("some+one@example.com"), result.verifyCode);
        assertTrue(result.verifyCode.matches("\\d{6}"));

        Map<String, String> form = server.lastForm();
        assertEquals("some+one@example.com", form.get("email"));
        assertEquals("YOUR_PRODUCT_ID", form.get("product_id"));
        // RESET_PASSWORD goes out as 1, and REGISTER as 2 further below.
        assertEquals("1", form.get("action_type"));
        assertEquals("1.0", server.lastHeader("X-Think-API-Version"));
        // The signature covers email, product_id and timestamp in that order, with the email
        // URI-encoded so '+' becomes %2B. action_type is sent but not signed.
        String signed = "email=" + Uri.encode("some+one@example.com") + "&product_id=YOUR_PRODUCT_ID&timestamp="
                + form.get("timestamp");
        assertEquals(hmacSha1(signed, "YOUR_API_SIGNING_KEY"), form.get("request_signature"));
    }

    @Test
    public void aBadRequestRaisesTheServersError() throws Exception {
        try {
            // An empty mail is still sent, and the server's error text comes back as the
            // ApiException message.
            AccountApi.getInstance(app).sendVerifyEmail("", AccountApi.ActionType.REGISTER);
            fail("no ApiException");
        } catch (AccountApi.ApiException e) {
            assertEquals("Email is empty", e.getMessage());
        }
        assertEquals("2", server.lastForm().get("action_type"));
    }
}
