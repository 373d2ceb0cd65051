/*
 * Draws each day of a single-week row: scheme days get a circle outline, the selected day a filled
 * circle in the selected paint, and the day number is painted with the selected, current-day,
 * scheme or current-month paint in that order. The shared radius comes from onPreviewHook, and
 * vertical centres use half the item height with no y offset.
 */
package com.garrator.yoli.ui.view.calendar.solar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.WeekView;
import com.haibin.calendarview.Calendar;

public class ColorfulWeekView extends WeekView {

    private Paint mPointPaint = new Paint();
    private int mRadius;
    private int mPointRadius;

    public ColorfulWeekView(Context context) {
        super(context);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);

        // Stroke rather than fill, so scheme days show a ring.
        mSchemePaint.setStyle(Paint.Style.STROKE);
        mSchemePaint.setStrokeWidth(dipToPx(context, 1.2f));
        mSchemePaint.setColor(0xffffffff);

        mPointRadius = dipToPx(context, 3.6f);
        mPointPaint.setColor(0xffff0000);
    }

    /**
     * Same rounding as the month view: 3.6 dp at density 2 gives 7.2 + 0.5, truncated to 7.
     */
    private static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int y) {
        canvas.drawCircle(y + mItemWidth / 2, mItemHeight / 2, mRadius, mSchemePaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        float baselineY = mTextBaseLine;

        int cx = x + mItemWidth / 2;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
                    mSchemeTextPaint);

        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
                    mCurMonthTextPaint);
        }
    }

    @Override
    protected void onPreviewHook() {
        // Divides before multiplying, so a shorter side of 64 gives 64 / 5 = 12, then 24, not 25.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
    }
}
