// Stand-in for Google Tag Manager's container built from a loaded resource (obfuscated name
// com.google.android.gms.tagmanager.a_2): a Container answering from the resource's values.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.c.jv;

import java.util.Map;

public class a_2 extends Container {
    public a_2(Context context, Map<String, Object> dataLayer, String containerId, long lastRefreshTime,
               jv.c_2 resource) {
        super(resource.a);
    }
}
