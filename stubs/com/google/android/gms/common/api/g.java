// Stand-in for Google Play services' ResultCallback (obfuscated name com.google.android.gms.common.api.g):
// called once with the result of a pending call.
package com.google.android.gms.common.api;

public interface g {
    void a(f result);
}
