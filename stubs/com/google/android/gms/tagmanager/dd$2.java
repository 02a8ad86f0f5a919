// Stand-in for Google Tag Manager's refresh request of a container load (the class the caller names
// com.google.android.gms.tagmanager.dd$2; "$" is a legal identifier character, so this is a top-level
// class named dd$2, and dd.java must declare no anonymous class to keep that binary name free).
// There is no network to refresh from, so it does nothing.
package com.google.android.gms.tagmanager;

public class dd$2 {
    public dd$2(dd loader) {
    }
}
