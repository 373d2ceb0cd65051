package com.garrator.yoli.ui.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A thumb of the widget RangeSeekBar: a round knob on the track with a label box (the indicator)
 * above it that shows the thumb's value. currPercent is the position along the track (0..1);
 * getProgress/setProgress use the bar's value range. Drawing is done in the bar's track
 * coordinates, translated so that x = 0 is the thumb's left edge; anchorY is the thumb's bottom.
 */
public class SeekBarThumb {

    private static final int THUMB_COLOR = 0xffffffff;
    private static final int THUMB_BORDER_COLOR = 0xffd7d7d7;

    protected RangeSeekBar rangeSeekBar;
    protected int thumbWidth;
    protected int thumbHeight;
    protected int anchorY;
    protected float currPercent;

    protected Rect indicatorRect = new Rect();
    protected Rect indicatorTextRect = new Rect();
    protected Path indicatorArrowPath = new Path();
    /** Drawn as the indicator background when set; otherwise a box with an arrow is drawn. */
    protected Bitmap indicatorBitmap;

    private int indicatorTextSize;
    private int indicatorBackgroundColor = 0xff4a90e2;
    private int indicatorTextColor = 0xffffffff;
    private int indicatorHeight;
    private int indicatorWidth;
    private int indicatorMargin;
    private int indicatorPaddingLeft;
    private int indicatorPaddingRight;
    private int indicatorPaddingTop;
    private int indicatorPaddingBottom;
    private float indicatorRadius;
    private int indicatorArrowSize;

    public SeekBarThumb(RangeSeekBar rangeSeekBar, AttributeSet attrs, boolean isRightTrack) {
        this.rangeSeekBar = rangeSeekBar;
        Context context = rangeSeekBar.getContext();
        thumbWidth = DrawUtils.dp2px(context, 22);
        thumbHeight = thumbWidth;
        indicatorTextSize = DrawUtils.dp2px(context, 13);
        indicatorMargin = DrawUtils.dp2px(context, 4);
        indicatorPaddingLeft = DrawUtils.dp2px(context, 6);
        indicatorPaddingRight = indicatorPaddingLeft;
        indicatorPaddingTop = DrawUtils.dp2px(context, 4);
        indicatorPaddingBottom = indicatorPaddingTop;
        indicatorRadius = DrawUtils.dp2px(context, 4);
        indicatorArrowSize = DrawUtils.dp2px(context, 5);
    }

    public Context getContext() {
        return rangeSeekBar.getContext();
    }

    /**
     * Space the thumb and its indicator need across the track, in pixels.
     */
    int getRequiredHeight() {
        return thumbHeight + indicatorMargin + indicatorArrowSize
                + Math.max(indicatorHeight, indicatorTextSize + indicatorPaddingTop + indicatorPaddingBottom);
    }

    /**
     * The thumb's value in the bar's range, e.g. 12.5 at 25% of 10..20.
     */
    public float getProgress() {
        float min = rangeSeekBar.getMinProgress();
        float max = rangeSeekBar.getMaxProgress();
        return min + (max - min) * currPercent;
    }

    /**
     * Moves the thumb to value, limited to the bar's range.
     */
    public void setProgress(float value) {
        float min = rangeSeekBar.getMinProgress();
        float max = rangeSeekBar.getMaxProgress();
        float percent = max > min ? (value - min) / (max - min) : 0f;
        currPercent = Math.max(0f, Math.min(1f, percent));
        rangeSeekBar.invalidate();
    }

    void setPercent(float percent) {
        currPercent = Math.max(0f, Math.min(1f, percent));
    }

    /**
     * Draws the label and the knob at the thumb's place on the track.
     */
    void draw(Canvas canvas, Paint paint, String label) {
        float centerX = rangeSeekBar.getProgressLeft() + rangeSeekBar.getProgressWidth() * currPercent;
        canvas.save();
        canvas.translate(centerX - thumbWidth / 2f, 0);
        drawLabel(canvas, paint, label);
        float cy = anchorY - thumbHeight / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(thumbWidth / 2f, cy, thumbWidth / 2f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(THUMB_BORDER_COLOR);
        canvas.drawCircle(thumbWidth / 2f, cy, thumbWidth / 2f, paint);
        canvas.restore();
    }

    /**
     * Draws label in a round box above the thumb.
     */
    protected void drawLabel(Canvas canvas, Paint paint, String label) {
        if (label == null)
            return;
        paint.setTextSize(getIndicatorTextSize());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getIndicatorBackgroundColor());
        paint.getTextBounds(label, 0, label.length(), indicatorTextRect);
        int labelWidth = indicatorTextRect.width() + getIndicatorPaddingLeft() + getIndicatorPaddingRight();
        labelWidth = Math.max(getIndicatorWidth(), labelWidth);
        int labelHeight = indicatorTextRect.height() + getIndicatorPaddingTop() + getIndicatorPaddingBottom();
        labelHeight = Math.max(getIndicatorHeight(), labelHeight);
        indicatorRect.left = thumbWidth / 2 - labelWidth / 2;
        indicatorRect.top = anchorY - labelHeight - thumbHeight - getIndicatorMargin();
        indicatorRect.right = indicatorRect.left + labelWidth;
        indicatorRect.bottom = indicatorRect.top + labelHeight;

        canvas.drawRoundRect(new RectF(indicatorRect), getIndicatorRadius(), getIndicatorRadius(), paint);

        paint.setColor(getIndicatorTextColor());
        int textLeft = indicatorRect.left + (indicatorRect.width() - indicatorTextRect.width()) / 2 - indicatorTextRect.left;
        int textBottom = indicatorRect.bottom - (indicatorRect.height() - indicatorTextRect.height()) / 2 - indicatorTextRect.bottom;
        canvas.drawText(label, textLeft, textBottom, paint);
    }

    public int getIndicatorTextSize() {
        return indicatorTextSize;
    }

    public int getIndicatorBackgroundColor() {
        return indicatorBackgroundColor;
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public int getIndicatorWidth() {
        return indicatorWidth;
    }

    public int getIndicatorMargin() {
        return indicatorMargin;
    }

    public int getIndicatorPaddingLeft() {
        return indicatorPaddingLeft;
    }

    public int getIndicatorPaddingRight() {
        return indicatorPaddingRight;
    }

    public int getIndicatorPaddingTop() {
        return indicatorPaddingTop;
    }

    public int getIndicatorPaddingBottom() {
        return indicatorPaddingBottom;
    }

    public float getIndicatorRadius() {
        return indicatorRadius;
    }

    public int getIndicatorTextColor() {
        return indicatorTextColor;
    }

    public int getIndicatorArrowSize() {
        return indicatorArrowSize;
    }
}
