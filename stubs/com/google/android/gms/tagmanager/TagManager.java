// Stand-in for Google Tag Manager's TagManager: getInstance(Context) is the instance, and
// loadContainerPreferNonDefault(containerId, resourceId) loads a container. No network and no saved
// copy: the load reads the bundled default container (the raw resource whose id the caller passes,
// plain JSON, e.g. {"latest_bundle_version": 30, "latest_short_version": "3.0"}) before it returns,
// so the pending result hands its holder to the callback at once.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class TagManager {
    private static TagManager instance;

    private final Context context;
    private boolean verbose;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context gets a new instance, which loses the verbose setting;
        // the library keeps its first instance.
        if (instance == null || instance.context != appContext) {
            instance = new TagManager(appContext);
        }
        return instance;
    }

    /** Turns verbose logging of the tag manager on or off. */
    public void setVerboseLoggingEnabled(boolean enableVerboseLogging) {
        verbose = enableVerboseLogging;
    }

    /** A load of the container `containerId`, falling back to the raw resource `defaultContainerResourceId`. */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
                                                                       int defaultContainerResourceId) {
        JSONObject values;
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
            // Only a JSON resource can be read; Tag Manager also accepts a binary default
            // container.
            values = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The default container could not be read", e);
        }
        final ContainerHolder holder = new ContainerHolderImpl(new Container(values));
        if (verbose) {
            Log.v(ContainerHolderImpl.TAG, "Container " + containerId + " loaded");
        }
        return new PendingResult<ContainerHolder>() {
            @Override
            public void setResultCallback(ResultCallback<? super ContainerHolder> callback) {
                callback.onResult(holder);
            }
        };
    }
}
