package priratix.net.photoframe.myviews;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import priratix.net.photoframe.R;

/**
 * A list row whose content slides left to show its delete area ("holder") on the right. The
 * ListViewCompat holding it hands it the touches on it.
 */
public class SlideView extends LinearLayout {
    /**
     * Status values passed to OnSlideListener.onSlide.
     */
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private FrameLayout mViewContent;
    private View mHolder;
    private OnSlideListener mOnSlideListener;
    private int mLastX;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // The inflated layout must hold ids view_content and holder; both are looked up once here.
        View.inflate(context, R.layout.slide_view_merge, this);
        mViewContent = (FrameLayout) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
    }

    public void setContentView(View view) {
        mViewContent.addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * Closes the row.
     */
    public void shrink() {
        // Jumps closed without animation and without telling the listener.
        scrollTo(0, 0);
    }

    /**
     * Follows the finger within the width of the delete area; on release the row opens when it
     * was pulled over half of it, else it closes.
     */
    public void onRequireTouchEvent(MotionEvent event) {
        // x is only used as a difference between events, so the coordinate frame of the forwarded
        // event does not matter.
        int x = (int) event.getX();
        // Before layout the width is 0, which keeps the row closed.
        int holderWidth = mHolder.getWidth();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                if (mOnSlideListener != null) {
                    // Sent on every down, plain taps included.
                    mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises scrollX, kept within 0..holderWidth. With width
                // 200, scrollX 150 and an 80 px move left, 230 is clamped to 200.
                scrollTo(Math.max(0, Math.min(holderWidth, getScrollX() + mLastX - x)), 0);
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL also ends the slide; ListViewCompat turns a swipe's UP into one.
            case MotionEvent.ACTION_CANCEL:
                // Strictly over half: with width 200, 100 closes and 101 opens. With width 201,
                // the half is 100 after integer division.
                boolean open = getScrollX() > holderWidth / 2;
                scrollTo(open ? holderWidth : 0, 0);
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                }
                break;
        }
    }
}
