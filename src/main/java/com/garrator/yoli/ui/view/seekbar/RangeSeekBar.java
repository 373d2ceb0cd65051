/*
 * Keeps the selection as two indexes into SCALE_VALUES and derives everything else from them: the
 * thumb positions through updateThumbs, the track and labels in onDraw, and the values the getters
 * return. The track ends are fixed in onSizeChanged, so positions mean nothing before the first
 * size change. A touch picks the nearer thumb, snaps it to the nearest step and stops it one step
 * short of the other thumb. Code sets the range with setCurrentRange or resetToDefault and reads
 * it back either rounded or exact.
 */
package com.garrator.yoli.ui.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Two-thumb bar for the monitoring distance range (metres). The thumbs stop only on the steps of
 * SCALE_VALUES, the low thumb always at least one step left of the high one; the default range is
 * SCALE_VALUES[2]..SCALE_VALUES[32].
 */
public class RangeSeekBar extends View {

    /**
     * The distances the thumbs can stand on, in metres, one sensor step (1.54 m / 30) apart.
     */
    public static final double[] SCALE_VALUES = {
            0.3873, 0.4387, 0.49, 0.5413, 0.5927, 0.644, 0.6953, 0.7467, 0.798, 0.8493,
            0.9007, 0.952, 1.0033, 1.0547, 1.106, 1.1573, 1.2087, 1.26, 1.3113, 1.3627,
            1.414, 1.4653, 1.5167, 1.568, 1.6193, 1.6707, 1.722, 1.7733, 1.8247, 1.876,
            1.9273, 1.9787, 2.03, 2.0813, 2.1327
    };

    /**
     * These default indexes are 0.49 m and 2.03 m.
     */
    private static final int DEFAULT_MIN_INDEX = 2;
    private static final int DEFAULT_MAX_INDEX = 32;

    private static final int COLOR_TRACK = 0xffd7d7d7;
    private static final int COLOR_RANGE = 0xff4a90e2;
    private static final int COLOR_TEXT = 0xff666666;

