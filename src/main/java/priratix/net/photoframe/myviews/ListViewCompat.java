/*
 * On each ACTION_DOWN it finds the row under the finger and remembers it if it is a SlideView.
 * Every later event of the gesture reaches that row's onRequireTouchEvent before the list handles
 * it. Once the finger has moved sideways past the touch slop, the gesture counts as sliding and
 * its UP becomes a CANCEL, so the list fires no click.
 */
package priratix.net.photoframe.myviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView of SlideView rows: it hands each touch to the row under the finger, and a sideways
 * swipe does not count as a tap on that row.
 */
public class ListViewCompat extends ListView {
    private SlideView mFocusedItemView;
    private float mDownX;
    private boolean mSliding;

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            // pointToPosition gives an adapter position, while getChildAt wants an index among
            // visible children: position 12 with first visible 10 gives child 2.
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            mFocusedItemView = child instanceof SlideView ? (SlideView) child : null;
            mDownX = event.getX();
            mSliding = false;
        }
        if (mFocusedItemView != null) {
            mFocusedItemView.onRequireTouchEvent(event);
            // Only horizontal distance from the down point counts; once set, the flag stays until
            // the next DOWN.
            if (Math.abs(event.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                mSliding = true;
            }
            if (mSliding && event.getAction() == MotionEvent.ACTION_UP) {
                // The row already received the real UP above; only the list's own handling sees
                // CANCEL.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }
}
