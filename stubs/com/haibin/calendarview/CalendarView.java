// Stand-in for haibin CalendarView 3.x (com.haibin.calendarview, not served): a simple month calendar. It
// shows one month (the month view named by the layout attribute month_view, else DefaultMonthView), keeps the
// shown month and the selected day, marks the days given to setSchemeDate, and calls the listeners: a tapped
// day is checked with the intercept listener (an intercepted day is not selected; onCalendarInterceptClick is
// called), then selected with onCalendarSelect(day, true); scrollToCalendar/scrollToCurrent select with
// isClick false; a change of the shown month calls onMonthChange (and onYearChange when the year changes).
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends FrameLayout {

    private MonthView mMonthView;
    private int mShownYear;
    private int mShownMonth;
    private Calendar mSelectedCalendar;
    private Map<String, Calendar> mSchemeDatesMap = new HashMap<>();

    private OnCalendarSelectListener mCalendarSelectListener;
    private OnCalendarInterceptListener mCalendarInterceptListener;
    private OnMonthChangeListener mMonthChangeListener;
    private OnYearChangeListener mYearChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        mShownYear = today.get(java.util.Calendar.YEAR);
        mShownMonth = today.get(java.util.Calendar.MONTH) + 1;
        mMonthView = createMonthView(context, attributeValue(attrs, "month_view"));
        mMonthView.mParent = this;
        addView(mMonthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateMonthItems();
    }

    private static String attributeValue(AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    private static MonthView createMonthView(Context context, String className) {
        if (className != null && className.length() > 0) {
            try {
                Class<?> cls = Class.forName(className);
                return (MonthView) cls.getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new DefaultMonthView(context);
    }

    /** Builds the day at date (year, month, day taken from it) with its flags and its scheme from the map. */
    static Calendar makeDay(CalendarView parent, java.util.Calendar date, int shownMonth) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        Calendar day = new Calendar();
        day.setYear(date.get(java.util.Calendar.YEAR));
        day.setMonth(date.get(java.util.Calendar.MONTH) + 1);
        day.setDay(date.get(java.util.Calendar.DAY_OF_MONTH));
        day.setCurrentMonth(day.getMonth() == shownMonth);
        day.setCurrentDay(day.getYear() == today.get(java.util.Calendar.YEAR)
                && day.getMonth() == today.get(java.util.Calendar.MONTH) + 1
                && day.getDay() == today.get(java.util.Calendar.DAY_OF_MONTH));
        if (parent != null) {
            Calendar scheme = parent.mSchemeDatesMap.get(day.toString());
            if (scheme != null) {
                // As in the library, an empty scheme text still marks the day (with the default text).
                day.setScheme(scheme.getScheme() == null || scheme.getScheme().length() == 0 ? "记" : scheme.getScheme());
                day.setSchemeColor(scheme.getSchemeColor());
            }
        }
        return day;
    }

    /** The 42 days (6 weeks, Sunday first) around the shown month. */
    private void updateMonthItems() {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(mShownYear, mShownMonth - 1, 1);
        date.add(java.util.Calendar.DAY_OF_MONTH, 1 - date.get(java.util.Calendar.DAY_OF_WEEK));
        mMonthView.mItems.clear();
        for (int i = 0; i < 42; i++) {
            mMonthView.mItems.add(makeDay(this, date, mShownMonth));
            date.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        mMonthView.invalidate();
    }

    private Calendar day(int year, int month, int day) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        return makeDay(this, date, month);
    }

    /** Shows the month of year/month, calling the month (and year) change listeners when it changes. */
    private void showMonth(int year, int month) {
        if (year == mShownYear && month == mShownMonth) {
            return;
        }
        boolean yearChanged = year != mShownYear;
        mShownYear = year;
        mShownMonth = month;
        updateMonthItems();
        if (mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(year, month);
        }
        if (yearChanged && mYearChangeListener != null) {
            mYearChangeListener.onYearChange(year);
        }
    }

    /** Intercept check, then selection; returns false when the day was intercepted. */
    private boolean select(Calendar calendar, boolean isClick) {
        if (mCalendarInterceptListener != null && mCalendarInterceptListener.onCalendarIntercept(calendar)) {
            mCalendarInterceptListener.onCalendarInterceptClick(calendar, isClick);
            return false;
        }
        mSelectedCalendar = calendar;
        mMonthView.invalidate();
        return true;
    }

    /** A tap on a day of the month view. */
    void onDayClick(Calendar calendar) {
        if (!select(calendar, true)) {
            return;
        }
        if (mCalendarSelectListener != null) {
            mCalendarSelectListener.onCalendarSelect(calendar, true);
        }
        showMonth(calendar.getYear(), calendar.getMonth());
    }

    /**
     * Stand-in helper (not in the library): taps the day year/month/day as a touch on its cell would:
     * shows its month and hands the click to the month view's onClick.
     */
    public void performDayClick(int year, int month, int day) {
        showMonth(year, month);
        mMonthView.setCurrentItem(day(year, month, day));
        mMonthView.onClick(mMonthView);
    }

    /** Shows and selects year/month/day (1-based month), calling onCalendarSelect(day, false). */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar calendar = day(year, month, day);
        if (!select(calendar, false)) {
            return;
        }
        showMonth(year, month);
        if (mCalendarSelectListener != null) {
            mCalendarSelectListener.onCalendarSelect(mSelectedCalendar, false);
        }
    }

    /** Shows and selects today. */
    public void scrollToCurrent() {
        scrollToCalendar(getCurYear(), getCurMonth(), getCurDay());
    }

    /** Shows the previous month. */
    public void scrollToPre() {
        showMonth(mShownMonth == 1 ? mShownYear - 1 : mShownYear, mShownMonth == 1 ? 12 : mShownMonth - 1);
    }

    /** Shows the next month. */
    public void scrollToNext() {
        showMonth(mShownMonth == 12 ? mShownYear + 1 : mShownYear, mShownMonth == 12 ? 1 : mShownMonth + 1);
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    public Calendar getSelectedCalendar() {
        return mSelectedCalendar;
    }

    /** Replaces the marked days; keys are Calendar.toString() (yyyyMMdd). */
    public void setSchemeDate(Map<String, Calendar> mSchemeDates) {
        mSchemeDatesMap = mSchemeDates == null ? new HashMap<String, Calendar>() : mSchemeDates;
        updateMonthItems();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.mCalendarSelectListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        this.mCalendarInterceptListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.mMonthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        this.mYearChangeListener = listener;
    }

    public interface OnCalendarSelectListener {

        /** A day outside the allowed range was chosen. */
        void onCalendarOutOfRange(Calendar calendar);

        /** A day was selected; isClick tells a tap from a scroll. */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarInterceptListener {

        /** Returns true to stop the day from being selected. */
        boolean onCalendarIntercept(Calendar calendar);

        /** An intercepted day was chosen. */
        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {

        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {

        void onYearChange(int year);
    }
}