    private final SeekBarThumb minThumb = new SeekBarThumb();
    private final SeekBarThumb maxThumb = new SeekBarThumb();
    /**
     * Invariant: 0 <= minIndex < maxIndex <= SCALE_VALUES.length - 1; moveTouchThumb,
     * setCurrentRange and resetToDefault each keep it.
     */
    private int minIndex = DEFAULT_MIN_INDEX;
    private int maxIndex = DEFAULT_MAX_INDEX;
    /**
     * The thumb being dragged, chosen on ACTION_DOWN; it is null between gestures.
     */
    private SeekBarThumb touchThumb;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Track geometry in pixels, valid only after the first onSizeChanged.
     */
    private float lineLeft;
    private float lineRight;
    private float lineY;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private int thumbSize() {
        return (int) (26 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // the thumb plus one text line above it for the values
        int height = (int) (thumbSize() + paint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int size = thumbSize();
        // Half a thumb is inset at each end, so a thumb centred on either track end stays inside
        // the content.
        lineLeft = getPaddingLeft() + size / 2f;
        lineRight = w - getPaddingRight() - size / 2f;
        lineY = h - getPaddingBottom() - size / 2f;
        // A view narrower than a thumb gets a zero length rather than a negative one, and
        // onTouchEvent then ignores touches.
        float length = Math.max(0, lineRight - lineLeft);
        // Both thumbs share the same track geometry; the progress set next by updateThumbs tells
        // them apart.
        minThumb.initThumb(lineLeft, lineY, size, length, true, 0, getContext());
        maxThumb.initThumb(lineLeft, lineY, size, length, true, 0, getContext());
        updateThumbs();
    }

    private void updateThumbs() {
        // Progress is the index as a fraction of the last index; e.g. index 17 of 34 gives 0.5.
        minThumb.setProgress(minIndex / (float) (SCALE_VALUES.length - 1));
        maxThumb.setProgress(maxIndex / (float) (SCALE_VALUES.length - 1));
    }

    private float thumbX(int index) {
        // Maps an index linearly onto the track, with index 0 at lineLeft and index 34 at
        // lineRight.
        return lineLeft + (lineRight - lineLeft) * index / (SCALE_VALUES.length - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (minThumb.paint == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(4 * density);
        paint.setColor(COLOR_TRACK);
        canvas.drawLine(lineLeft, lineY, lineRight, lineY, paint);
        paint.setColor(COLOR_RANGE);
        canvas.drawLine(thumbX(minIndex), lineY, thumbX(maxIndex), lineY, paint);

        paint.setColor(COLOR_TEXT);
        // Labels sit half a text height above the top edge of the thumbs, each centred on its
        // thumb.
        float textY = lineY - thumbSize() / 2f - paint.getTextSize() / 2f;
        float[] range = getFormatCurrentRange();
        // Labels show the rounded values, e.g. 0.49m; Locale.US keeps the decimal point a dot
        // whatever the device language.
        canvas.drawText(String.format(Locale.US, "%.2fm", range[0]), thumbX(minIndex), textY, paint);
        canvas.drawText(String.format(Locale.US, "%.2fm", range[1]), thumbX(maxIndex), textY, paint);

        minThumb.draw(canvas);
        maxThumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when the bar is disabled or too narrow lets the touch go to the parent
        // instead.
        if (!isEnabled() || lineRight <= lineLeft) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the thumb nearer the touch moves; at a tie the side the touch is on decides
                float dMin = Math.abs(x - thumbX(minIndex));
                float dMax = Math.abs(x - thumbX(maxIndex));
                // The thumbs never share a position, so a tie means the touch is midway between
                // them, and then the high thumb is chosen.
                if (dMin < dMax || (dMin == dMax && x < thumbX(minIndex))) {
                    touchThumb = minThumb;
                } else {
                    touchThumb = maxThumb;
                }
                touchThumb.scale = 1;
                if (getParent() != null) {
                    // This stops a scrolling parent from taking over the drag; the flag is
                    // released again on UP or CANCEL.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The thumb jumps to the touched step at once, not only on the first move.
                moveTouchThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchThumb != null) {
                    moveTouchThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchThumb != null) {
                    touchThumb.animateRelease(this);
                    // Clearing the thumb means MOVE events that arrive without a new DOWN move
                    // nothing.
                    touchThumb = null;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveTouchThumb(float x) {
        // The touch x becomes a 0..1 fraction of the track, clamped, then is rounded to the
        // nearest step; e.g. 0.5 gives index 17 (1.26 m).
        float percent = (x - lineLeft) / (lineRight - lineLeft);
        percent = Math.max(0f, Math.min(1f, percent));
        int index = Math.round(percent * (SCALE_VALUES.length - 1));
        if (touchThumb == minThumb) {
            // The dragged thumb stops one step short of the other thumb instead of pushing it;
            // e.g. with maxIndex 10, dragging the low thumb to step 15 leaves minIndex at 9.
            minIndex = Math.min(index, maxIndex - 1);
        } else {
            maxIndex = Math.max(index, minIndex + 1);
        }
        updateThumbs();
        invalidate();
    }

    /**
     * Linear search for the closest step; the strict < keeps the lower index on a tie, and a NaN
     * value yields 0.
     */
    private static int nearestIndex(double value) {
        int best = 0;
        for (int i = 1; i < SCALE_VALUES.length; i++) {
            if (Math.abs(SCALE_VALUES[i] - value) < Math.abs(SCALE_VALUES[best] - value)) {
                best = i;
            }
        }
        return best;
    }

    /**
     * Puts the thumbs back on SCALE_VALUES[2] and SCALE_VALUES[32].
     */
    public void resetToDefault() {
        // The class has no change listener, so this change, like every other, can only be read
        // back through the getters.
        minIndex = DEFAULT_MIN_INDEX;
        maxIndex = DEFAULT_MAX_INDEX;
        updateThumbs();
        invalidate();
    }

    /**
     * Moves the thumbs to the steps nearest min and max (metres), keeping them a step apart.
     */
    public void setCurrentRange(float min, float max) {
        // The arguments may come in either order. Two values that land on the same step are pulled
        // apart, upward unless already at the last step and then downward; e.g. (2.2, 2.3) both
        // snap to step 34, giving steps 33..34.
        int low = nearestIndex(Math.min(min, max));
        int high = nearestIndex(Math.max(min, max));
        if (high <= low) {
            if (low < SCALE_VALUES.length - 1) {
                high = low + 1;
            } else {
                low = high - 1;
            }
        }
        minIndex = low;
        maxIndex = high;
        updateThumbs();
        invalidate();
    }

    /**
     * The range rounded to two decimals, e.g. {0.49, 2.03}.
     */
    public float[] getFormatCurrentRange() {
        // Rounds to hundredths for display, e.g. 1.9273 gives 1.93; getHighPrecisionRange returns
        // the exact step values.
        return new float[]{
                Math.round(SCALE_VALUES[minIndex] * 100) / 100f,
                Math.round(SCALE_VALUES[maxIndex] * 100) / 100f
        };
    }

    /**
     * The range as the exact step values.
     */
    public double[] getHighPrecisionRange() {
        return new double[]{SCALE_VALUES[minIndex], SCALE_VALUES[maxIndex]};
    }
}
