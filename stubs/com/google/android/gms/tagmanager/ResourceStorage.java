// Stand-in for Google Tag Manager's container storage (the type of dd.j): a() loads the bundled
// default container from the app's raw resource (plain JSON, e.g.
// {"latest_bundle_version": 30, "latest_short_version": "3.0"}) and tells the callback.
// Nothing is ever saved (no container comes from a network), so a(name) finds no saved copy.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.c.jv;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ResourceStorage {
    private final Context context;
    private final int defaultResourceId;
    private dd.b_2 callback;

    ResourceStorage(Context context, int defaultResourceId) {
        this.context = context;
        this.defaultResourceId = defaultResourceId;
    }

    public void a(dd.b_2 loadCallback) {
        callback = loadCallback;
    }

    /** The saved copy of a container: none. */
    public jv.c_2 a(String name) {
        return null;
    }

    /** Loads the bundled default container. */
    public void a() {
        jv.c_2 resource;
        try (InputStream in = context.getResources().openRawResource(defaultResourceId)) {
            resource = new jv.c_2(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The default container could not be read", e);
        }
        callback.a(resource);
    }
}
