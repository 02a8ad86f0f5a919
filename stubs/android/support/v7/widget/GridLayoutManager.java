// Stand-in for the Android support library's GridLayoutManager (android.support.v7.widget), written
// for this project: shows the RecyclerView's items in columns.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    public void setSpanCount(int spanCount) {
        if (spanCount != this.spanCount) {
            this.spanCount = spanCount;
            if (recyclerView != null) {
                recyclerView.columnsChanged();
            }
        }
    }

    @Override
    int columns() {
        return spanCount;
    }
}
