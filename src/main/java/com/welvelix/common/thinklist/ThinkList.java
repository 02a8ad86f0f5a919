/*
 * A vertical LinearLayout that builds every row at once from a ThinkListAdapter, with no
 * recycling, and measures its height without a limit so each row gets its full height.
 */
package com.welvelix.common.thinklist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ThinkList extends LinearLayout {
    public ThinkList(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ThinkList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 强制设为unspecified模式，使内部的view可以无限往下走
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private ThinkListAdapter adapter;

    public ThinkListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ThinkListAdapter adapter) {
        this.adapter = adapter;
        // The adapter gets its back reference before any row is built, and old children are
        // removed first, so a second call replaces the rows rather than appending to them.
        adapter.thinkList = this;
        removeAllViewsInLayout();
        int count = adapter.getCount();
        ThinkListItemView view;
        for (int i = 0; i < count; i++) {
            view = adapter.getItemView(i);
            view.setPosition(i);
            addView(view, i);
        }
    }
}
