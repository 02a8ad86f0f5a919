/*
 * A process-wide singleton holding the application context. It answers whether recovery and lock
 * credentials are stored in LockerConfig, and sends start, restart and command intents to
 * MonitorService. isPasswordSet can rewrite a stored legacy setting as a side effect. The two
 * request methods do nothing unless the lock pattern is enabled, and they pass their command to
 * the service as startService extras.
 */
package com.welvelix.smslocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.service.MonitorService;

public final class MonitorServiceController {
	
	private static MonitorServiceController instance;

	public Context context;

	/**
	 * Only the first caller's context is kept, converted to the application context; contexts
	 * passed by later callers are ignored.
	 */
	public static synchronized MonitorServiceController getInstance(Context context) {
		if (instance == null) {
			instance = new MonitorServiceController(context.getApplicationContext());
		}
		return instance;
	}

	private MonitorServiceController(Context context) {
		this.context = context;
	}

	public boolean isPasswordSet() {
        int type = LockerConfig.getPasswordRetrieveMethod(context);

        // type 0 is checked against the authentication email, type 1 against the security question
        if (type != 1) {
            // for legacy password
            if (type == 0 &&
            	TextUtils.isEmpty(LockerConfig.getAuthenticationEmail(context)) &&
                !TextUtils.isEmpty(LockerConfig.getPatternForgotQuestion(context)) &&
                !TextUtils.isEmpty(LockerConfig.getPatternForgotAnswer(context))) {
                // A type 0 record with no email but a complete question and answer is switched to
                // type 1 and saved, so later calls skip this migration.
                type = 1;
                LockerConfig.setPasswordRetrieveMethod(context, 1);
            }
        }

        if (type == 0) {
            return !TextUtils.isEmpty(LockerConfig.getAuthenticationEmail(context));
        } else if (type == 1) {
            String question = LockerConfig.getPatternForgotQuestion(context);
            String answer = LockerConfig.getPatternForgotAnswer(context);
            return !TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer);
        }
        // Any stored type other than 0 or 1 counts as not set.
        return false;
    }

    public boolean isLockCredentialSet() {
    	int lockType = LockerConfig.getLockType(context);
    	// 0: lock pattern, 1: PIN
    	switch (lockType) {
    	case 0:
    		String lockPatternCode = LockerConfig.getLockPatternCode(context);
    		return !TextUtils.isEmpty(lockPatternCode);
    	case 1:
    		String lockPin = LockerConfig.getLockPin(context);
    		return !TextUtils.isEmpty(lockPin);
    	}
		// Any lockType other than 0 or 1 reports that no credential is set.
		return false;
    }
    
    public boolean startMonitor() {
		Intent serviceIntent = new Intent(context, MonitorService.class);
		context.startService(serviceIntent);
		// Always returns true, because the result of startService is not checked.
		return true;
	}
    
    public void restartMonitor() {
    	Intent serviceIntent = new Intent(context, MonitorService.class);
    	// The stop comes before the start; swapping them would leave the service stopped.
    	context.stopService(serviceIntent);
		context.startService(new Intent(context, MonitorService.class));
    }
    
    public void requestRefresh() {
    	if (LockerConfig.isLockPatternEnabled(context)) {
			Intent refreshIntent = new Intent(context, MonitorService.class);
			// The numeric Action extra tells MonitorService which command to run; a service that
			// is already running receives it as a new start command.
			refreshIntent.putExtra("Action", 5);
			context.startService(refreshIntent);
    	}
    }
    
    public void requestPackageCheck(String activePackage) {
    	if (LockerConfig.isLockPatternEnabled(context)) {
			Intent refreshIntent = new Intent(context, MonitorService.class);
			refreshIntent.putExtra("Action", 24);
			refreshIntent.putExtra("PackageName", activePackage);
			// ActivityName is sent as an explicit null, and the cast picks the String overload of
			// putExtra, which would otherwise be ambiguous.
			refreshIntent.putExtra("ActivityName", (String)null);
			context.startService(refreshIntent);
    	}
    }
    
}
