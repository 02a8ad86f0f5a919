// Stand-in for Google Mobile Ads' AdRequest, made with new AdRequest.Builder().build(). It carries
// nothing: no ad ever loads.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
