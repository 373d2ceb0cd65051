/*
 * A one-thumb seek bar that reads its min and max from XML, takes its height from the thumb, and
 * lays the track out when its size changes. It draws a track with a coloured part up to the
 * thumb's currPercent and the formatted value above the thumb. Touches become a percent along the
 * track in moveTo, which notifies the listener and redraws. createThumb, getRequiredHeight,
 * layoutTrack and getTrackX are the points a subclass overrides to change that geometry. Every
 * onRangeChanged call passes maxProgress as rightValue.
 */
package com.garrator.yoli.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Seek bar with one thumb (the left thumb) over the value range android:min..android:max
 * (default 0..100). The thumb's value is shown above it, formatted with
 * setIndicatorTextDecimalFormat. Tapping or dragging moves the thumb and tells the listener.
 */
public class RangeSeekBar extends View {

    private static final int TRACK_COLOR = 0xffd7d7d7;
    private static final int PROGRESS_COLOR = 0xff4a90e2;

    /**
     * These defaults stay when there are no attrs or when the XML omits android:min or
     * android:max.
     */
    private float minProgress = 0f;
    private float maxProgress = 100f;
    /**
     * The single thumb: it holds anchorY, thumbWidth, thumbHeight and currPercent, which this view
     * reads for layout and drawing.
     */
    private SeekBarThumb leftSeekBar;
    private OnRangeChangedListener changeListener;
    private DecimalFormat indicatorTextDecimalFormat = new DecimalFormat("0");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Track geometry in pixels, set only by layoutTrack. progressWidth stays 0 until the first
     * size change, so touches are ignored before layout.
     */
    private int progressLeft;
    private int progressRight;
    private int progressWidth;
    private int progressPaddingRight;
    private int progressHeight;
    /**
     * Set only by ACTION_DOWN, so MOVE, UP or CANCEL without a preceding DOWN neither moves the
     * thumb nor fires the stop callback.
     */
    private boolean isDragging;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // ids in ascending order: max (0x01010136), min (0x01010539)
            TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.min});
            maxProgress = typedArray.getFloat(0, maxProgress);
            minProgress = typedArray.getFloat(1, minProgress);
            typedArray.recycle();
        }
        // The track stroke is 3dp thick.
        progressHeight = DrawUtils.dp2px(context, 3);
        // createThumb runs inside this constructor, so a subclass override runs before that
        // subclass's own field initialisers.
        leftSeekBar = createThumb(attrs);
    }

    /**
     * Makes the thumb; a subclass may return its own kind.
     */
    protected SeekBarThumb createThumb(AttributeSet attrs) {
        return new SeekBarThumb(this, attrs, false);
    }

    public SeekBarThumb getLeftSeekBar() {
        return leftSeekBar;
    }

    public float getMinProgress() {
        return minProgress;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    /**
     * Sets the value range, replacing android:min/android:max; the thumb keeps its value where
     * the new range allows.
     */
    public void setRange(float min, float max) {
        // The current value is read before the bounds change and set again afterwards, so the
        // thumb is re-placed against the new range.
        float value = leftSeekBar.getProgress();
        minProgress = min;
        maxProgress = max;
        leftSeekBar.setProgress(value);
    }

    public int getProgressLeft() {
        return progressLeft;
    }

    public int getProgressWidth() {
        return progressWidth;
    }

    public int getProgressPaddingRight() {
        return progressPaddingRight;
    }

    /**
     * Pattern for the value shown above the thumb, e.g. "0" or "0.0bpm".
     */
    public void setIndicatorTextDecimalFormat(String formatPattern) {
        indicatorTextDecimalFormat = new DecimalFormat(formatPattern);
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        changeListener = listener;
    }

    /**
     * Moves the thumb to value and tells the listener (isFromUser false).
     */
    public void setProgress(float value) {
        leftSeekBar.setProgress(value);
        notifyRangeChanged(false);
    }

    private void notifyRangeChanged(boolean isFromUser) {
        if (changeListener != null) {
            changeListener.onRangeChanged(this, leftSeekBar.getProgress(), maxProgress, isFromUser);
        }
    }

    /**
     * Cross-track size the bar needs, without padding.
     */
    protected int getRequiredHeight() {
        return leftSeekBar.getRequiredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width comes from the measure spec as given; only the height is derived from the thumb
        // plus vertical padding. resolveSize caps it under AT_MOST and replaces it under EXACTLY.
        int height = getRequiredHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutTrack(w, h);
    }

    /**
     * Places the track along length and the thumb's bottom at the far side of thickness.
     */
    protected void layoutTrack(int length, int thickness) {
        // The track is inset by half a thumb width on each side, so the thumb stays inside the
        // padding at 0% and at 100%. For example, w=400, padding 10 each side and thumbWidth 40
        // give left 30, right 370, width 340 and paddingRight 30.
        progressLeft = getPaddingLeft() + leftSeekBar.thumbWidth / 2;
        progressRight = length - getPaddingRight() - leftSeekBar.thumbWidth / 2;
        progressWidth = Math.max(0, progressRight - progressLeft);
        progressPaddingRight = length - progressRight;
        leftSeekBar.anchorY = thickness - getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track line runs through the vertical middle of the thumb, half its height above its
        // bottom anchor.
        float centerY = leftSeekBar.anchorY - leftSeekBar.thumbHeight / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(progressHeight);
        paint.setColor(TRACK_COLOR);
        canvas.drawLine(progressLeft, centerY, progressRight, centerY, paint);
        paint.setColor(PROGRESS_COLOR);
        // With the example layout above and currPercent 0.5, the coloured part ends at 30 + 340 ×
        // 0.5 = 200.
        canvas.drawLine(progressLeft, centerY, progressLeft + progressWidth * leftSeekBar.currPercent, centerY, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        leftSeekBar.draw(canvas, paint, indicatorTextDecimalFormat.format(leftSeekBar.getProgress()));
    }

    /**
     * Position of the touch along the track, in track coordinates.
     */
    protected float getTrackX(MotionEvent event) {
        return event.getX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go elsewhere. This check also keeps moveTo from dividing
        // by a zero progressWidth.
        if (!isEnabled() || progressWidth <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = true;
                if (getParent() != null) {
                    // This stops a scrolling parent from taking over the gesture while the thumb
                    // is dragged; it is released again on UP or CANCEL.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this, true);
                }
                // A tap jumps the thumb straight to the touch point, not only a drag.
                moveTo(getTrackX(event));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    moveTo(getTrackX(event));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With this guard, onStopTrackingTouch fires only after a matching
                // onStartTrackingTouch.
                if (isDragging) {
                    isDragging = false;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (changeListener != null) {
                        changeListener.onStopTrackingTouch(this, true);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float trackX) {
        // The touch x becomes a fraction of the track. With progressLeft 30 and progressWidth 340,
        // x=115 gives 0.25. Touches beyond the track ends give values below 0 or above 1, which
        // are passed to the thumb as they are.
        leftSeekBar.setPercent((trackX - progressLeft) / progressWidth);
        notifyRangeChanged(true);
        invalidate();
    }
}
