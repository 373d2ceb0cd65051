/*
 * Draws the value bubble for a range seek bar thumb, choosing between the superclass drawing and
 * its own vertical layout by a style read from layout attributes. drawLabel is the entry point:
 * for style 1 it calls drawVerticalLabel, which sizes a box from the measured text, places it
 * above the thumb, adds an arrow unless a bitmap is set, shifts it back inside the progress span
 * and draws the text, rotated for orientations 1 and 2.
 */
package com.garrator.yoli.ui.view.widget;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garrator.yoli.AppStyleables;

public class VerticalBubblePainter extends SeekBarThumb {

    /**
     * Read from attribute index 0 with default 1; it stays 0 if reading the attributes throws,
     * which sends drawLabel to the superclass drawing.
     */
    private int style;
    VerticalRangeSeekBar verticalSeekBar;

    public VerticalBubblePainter(RangeSeekBar rangeSeekBar, AttributeSet attrs, boolean isRightTrack) {
        super(rangeSeekBar, attrs, isRightTrack);
        readAttributes(attrs);
        // The cast means any seek bar that is not a VerticalRangeSeekBar fails here with
        // ClassCastException.
        verticalSeekBar= (VerticalRangeSeekBar) rangeSeekBar;
    }

    private void readAttributes(AttributeSet attrs) {
        try {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppStyleables.Attrs.VerticalRangeSeekBar);
            style = typedArray.getInt(0, 1);
            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getStyle() {
        return style;
    }

    protected void drawVerticalLabel(Canvas canvas, Paint paint, String label) {

        paint.setTextSize(getIndicatorTextSize());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getIndicatorBackgroundColor());

        // measure the text
        paint.getTextBounds(label, 0, label.length(), indicatorTextRect);
        int labelWidth;
        int labelHeight;
        // width and height, at least the configured indicator size
        labelHeight = indicatorTextRect.height() + getIndicatorPaddingLeft() + getIndicatorPaddingRight();
        labelHeight = getIndicatorWidth() > labelHeight ? getIndicatorWidth() : labelHeight;
        labelWidth = indicatorTextRect.width() + getIndicatorPaddingTop() + getIndicatorPaddingBottom();
        labelWidth = getIndicatorHeight() > labelWidth ? getIndicatorHeight() : labelWidth;
        // place the indicator above the thumb
        indicatorRect.left = thumbWidth / 2 - labelHeight / 2;
        indicatorRect.top = anchorY - labelWidth - thumbHeight - getIndicatorMargin();
        indicatorRect.right = indicatorRect.left + labelHeight;
        indicatorRect.bottom = indicatorRect.top + labelWidth;

        if (indicatorBitmap == null) {
            // draw the arrow below the indicator
            int anchorPointX = thumbWidth / 2;
            int bottom = indicatorRect.bottom;
            int leftPointX = anchorPointX - getIndicatorArrowSize();
            int leftPointY = bottom - getIndicatorArrowSize();
            int rightPointX = anchorPointX + getIndicatorArrowSize();
            indicatorArrowPath.reset();
            indicatorArrowPath.moveTo(anchorPointX, bottom);
            indicatorArrowPath.lineTo(leftPointX, leftPointY);
            indicatorArrowPath.lineTo(rightPointX, leftPointY);
            indicatorArrowPath.close();
            canvas.drawPath(indicatorArrowPath, paint);

            indicatorRect.bottom -= getIndicatorArrowSize();
            indicatorRect.top -= getIndicatorArrowSize();
        }
        // keep the indicator inside the progress bounds
        int offset = DrawUtils.dp2px(getContext(), 1.0F);
        // A positive left means half the box is wider than the room back to the progress start,
        // less 1 dp, so the box shifts right by it. Example: box 20 wide, progress 200,
        // currPercent 0.02, progressLeft 0, 1 dp = 3 px gives 10 − 4 − 0 + 3 = 9.
        int left = indicatorRect.width() / 2 - (int) (rangeSeekBar.getProgressWidth() * currPercent) - rangeSeekBar.getProgressLeft() + offset;
        int right = indicatorRect.width() / 2 - (int) (rangeSeekBar.getProgressWidth() * (1.0F - currPercent)) - rangeSeekBar.getProgressPaddingRight() + offset;

        // Only one side is corrected, left first, so a box wider than the whole span is moved
        // right only.
        if (left > 0) {
            indicatorRect.left += left;
            indicatorRect.right += left;
        } else if (right > 0) {
            indicatorRect.left -= right;
            indicatorRect.right -= right;
        }
        if (indicatorBitmap != null) {
            DrawUtils.drawBitmap(canvas, paint, indicatorBitmap, indicatorRect);
        } else {
            if (getIndicatorRadius() > 0) {
                canvas.drawRoundRect(new RectF(indicatorRect), getIndicatorRadius(), getIndicatorRadius(), paint);
            } else {
                canvas.drawRect(indicatorRect, paint);
            }
        }

        // draw label
        int textLeft = indicatorRect.left + (indicatorRect.width() - indicatorTextRect.width()) / 2 + getIndicatorPaddingLeft() - getIndicatorPaddingRight();
        int textBottom = indicatorRect.bottom - (indicatorRect.height() - indicatorTextRect.height()) / 2 + getIndicatorPaddingTop() - getIndicatorPaddingBottom();

        paint.setColor(getIndicatorTextColor());
        // The pivot is the centre of the text bounds, so rotating turns the text in place.
        float textLeftX = textLeft + indicatorTextRect.width() / 2f;
        float textLeftY = textBottom - indicatorTextRect.height() / 2f;
        // Holds an angle in degrees for Canvas.rotate; other orientation values leave the text
        // unrotated.
        int radius = 0;
        if (style == 1) {
            if (verticalSeekBar.getOrientation() == 1) {
                radius = 90;
            } else if (verticalSeekBar.getOrientation() == 2) {
                radius = -90;
            }
        }
        if (radius != 0) {
            canvas.rotate(radius, textLeftX, textLeftY);
        }
        canvas.drawText(label, textLeft, textBottom, paint);
        // Rotating back about the same pivot restores the canvas for whatever is drawn next.
        if (radius != 0) {
            canvas.rotate(-radius, textLeftX, textLeftY);
        }
    }

    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    protected void drawLabel(Canvas canvas, Paint paint, String label) {

        // A null label draws nothing, not even the bubble.
        if (label == null)
            return;
        if (style == 1) {
            drawVerticalLabel(canvas, paint, label);
        } else {
            super.drawLabel(canvas, paint, label);
        }

    }
}
