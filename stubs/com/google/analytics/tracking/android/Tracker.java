// Stand-in for Google Analytics SDK v2's Tracker: screen view and event hits, logged with
// android.util.Log under the tag "Analytics" ("view <name>", "event <category>/<action>/<label>/<value>").
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    Tracker() {
    }

    public void sendView(String screenName) {
        Log.i(EasyTracker.TAG, "view " + screenName);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(EasyTracker.TAG, "event " + category + "/" + action + "/" + label + "/" + value);
    }
}
