/*
 * Decodes a drawable resource into a Bitmap through the context's Resources, and declares a holder
 * that groups per-state bitmaps with a progress value and an active flag.
 */
package com.welvelix.smslocker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader {
	
	static Bitmap loadBitmap(Context context, int resId){
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
	
	static final class FrameBitmaps{
		Bitmap background;
		float progress;
		Bitmap highlighted;
		Bitmap pressed;
		boolean active;
		Bitmap focused;
		Bitmap disabled;
	}

}
