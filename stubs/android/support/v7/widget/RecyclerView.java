// Stand-in for the Android support library's RecyclerView (android.support.v7.widget), written for
// this project: a scrolling list that makes one holder per adapter item, lays the items out in the
// layout manager's columns, and rebuilds them when the adapter notifies a change.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }
    }

    /** The adapter's observers. */
    static final class AdapterDataObservable {
        private final List<AdapterDataObserver> observers = new ArrayList<AdapterDataObserver>();

        void register(AdapterDataObserver observer) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        void unregister(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        void notifyChanged() {
            for (int i = observers.size() - 1; i >= 0; i--) {
                observers.get(i).onChanged();
            }
        }

        void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = observers.size() - 1; i >= 0; i--) {
                observers.get(i).onItemRangeRemoved(positionStart, itemCount);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private final AdapterDataObservable mObservable = new AdapterDataObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }

        public final void notifyItemRemoved(int position) {
            mObservable.notifyItemRangeRemoved(position, 1);
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            mObservable.register(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservable.unregister(observer);
        }
    }

    private final Items items = new Items(getContext());
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private Adapter adapter;
    private LinearLayoutManager layoutManager;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            bindItems();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            bindItems();
        }
    };

    {
        addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        if (layoutManager != null) {
            layoutManager.recyclerView = null;
        }
        layoutManager = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        items.requestLayout();
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        items.removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        bindItems();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Makes one holder per item (reusing the ones there are) and binds each to its position. */
    @SuppressWarnings("unchecked")
    private void bindItems() {
        int count = adapter != null ? adapter.getItemCount() : 0;
        while (holders.size() > count) {
            ViewHolder holder = holders.remove(holders.size() - 1);
            items.removeView(holder.itemView);
        }
        for (int position = 0; position < count; position++) {
            ViewHolder holder;
            if (position < holders.size()) {
                holder = holders.get(position);
            } else {
                holder = adapter.onCreateViewHolder(items, 0);
                holders.add(holder);
                items.addView(holder.itemView);
            }
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
        }
    }

    /** The column count changed while a layout pass may be running: lay out again afterwards. */
    void columnsChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                items.requestLayout();
            }
        });
    }

    private int columns() {
        return layoutManager != null ? Math.max(1, layoutManager.columns()) : 1;
    }

    /** Holds the item views in rows of columns() cells of equal width. */
    private final class Items extends ViewGroup {

        Items(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int columns = columns();
            int width = MeasureSpec.getSize(widthMeasureSpec);
            boolean widthKnown = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
            int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / columns;
            int cellSpec = widthKnown
                    ? MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            int height = getPaddingTop() + getPaddingBottom();
            int widest = 0;
            int rowHeight = 0;
            int count = getChildCount();
            for (int index = 0; index < count; index++) {
                View child = getChildAt(index);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                child.measure(
                        getChildMeasureSpec(cellSpec, lp.leftMargin + lp.rightMargin, lp.width),
                        getChildMeasureSpec(unspecified, lp.topMargin + lp.bottomMargin, lp.height));
                widest = Math.max(widest, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                if (index % columns == columns - 1 || index == count - 1) {
                    height += rowHeight;
                    rowHeight = 0;
                }
            }
            if (!widthKnown) {
                width = widest * columns + getPaddingLeft() + getPaddingRight();
            }
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int columns = columns();
            int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / columns;
            int top = getPaddingTop();
            int rowHeight = 0;
            int count = getChildCount();
            for (int index = 0; index < count; index++) {
                View child = getChildAt(index);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int left = getPaddingLeft() + (index % columns) * cellWidth + lp.leftMargin;
                child.layout(left, top + lp.topMargin,
                        left + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                if (index % columns == columns - 1 || index == count - 1) {
                    top += rowHeight;
                    rowHeight = 0;
                }
            }
        }

        @Override
        public LayoutParams generateLayoutParams(AttributeSet attrs) {
            return new MarginLayoutParams(getContext(), attrs);
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected LayoutParams generateLayoutParams(LayoutParams p) {
            return p instanceof MarginLayoutParams
                    ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
        }

        @Override
        protected boolean checkLayoutParams(LayoutParams p) {
            return p instanceof MarginLayoutParams;
        }

        @Override
        public boolean shouldDelayChildPressedState() {
            return false;
        }
    }
}
