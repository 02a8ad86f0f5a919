// Stand-in for the legacy Google AdMob SDK's AdRequest: a banner request; it carries nothing.
package com.google.ads;

public final class AdRequest {
    public AdRequest() {
    }
}
