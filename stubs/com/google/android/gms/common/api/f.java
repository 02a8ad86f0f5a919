// Stand-in for Google Play services' Result (obfuscated name com.google.android.gms.common.api.f):
// what a pending call hands to its callback. The tag manager's container holder (tagmanager.b_2) is one.
package com.google.android.gms.common.api;

public interface f {
}
