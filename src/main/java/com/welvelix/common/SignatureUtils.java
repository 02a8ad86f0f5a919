package com.welvelix.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SignatureUtils {
    private static final DebugLog log = new DebugLog(SignatureUtils.class.getSimpleName());

    private SignatureUtils() {
    }

    /**
     * HMAC-SHA1 of data under key, as upper-case hex; null when it cannot be computed.
     */
    public static String sign(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // Both the key and the data are taken as UTF-8 bytes, so the result depends on that
            // encoding.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff lies in 0..255, so each byte gives exactly two hex digits. A SHA-1
                // digest of 20 bytes gives 40 characters.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            log.error("Fail to sign", e);
            // Callers get null rather than an exception here. A null key or null data still
            // throws.
            return null;
        }
    }
}
