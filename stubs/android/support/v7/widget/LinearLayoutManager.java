// Stand-in for the Android support library's LinearLayoutManager (android.support.v7.widget),
// written for this project: tells this project's RecyclerView to show its items in one column.
package android.support.v7.widget;

public class LinearLayoutManager {

    /** The RecyclerView this manager is set on, or null. */
    RecyclerView recyclerView;

    public LinearLayoutManager() {
    }

    /** Columns the items are laid out in. */
    int columns() {
        return 1;
    }
}
