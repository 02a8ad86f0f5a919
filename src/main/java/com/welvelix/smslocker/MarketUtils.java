/*
 * Builds Google Play links for a package, optionally with a UTM referrer, and opens them as a view
 * intent.
 */
package com.welvelix.smslocker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class MarketUtils {
	
	public static final class StoreType {
		public static final int MARKET = 1;
		public static final int WEB = 2;

		protected StoreType() {
		}
	}

	public static String buildStoreUrl(int storeType, String packageName,
									   String utmSource, String utmMedium, String utmCampaign) {
		// WEB picks the https page; any other value, MARKET included, gives the market: scheme.
		StringBuilder sb = storeType == StoreType.WEB ?
				new StringBuilder("https://play.google.com/store/apps/details?id=") :
				new StringBuilder("market://details?id=");
		
		sb.append(packageName);
		// The referrer is one parameter, with %3D and %26 encoding '=' and '&'. Example: "app",
		// "menu", "x" append &referrer=utm_source%3Dapp%26utm_medium%3Dmenu%26utm_campaign%3Dx;
		// values are not escaped.
		if (utmSource != null) {
			sb.append("&referrer=utm_source%3D");
			sb.append(utmSource);
			sb.append("%26utm_medium%3D");
			sb.append(utmMedium);
			sb.append("%26utm_campaign%3D");
			sb.append(utmCampaign);
		}
		
		return sb.toString();
	}
	
	public static void openStorePage(Activity activity, String packageName, 
			String utmSource, String utmMedium, String utmCampaign) {
		
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setData(Uri.parse(buildStoreUrl(StoreType.MARKET, packageName, utmSource, utmMedium, utmCampaign)));  
			activity.startActivity(intent);  
		} catch (Exception e) {
			// Any exception from the first start, such as no app handling market: links, leads
			// here; one from this start reaches the caller.
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setData(Uri.parse(buildStoreUrl(StoreType.WEB, packageName, utmSource, utmMedium, utmCampaign)));  
			activity.startActivity(intent);
		}
	}
}
