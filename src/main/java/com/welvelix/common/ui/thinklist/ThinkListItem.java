/*
 * Base list row: a vertical LinearLayout that inflates its subclass's layout into itself at
 * construction and can add a divider view below it. On each refresh the adapter calls bind and
 * setDividerVisible, and ThinkList stores the row's index through setPosition for click reporting.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvelix.common.DebugLog;
import com.welvelix.common.ui.ResourceIds.ColorIds;
import com.welvelix.common.ui.ResourceIds.DimenIds;

public abstract class ThinkListItem extends LinearLayout {
	
	private static final DebugLog LOG = new DebugLog(ThinkListItem.class.getSimpleName());
	
	protected abstract int getLayout();
	protected abstract void bind();
	private View dividerView;
	private int position;

	Context context;

	public ThinkListItem(Context context) {
		super(context);
        init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getLayout() is called from the constructor, before subclass fields are initialised, so
		// implementations must return a value that does not depend on those fields.
		inflater.inflate(getLayout(), this);
	}

	@SuppressWarnings("deprecation")
    public void setDividerVisible(boolean visible) {
		if (visible) {
			// The divider is created once, when first needed, and added after the inflated content
			// so it sits at the bottom. Later calls only change its visibility.
			if (dividerView == null) {
				dividerView = new View(getContext());
				dividerView.setBackgroundColor(getContext().getResources().getColor(ColorIds.th_list_divider));
				int height = getResources().getDimensionPixelSize(DimenIds.th_list_item_divider_height);
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, height);
				dividerView.setLayoutParams(rp);
				addView(dividerView);
			}
			dividerView.setVisibility(VISIBLE);
		} else {
			if (dividerView != null) {
				// GONE means a hidden divider takes up no height.
				dividerView.setVisibility(GONE);
			}
		}
		
		requestLayout();
		invalidate();
	}
	
	/* package */ void setPosition(int position) {
	    this.position = position;
    }

    /* package */ int getPosition() {
        return this.position;
    }
}
