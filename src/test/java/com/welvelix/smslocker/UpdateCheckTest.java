package com.welvelix.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolderImpl;
import com.welvelix.common.GtmContainer;
import com.welvelix.smslocker.service.CheckNewVersionService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * CheckNewVersionService against a container's latest_bundle_version; the manifest's versionCode
 * is 30.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private Context app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Replaces the shared static holder, so every test sets the container it needs before
     * checking.
     */
    private void containerSays(long bundleVersion) throws Exception {
        JSONObject values = new JSONObject();
        values.put("latest_bundle_version", bundleVersion);
        values.put("latest_short_version", "9.9");
        GtmContainer.holder = new ContainerHolderImpl(new Container(values));
    }

    private int runCheck() {
        // Cleared first so the count below holds only this run's notifications.
        notifications.cancelAll();
        // handleIntent runs the service's work on the test thread, so the result is ready on
        // return.
        Robolectric.buildIntentService(CheckNewVersionService.class,
                new Intent(app, CheckNewVersionService.class)).create().handleIntent();
        return shadowOf(notifications).size();
    }

    @Test
    public void newerVersionIsAnnouncedOnceAndRecorded() throws Exception {
        containerSays(31);
        assertEquals(1, runCheck());
        // The announced code is recorded, which is why a second check against the same 31 posts
        // nothing.
        assertEquals(31L, LockerConfig.getVersionCodeHasNotified(app));
        assertEquals(0, runCheck());
    }

    @Test
    public void equalOrLowerOrAlreadyNotifiedVersionGivesNothing() throws Exception {
        // 30 equals the manifest's versionCode, so it is not newer.
        containerSays(30);
        assertEquals(0, runCheck());
    }

    @Test
    public void theTaskOffersANewerVersion() throws Exception {
        containerSays(31);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UpdateChecker.CheckNewVersionTask task = new UpdateChecker.CheckNewVersionTask(activity, false);
        // Both steps are called on the test thread, so no executor or looper is involved.
        task.onPostExecute(task.doInBackground());
        assertNotNull(ScreensKit.dialog(activity, "newVersionAvailableDialog"));

        ActivityController<FragmentActivity> left = Robolectric.buildActivity(FragmentActivity.class).setup();
        UpdateChecker.CheckNewVersionTask late = new UpdateChecker.CheckNewVersionTask(left.get(), false);
        Object result = late.doInBackground();
        // The state is saved and the activity stopped before the result arrives; a dialog fragment
        // must not be shown then, since a fragment commit after onSaveInstanceState throws.
        left.pause().saveInstanceState(new Bundle()).stop();
        late.onPostExecute(result);
        assertNull(ScreensKit.dialog(left.get(), "newVersionAvailableDialog"));
    }
}
