package com.welvelix.smslocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command: starts the app from its launcher entry the way the launcher does,
 * follows the screens it opens, prints the one in front and saves a PNG of it under target/.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Restricted to this package so only this app's launcher entry is found.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Uses the first launcher entry; with none, get(0) throws and the run stops.
        Intent intent = launcher.setClassName(entries.get(0).activityInfo.packageName, entries.get(0).activityInfo.name);
        Activity front = null;
        // At most five screens are followed, so screens that keep starting each other still end
        // the run.
        for (int i = 0; intent != null && i < 5; i++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Only onCreate runs first; the rest of the lifecycle depends on whether the screen
            // finished there.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
            Activity next = controller.get();
            System.out.println("Started " + screen.getName());
            if (!next.isFinishing()) {
                // As on a device, a screen that finishes in onCreate is never started or shown.
                controller.start().postCreate(null).resume().visible();
                front = next;
            }
            // The screen this one started, or null, which ends the loop.
            intent = shadowOf(next).getNextStartedActivity();
        }
        // If every screen finished in onCreate, front is still null and this throws.
        View root = front.getWindow().getDecorView();
        // Measured and laid out at a fixed 480×800 so the picture has that size whatever the
        // configured screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, so under target/ when Maven runs from the project
        // root; each run overwrites it.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen in front: " + front.getClass().getName());
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
