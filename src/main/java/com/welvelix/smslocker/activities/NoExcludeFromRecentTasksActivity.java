/*
 * Finishes as soon as it is created, so starting it shows nothing and it closes at once.
 */
package com.welvelix.smslocker.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class NoExcludeFromRecentTasksActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
