// Stand-in for haibin CalendarView 3.x (com.haibin.calendarview, not served): the month grid (6 rows of 7
// days, weeks start on Sunday); subclasses draw each day through the three onDraw* hooks. A tap selects the
// tapped day through the calendar view.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MonthView extends BaseView {

    public MonthView(Context context) {
        super(context);
    }

    @Override
    int getLineCount() {
        return 6;
    }

    /** The day under the last touch (or the day a click was set to), or null. */
    protected Calendar getIndex() {
        if (mCurrentItem < 0 || mCurrentItem >= mItems.size()) {
            return null;
        }
        return mItems.get(mCurrentItem);
    }

    @Override
    final boolean drawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return onDrawSelected(canvas, calendar, x, y, hasScheme);
    }

    @Override
    final void drawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        onDrawScheme(canvas, calendar, x, y);
    }

    @Override
    final void drawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
    }

    /**
     * Draws the selection of a day.
     *
     * @return for a day with a scheme, whether its scheme is drawn as well
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws the scheme (mark) of a day; mSchemePaint carries the day's scheme colour. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws the day's text. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
