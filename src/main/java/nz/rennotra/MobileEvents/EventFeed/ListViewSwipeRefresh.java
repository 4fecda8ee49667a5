package nz.rennotra.MobileEvents.EventFeed;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/*
    SwipeRefreshLayout that asks the nested ListView whether it can still scroll up,
    so the refresh gesture only starts when the list is at its top
 */

public class ListViewSwipeRefresh extends SwipeRefreshLayout {
    private ListView listView;

    public ListViewSwipeRefresh(Context context) {
        super(context);
    }

    public ListViewSwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // Found lazily and kept, since the child list is not attached yet when the constructor
        // runs.
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
        }
        // A missing or hidden list, such as when the empty view replaces it, reports false, so
        // pulling down always starts a refresh.
        if (listView != null && listView.getVisibility() == View.VISIBLE) {
            return canListViewScrollUp(listView);
        } else {
            return false;
        }
    }

    /**
     * Direction -1 means upward. Returns true while content lies above the visible area, meaning
     * the list is not at its top.
     */
    private static boolean canListViewScrollUp(ListView listView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // For ICS and above we can call canScrollVertically() to determine this
            return ViewCompat.canScrollVertically(listView, -1);
        } else {
            // Pre-ICS we need to manually check the first visible item and the child view's top
            // value
            return listView.getChildCount() > 0 &&
                    (listView.getFirstVisiblePosition() > 0
                            || listView.getChildAt(0).getTop() < listView.getPaddingTop());
        }
    }
}
