package com.welvelix.smslocker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The same pattern view in the flat look of Android 5: plain small dots, larger ones for the cells
 * in the pattern, and a thin opaque path. Only the drawing differs from the classic view.
 */
public class LollipopLockPatternView extends ClassicLockPatternView {

	public LollipopLockPatternView(Context context) {
		this(context, null);
	}

	public LollipopLockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float getPathWidthFactor() {
		return 0.04f;
	}

	@Override
	protected int getPathAlpha() {
		// 255 is full alpha, so the path is drawn opaque.
		return 255;
	}

	@Override
	protected void drawCell(Canvas canvas, float centerX, float centerY, boolean partOfPattern) {
		// Radius scales with the shorter side so dots stay round and inside the cell. For a 100 by
		// 80 cell, a pattern dot gets radius 7.2 and a plain dot gets 4.
		final float size = Math.min(squareWidth, squareHeight);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(partOfPattern ? getStateColor() : regularColor);
		canvas.drawCircle(centerX, centerY, size * (partOfPattern ? 0.09f : 0.05f), dotPaint);
	}
}
