/*
 * Vertical LinearLayout that shows every item of a ThinkAdapter as a child view and rebuilds all
 * children when the adapter is set or reports a data change. setAdapter links the adapter back to
 * this list before the first refresh, so from then on the adapter's notifyDataChanged reaches
 * refreshItems.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ThinkList extends LinearLayout {
    private ThinkAdapter adapter;

    /* package */final void refreshItems() {
        // An adapter must already be set. The same item views are re-added each time, and each one
        // receives its index so that clicks can report their position.
        removeAllViewsInLayout();
        int itemCount = adapter.getCount();
        for (int i = 0; i < itemCount; i++) {
            ThinkListItem itemView = adapter.getView(i, null, this);
            itemView.setPosition(i);
            addView(itemView, i);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the height unconstrained so that children keep their
        // wrap_content size instead of being limited by the parent.
        int maxHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        super.onMeasure(widthMeasureSpec, maxHeight);
    }

    public ThinkList(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public ThinkList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public ThinkAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ThinkAdapter adapter) {
        this.adapter = adapter;
        this.adapter.thinkList = this;
        refreshItems();
    }
}
