// Stand-in for Google Mobile Ads' AdListener: the type an interstitial's listener has. In the stand-in
// no ad ever loads, so it is never told anything.
package com.google.android.gms.ads;

/**
 * Empty here, unlike the SDK's AdListener, which has callbacks such as onAdLoaded and onAdClosed.
 */
public abstract class AdListener {
}
