/*
 * Draws each day cell of the month grid: days with a scheme get a filled circle centred in the
 * cell, and the day number is painted with the selected, current-day, scheme, current-month or
 * other-month paint, checked in that order. The circle radius is set in onPreviewHook from the
 * cell size, so it only holds a real value once that hook has run.
 */
package com.garrator.yoli.ui.view.calendar.solar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.MonthView;
import com.haibin.calendarview.Calendar;

public class ColorfulMonthView extends MonthView {

    private Paint mPointPaint = new Paint();
    private int mRadius;
    private int mPointRadius;

    public ColorfulMonthView(Context context) {
        super(context);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);

        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setStrokeWidth(dipToPx(context, 1.2f));
        mSchemePaint.setColor(0xffffffff);

        mPointRadius = dipToPx(context, 3.6f);
        mPointPaint.setColor(0xffff0000);
    }

    /**
     * Rounds density-scaled dp to the nearest pixel; 1.2 dp at density 3 gives 3.6 + 0.5,
     * truncated to 4.
     */
    private static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mRadius, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        int top = y;
        float baseLine = mTextBaseLine + top;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? mCurDayTextPaint :
                    calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);

        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? mCurDayTextPaint :
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    /**
     * Draws nothing for the selected day; only the returned true is handed back to MonthView.
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return true;
    }

    @Override
    protected void onPreviewHook() {
        // Integer third of the shorter side, e.g. a 90 by 60 cell gives radius 20.
        mRadius = Math.min(mItemWidth, mItemHeight) / 3;
    }
}
