// Stand-in for the support library's android.support.v7.widget.LinearLayoutManager: tells the
// RecyclerView stand-in to show one column and reads its first visible row.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    /** NO_POSITION when no row is shown. */
    public int findFirstVisibleItemPosition() {
        if (recyclerView == null || recyclerView.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        return recyclerView.getFirstVisiblePosition();
    }
}
