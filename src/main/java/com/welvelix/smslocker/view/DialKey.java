/*
 * A single dial-pad key, built as a ViewGroup that stacks a full-size highlight overlay with an
 * optional text title or image and an optional subtitle, each child created on first use. setTheme
 * must run before setTitle or setSubtitle, because those read colors and typefaces from the theme
 * when they first create their views. onMeasure sizes the title text and image from the key's
 * height. onLayout centers the title or image and the subtitle together by shifting them up by
 * half the subtitle height. The integer code is carried so the owning pad can report it on click.
 */
package com.welvelix.smslocker.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.smslocker.R;

public final class DialKey extends ViewGroup{

	private int code;
	private View highlightView;
	private ImageView titleImageView;
	
	private TextView titleView;
	private TextView subtitleView;
	
	private DialPadTheme theme;
	
	/**
	 * The byte parameter is never read; it only gives this constructor a separate signature. The
	 * overlay is added first, so it is drawn beneath every child added later.
	 */
	private DialKey(Context context, byte unused){
		super(context, null);
		
		highlightView = new View(context);
		// The overlay starts hidden, and only setHighlighted(true) shows it.
		highlightView.setVisibility(View.GONE);
		addView(highlightView);
	}
	
	public DialKey(Context context) {
		this(context, (byte) 0);
	}
	
	public final void setTheme(DialPadTheme theme){
		this.theme = theme;
		// Only the overlay color is applied here; title and subtitle views read the theme when
		// they are first created, so a later theme change does not recolor them.
		highlightView.setBackgroundColor(theme.highlightColor);
	}
	
	public final void setTitle(String title){
		// The view is created once; later calls only replace its text.
		if (titleView == null){
			titleView = new TextView(getContext());
			titleView.setTextColor(theme.titleColor);
			
			titleView.setTypeface(Typeface.create(theme.titleTypeface, Typeface.NORMAL));
			titleView.setGravity(Gravity.CENTER);
			
			titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			addView(titleView);
		}
		titleView.setText(title);
	}
	
	public final void setTitleImageRes(int res){
		if (titleImageView == null){
			titleImageView = new ImageView(getContext());
			titleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The image is always tinted with the white color resource, whatever the theme says.
			titleImageView.setColorFilter(getResources().getColor(R.color.white));
			addView(titleImageView);
		}
		titleImageView.setImageResource(res);
	}
	
	
	
	
	public final void setSubtitle(String subtitle){
		if (subtitleView == null){
			subtitleView = new TextView(getContext());
			subtitleView.setTextColor(theme.subtitleColor);
			
			subtitleView.setTypeface(Typeface.create(theme.subtitleTypeface, Typeface.NORMAL));
			subtitleView.setGravity(Gravity.CENTER);
			
			subtitleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			addView(subtitleView);
		}
		subtitleView.setText(subtitle);
	}
	
	public final void setCode(int code){
		this.code = code;
	}
	
	public final int getCode(){
		return this.code;
	}
	
	/**
	 * GONE rather than INVISIBLE, though the overlay is laid out at full size in onLayout either
	 * way.
	 */
	public final void setHighlighted(boolean highlighted){
		if (highlighted){
			highlightView.setVisibility(VISIBLE);
			return;
		}else {
			highlightView.setVisibility(GONE);
		}
		
	}
	
	// Resolves a measure spec against the suggested minimum size
	private static int resolveDimension(int measureSpec, int minSize){
		int size = MeasureSpec.getSize(measureSpec);
		int mode = MeasureSpec.getMode(measureSpec);
		// For example, AT_MOST 200 with minimum 0 gives 200, UNSPECIFIED gives the minimum, and
		// EXACTLY or any other mode gives the spec size.
		switch(mode){
		case MeasureSpec.AT_MOST:
			return Math.max(size, minSize);
		case MeasureSpec.EXACTLY:
		default:
			return size;
		case MeasureSpec.UNSPECIFIED:
			return minSize;
		}
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int minWidth = getSuggestedMinimumWidth();
		int minHeight = getSuggestedMinimumHeight();
		int width = resolveDimension(widthMeasureSpec, minWidth);
		int height = resolveDimension(heightMeasureSpec, minHeight);
		
		// measure highlightView
		highlightView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		
		// measure titleView
		if (titleView != null){
			// Text size in pixels is half the key height, truncated: a 100 px key gets 50 px
			// digits.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (height * 0.5F));
			// A spec of 0 is UNSPECIFIED with size 0, so the text reports its natural size, which
			// onLayout then centers even if it is wider than the key.
			titleView.measure(0,0);
		}
		
		// measure titleImageView
		if (titleImageView != null){
			// The image gets exactly half of each dimension, for example 60x50 in a 120x100 key.
			titleImageView.measure(MeasureSpec.makeMeasureSpec((int) (width * 0.5F), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (height * 0.5F), MeasureSpec.EXACTLY));
		}
		
		// measure subtitleView
		if (subtitleView != null){
			// A 100 px key gets 15 px subtitle text.
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (height * 0.15F));
			subtitleView.measure(0,0);
		}
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected final void onLayout(boolean changed,
			int left, int top, int right, int bottom){
		int offset = 0;
		int childBottom = 0;
		int childTop = 0;
		int childLeft = 0;
		int childRight = 0;
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		highlightView.layout(0, 0, width, height);
		if (subtitleView != null){
			// A 20 px tall subtitle gives an offset of -10, lifting the title or image by 10 px so
			// that the pair sits centered.
			offset = -(int)(subtitleView.getMeasuredHeight() / 2.0);
		}
		
		if (titleView != null){
			// Worked example: with height 100, a 60 px title and offset -10, the title spans 10 to
			// 70.
			childTop = offset + (height - titleView.getMeasuredHeight()) / 2;
			childLeft = (width - titleView.getMeasuredWidth()) / 2;
			childRight = childLeft + titleView.getMeasuredWidth();
			childBottom = childTop + titleView.getMeasuredHeight();
			titleView.layout(childLeft, childTop, childRight, childBottom);
		}
		
		if (titleImageView != null){
			// If both a title and an image exist, they share the same center, and childBottom ends
			// up as the image's bottom.
			childTop = offset + (height - titleImageView.getMeasuredHeight()) / 2;
			childLeft = (width - titleImageView.getMeasuredWidth()) / 2;
			childRight = childLeft + titleImageView.getMeasuredWidth();
			childBottom = childTop + titleImageView.getMeasuredHeight();
			titleImageView.layout(childLeft, childTop, childRight, childBottom);
		}
		
		if (subtitleView != null){
			childLeft = (width - subtitleView.getMeasuredWidth()) / 2;
			childRight = childLeft + subtitleView.getMeasuredWidth();
			// Subtitle starts 30% of its height above the bottom of the title or image,
			// overlapping it slightly; childBottom is 0 if neither exists.
			childTop = childBottom - (int)(subtitleView.getMeasuredHeight() * 0.3);
			// Continuing the example, a 20 px subtitle starts at 70 - 6 = 64 and ends at 84.
			childBottom = childTop + subtitleView.getMeasuredHeight();
			subtitleView.layout(childLeft, childTop, childRight, childBottom);
		}
	}
	
}
