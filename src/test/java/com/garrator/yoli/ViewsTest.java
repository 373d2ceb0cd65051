/*
 * Inflates the app's layouts in a plain AppCompatActivity and checks what its custom views and
 * dialogs report after synthetic touches. screen() hosts and lays out a layout. drag() and tap()
 * build MotionEvent sequences in the view's own coordinates. turn() converts a count of wheel rows
 * into a drag distance. Each test reads the result through a listener it installs or through the
 * view's getters.
 */
package com.garrator.yoli;

import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garrator.yoli.dialog.StartTimePickerDialog;
import com.garrator.yoli.ui.view.EleImageView;
import com.garrator.yoli.ui.view.SimpleTimePicker;
import com.garrator.yoli.ui.view.TelescopicItem;
import com.garrator.yoli.ui.view.seekbar.RangeSeekBar;
import com.garrator.yoli.ui.view.timepicker.HourMinutePicker;
import com.garrator.yoli.ui.view.timepicker.HourMinutePicker2;
import com.garrator.yoli.ui.view.timepicker.WheelView;
import com.garrator.yoli.ui.view.widget.VerticalRangeSeekBar;

import com.haibin.calendarview.CalendarView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** The app's own views and dialogs give back what the user picks; styled views read their layout attributes. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Runs once for the class, before any test; every test here inflates app resources and uses
     * Stands.idleFor, so Stands.up() has to come first.
     */
    @BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    /** A screen showing the layout, laid out. */
    private static AppCompatActivity screen(int layout) {
        // Robolectric's setup() takes the activity through create, start and resume before the
        // layout replaces its content.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setContentView(layout);
        // Views only have a nonzero size after a layout pass, and the gesture helpers read
        // getWidth()/getHeight(), so the screen is idled before it is returned.
        Stands.idleFor(50);
        return host;
    }

    /** A finger drag across the view, from (x0, y0) to (x1, y1) in its own coordinates. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Every event shares downTime t, and event times advance 10 ms per step, so the gesture
        // lasts 50 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves land on the quarter points: x0=0, x1=100 gives 25, 50, 75 and 100. The up
            // event therefore repeats the last move's position and adds no extra travel.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        // The short idle lets whatever the view posts on release run before the caller reads its
        // value.
        Stands.idleFor(20);
    }

    /** Drags the wheel by whole rows: positive moves to later items (a finger moving up). */
    private static void turn(WheelView wheel, int rows) {
        // The row pitch this helper assumes is the wheel's text size times 1.8, truncated to whole
        // pixels: a textSize of 40 gives 72 px. Three rows then mean a 216 px drag.
        float row = (int) (wheel.textSize * 1.8f);
        float y = wheel.getHeight() / 2f;
        // The drag starts at the vertical centre and moves up by rows times the pitch; a negative
        // count moves down, e.g. -1 drags 72 px down.
        drag(wheel, wheel.getWidth() / 2f, y, wheel.getWidth() / 2f, y - rows * row);
    }

    @Test
    public void wheelsGiveThePickedTime() {
        // the out-of-bed screen's start picker: one listener told the picker, the wheel and the value
        AppCompatActivity host = screen(R.layout.activity_out_of_bed_warning_setting);
        SimpleTimePicker start = host.findViewById(R.id.time_picker_start);
        start.setVisableLabelCount(3);
        start.setTime("0", "58");
        // Records every callback in order as "<picker> <wheel> <value>". Any id that is not the
        // one expected is written as "?", so a wrong view id shows up in the assertion text.
        List<String> picked = new ArrayList<>();
        HourMinutePicker.PickerListener listener = new HourMinutePicker.PickerListener() {
            @Override
            public void onValueChanged(int picker, int wheel, String value) {
                picked.add((picker == R.id.time_picker_start ? "start " : "? ") + (wheel == R.id.wv_hour ? "hour " : wheel == R.id.wv_minute ? "minute " : "? ") + value);
            }
        };
        start.setHourListener(listener);
        start.setMinuteListener(listener);
        // One row back from hour 0 wraps to 23, which yields one callback.
        turn((WheelView) start.findViewById(R.id.wv_hour), -1);
        // Two rows forward from minute 58 give one callback per row passed, 59 and then 0, not
        // just the final value.
        turn((WheelView) start.findViewById(R.id.wv_minute), 2);
        // both wheels go round: before 0 comes 23, after 59 comes 0
        assertEquals(Arrays.asList("start hour 23", "start minute 59", "start minute 0"), picked);

        // the sleep window's start dialog: hours 16..05 across midnight, as ChangeSleepRangeActivity opens it
        StartTimePickerDialog dialog = new StartTimePickerDialog(host, 16, 5);
        // Hours are strings without a leading zero, matching the expected "1" below.
        dialog.setTime("22", "30");
        String[] chosen = new String[2];
        dialog.setListener(new StartTimePickerDialog.StartTimePickerListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void onTimeSelected(String hour, String minute) {
                chosen[0] = hour;
                chosen[1] = minute;
            }
        });
        dialog.show();
        Stands.idleFor(50);
        HourMinutePicker2 picker = dialog.findViewById(R.id.time_picker);
        // Three rows forward from hour 22 pass 23 and 0 and stop on 1. The minute wheel is
        // untouched, so 30 is kept.
        turn(picker.getWvHours(), 3);
        // performClick returns true only when the button has a click listener. The right button
        // must then report the choice and dismiss the dialog.
        assertTrue(dialog.findViewById(R.id.tvBtnRight).performClick());
        assertFalse(dialog.isShowing());
        assertArrayEquals(new String[]{"1", "30"}, chosen);
    }

    @Test
    public void rangeSeekBarsGiveThePickedValues() {
        // the monitoring range: two thumbs on the sensor's steps, the nearer one moves, the high one stays a step above the low one
        RangeSeekBar range = screen(R.layout.activity_monitoring_range_setting).findViewById(R.id.range_seek_bar);
        // A delta of 0 demands exact float equality, so the bar's rounded display values must be
        // exactly these literals.
        assertArrayEquals(new float[]{0.49f, 2.03f}, range.getFormatCurrentRange(), 0);
        // Touches go 10 px above the bottom edge, which this test takes as the thumbs' row.
        float y = range.getHeight() - 10;
        // The drag starts near the right end, where the high thumb is nearer. The high thumb is
        // carried to the far left but stops one step above the low thumb, giving 0.54 instead of
        // 0.49.
        drag(range, range.getWidth() - 40, y, 0, y);
        assertArrayEquals(new float[]{0.49f, 0.54f}, range.getFormatCurrentRange(), 0);
        // A drag with no travel at x=0. The high-precision range is checked against entries of the
        // shared SCALE_VALUES table, not against the rounded display values.
        drag(range, 0, y, 0, y);
        assertArrayEquals(new double[]{RangeSeekBar.SCALE_VALUES[0], RangeSeekBar.SCALE_VALUES[3]}, range.getHighPrecisionRange(), 0);

        // the breathing-rate bars stand upright over android:min..android:max of the layout (15..40 breaths)
        VerticalRangeSeekBar upper = screen(R.layout.activity_rr_setting).findViewById(R.id.vsb_top);
        // Expected bounds 15 and 40 come from android:min and android:max in the layout.
        assertEquals(15f, upper.getMinProgress(), 0);
        assertEquals(40f, upper.getMaxProgress(), 0);
        float[] told = new float[1];
        upper.setOnRangeChangedListener(new com.garrator.yoli.ui.view.widget.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(com.garrator.yoli.ui.view.widget.RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Stores -1 for callbacks not caused by the user, so the check on told[0] below
                // passes only if the last callback came from the drag.
                told[0] = isFromUser ? leftValue : -1;
            }

            @Override
            public void onStartTrackingTouch(com.garrator.yoli.ui.view.widget.RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(com.garrator.yoli.ui.view.widget.RangeSeekBar view, boolean isLeft) {
            }
        });
        float x = upper.getWidth() / 2f;
        // Bottom to top gives the maximum, because the bar is upright with its high end at the
        // top.
        drag(upper, x, upper.getHeight(), x, 0);
        assertEquals(40f, upper.getLeftSeekBar().getProgress(), 0.01f);
        drag(upper, x, 0, x, upper.getHeight());
        assertEquals(15f, upper.getLeftSeekBar().getProgress(), 0.01f);
        assertEquals(15f, told[0], 0.01f);
        // Halfway down from the top gives 15 + (40 - 15) / 2 = 27.5. The 0.5 tolerance allows for
        // the thumb and padding not mapping the exact middle pixel to the exact middle value.
        drag(upper, x, 0, x, upper.getHeight() / 2f);
        assertEquals(27.5f, upper.getLeftSeekBar().getProgress(), 0.5f);
        // the heart-rate screen gives the same bar its own range
        upper.setRange(80, 180);
        // 120 lies inside the new 80..180 range, so setProgress should keep it unchanged.
        upper.setProgress(120);
        assertEquals(120f, upper.getLeftSeekBar().getProgress(), 0.01f);

        // the volume dialog reports the value its bar was dragged to
        AppCompatActivity host = screen(R.layout.activity_rr_setting);
        // The RR setting screen is used only as a host window for the dialog.
        VolumeDialog volume = new VolumeDialog(host);
        volume.setVolume(30);
        float[] selected = new float[1];
        volume.setVolumeSelectionListener(new VolumeDialog.VolumeSelectionListener() {
            @Override
            public void onVolumeSelected(float v) {
                selected[0] = v;
            }

            @Override
            public void cancel() {
            }
        });
        volume.show();
        Stands.idleFor(50);
        com.garrator.yoli.ui.view.widget.RangeSeekBar bar = volume.findViewById(R.id.volume_seekbar);
        // The volume given before show() must already be on the bar once the dialog is shown.
        assertEquals(30f, bar.getLeftSeekBar().getProgress(), 0.01f);
        float left = bar.getProgressLeft();
        // The drag starts at the track's left edge and ends three quarters along the track's
        // width. The expected 75 treats the track as running from 0 to 100.
        drag(bar, left, bar.getHeight() / 2f, left + bar.getProgressWidth() * 0.75f, bar.getHeight() / 2f);
        assertTrue(volume.findViewById(R.id.tvBtnRight).performClick());
        assertEquals(75f, selected[0], 0.5f);
        assertFalse(volume.isShowing());
    }

    @Test
    public void calendarGivesTheTappedDay() {
        // the Analysis tab's calendar, with the app's month view (IndexMonthView) named in the layout
        CalendarView calendar = screen(R.layout.fragment_analysis).findViewById(R.id.calendarView);
        // Collects each selection as the day's string form, tagged " tapped" when isClick is true.
        // A programmatic selection would show up without the tag and fail the equality below.
        List<String> selected = new ArrayList<>();
        calendar.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar day) {
            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar day, boolean isClick) {
                selected.add(day + (isClick ? " tapped" : ""));
            }
        });
        // The month view is taken to be the calendar's first child, and taps are sent to it
        // directly.
        View month = calendar.getChildAt(0);
        Calendar today = Calendar.getInstance();
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // six weeks of cells, Sunday first, starting with the week of the 1st
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + today.get(Calendar.DAY_OF_MONTH) - 1;
        float width = month.getWidth() / 7f, height = month.getHeight() / 6f;
        tap(month, (cell % 7 + 0.5f) * width, (cell / 7 + 0.5f) * height);
        // The expected text formats today as yyyyMMdd in the default locale.
        assertEquals(Collections.singletonList(new SimpleDateFormat("yyyyMMdd").format(today.getTime()) + " tapped"), selected);
        // a day after today is not taken
        int tomorrow = cell + 1;
        tap(month, (tomorrow % 7 + 0.5f) * width, (tomorrow / 7 + 0.5f) * height);
        assertEquals(1, selected.size());
    }

    /**
     * A press and release at one point, 50 ms apart with no move, so the view sees a tap rather
     * than a drag.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Stands.idleFor(50);
    }

    @Test
    public void styledViewsReadTheirLayoutAttributes() {
        AppCompatActivity outOfBed = screen(R.layout.activity_out_of_bed_warning_setting);
        int[] items = {R.id.item_fifteen, R.id.item_thirty, R.id.item_forty_five, R.id.item_sixty};
        int[] titles = {R.string.fifteen_minute, R.string.thirty_minute, R.string.forty_five_minute, R.string.sixty_minute};
        // The items and titles arrays are paired by index, so both must keep the same order and
        // length.
        for (int i = 0; i < items.length; i++) {
            TelescopicItem item = outOfBed.findViewById(items[i]);
            assertEquals(outOfBed.getString(titles[i]), ((TextView) item.findViewById(R.id.tv_smart_alarm_item)).getText().toString());
        }
        // the album cover of the home page is 1.5 times as wide as high (eiv_b_widthRatio / eiv_a_heightRatio)
        EleImageView cover = screen(R.layout.fragment_home).findViewById(R.id.image_view);
        // Checked first so that a view never laid out (0 wide and 0 high) cannot pass the ratio
        // check.
        assertTrue(cover.getWidth() > 0);
        // Height is the width divided by 1.5 and truncated: 900 gives 600, and 1000 gives 666.
        assertEquals((int) (cover.getWidth() / 1.5f), cover.getHeight());
    }
}
