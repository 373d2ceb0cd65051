package com.garrator.yoli.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RangeSeekBar standing upright. With orientation 1 (DIRECTION_LEFT) the values grow from bottom
 * to top and the indicator sits left of the track; with 2 (DIRECTION_RIGHT) they grow from top to
 * bottom. The thumb is a VerticalBubblePainter, which keeps its label text upright.
 */
public class VerticalRangeSeekBar extends RangeSeekBar {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;

    private int orientation = DIRECTION_LEFT;

    public VerticalRangeSeekBar(Context context) {
        this(context, null);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected SeekBarThumb createThumb(AttributeSet attrs) {
        return new VerticalBubblePainter(this, attrs, false);
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = getRequiredHeight() + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the track runs along the view's height
        layoutTrack(h, w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (orientation == DIRECTION_LEFT) {
            canvas.rotate(-90);
            canvas.translate(-getHeight(), 0);
        } else {
            canvas.rotate(90);
            canvas.translate(0, -getWidth());
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected float getTrackX(MotionEvent event) {
        return orientation == DIRECTION_LEFT ? getHeight() - event.getY() : event.getY();
    }
}
