package nz.rennotra.MobileEvents.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import nz.rennotra.MobileEvents.R;

/**
 * A ListView whose rows hold a front view (R.id.front) over a back view (R.id.back). A left swipe
 * slides the front left until offsetLeft pixels of it stay visible, uncovering the right of the
 * back view. A right swipe, a tap on the opened front or closeOpenedItems slides it back.
 */
public class SwipeListView extends ListView {
    private float offsetLeft;
    private BaseSwipeListViewListener listener;
    private Set<Integer> openedPositions = new HashSet<Integer>();
    private final int touchSlop;

    // State of the gesture in progress; frontView is null when it did not start on a front view.
    private View frontView;
    private int downPosition;
    private float downX;
    private float downY;
    private float downTranslationX;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openedPositions.clear();
        super.setAdapter(adapter);
    }

    /** Puts the row's front view back in place. */
    public void recycle(View row) {
        View front = row.findViewById(R.id.front);
        if (front != null)
            front.setTranslationX(0);
        openedPositions.remove(getPositionForView(row));
    }

    public void closeOpenedItems() {
        openedPositions.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View front = getChildAt(i).findViewById(R.id.front);
            if (front != null)
                front.setTranslationX(0);
        }
    }

    /** Reports the row to the listener, which removes it; opened rows below it move up by one. */
    public void dismiss(int position) {
        Set<Integer> shifted = new HashSet<Integer>();
        for (int p : openedPositions)
            if (p != position)
                shifted.add(p > position ? p - 1 : p);
        openedPositions = shifted;
        if (listener != null)
            listener.onDismiss(new int[]{position});
    }

    /** The front's translation when opened: it slides left until offsetLeft pixels stay visible. */
    private float openedTranslationX(View front) {
        return Math.min(0, offsetLeft - front.getWidth());
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Recycled rows take the open state of the position they now show.
        for (int i = 0; i < getChildCount(); i++) {
            View front = getChildAt(i).findViewById(R.id.front);
            if (front != null && front != frontView)
                front.setTranslationX(openedPositions.contains(getFirstVisiblePosition() + i)
                        ? openedTranslationX(front) : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            frontView = null;
            swiping = false;
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            if (downPosition != INVALID_POSITION) {
                View row = getChildAt(downPosition - getFirstVisiblePosition());
                View front = row.findViewById(R.id.front);
                float x = downX - row.getLeft();
                // Touches on the uncovered back view (the delete button) go to the row's children.
                if (front != null && x >= front.getLeft() + front.getTranslationX()
                        && x < front.getRight() + front.getTranslationX()) {
                    frontView = front;
                    downTranslationX = front.getTranslationX();
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (frontView == null)
            return super.onTouchEvent(ev);
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The gesture was intercepted, so the rest of it must come here too.
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    frontView.setTranslationX(Math.max(-frontView.getWidth(), Math.min(0, downTranslationX + dx)));
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                boolean wasOpen = openedPositions.contains(downPosition);
                // A finger that moved past the slop without swiping scrolled the list.
                boolean tap = Math.abs(dx) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop;
                if (swiping) {
                    // A quarter of the swipe distance decides whether the row ends open or closed.
                    float threshold = -openedTranslationX(frontView) / 4;
                    setOpened(wasOpen ? dx < threshold : dx < -threshold);
                } else if (tap && wasOpen) {
                    setOpened(false);
                } else if (tap && listener != null) {
                    listener.onClickFrontView(downPosition);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (swiping)
                    setOpened(openedPositions.contains(downPosition));
                break;
            default:
                return super.onTouchEvent(ev);
        }
        boolean handled = swiping || super.onTouchEvent(ev);
        frontView = null;
        swiping = false;
        return handled;
    }

    private void setOpened(boolean open) {
        frontView.setTranslationX(open ? openedTranslationX(frontView) : 0);
        if (open)
            openedPositions.add(downPosition);
        else
            openedPositions.remove(downPosition);
    }
}
