// Stand-in for the Android support library's GridLayoutManager (android.support.v7.widget,
// obfuscated name `i`), written for this project: shows the RecyclerView's items in columns.
package android.support.v7.widget;

public class i extends LinearLayoutManager {

    private int spanCount = 1;

    public i() {
    }

    /** setSpanCount. */
    public void a(int spanCount) {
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
