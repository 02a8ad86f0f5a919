/*
 * Static helpers that read device and app state for the rest of the app: account and network
 * queries, package version lookups, navigation and status bar sizes, and ready-made email intents.
 * The only shared state is the logger. Both intent builders call getAppVersionName, so a failed
 * package lookup puts an empty version into the subject or body instead of throwing. The
 * bar-height methods look up framework resources by name in the "android" package. When an
 * identifier is absent they fall back to 0 or to a fixed density-scaled value.
 */
package com.welvelix.smslocker;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.welvelix.common.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUtils {
	
	private static DebugLog log = new DebugLog(DeviceUtils.class.getSimpleName());

	public static boolean isValidEmail(String email) {
		if (email != null) {
			// Only checks that both characters appear somewhere, in any order, so "a.b@" passes
			// and "ab@c" fails; null returns false.
			return email.contains("@") && email.contains(".");
		}
		return false;
	}
	
	public static Account[] getGoogleAccounts(Context ctx) {
        AccountManager accountManager = AccountManager.get(ctx);
        // Filters to Google-type accounts only; the array is empty when none are registered.
        return accountManager.getAccountsByType("com.google");
	}
	
    public static String getAndroidId(Context ctx) { 
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
    } 
    
    /**
     * Check whether network is available
     */
	public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE); 
        if (connectivity == null) { 
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network; isAvailable is also required,
            // so a present but unusable network counts as offline.
            if (info != null && info.isAvailable()) { 
                return true;
            }
        }
        return false;
    }
	
    public static Intent createFeedbackIntent(Context context, String sub) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward email clients.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
        
        String appVersion = getAppVersionName(context);
        // With sub "Feedback" and version "1.2" the subject starts "[Feedback_1.2]_" followed by
        // the current time as year/month/day-hour:minute:second; Locale.US keeps the digits ASCII
        // whatever the device locale.
        intent.putExtra(Intent.EXTRA_SUBJECT, 
        		  "[" + sub + "_" + appVersion + "]_" 
        		+ new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US).format(new Date())
        		);

        // The leading blank lines leave room for the user to type above the device block of OS
        // release, model and language_country.
        intent.putExtra(Intent.EXTRA_TEXT,
        		  "\n\n\n=======================" 
        		+ "\nOS Version: " + Build.VERSION.RELEASE 
        		+ "\nModel: " + Build.MODEL 
        		+ "\nLan: " + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()
        		+ "\n======================="
        		);
	    
	    return intent;
	}
	
	public static Intent createTranslationIntent(Context context, String appName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
        String appVersion = getAppVersionName(context);
        // Unlike the feedback subject, this one carries no version; the version goes into the body
        // next to appName instead.
        intent.putExtra(Intent.EXTRA_SUBJECT, 
        		  "[I want to contribute to localization]_" 
        		+ new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US).format(new Date())); 
        intent.putExtra(Intent.EXTRA_TEXT,
        		  "Thanks for your volunteer!\n"
        		+ "Please let me know,"
        		+ "\n\n- Which language can you translate to?\n:"
        		+ "\n\n- Do you want to translate to a new language(1) or optimize an old one(2)? (1 or 2)\n:"
        		+ "\n\nWe will reply you soon!\n\n\n"
        		+ "=======================" 
        		+ "\nOS Version: " + Build.VERSION.RELEASE 
        		+ "\nModel: " + Build.MODEL 
        		+ "\nLan: " + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()
        		+ "\nApp: " + appName + "_" + appVersion
        		+ "\n======================="
        		);
	    return intent;
	}
    /**
     * Get application version name
     */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			// Flags 0 asks for no optional details, since only the version fields are read.
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			log.error("Fail to get getPackageInfo, use empty string to instead.", e);
			// On lookup failure the caller gets an empty string rather than an exception.
			versionName = "";
		}
		return versionName;
	}
	
    /**
     * Get application version code
     */
	public static int getAppVersionCode(Context context) {
		// Stays 0 if the package lookup fails, so 0 stands for an unknown code.
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			log.error("Fail to get getPackageInfo", e);
		}
		return versionCode;
	}
	
	public static void forceCrash() {
		throw new RuntimeException("This is a crash");
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
        	// A NameNotFoundException is swallowed, and any missing package is reported as not
        	// installed.
        	ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			if (ai != null) {
				return true;
			}
		} catch (NameNotFoundException e) {
		}
		return false;
	}
	
	public static String nullToEmpty(String str) {
		// TextUtils.isEmpty treats null and "" alike, so both become ""; any other string is
		// returned unchanged.
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		return str;
	}
	
	static public String bytesToHex(byte[] bytes) {
	    final String HEXES = "0123456789ABCDEF";
	    String hex = "";
	    for (byte b : bytes) {
	        // Shifting a signed byte extends its sign, so the mask keeps only the high nibble. For
	        // byte 0xA5 (-91), -91 >> 4 is -6, and -6 & 0x0F is 10, giving 'A'; the low nibble 5
	        // gives '5', so the output is "A5". An empty array gives "".
	        hex += HEXES.charAt((b >> 4) & 0x0F);
	        hex += HEXES.charAt(b & 0x0F);
	    }
	    return hex;
	}
	
	public static boolean hasNavigationBar(Context context) {
	    boolean hasNavBar = false;
	    Resources res = context.getResources();
	    // getIdentifier returns 0 when the framework flag is absent, which leaves the result
	    // false.
	    int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
	    if (resourceId > 0) {
	        hasNavBar = res.getBoolean(resourceId);
	    }
	    return hasNavBar;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static int getNavigationBarHeight(Context context) {
        //navigation bar height  
		if (!hasNavigationBar(context)) {
			// With no navigation bar the height is zero, and no dimension is looked up.
			return 0;
		}
		
        int navigationBarHeight = 0;  
        Resources rs = context.getResources();  
        
        int orientation = rs.getConfiguration().orientation;
        
        boolean isPortrait = Configuration.ORIENTATION_PORTRAIT == orientation;
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == orientation;

		int screenWidth = rs.getConfiguration().smallestScreenWidthDp;
        // A smallest width below 600dp counts as a phone; for example 360 makes isPhone true and
        // 800 makes it false.
        boolean isPhone = (screenWidth < 600);

		if (isPhone) {
			// A phone in landscape returns 0 without reading any dimension; a tablet in landscape
			// goes on to read the landscape dimension.
			if (isLandscape) {
	        	return 0;
			}
		}
        
        // Any orientation other than portrait, including undefined, uses the landscape dimension
        // name.
        int id = rs.getIdentifier(isPortrait ? "navigation_bar_height" : "navigation_bar_height_landscape",
        		"dimen", "android");  
        if (id > 0) {  
            navigationBarHeight = rs.getDimensionPixelSize(id);  
        }
        
        return navigationBarHeight;  
	}
	
    public static int getStatusBarHeight(Context context){
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0){
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            // The fallback converts 25dp to pixels and truncates: density 2.0 gives 50, and
            // density 1.5 gives 37.
            result = (int)(25 * context.getResources().getDisplayMetrics().density);
        }
        return result;
    }
	
}
