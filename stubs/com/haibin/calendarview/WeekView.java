// Stand-in for haibin CalendarView 3.x (com.haibin.calendarview, not served): one week row (the week of the
// selected day, Sunday first); subclasses draw each day through the three onDraw* hooks. CalendarView shows
// the month grid only, so a week view is drawn only where it is placed on its own.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    @Override
    int getLineCount() {
        return 1;
    }

    /** The week (Sunday first) of the selected day, or of today when nothing is selected. */
    @Override
    void updateItems() {
        Calendar selected = getSelected();
        java.util.Calendar date = java.util.Calendar.getInstance();
        if (selected != null) {
            date.clear();
            date.set(selected.getYear(), selected.getMonth() - 1, selected.getDay());
        }
        int shownMonth = date.get(java.util.Calendar.MONTH) + 1;
        date.add(java.util.Calendar.DAY_OF_MONTH, 1 - date.get(java.util.Calendar.DAY_OF_WEEK));
        mItems.clear();
        for (int i = 0; i < 7; i++) {
            mItems.add(CalendarView.makeDay(mParent, date, shownMonth));
            date.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    final boolean drawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return onDrawSelected(canvas, calendar, x, hasScheme);
    }

    @Override
    final void drawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        onDrawScheme(canvas, calendar, x);
    }

    @Override
    final void drawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        onDrawText(canvas, calendar, x, hasScheme, isSelected);
    }

    /**
     * Draws the selection of a day.
     *
     * @return for a day with a scheme, whether its scheme is drawn as well
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    /** Draws the scheme (mark) of a day; mSchemePaint carries the day's scheme colour. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    /** Draws the day's text. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
