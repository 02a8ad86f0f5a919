// Stand-in for Google Tag Manager's resource classes (obfuscated name com.google.android.gms.c.jv).
// jv.c_2 is a loaded container resource: here the flat JSON object of the bundled default container
// (res/raw/gtm_default_container), e.g. {"latest_bundle_version": 30, "latest_short_version": "3.0"}.
package com.google.android.gms.c;

import org.json.JSONObject;

public final class jv {

    private jv() {
    }

    /** A container resource: the values a container answers with. */
    public static final class c_2 {
        public final JSONObject a;

        public c_2(JSONObject values) {
            a = values;
        }
    }
}
