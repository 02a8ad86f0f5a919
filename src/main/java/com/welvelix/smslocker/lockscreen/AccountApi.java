/*
 * Sends a signed request for a verification email to an account server and turns the reply into a
 * result or an exception. One instance per process is created through getInstance from the
 * application context. It builds a form-encoded POST whose signature covers the email, product id
 * and timestamp, sends it synchronously with OkHttp and parses the JSON body. An HTTP 200 reply
 * yields a VerifyResult only when its status reads success. Any other HTTP code, and any malformed
 * JSON, is reported as ApiException.
 */
package com.welvelix.smslocker.lockscreen;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.welvelix.common.DebugLog;
import com.welvelix.common.LocaleHelper;
import com.welvelix.common.PreferenceStore;
import com.welvelix.common.SignatureUtils;
import com.welvelix.smslocker.DeviceUtils;
import com.welvelix.smslocker.LockerConfig;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Client for the account related RESTful api
 *
 */
public class AccountApi {

    private static DebugLog logger = new DebugLog(AccountApi.class.getSimpleName());

    /**
     * Application context, so the long-lived singleton holds no reference to a shorter-lived
     * component.
     */
    private Context appContext;

    private PreferenceStore profileStore;
    private String profileKey;

    private static AccountApi instance;

    private AccountApi(Context context) {
        appContext = context.getApplicationContext();
        profileStore = new PreferenceStore("AccountProfile");
        profileKey = DeviceUtils.nullToEmpty(DeviceUtils.getAndroidId(context.getApplicationContext())) + "Vault_Profile_Key";
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance; the context
     * passed on later calls is ignored.
     */
    public static synchronized AccountApi getInstance(Context context) {
        if (instance == null) {
            instance = new AccountApi(context);
        }
        return instance;
    }

    /**
     * Send a verification email to the email address
     *
     * @param email         The email address
     * @param actionType    Purpose of the verification
     * @return An object holds the result
     * @throws com.welvelix.smslocker.lockscreen.AccountApi.ApiException Incorrect account information arguments
     * @throws java.io.IOException error during Http connection
     */
    public final VerifyResult sendVerifyEmail(String email, int actionType)
            throws ApiException, IOException {

        // The staging setting picks the server base, and the endpoint path is appended to it next.
        String apiAddress = LockerConfig.isStagingServer(appContext) ? "http://staging.vendor.example/api": "https://accounts.vendor.example/api";
        String targetUrl = apiAddress + "/account/send_verify_email";
        try {
            VerifyResult result = null;
            OkHttpClient client = new OkHttpClient();
            // Epoch milliseconds; the same string goes into both the signed text and the form, so
            // the two always match.
            String timestamp = String.valueOf(new Date().getTime());
            // The signed text lists its fields in alphabetical key order (email, product_id,
            // timestamp) with the email URL-encoded; action_type and the device fields are sent
            // but not signed.
            StringBuilder sorter = new StringBuilder();
            sorter.append("email=").append(Uri.encode(email));
            sorter.append("&product_id=").append("YOUR_PRODUCT_ID");
            sorter.append("&timestamp=").append(timestamp);
            logger.debug("SendVerifyCodeEmailSignature signature:" + sorter.toString());
            String signature = SignatureUtils.sign(sorter.toString(), "YOUR_API_SIGNING_KEY");
            // Lower-cased only when sign returned a value.
            if (signature != null) {
                signature = signature.toLowerCase();
            }
            // The wire codes differ from the ActionType constants: RESET_PASSWORD (2) is sent as
            // "1", and every other value, REGISTER (1) included, as "2". The locale goes out as
            // language_country, e.g. en_US.
            FormEncodingBuilder formBuilder = new FormEncodingBuilder()
                    .add("email", DeviceUtils.nullToEmpty(email))
                    .add("product_id", "YOUR_PRODUCT_ID")
                    .add("action_type", actionType == ActionType.RESET_PASSWORD ? "1" : "2") // 1: Reset password 2: Register
                    .add("timestamp", timestamp)
                    .add("device_uuid", DeviceUtils.nullToEmpty(DeviceUtils.getAndroidId(appContext)))
                    .add("language", LocaleHelper.getLocale().getLanguage() + "_" + LocaleHelper.getLocale().getCountry())
                    .add("device_model", DeviceUtils.nullToEmpty(Build.MODEL))
                    .add("app_version", DeviceUtils.nullToEmpty(DeviceUtils.getAppVersionName(appContext)))
                    .add("request_signature", signature);
            RequestBody requestBody = formBuilder.build();
            Request.Builder requestBuilder = new Request.Builder().url(targetUrl);
            // execute() blocks until the reply arrives, so callers must run this off the main
            // thread; network failures reach the caller as IOException, since only JSONException
            // is caught below.
            Response response = client.newCall(requestBuilder
                    .header("X-Think-API-Version", "1.0")
                    .method("POST", requestBody)
                    .build()).execute();
            if (response.code() == 200) {  // 200  Success
                String responseString = response.body().string();
                JSONObject responseJson = new JSONObject(responseString);
                logger.debug("send verify email succeeded");
                // If status is anything but success, result stays null and null is returned even
                // though the HTTP status was 200.
                boolean succeed = "success".equalsIgnoreCase(responseJson.getString("status"));
                if (succeed) {
                    String verifyCode = responseJson.getString("verify_code");
                    result = new VerifyResult();
                    result.verifyCode = verifyCode;
                    result.success = succeed;
                }
                return result;
            } else {
                // Non-200 replies are parsed for error_code and error; if either is missing, the
                // JSONException is caught below and becomes an ApiException with errorCode -1.
                JSONObject responseJson = new JSONObject(response.body().string());
                int errorCode = responseJson.getInt("error_code");
                String errorMsg = responseJson.getString("error");
                logger.error("send verify email failed, errorCode=" + errorCode);
                throw new ApiException(errorMsg, errorCode);
            }
        } catch (JSONException ex) {
            logger.error("JSONException when send verify email: ", ex);
            throw new ApiException(ex);
        }
    }

    /**
     * Thrown by the <code>AccountApi</code> methods when a request fails.
     *
     */
    public final class ApiException extends Exception {
        /**
         * -1 marks an exception that wraps a parse failure rather than carrying a server error
         * code.
         */
        private int errorCode = -1;

        public ApiException(Exception ex) {
            super(ex);
        }

        public ApiException(String message, int code) {
            super(message);
            errorCode = code;
        }
    }

    /**
     * Filled by sendVerifyEmail only on a success status, so success is only ever set to true
     * there.
     */
    public static final class VerifyResult {
        public String verifyCode;
        public Boolean success;
    }

    /**
     * Int constants for sendVerifyEmail's actionType; the protected constructor keeps it from
     * being instantiated outside the package and subclasses.
     */
    public static final class ActionType {
        public static final int REGISTER = 1;
        public static final int RESET_PASSWORD = 2;

        protected ActionType() {
        }
    }
}
