package nz.rennotra.MobileEvents.swipelistview;

/**
 * Callbacks from SwipeListView. Both do nothing; callers override the ones they need.
 */
public class BaseSwipeListViewListener {

    /**
     * A row's removal was requested through SwipeListView.dismiss. The listener removes the rows
     * at these positions from the adapter.
     */
    public void onDismiss(int[] reverseSortedPositions) {
    }

    /**
     * The front view of a closed row was tapped.
     */
    public void onClickFrontView(int position) {
    }
}
