/*
 * Builds the lock screen's background Drawable from the selection stored in LockerConfig. The
 * values are -1 (nothing chosen yet), 0 (the system wallpaper), 1 (a chosen image URI) and 2 (a
 * named pure color). For an image, the first request decodes the chosen URI at a reduced sample
 * size and writes a PNG copy to the app-private file "LockScreen". It then points the stored URI
 * at that copy, so later requests decode the copy directly. A successfully decoded image is kept
 * in a static field shared by every instance and reused from then on.
 */
package com.welvelix.smslocker.lockscreen;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.welvelix.common.BitmapUtils;
import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.LockerConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LockScreenBackground {
    Context context;

    private static final DebugLog logger = new DebugLog(LockScreenBackground.class.getSimpleName());

    /**
     * Static, so it is shared across instances. Once set, selection 1 returns it without checking
     * whether the stored URI has since changed, and nothing in this class resets it.
     */
    private static BitmapDrawable cachedBackground = null;

    public LockScreenBackground(Context context) {
        // Only the application context is kept, so this object never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Decodes in two passes: bounds only, to learn the image size, then a full decode with a
     * sample size from BitmapUtils.computeSampleSize. Returns null on any failure, including
     * OutOfMemoryError and a null bitmap.
     */
    private BitmapDrawable decodeUriToDrawable(Uri uri) {
        ContentResolver cr = context.getContentResolver();
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is opened a second time below because this first pass consumes it.
            try (InputStream in = cr.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // The pixel budget is the screen area capped at 960*1024 = 983,040. On a 1080x1920
            // screen (2,073,600 pixels) the cap wins; on 720x1280 (921,600 pixels) the screen area
            // is used.
            options.inSampleSize = BitmapUtils.computeSampleSize(options, Math.min(width * height, 960 * 1024));

            options.inJustDecodeBounds = false;
            try (InputStream in = cr.openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
            }
        } catch (FileNotFoundException e) {
            logger.error("File not found when generate drawable from uri", e);
        } catch (OutOfMemoryError e) {
            logger.error("Out of memory when generate drawable from uri", e);
        } catch(Exception e) {
            logger.error(e.getMessage());
        }
        return null;
    }

    /**
     * Returns null for an unknown selection, when reading the wallpaper throws SecurityException,
     * or when selection 1 has no stored URI or fails to decode. The selection is read again for
     * each branch.
     */
    public Drawable getBackgroundDrawable() {
        Drawable rt = null;
        // No selection stored yet: the name "Blue" is saved and a ColorDrawable of that color is
        // returned.
        if (LockerConfig.getLockScreenSelection(context) == -1) {
            LockerConfig.selectLockScreenUriMode(context);
            String lockScreenColorName = "Blue";
            LockerConfig.setLockScreenPureColorName(context, lockScreenColorName);
            int pureColor = colorFromName(lockScreenColorName);
            rt = new ColorDrawable(pureColor);
        } else if (LockerConfig.getLockScreenSelection(context) == 0) {
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                rt = wallpaperManager.getDrawable();
            } catch (SecurityException exp) {
                logger.error("Exception occurs when get wallpaper", exp);
            }
        } else if (LockerConfig.getLockScreenSelection(context) == 1) {
            if (cachedBackground != null) {
                rt = cachedBackground;
            } else {
                String backgroundUri = LockerConfig.getLockScreenUri(context);
                if (backgroundUri != null) {
                    Uri uri = Uri.parse(backgroundUri);
                    // A URI containing "LockScreen" is treated as the copy written by
                    // saveDrawableToFile, whose file has that name.
                    if (backgroundUri.contains("LockScreen")) {
                        // 已缓存的图片文件，直接解码
                        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in, null, null));
                            rt = drawable;
                            cachedBackground = drawable;
                        } catch (Exception e) {
                            logger.error("Fail to generate screen chosen from gallery.", e);
                            com.crashlytics.android.Crashlytics.logException(e);
                        }
                    } else {
                        // First use of a chosen image: decode with sampling, save a PNG copy, and
                        // store the copy's file URI so the next call takes the branch above. If
                        // saving fails, the stored URI stays on the original.
                        BitmapDrawable drawable = decodeUriToDrawable(uri);
                        rt = drawable;
                        Uri backgroundFileUri = saveDrawableToFile(drawable);
                        if (backgroundFileUri != null) {
                            LockerConfig.setLockScreenUri(context, backgroundFileUri.toString());
                        } else {
                            logger.error("saveDrawableToCacheFile failed");
                        }
                        // If decoding failed this stores null, so the next call tries again.
                        cachedBackground = drawable;
                    }
                }
            }
        } else if (LockerConfig.getLockScreenSelection(context) == 2) {
            String lockScreenColorName = LockerConfig.getLockScreenPureColorName(context);
            int pureColor = colorFromName(lockScreenColorName);
            rt = new ColorDrawable(pureColor);
        }

        return rt;
    }

    /**
     * Replaces any earlier copy by deleting "LockScreen" in the app's private files and writing
     * the bitmap as PNG. Returns a file URI to it, or null when the drawable is null or writing
     * throws IOException.
     */
    private Uri saveDrawableToFile(BitmapDrawable bitmapDrawable) {
        Uri rt = null;
        if (bitmapDrawable == null) {
            logger.error("bitmapDrawable is null");
            return rt;
        }

        context.deleteFile("LockScreen");
        OutputStream out = null;
        try {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            out = context.openFileOutput("LockScreen",
                    android.content.Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            File file = context.getFileStreamPath("LockScreen");
            rt = Uri.fromFile(file);
        } catch (IOException e) {
            logger.error(e.getMessage());
        }

        return rt;
    }

    /**
     * Case-insensitive lookup in a fixed table of eight names. Returns 0, a fully transparent ARGB
     * value, when nothing matches, including for a null name, since equalsIgnoreCase(null) is
     * false.
     */
    private static int colorFromName(String colorName) {
        int rt = 0;

        ColorOption[] colorOptions = new ColorOption[]{
                new ColorOption("Blue", 0xff4052af),
                new ColorOption("Turquoise", 0xff00b3a0),
                new ColorOption("Cyan", 0xff3ac8bf),
                new ColorOption("Green", 0xffc7dc71),
                new ColorOption("Red", 0xffbe3531),
                new ColorOption("Purple", 0xff6c70b0),
                new ColorOption("Pink", 0xffc8a2c1),
                new ColorOption("Orange", 0xffe67358),
        };
        int length = colorOptions.length;
        int i = 0;
        while (i < length) {
            ColorOption option = colorOptions[i];
            if (option.name.equalsIgnoreCase(colorName)) {
                rt = option.color;
                break;
            }
            ++i;
        }

        return rt;
    }


    /**
     * Pairs a color name with its ARGB value for colorFromName.
     */
    public static final class ColorOption {
        String name;
        int color;

        public ColorOption(String name, int color) {
            this.name = name;
            this.color = color;
        }
    }
}
