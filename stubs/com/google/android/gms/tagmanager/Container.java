// Stand-in for Google Tag Manager's Container: the values of one loaded container. No network: the
// values come from the bundled default container, a flat JSON object
// (res/raw/gtm_default_container). A missing key answers 0 / "" as the real Container does.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {
    private final JSONObject values;

    /** A container answering from the given values (also the switch for tests). */
    public Container(JSONObject values) {
        this.values = values;
    }

    public long getLong(String key) {
        return values.optLong(key, 0L);
    }

    public String getString(String key) {
        return values.optString(key, "");
    }
}
