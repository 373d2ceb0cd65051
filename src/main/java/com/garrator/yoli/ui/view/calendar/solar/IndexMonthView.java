/*
 * Draws each month-grid day with a short bar in the scheme colour near its bottom, a padded filled
 * rectangle for the selected day, and day numbers raised above the baseline. Future days without a
 * scheme are painted grey, and clicks on future days are dropped. Both checks go through isFuture;
 * onClick finds the tapped day by calling MonthView's declared getIndex through reflection.
 */
package com.garrator.yoli.ui.view.calendar.solar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.common.network.util.LogUtil;
import com.haibin.calendarview.MonthView;
import com.haibin.calendarview.Calendar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IndexMonthView extends MonthView {

    private Paint mSchemeBasicPaint = new Paint();
    private Paint mFutureBasicPaint;
    private int mPadding;
    private int mW;
    private int mH;

    public IndexMonthView(Context context) {
        super(context);
        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setColor(0xff333333);
        mSchemeBasicPaint.setFakeBoldText(true);

        // Copy of the current-month text paint, so future days keep its size and alignment and
        // only the colour changes.
        mFutureBasicPaint = new Paint(mCurMonthTextPaint);
        mFutureBasicPaint.setColor(0xff666666);

        // Pixel sizes: 4 dp padding, 2 dp bar height, 16 dp bar width.
        mPadding = dipToPx(getContext(), 4);
        mH = dipToPx(getContext(), 2);
        mW = dipToPx(getContext(), 16);
    }

    private static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private boolean isFuture(Calendar calendar) {
        // Builds a zero-padded yyyyMMdd string, e.g. month 3 and day 7 become 0307 after the year.
        String calendarStartDate = calendar.getYear() + "" + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : "" + calendar.getMonth()) + "" + (calendar.getDay() < 10 ? "0" + calendar.getDay() : "" + calendar.getDay());
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        try {
            Date fromDate = df.parse(calendarStartDate);
            // Formatting now and parsing it back drops the time of day, so today compares equal
            // and only strictly later days count as future.
            String currentDateStr = df.format(System.currentTimeMillis());
            Date toDate = df.parse(currentDateStr);
            if (fromDate.getTime() > toDate.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            // A parse failure falls through to false, treating the day as not in the future.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        Class<? super IndexMonthView> superClassZ = IndexMonthView.class.getSuperclass();
        try {
            // getDeclaredMethod looks only at methods declared on MonthView itself; any reflection
            // failure is printed and the click falls through to super.onClick.
            Method getIndexMethod = superClassZ.getDeclaredMethod("getIndex");
            getIndexMethod.setAccessible(true);
            try {
                Calendar calendar = (Calendar) getIndexMethod.invoke(this);
                LogUtil.d("lixl-op",""+calendar.getYear()+calendar.getMonth()+calendar.getDay());
                // Returning here skips super.onClick, so a future day is never handled as a click.
                if (isFuture(calendar)) return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        super.onClick(view);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        mSchemeBasicPaint.setColor(calendar.getSchemeColor());

        // Bar top sits mH * 5 + mPadding above the cell bottom; at density 2 (mH 4, mPadding 8) a
        // 100 px cell puts it at y + 72 and its bottom at y + 76.
        final int top = y + mItemHeight - mH * 5 - mPadding;
        canvas.drawRect(
                x + mItemWidth / 2 - mW / 2,
                top, x + mItemWidth / 2 + mW / 2,
                top + mH,
                mSchemeBasicPaint);

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        mSelectedPaint.setStyle(Paint.Style.FILL);

        canvas.drawRect(
                x + mPadding,
                y + mPadding,
                x + mItemWidth - mPadding,
                y + mItemHeight - mPadding,
                mSelectedPaint);

        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        // Text is lifted by a tenth of the cell height, keeping it clear of the bar below.
        int top = y - mItemHeight / 10;

        // Scheme days skip the future check, so only future days without a scheme get the grey
        // paint.
        if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            if (isFuture(calendar)) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                        mFutureBasicPaint);
            }else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                        calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            }
        }
    }
}
