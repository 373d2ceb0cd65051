/*
 * Builds a year, month and day picker from three cyclic wheels inflated from a layout, and limits
 * choices to dates from 1850 up to today. The constructor reads today's date and posts a setDate
 * call with the stored selection, so the wheels fill after construction returns; parseDate and
 * setDate can also fill them directly. setDate installs range adapters whose upper bounds follow
 * month lengths, leap years and whether the current year and month are selected. It then attaches
 * year and month listeners that rebuild the ranges and pull selections back inside them. getTime
 * reads the wheels back as a yyyy-MM-dd string.
 */
package com.garrator.yoli.ui.view.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garrator.yoli.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomTimePicker extends FrameLayout {

    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Months with 31 and 30 days, stored as unpadded strings because lookups use
     * String.valueOf(month); February is whichever month matches neither list.
     */
    private String[] longMonths = {"1", "3", "5", "7", "8", "10", "12"};
    private String[] shortMonths = {"4", "6", "9", "11"};
    final List<String> longMonthList = Arrays.asList(longMonths);
    final List<String> shortMonthList = Arrays.asList(shortMonths);

    /**
     * Year index 0 stands for this year, so any year's index is year - minYear.
     */
    private int minYear = 1850;
    /**
     * The selection applied by the posted setDate call and updated by parseDate; turning the
     * wheels does not change it.
     */
    int selectedYear = 2017;
    int selectedMonth = 12;
    int selectedDay = 12;

    private OnTimeChangedListener listener;

    public CustomTimePicker(Context context) {
        this(context, null);
    }

    public String getTime() {

        StringBuilder sb = new StringBuilder();
        // Wheel indices are zero-based offsets: month index 2 gives 3, shown as 03, and year index
        // 167 gives 1850 + 167 = 2017.
        int month = wv_month.getCurrentItem() + 1;
        int day = wv_day.getCurrentItem() + 1;
        String mT = month < 10 ? "0" + month : String.valueOf(month);
        String dT = day < 10 ? "0" + day : String.valueOf(day);
        int year = wv_year.getCurrentItem() + minYear;
        return sb.append(year).append("-").append(mT).append("-").append(dT).toString();
    }

    public interface OnTimeChangedListener {
        void onTimeChanged();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.listener = onTimeChangedListener;
    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int currentYear;
    private int currentMonth;
    private int currentDay;

    /*
     * 当前日期精确到天
     */
    private void initViews() {
        View view = inflater.inflate(R.layout.time_pick, this, true);
        wv_year = (WheelView) findViewById(R.id.wv_year);
        wv_month = (WheelView) findViewById(R.id.wv_month);
        wv_day = (WheelView) findViewById(R.id.wv_day);
        // Today's date is split from a colon-separated string, and Integer.valueOf drops leading
        // zeros, so 03 becomes 3.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd", Locale.CHINA);
        String dateStr = sdf.format(new Date());
        currentYear = Integer.valueOf(dateStr.split(":")[0]);
        currentMonth = Integer.valueOf(dateStr.split(":")[1]);
        currentDay = Integer.valueOf(dateStr.split(":")[2]);

        // Posting defers setDate to a later run on the view's queue, after the constructor has
        // returned.
        view.post(new Runnable() {
            @Override
            public void run() {
                setDate(selectedYear, selectedMonth, selectedDay);
            }
        });
    }

    public CustomTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        this.inflater = LayoutInflater.from(context);
        initViews();
    }

    /**
     * Parse date
     *
     * @param time
     * @param format
     */
    public void parseDate(String time, String format) {
        // format is a regular expression for split, so a separator such as . or | needs escaping.
        // The first three parts are year, month and day; a missing part or a non-number throws.
        String parts[] = time.split(format);
        selectedYear = Integer.parseInt(parts[0]);
        selectedMonth = Integer.parseInt(parts[1]);
        selectedDay = Integer.parseInt(parts[2]);
        setDate(selectedYear, selectedMonth, selectedDay);
    }

    /**
     * Set default date
     *
     * @param year
     * @param month
     * @param day
     */
    public void setDate(int year, int month, int day) {

        // The year range runs from minYear to this year, and the month range stops at this month
        // when this year is chosen.
        wv_year.setAdapter(new RangeAdapter(minYear, currentYear));
        wv_year.setCyclic(true);
        wv_year.setCurrentItem(year - minYear);
        wv_month.setAdapter(new RangeAdapter(1, year == currentYear ? currentMonth : 12));
        wv_month.setCyclic(true);
        wv_month.setCurrentItem(month - 1);
        // The day count stops at today in the current month. Otherwise it is 31 or 30 from the
        // month lists, or for February 29 when the year is divisible by 4 but not by 100, or by
        // 400; so 2000 gets 29 and 1900 gets 28.
        if (year == currentYear && month == currentMonth) {
            wv_day.setAdapter(new RangeAdapter(1, currentDay));
        } else {
            if (longMonthList.contains(String.valueOf(month))) {
                wv_day.setAdapter(new RangeAdapter(1, 31));
            } else if (shortMonthList.contains(String.valueOf(month))) {
                wv_day.setAdapter(new RangeAdapter(1, 30));
            } else {
                // 闰年
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                    wv_day.setAdapter(new RangeAdapter(1, 29));
                else
                    wv_day.setAdapter(new RangeAdapter(1, 28));
            }
        }
        wv_day.setCyclic(true);
        // Indices are zero-based, so day 12 is index 11.
        wv_day.setCurrentItem(day - 1);

        // 添加监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, final int oldValue, int newValue) {
                // Rebuilds both ranges for the new year. In this year, months stop at this month,
                // and days stop at today when the selected month is this month or later, otherwise
                // at that month's length. In other years, months run to 12 and days stop at the
                // selected month's length.
                int n_year = newValue + minYear;// 年
                int n_month = 12; // 月
                int n_day = 28; // 日
                if (n_year == currentYear) {
                    wv_month.setAdapter(new RangeAdapter(1, currentMonth));
                    n_month = currentMonth;
                    int sel_month = wv_month.getCurrentItem() + 1;
                    if (sel_month >= currentMonth) {
                        n_day = currentDay;
                    } else if (longMonthList.contains(String.valueOf(sel_month))) {
                        n_day = 31;
                    } else if (shortMonthList.contains(String.valueOf(sel_month))) {
                        n_day = 30;
                    } else {
                        n_day = ((n_year % 4 == 0 && n_year % 100 != 0) || n_year % 400 == 0) ? 29 : 28;
                    }
                    wv_day.setAdapter(new RangeAdapter(1, n_day));


                } else {
                    if (longMonthList.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                        wv_month.setAdapter(new RangeAdapter(1, 12));
                        wv_day.setAdapter(new RangeAdapter(1, 31));
                        n_day = 31;
                    } else if (shortMonthList.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                        wv_month.setAdapter(new RangeAdapter(1, 12));
                        wv_day.setAdapter(new RangeAdapter(1, 30));
                        n_day = 30;
                    } else {
                        wv_month.setAdapter(new RangeAdapter(1, 12));
                        if ((n_year % 4 == 0 && n_year % 100 != 0) || n_year % 400 == 0) {
                            wv_day.setAdapter(new RangeAdapter(1, 29));
                            n_day = 29;
                        } else {
                            wv_day.setAdapter(new RangeAdapter(1, 28));
                            n_day = 28;
                        }
                    }
                }
                // Pulls selections back inside the new ranges, so day 31 becomes day 30 when the
                // cap is 30. Outside this year n_month stays 12, so the month is not moved.
                if (wv_day.getCurrentItem() > n_day - 1)
                    wv_day.setCurrentItem(n_day - 1);
                if (wv_month.getCurrentItem() > n_month - 1)
                    wv_month.setCurrentItem(n_month - 1);

            }
        };
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // The year is read from the year wheel on each call, so leap status follows the
                // year selected when the month turns.
                int n_month = newValue + 1;
                boolean isLeapYear = false;
                if (((wv_year.getCurrentItem() + minYear)) % 4 == 0
                        && ((wv_year.getCurrentItem() + minYear)) % 100 != 0
                        || (wv_year.getCurrentItem() + minYear) % 400 == 0) {
                    isLeapYear = true;
                }

                // In this year and month the days stop at today; otherwise the month's length sets
                // the cap.
                if (wv_year.getCurrentItem() + minYear == currentYear && n_month == currentMonth) {
                    wv_day.setAdapter(new RangeAdapter(1, currentDay));
                    if (wv_day.getCurrentItem() > currentDay - 1) {
                        wv_day.setCurrentItem(currentDay - 1);
                    }
                } else {
                    if (longMonthList.contains(String.valueOf(n_month))) {
                        wv_day.setAdapter(new RangeAdapter(1, 31));
                    } else if (shortMonthList.contains(String.valueOf(n_month))) {
                        // The day is clamped to the last valid index, before or after the adapter
                        // swap. Index 30 (day 31) becomes 29 when moving into a 30-day month, and
                        // 27 when moving into a non-leap February.
                        if (wv_day.getCurrentItem() > 29) {
                            wv_day.setCurrentItem(29);
                        }
                        wv_day.setAdapter(new RangeAdapter(1, 30));
                    } else {
                        if (isLeapYear) {
                            if (isLeapYear && wv_day.getCurrentItem() > 28) {
                                wv_day.setCurrentItem(28);
                            }
                            wv_day.setAdapter(new RangeAdapter(1, 29));
                        } else {
                            wv_day.setAdapter(new RangeAdapter(1, 28));
                            if (wv_day.getCurrentItem() > 27)
                                wv_day.setCurrentItem(27);
                        }
                    }
                }
            }
        };
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        // All three wheels share one text size from a dimension resource, truncated to whole
        // pixels.
        int textSize = (int) getResources().getDimension(R.dimen.font_90);
        wv_day.textSize = textSize;
        wv_month.textSize = textSize;
        wv_year.textSize = textSize;
    }
}
