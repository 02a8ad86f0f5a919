// Stand-in for Google Play services' Result: what a pending call hands to its callback; getStatus()
// tells how the call went. The tag manager's ContainerHolder is one.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
