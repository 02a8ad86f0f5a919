/*
 * Stores and checks lock patterns and runs a lockout timer, through LockerConfig and the context
 * an instance holds. A pattern is serialized as one digit per cell, row * 3 + column on a 3×3
 * grid, and compared in that string form. Static helpers also build hex digests and check recovery
 * codes derived from the Android ID and authentication email.
 */
package com.welvelix.smslocker;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.view.PatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PatternLockUtils {

	private static final DebugLog logger = new DebugLog(PatternLockUtils.class.getSimpleName());


    // 当前Activity
    public Context context;
    
    // 保存的密码
    public String savedPattern;


    public PatternLockUtils(Context context) {
        this.context = context;
        this.savedPattern = null;
    }

    /**
     * Deserialize a pattern.
     * @param string The pattern serialized with {@link #patternToString}
     */
    public static List<PatternView.Cell> parsePattern(String string) {
        List<PatternView.Cell> result = new ArrayList<PatternView.Cell>();

        for (int i = 0; i < string.length(); i++) {
            // Each character must be a digit 0–8; for example "048" gives cells (0,0), (1,1),
            // (2,2). A non-digit throws NumberFormatException.
            final int index = Integer.parseInt(""+ string.charAt(i));
            result.add(PatternView.Cell.obtain(index / 3, index % 3));
        }
        return result;
    }

    /**
     * Serialize a pattern.
     * @param pattern The pattern.
     * @return The pattern in string form.
     */
    public static String patternToString(List<PatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < patternSize; i++) {
            final PatternView.Cell cell = pattern.get(i);
            sb.append(cell.row * 3 + cell.column);
        }
        return sb.toString();
    }

	
	/*
	 * Password check: whether the password is correct.
	 */
	public final boolean isPatternCorrect(List<PatternView.Cell> pattern) {
		String goodPattern = LockerConfig.getLockPatternCode(context);
        // An empty stored code accepts every pattern, so with no pattern set nothing is rejected.
        return TextUtils.isEmpty(goodPattern) || goodPattern.equals(patternToString(pattern));
    }
	
	/*
	 * Sets the lockout deadline 30 seconds from now.
	 */
	public final long updateLockTime() {
		// elapsedRealtime counts from boot and ignores wall-clock changes, so changing the clock
		// cannot end a lockout early.
		long lockTime = SystemClock.elapsedRealtime() + 30 * 1000;

        LockerConfig.setLockoutAttemptDeadline(context, lockTime);
		
		return lockTime;
	}

	/**
	 * The lockout deadline on the elapsedRealtime clock, or 0 when none is running (it has
	 * passed, or lies further ahead than a lockout lasts).
	 */
	public final long getLockoutDeadline() {
		long deadline = LockerConfig.getLockoutAttemptDeadline(context);
		long now = SystemClock.elapsedRealtime();
		// The upper bound covers a reboot: elapsedRealtime restarts near zero, so an older saved
		// deadline could look far ahead. Example: saved 500000, now 10000 after reboot; 500000 >
		// 40000, so 0 is returned.
		if (deadline < now || deadline > now + 30000L) {
			return 0L;
		}
		return deadline;
	}

    public static String hashString(String string) {
        if (string != null) {
            String encoded = null;
            String algorithm = null;
            try {
                byte[] bytes = string.getBytes();
                algorithm = "SHA-1";
                byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(bytes);
                algorithm = "MD5";
                byte[] md5 = MessageDigest.getInstance("MD5").digest(bytes);

                // Gives 72 uppercase hex characters, SHA-1's 40 then MD5's 32; null input or a
                // missing algorithm returns null. getBytes uses the platform default charset.
                encoded = toHexString(sha1) + toHexString(md5);
            } catch (NoSuchAlgorithmException e) {
                logger.error("Failed to encode string because of missing algorithm: " + algorithm);
            }
            return encoded;
        }
        return null;
    }

    private static String toHexString(byte[] out) {
        String digits = "0123456789ABCDEF";
        StringBuilder hex = new StringBuilder();

        for (int i = 0; i < out.length; i++) {
            // The mask undoes sign extension: byte 0xFF is -1, -1 >> 4 is still -1, and & 0xf
            // makes it 15, so "FF" is written.
            hex.append(digits.charAt((out[i] >> 4) & 0xf));
            hex.append(digits.charAt(out[i] & 0xf));
        }

        return hex.toString();
    }

    public static boolean verifyRecoveryCode(String androidId, String authMail, String recoveryCode) {
        String base = androidId.toLowerCase(Locale.getDefault());
        if (!TextUtils.isEmpty(authMail)) {
            base += authMail.toLowerCase(Locale.getDefault());
        }
        // Example: base "ab1" becomes "ab11ba". MD5 is taken of the SHA-1 digest, not of the
        // input; the code is the first six hex characters, compared ignoring case, and a null code
        // never matches.
        String input = base + new StringBuilder(base).reverse().toString();
        String hex = null;
        String algorithm = null;
        try {
            byte[] bytes = input.getBytes();
            algorithm = "SHA-1";
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(bytes);
            algorithm = "MD5";
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sha1);

            hex = DeviceUtils.bytesToHex(md5);
        } catch (NoSuchAlgorithmException e) {
            logger.error("Failed to encode string because of missing algorithm: " + algorithm);
        }

        if (TextUtils.isEmpty(hex)) {
            return false;
        }
        String correctRecoveryCode = hex.substring(0, 6);
        return correctRecoveryCode.equalsIgnoreCase(recoveryCode);
    }

}
