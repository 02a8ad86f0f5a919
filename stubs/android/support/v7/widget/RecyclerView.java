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

    /** AdapterDataObserver: a() the data changed, b() items were removed. */
    public abstract static class c_2 {
        public void a() {
        }

        public void b() {
        }
    }

    /** The adapter's observers; a() notifies a change, b() a removal. */
    public static final class AdapterDataObservable {
        private final List<c_2> observers = new ArrayList<c_2>();

        void register(c_2 observer) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        void unregister(c_2 observer) {
            observers.remove(observer);
        }

        /** notifyDataSetChanged. */
        public void a() {
            for (int i = observers.size() - 1; i >= 0; i--) {
                observers.get(i).a();
            }
        }

        /** notifyItemRemoved. */
        public void b() {
            for (int i = observers.size() - 1; i >= 0; i--) {
                observers.get(i).b();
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

        /** getPosition. */
        public final int d() {
            return position;
        }
    }

    /** The obfuscated name of ViewHolder. */
    public abstract static class t extends ViewHolder {
        public t(View itemView) {
            super(itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        public final AdapterDataObservable a = new AdapterDataObservable();

        /** onCreateViewHolder. */
        public abstract VH a(ViewGroup parent);

        /** onBindViewHolder. */
        public void a(VH holder, int position) {
            onBindViewHolder(holder, position);
        }

        public void onBindViewHolder(VH holder, int position) {
        }

        /** getItemCount. */
        public int a() {
            return getItemCount();
        }

        public int getItemCount() {
            return 0;
        }

        /** registerAdapterDataObserver. */
        public void a(c_2 observer) {
            a.register(observer);
        }

        /** unregisterAdapterDataObserver. */
        public void b(c_2 observer) {
            a.unregister(observer);
        }
    }

    /** The obfuscated name of an Adapter of plain holders. */
    public abstract static class a_2 extends Adapter<t> {
    }

    private final Items items = new Items(getContext());
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private Adapter adapter;
    private LinearLayoutManager layoutManager;

    private final c_2 observer = new c_2() {
        @Override
        public void a() {
            bindItems();
        }

        @Override
        public void b() {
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
            this.adapter.b(observer);
        }
        items.removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.a(observer);
        }
        bindItems();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Makes one holder per item (reusing the ones there are) and binds each to its position. */
    @SuppressWarnings("unchecked")
    private void bindItems() {
        int count = adapter != null ? adapter.a() : 0;
        while (holders.size() > count) {
            ViewHolder holder = holders.remove(holders.size() - 1);
            items.removeView(holder.itemView);
        }
        for (int position = 0; position < count; position++) {
            ViewHolder holder;
            if (position < holders.size()) {
                holder = holders.get(position);
            } else {
                holder = adapter.a(items);
                holders.add(holder);
                items.addView(holder.itemView);
            }
            holder.position = position;
            adapter.a(holder, position);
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
