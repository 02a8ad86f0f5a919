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

/**
 * One cell of the dial pad: a full-size highlight layer, then an optional title or title image,
 * and an optional subtitle, laid out by hand.
 */
public final class DialKey extends ViewGroup{

	private int code;
	private View highlightView;
	private ImageView titleImageView;
	
	private TextView titleView;
	private TextView subtitleView;
	
	private DialPadTheme theme;
	
	private DialKey(Context context, byte unused){
		super(context, null);
		
		highlightView = new View(context);
		highlightView.setVisibility(View.GONE);
		addView(highlightView);
	}
	
	public DialKey(Context context) {
		this(context, (byte) 0);
	}
	
	/**
	 * Must be called before setTitle or setSubtitle, which read colors and typefaces from the
	 * theme on first use.
	 */
	public final void setTheme(DialPadTheme paramDialPadTheme){
		theme = paramDialPadTheme;
		highlightView.setBackgroundColor(theme.highlightColor);
	}
	
	/**
	 * The TextView is created once; later calls only replace the text, so theme changes after that
	 * are not applied to it.
	 */
	public final void setTitle(String title){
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
	
	/**
	 * The image is tinted white whatever the theme says.
	 */
	public final void setTitleImageRes(int res){
		if (titleImageView == null){
			titleImageView = new ImageView(getContext());
			titleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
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
	
	public final void setHighlighted(boolean highlighted){
		if (highlighted){
			highlightView.setVisibility(VISIBLE);
			return;
		}else {
			highlightView.setVisibility(GONE);
		}
		
	}
	
	// Resolves a measure spec against the suggested minimum size
	private static int resolveDimension(int paramInt1, int paramInt2){
		int i = MeasureSpec.getSize(paramInt1);
		int j = MeasureSpec.getMode(paramInt1);
		switch(j){
		case MeasureSpec.AT_MOST:
			return Math.max(i, paramInt2);
		case MeasureSpec.EXACTLY:
		default:
			return i;
		case MeasureSpec.UNSPECIFIED:
			return paramInt2;
		}
	}
	
	@Override
	protected final void onMeasure(int paramInt1, int paramInt2){
		int i = getSuggestedMinimumWidth();
		int j = getSuggestedMinimumHeight();
		int k = resolveDimension(paramInt1, i);
		int m = resolveDimension(paramInt2, j);
		
		// measure highlightView
		highlightView.measure(MeasureSpec.makeMeasureSpec(k, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(m, MeasureSpec.EXACTLY));
		
		// measure titleView
		if (titleView != null){
			// Text size follows the cell height, e.g. a 100px-tall cell gives 50px title and 15px
			// subtitle text; the texts are then measured unconstrained.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (m * 0.5F));
			titleView.measure(0,0);
		}
		
		// measure titleImageView
		if (titleImageView != null){
			titleImageView.measure(MeasureSpec.makeMeasureSpec((int) (k * 0.5F), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (m * 0.5F), MeasureSpec.EXACTLY));
		}
		
		// measure subtitleView
		if (subtitleView != null){
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (m * 0.15F));
			subtitleView.measure(0,0);
		}
		setMeasuredDimension(k, m);
	}
	
	@Override
	protected final void onLayout(boolean paramBoolean,
			int paramInt1, int paramInt2, int paramInt3, int paramInt4){
		int offset = 0;
		int k = 0;
		int m = 0;
		int n = 0;
		int i1 = 0;
		int j = getMeasuredWidth();
		int i = getMeasuredHeight();
		
		highlightView.layout(0, 0, j, i);
		if (subtitleView != null){
			// With a subtitle, the title block is raised by half the subtitle height so the pair
			// stays roughly centered.
			offset = -(int)(subtitleView.getMeasuredHeight() / 2.0);
		}
		
		if (titleView != null){
			m = offset + (i - titleView.getMeasuredHeight()) / 2;
			n = (j - titleView.getMeasuredWidth()) / 2;
			i1 = n + titleView.getMeasuredWidth();
			k = m + titleView.getMeasuredHeight();
			titleView.layout(n, m, i1, k);
		}
		
		if (titleImageView != null){
			m = offset + (i - titleImageView.getMeasuredHeight()) / 2;
			n = (j - titleImageView.getMeasuredWidth()) / 2;
			i1 = n + titleImageView.getMeasuredWidth();
			k = m + titleImageView.getMeasuredHeight();
			titleImageView.layout(n, m, i1, k);
		}
		
		if (subtitleView != null){
			n = (j - subtitleView.getMeasuredWidth()) / 2;
			i1 = n + subtitleView.getMeasuredWidth();
			// Subtitle starts 30% of its height above the bottom of the title or image,
			// overlapping it slightly; k is 0 if neither exists.
			m = k - (int)(subtitleView.getMeasuredHeight() * 0.3);
			k = m + subtitleView.getMeasuredHeight();
			subtitleView.layout(n, m, i1, k);
		}
	}
	
}
