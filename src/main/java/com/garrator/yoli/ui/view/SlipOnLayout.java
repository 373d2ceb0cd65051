/*
 * A FrameLayout that the user drags upward to reveal, by scrolling its own content rather than
 * moving the view itself. Drags go through a GestureDetector whose onScroll feeds half of each
 * finger movement into a Scroller. computeScroll then copies the scroller's position into scrollY
 * frame by frame. On release, a drag of at least the size_300 dimension snaps to scrollY = view
 * height and fires onSlideOpened, while a shorter one snaps back to 0. Once opened, touches go to
 * FrameLayout's default handling until close() is called.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.garrator.yoli.R;

/**
 * 从底部滑出的布局 继承FrameLayout
 */
public class SlipOnLayout extends FrameLayout {

    private static final String TAG = "SlipOnLayout";

    private View content;
    private Scroller scroller;
    private GestureDetector gestureDetector;        //手势detector

    /**
     * Y of the last ACTION_DOWN, used to tell an upward move from a downward one.
     */
    private float touchStartY = 0;
    private OnStateChangeListener stateListener;
    private Context context;



    public interface OnStateChangeListener {
        void onSlideOpened();
    }

    public SlipOnLayout(Context context) {
        this(context, null);
    }

    /**
     * opened takes onTouchEvent out of drag handling. panelHeight is the view's height and the
     * scroll target when fully open; it is 0 until the first size change.
     */
    private boolean opened = false;
    private int panelHeight = 0;

    public void open() {
        opened = true;
        animateTo(0, panelHeight);
    }

    public void close() {
        opened = false;
        animateTo(0, 0);
    }

    /**
     * Called during drawing. While the scroller is still running, this applies its current
     * position and invalidates to get another frame.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
        super.computeScroll();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        panelHeight = h;
    }

    // 触摸事件处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!opened) {
            switch (event.getAction()) {
                // onDown returns true, so returning the detector's result claims the gesture and
                // keeps the following events coming here.
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getY();
                    return gestureDetector.onTouchEvent(event);
                // Moves are handled only when the finger is above its down point or the content is
                // already scrolled. A downward drag while scrollY is 0 is consumed and ignored.
                case MotionEvent.ACTION_MOVE:
                    //向上滑动 || scrollY > 0
                    if (event.getY() - touchStartY < 0 || getScrollY() > 0) {
                        return gestureDetector.onTouchEvent(event);
                    } else {
                        return true;
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The threshold is a pixel dimension resource compared against the current
                    // scrollY.
                    if (getScrollY() < context.getResources().getDimension(R.dimen.size_300)) {
                        animateTo(0, 0);
                    } else {
                        animateTo(0, panelHeight);
                        opened = true;
                        if (stateListener != null) {
                            stateListener.onSlideOpened();
                        }
                    }
                    // After a release, the event also reaches FrameLayout's own handler below.
                    break;
                default:
                    return gestureDetector.onTouchEvent(event);
            }
        }

        return super.onTouchEvent(event);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateListener = listener;
    }


    public SlipOnLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlipOnLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }


    /**
     * Starts from the scroller's final position rather than its current one, so successive calls
     * add up into one target even while an earlier animation runs. The invalidate leads to
     * computeScroll.
     */
    protected void startScrollBy(int dx, int dy) {
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
        invalidate();
    }

    /**
     * Turns an absolute target into a delta from the last target; for example, final y 120 and
     * target 0 give startScrollBy(0, −120).
     */
    protected void animateTo(int x, int y) {
        startScrollBy(x - scroller.getFinalX(), y - scroller.getFinalY());
    }

    //监听手势
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true lets the detector go on to report scrolls for this gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        //滑动的逻辑
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is positive when the finger moves up. The value is halved and the cast
            // truncates toward zero, so 10 gives 9.5 / 2 → 4, and −10 gives −10.5 / 2 → −5.
            int scrollY = (int) ((distanceY - 0.5) / 2);
            startScrollBy(0, scrollY);
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

}
