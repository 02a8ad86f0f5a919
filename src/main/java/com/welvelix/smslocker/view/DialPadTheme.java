/*
 * Holds the dial keys' look, set on construction: a title color from the white resource in light
 * sans-serif, subtitles shown at alpha 150 of 255 in regular sans-serif, and a highlight color
 * resource.
 */
package com.welvelix.smslocker.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.welvelix.smslocker.R;

public final class DialPadTheme {
	
	public int titleColor;
	public String titleTypeface;
	public boolean showSubtitle;
	public int subtitleColor;
	public String subtitleTypeface;
	public int highlightColor;
	
	public DialPadTheme(Context context){
		Resources r = context.getResources();
		titleColor = r.getColor(R.color.white);
		titleTypeface = "sans-serif-light";
		showSubtitle = true;
		subtitleColor = Color.argb(150, 255, 255, 255);
		subtitleTypeface = "sans-serif";
		highlightColor = r.getColor(R.color.dialpad_cell_background_highlight);
		
	}
}
