/*
 * A RecyclerView that can derive a grid's span count from a column width and can show a separate
 * empty view. The width comes from the columnWidth layout attribute or
 * setAutoFitGridLayoutColumnWidth, and onMeasure uses it only when autoFitEnabled is set. An
 * observer on the current adapter, plus setAdapter, setEmptyView and setVisibility, re-evaluate
 * the empty view, preferring an EmptyJudge when one is set.
 */
package com.welvelix.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class ThinkRecyclerView extends RecyclerView {

    /**
     * When true with a positive columnWidth, onMeasure casts the layout manager, so it must then
     * be a GridLayoutManager.
     */
    public boolean autoFitEnabled = false;
    /**
     * Stays 0 when built in code and is -1 when the attribute is absent; both leave auto-fit off.
     */
    private int columnWidth;
    private View emptyView;
    private EmptyJudge emptyJudge;

    public ThinkRecyclerView(Context context) {
        super(context);
    }

    public ThinkRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            int[] attrsArray = new int[]{
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }
    }

    public ThinkRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            int[] attrsArray = new int[]{
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (autoFitEnabled && columnWidth > 0) {
            // Integer division: width 1080 with columns of 300 gives 3 spans, and width 200 gives
            // 0, raised to 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            ((GridLayoutManager) getLayoutManager()).setSpanCount(spanCount);
        }
    }

    public void setEmptyJudge(EmptyJudge judge) {
        emptyJudge = judge;
    }

    /**
     * Only full changes and removals are handled, so insertions reach the empty view only through
     * a later full change or setAdapter.
     */
    private final AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        @Override
        public final void onChanged() {
            updateEmptyView();
        }

        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    private void updateEmptyView() {
        if (emptyView != null) {
            if (emptyJudge != null) {
                emptyView.setVisibility(emptyJudge.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (getAdapter() != null) {
                emptyView.setVisibility(getAdapter().getItemCount() > 0 ? View.GONE : View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering first stops a replaced adapter from updating the empty view, and lets
            // the same adapter be set again without a duplicate registration.
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
        updateEmptyView();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the list hides the empty view too; becoming visible re-evaluates it.
        if (emptyView != null && (visibility == View.GONE || visibility == View.INVISIBLE)) {
            emptyView.setVisibility(View.GONE);
        } else {
            updateEmptyView();
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public void setAutoFitGridLayoutColumnWidth(int width) {
        // Takes effect at the next measure pass; no layout is requested here.
        columnWidth = width;
    }

    public interface EmptyJudge {
        boolean isEmpty();
    }
}
