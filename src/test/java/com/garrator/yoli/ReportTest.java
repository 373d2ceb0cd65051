/*
 * Exercises the daily sleep report from the Report tab. reportTab signs in a fresh user with a
 * sensor, opens the tab and waits until both the report and its texts have arrived. tapDay and
 * showDay pick calendar days relative to today, and page finds each report page among the tab's
 * child fragments. The report's rules depend on the time of day, so afternoon() moves the default
 * zone to one where it is 15:00 before each test. out() tears the main screen down, signs out and
 * restores the zone. Reflection (field, marks) reads private state of the calendar and progress
 * bars.
 */
package com.garrator.yoli;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garrator.yoli.bean.ReportBean;
import com.garrator.yoli.bean.ReportScore;
import com.garrator.yoli.bean.ReportScoreDb;
import com.garrator.yoli.chart.ChartHelper;
import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.ui.AnalysisReportActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.fragment.AnalysisChartFragment;
import com.garrator.yoli.ui.fragment.ApneaFragment;
import com.garrator.yoli.ui.fragment.ReportFragment;
import com.garrator.yoli.ui.fragment.SleepEvaluationFragment;
import com.garrator.yoli.ui.view.PlaceHolderView;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.TabFactory;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.Gson;
import com.haibin.calendarview.CalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily sleep report, from the Report tab against the backend stand-in's nightly records
 * (stubs/com/garrator/yoli/server/nights.json): the nights 1 and 2 days back (22:41 for 459 min, 23:35 for 370 min)
 * are two days with a report, 5 days back has none, and last night's report exists only once created.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * The zone at class load, restored after every test because zone() changes the JVM-wide
     * default.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * Static so that out() can destroy the screen that reportTab opened.
     */
    private static ActivityController<MainActivity> main;

    @BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    /** The report's rules follow the time of day: tests run in a local afternoon unless they set another time. */
    @Before
    public void afternoon() {
        zone(localTime(15, 0));
    }

    @After
    public void out() {
        // as signing out does: the main screen goes, and with it the tabs it kept
        if (main != null) main.pause().stop().destroy();
        main = null;
        TabFactory.clearTabs();
        YoliApplication.getInstance().logout();
        zone(ZONE);
    }

    /** Signs in with the sensor bound, taps the Report tab and waits for the last report and its texts. */
    private static ReportFragment reportTab(String mobile) {
        // a sensor of its own for each user (a sensor is bound to one account); all sensors upload the same nights
        main = Stands.signIn(mobile, "secret1", "01T3" + mobile.substring(3));
        Stands.click(main.get().getWindow().getDecorView(), R.id.report_frame);
        ReportFragment report = Stands.fragment(main.get(), ReportFragment.class);
        // Waiting for both fields makes sure the report and its analysis texts are loaded before
        // any assertion.
        Stands.until("the last report", () -> report.report != null && report.wordData != null);
        return report;
    }

    private static Calendar daysBack(int days) {
        // Calendar.add rolls over month and year ends, so 1 on the first of a month gives the last
        // day of the previous month; negative days give future dates.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    private static String day(int daysBack, String pattern) {
        // The format uses the current default zone, which is the one zone() set, so the day
        // strings match the app's.
        return new SimpleDateFormat(pattern).format(daysBack(daysBack).getTime());
    }

    /** Opens the calendar panel and taps the day so many days back (negative: in the future). */
    private static void tapDay(ReportFragment f, int daysBack) {
        // The calendar_tv click runs only while the panel is hidden, so repeated taps don't depend
        // on the panel's current state.
        if (f.getView().findViewById(R.id.calendarContent).getVisibility() != View.VISIBLE) {
            Stands.click(f.getView(), R.id.calendar_tv);
        }
        Calendar c = daysBack(daysBack);
        ((CalendarView) f.getView().findViewById(R.id.calendarView)).performDayClick(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Taps a day with a report and waits until it and its texts are loaded. */
    private static void showDay(ReportFragment f, int daysBack) {
        tapDay(f, daysBack);
        String day = day(daysBack, "yyyyMMdd");
        // Matching the report id of the texts as well keeps the previous day's texts from
        // satisfying the wait.
        Stands.until("the report of " + day, () -> day.equals(f.report.getDay()) && f.wordData != null
                && f.report.getReportId().equals(f.wordData.reportID));
    }

    private static <T extends Fragment> T page(ReportFragment f, Class<T> type) {
        // Returns the first child fragment of the type and fails with the type's name if the tab
        // has none.
        for (Fragment child : f.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) return type.cast(child);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String xLabel(CombinedChart chart, float x) {
        AxisBase axis = chart.getXAxis();
        // Null until the chart has a formatter, which the wait loops treat as not yet drawn.
        return axis.getValueFormatter() == null ? null : axis.getValueFormatter().getFormattedValue(x, axis);
    }

    private static Object field(Object owner, Class<?> type, String name) {
        try {
            // The field is looked up on the given class, not on the owner's runtime class, so a
            // field declared in a superclass such as BaseView can be read.
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The days the calendar marks, with their colours. */
    @SuppressWarnings("unchecked")
    private static Map<String, Integer> marks(CalendarView calendar) {
        Map<String, Integer> marks = new HashMap<>();
        // Only days with a scheme count; keys are the day's toString, which the tests compare with
        // yyyyMMdd strings.
        for (com.haibin.calendarview.Calendar d : (List<com.haibin.calendarview.Calendar>) field(calendar.getChildAt(0),
                com.haibin.calendarview.BaseView.class, "mItems")) {
            if (d.hasScheme()) marks.put(d.toString(), d.getSchemeColor());
        }
        return marks;
    }

    /** Score bands: 90 and up, 80-89, 70-79, 60-69, 1-59. */
    private static int band(int score) {
        // For example 85 maps to cl_4 and 59 to cl_1; the 70s use cl_2 and the 60s use cl_3.
        int color = score >= 90 ? R.color.cl_5 : score >= 80 ? R.color.cl_4 : score >= 70 ? R.color.cl_2
                : score >= 60 ? R.color.cl_3 : R.color.cl_1;
        return RuntimeEnvironment.getApplication().getResources().getColor(color);
    }

    /** Sets the phone's time zone; AndroidUtilCode's TimeUtils keeps date formats made in the zone of their first use. */
    private static void zone(TimeZone zone) {
        TimeZone.setDefault(zone);
        try {
            Field formats = com.blankj.utilcode.util.TimeUtils.class.getDeclaredField("SDF_THREAD_LOCAL");
            formats.setAccessible(true);
            ((ThreadLocal<?>) formats.get(null)).remove();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A zone in which it is now hour:minute. */
    private static TimeZone localTime(int hour, int minute) {
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        // Minutes from UTC to the wanted time, wrapped into 0..1439: at 13:20 UTC, 15:00 gives 900
        // - 800 = 100, a +01:40 zone.
        int offset = Math.floorMod(hour * 60 + minute - (utc.getHour() * 60 + utc.getMinute()), 1440);
        // Values above 12 hours become negative: at 22:00 UTC, 15:00 gives floorMod(-420) = 1020,
        // which becomes -420, a -07:00 zone; offsets stay between -11:59 and +12:00.
        if (offset > 720) offset -= 1440;
        return TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60));
    }

    @Test
    public void reportOfADayWithScoreCalendar() {
        ReportFragment f = reportTab("15733100001");
        View v = f.getView();
        // Without a tapped day the tab shows the last report, from one day back.
        assertEquals(day(1, "yyyy-MM-dd"), text(v, R.id.calendar_tv));
        assertEquals(day(1, "yyyyMMdd"), f.report.getDay());
        assertEquals(View.VISIBLE, v.findViewById(R.id.vp).getVisibility());

        Stands.click(v, R.id.calendar_tv);
        CalendarView calendar = v.findViewById(R.id.calendarView);
        Stands.until("the month's scores", () -> !marks(calendar).isEmpty());
        Map<String, Integer> marks = marks(calendar);
        // The mark's colour must be the score band of that day's report; day 5 has no report and
        // today has none yet, so neither is marked.
        assertEquals(Integer.valueOf(band(f.report.getSlepScore())), marks.get(day(1, "yyyyMMdd")));
        assertNull(marks.get(day(5, "yyyyMMdd")));
        assertNull(marks.get(day(0, "yyyyMMdd")));
        boolean stored = false;
        for (ReportScoreDb month : DbManager.getDatabase().query(ReportScoreDb.class)) {
            for (ReportScore score : month.getData()) {
                // Every stored month score has a report id, never -1, and one of them holds the
                // shown day's score.
                assertNotEquals(-1, score.getrId());
                stored |= score.getDay().equals(day(1, "yyyyMMdd")) && score.getSlepScore() == f.report.getSlepScore();
            }
        }
        assertTrue(stored);

        tapDay(f, -1);
        // Tapping tomorrow must change nothing; the idle gives any reaction time to show before
        // the date is checked.
        Stands.idleFor(300);
        assertEquals(day(1, "yyyy-MM-dd"), text(v, R.id.calendar_tv));

        showDay(f, 2);
        assertEquals(day(2, "yyyy-MM-dd"), text(v, R.id.calendar_tv));
        assertEquals(370, f.report.getMoniMin());
        assertEquals(View.VISIBLE, v.findViewById(R.id.vp).getVisibility());
        // Exactly one stored row for the day shows that loading it again did not add a duplicate.
        assertEquals(1, DbManager.getDatabase().query(new com.litesuits.orm.db.assit.QueryBuilder<>(ReportBean.class)
                .where("day = ?", day(2, "yyyyMMdd"))).size());

        tapDay(f, 5);
        PlaceHolderView place = v.findViewById(R.id.place);
        Stands.until("the no-data placeholder", () -> place.getVisibility() == View.VISIBLE);
        assertEquals(day(5, "yyyy-MM-dd"), text(v, R.id.calendar_tv));
        // Mode 0 is the no-data placeholder, while reportNetworkErrorThenRetry expects mode 1 for
        // a failed request; the pages are hidden behind it.
        assertEquals(0, place.getMode());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.vp).getVisibility());
    }

    @Test
    public void createTodaysReport() {
        // At 09:30 it is morning, the only time the banner for creating today's report appears.
        zone(localTime(9, 30));
        ReportFragment f = reportTab("15733100002");
        View banner = f.getView().findViewById(R.id.report_ng_layout);
        Stands.until("the banner", () -> banner.getVisibility() == View.VISIBLE);
        assertTrue(banner.performClick());
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog creates the report; from the test server's nightly records it
        // covers 470 minutes.
        Stands.click(dialog.getWindow().getDecorView(), R.id.tvBtnRight);
        Stands.until("today's report", () -> day(0, "yyyyMMdd").equals(f.report.getDay()));
        assertEquals(day(0, "yyyy-MM-dd"), text(f.getView(), R.id.calendar_tv));
        assertEquals(470, f.report.getMoniMin());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void reportBannerOnlyInTheMorningForTheOwnAccount() throws Exception {
        ReportFragment f = reportTab("15733100003");
        View banner = f.getView().findViewById(R.id.report_ng_layout);
        // Afternoon: no banner.
        assertEquals(View.GONE, banner.getVisibility());

        zone(localTime(9, 30));
        YoliApplication.getInstance().setRegionUser(new Gson().fromJson("{\"userId\":\"1\",\"remarkName\":\"Mum\"}",
                com.garrator.yoli.bean.RegionUser.class));
        // While another user's account is selected the banner stays hidden even in the morning;
        // clearing the selection brings it back.
        Stands.idleFor(300);
        assertEquals(View.GONE, banner.getVisibility());
        YoliApplication.getInstance().setRegionUser(null);
        Stands.until("the banner for the own account", () -> banner.getVisibility() == View.VISIBLE);

        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // isBetween excludes both ends: 06:00 and 12:00 are outside the window, 06:01 is inside.
        assertFalse(ReportFragment.isBetween(hm.parse("06:00"), hm.parse("06:00"), hm.parse("12:00")));
        assertTrue(ReportFragment.isBetween(hm.parse("06:01"), hm.parse("06:00"), hm.parse("12:00")));
        assertFalse(ReportFragment.isBetween(hm.parse("12:00"), hm.parse("06:00"), hm.parse("12:00")));
    }

    @Test
    public void reportNetworkErrorThenRetry() {
        ReportFragment f = reportTab("15733100004");
        PlaceHolderView place = f.getView().findViewById(R.id.place);
        String url = HttpURLs.USER_REPORT_GET;
        // The static URL points at a path that fails, and finally restores it even if the wait
        // times out, so later requests and tests use the real one.
        HttpURLs.USER_REPORT_GET = Stands.server.baseUrl() + "/v1/user/report/missing";
        try {
            tapDay(f, 2);
            Stands.until("the network-error placeholder", () -> place.getVisibility() == View.VISIBLE);
        } finally {
            HttpURLs.USER_REPORT_GET = url;
        }
        assertEquals(1, place.getMode());
        assertEquals(View.INVISIBLE, f.getView().findViewById(R.id.vp).getVisibility());
        // Tapping the placeholder retries the request with the restored URL.
        assertTrue(place.performClick());
        Stands.until("the report after the retry", () -> day(2, "yyyyMMdd").equals(f.report.getDay()));
        assertEquals(View.GONE, place.getVisibility());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.vp).getVisibility());
    }

    @Test
    public void sleepEvaluationPage() {
        ReportFragment f = reportTab("15733100005");
        View page = page(f, SleepEvaluationFragment.class).getView();
        // 459 minutes is 7H39Min (459 / 60 = 7, 459 % 60 = 39); day 2's 370 minutes is 6H10Min.
        assertEvaluation(f, page, "7H39Min", "22:41");
        GridView grid = page.findViewById(R.id.no_scroll_grid_view);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertTrue(grid.performItemClick(cell, 0, 0));
        // Tapping the first grid cell opens a popup with the glossary text for monitoring time.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Time from the moment the sensor first detected you in bed until the end of the recording.",
                text(popup.getContentView(), R.id.tv_glossary));

        showDay(f, 2);
        assertEvaluation(f, page, "6H10Min", "23:35");
    }

    private static void assertEvaluation(ReportFragment f, View page, String monitorTime, String start) {
        CombinedChart chart = page.findViewById(R.id.combined_chart);
        Stands.until("the evaluation chart from " + start, () -> start.equals(xLabel(chart, 0)));
        GridView grid = page.findViewById(R.id.no_scroll_grid_view);
        // The evaluation grid always has 14 cells, the first being the monitoring time.
        assertEquals(14, grid.getAdapter().getCount());
        assertEquals(f.getString(R.string.monitor_time) + ": " + monitorTime,
                text(grid.getAdapter().getView(0, null, grid), R.id.tv_item_sleep_evaluation));

        // one point a minute at stage code + 4 (1 deep .. 5 out of bed), named on the y axis
        int[] stages = f.report.getSlepPhas();
        LineData line = chart.getData().getLineData();
        // One entry per monitored minute, so the entry count equals the report's minutes.
        assertEquals(f.report.getMoniMin(), line.getDataSetByIndex(0).getEntryCount());
        Entry tenth = line.getDataSetByIndex(0).getEntryForIndex(10);
        assertEquals(stages[10] + 4, tenth.getY(), 0f);
        assertEquals(5f, chart.getAxisLeft().getAxisMaximum(), 0f);
        assertEquals(f.getString(R.string.deep_sleep), chart.getAxisLeft().getValueFormatter().getFormattedValue(1f, chart.getAxisLeft()));
        chart.highlightValue(tenth.getX(), 0);
        String[] names = {"", f.getString(R.string.deep_sleep), f.getString(R.string.light_sleep), f.getString(R.string.rem),
                f.getString(R.string.awake), f.getString(R.string.off_bed)};
        // The marker text ends with the status name picked by code + 4 from names, after a
        // full-width colon.
        assertTrue(text((View) chart.getMarker(), R.id.tvContent).endsWith(f.getString(R.string.status) + "：" + names[stages[10] + 4]));

        // The score ring shows the sleep score as text.
        assertEquals(String.valueOf(f.report.getSlepScore()), field(page.findViewById(R.id.round_progress_bar),
                com.garrator.yoli.ui.view.RoundProgressBar.class, "progressText"));
    }

    @Test
    public void parameterPage() {
        ReportFragment f = reportTab("15733100006");
        View page = page(f, AnalysisChartFragment.class).getView();
        assertParameters(f, page, "22:41");
        showDay(f, 2);
        assertParameters(f, page, "23:35");
    }

    private static void assertParameters(ReportFragment f, View page, String start) {
        CombinedChart rr = page.findViewById(R.id.combined_chart_respiratory_rate);
        CombinedChart hr = page.findViewById(R.id.combined_chart_heart_rate);
        CombinedChart move = page.findViewById(R.id.combined_chart_body_move);
        CombinedChart turn = page.findViewById(R.id.combined_chart_turn_over);
        Stands.until("the parameter charts from " + start, () -> start.equals(xLabel(rr, 0)) && start.equals(xLabel(hr, 0))
                && start.equals(xLabel(move, 0)) && turn.getData() != null);
        // breathing in units of 6 a minute, heart rate from 45 in units of 15 (series 0 is the times out of bed)
        Entry breath = rr.getData().getLineData().getDataSetByIndex(1).getEntryForIndex(0);
        // The x value times 100, rounded, is the minute index; a rate of 18 a minute is plotted at
        // 3.
        assertEquals(f.report.getCurvRRMin()[Math.round(breath.getX() * 100)] / 6, breath.getY(), 1e-4f);
        Entry beat = hr.getData().getLineData().getDataSetByIndex(1).getEntryForIndex(0);
        float bpm = f.report.getCurvHRMin()[Math.round(beat.getX() * 100)];
        // From 45 up a beat maps to (bpm - 30) / 15, so 75 gives 3; below 45 it maps to bpm / 45,
        // so 40 gives 0.889 and both sides give 1 at 45.
        assertEquals(bpm >= 45 ? (bpm - 30) / 15 : bpm / 45, beat.getY(), 1e-4f);
        // the series after it hold every minute in bed
        int inBed = 0;
        for (int i = 1; i < hr.getData().getLineData().getDataSetCount(); i++) {
            inBed += hr.getData().getLineData().getDataSetByIndex(i).getEntryCount();
        }
        // Minutes in bed are the phase array's length less the minutes marked out of bed.
        assertEquals(ChartHelper.getInstance().parseArrayString(f.report.getSlepPhasArray()).length - f.report.offBedIndex.size(), inBed);
        assertEquals(6f, rr.getAxisLeft().getAxisMaximum(), 0f);
        assertEquals(5f, move.getAxisLeft().getAxisMaximum(), 0f);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_turn_over).getVisibility());

        // Values are rounded to one decimal, so a mean of 15.26 shows as 15.3.
        assertEquals(f.getString(R.string.average_value, Math.round(f.report.getMeanRR() * 10) / 10f),
                text(page, R.id.tv_respiratory_rate_average));
        assertEquals(f.getString(R.string.maximum, Math.round(f.report.getMaxHR() * 10) / 10f),
                text(page, R.id.tv_heart_rate_maximum));
        assertEquals(f.getString(R.string.turn_over_frequency) + f.report.getTimesTO() + f.getString(R.string.report_times),
                text(page, R.id.tv_turn_over_count));
    }

    @Test
    public void apneaPage() {
        ReportFragment f = reportTab("15733100007");
        View page = page(f, ApneaFragment.class).getView();
        assertApnea(f, page, "22:41");
        showDay(f, 2);
        assertApnea(f, page, "23:35");
    }

    private static void assertApnea(ReportFragment f, View page, String start) {
        CombinedChart chart = page.findViewById(R.id.combined_chart_apnea);
        Stands.until("the apnea chart from " + start, () -> start.equals(xLabel(chart, 0)));
        // The AHI is floored to one decimal, not rounded, so 4.79 shows as "4.7".
        assertEquals(String.valueOf((float) (Math.floor(f.report.getAHI() * 10) / 10)),
                field(page.findViewById(R.id.round_progress_bar), com.garrator.yoli.ui.view.ApneaRoundProgressBar.class, "progressText"));
        // The apnea chart also has one entry per monitored minute, on a 0 to 5 axis.
        assertEquals(f.report.getMoniMin(), chart.getData().getLineData().getDataSetByIndex(0).getEntryCount());
        assertEquals(0f, chart.getAxisLeft().getAxisMinimum(), 0f);
        assertEquals(5f, chart.getAxisLeft().getAxisMaximum(), 0f);
    }

    @Test
    public void reportTextsFollowTheShownReport() {
        ReportFragment f = reportTab("15733100008");
        assertEquals(f.report.getReportId(), f.wordData.reportID);
        assertTexts(f);
        showDay(f, 2);
        assertTexts(f);
    }

    private static void assertTexts(ReportFragment f) {
        View evaluation = page(f, SleepEvaluationFragment.class).getView();
        View parameter = page(f, AnalysisChartFragment.class).getView();
        View apnea = page(f, ApneaFragment.class).getView();
        assertEquals("Deep sleep happens mostly in the first half of the night; REM sleep grows longer towards the morning.",
                text(evaluation, R.id.tv_item_science));
        // Scores from 80 read as a good night, 60 to 79 as fair, lower as poor.
        assertEquals(f.getString(R.string.sleep_score_analysis, "Sleep score " + f.report.getSlepScore()
                        + (f.report.getSlepScore() >= 80 ? ": a good night." : f.report.getSlepScore() >= 60 ? ": a fair night." : ": a poor night.")),
                text(evaluation, R.id.tv_analysis_content_sleep_score));
        assertEquals(View.VISIBLE, parameter.findViewById(R.id.tv_item_science).getVisibility());
        assertEquals("You turned over " + f.report.getTimesTO() + " times.", text(parameter, R.id.tv_turn_over_analysis_content));
        assertEquals(f.wordData.mapnotes.heartRate.note, text(parameter, R.id.tv_heart_rate_analysis_content));
        // Locale.US keeps a decimal point in "AHI %.1f" whatever the default locale is.
        assertTrue(text(apnea, R.id.tv_apnea_analysis_content).contains(String.format(java.util.Locale.US, "AHI %.1f", f.report.getAHI())));
    }

    @Test
    public void scoreDetailScreen() {
        ReportFragment f = reportTab("15733100009");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisReportActivity.class)
                .putExtra("reportBean", new Gson().toJson(f.report));
        AnalysisReportActivity screen = Robolectric.buildActivity(AnalysisReportActivity.class, intent).setup().get();
        int score = f.report.getSlepScore();
        assertEquals(String.valueOf(score), text(screen.getWindow().getDecorView(), R.id.tv_score));
        // Stars by score: 90 and up 5, 80s 4, 70s 3, 60s 2, 40 to 59 1, below 40 0; a score of 65
        // gives 2.
        assertEquals(score >= 90 ? 5 : score >= 80 ? 4 : score >= 70 ? 3 : score >= 60 ? 2 : score >= 40 ? 1 : 0,
                ((RatingBar) screen.findViewById(R.id.rb_rating)).getRating(), 0f);
        RecyclerView rows = screen.findViewById(R.id.mRecyclerView);
        assertEquals(8, rows.getAdapter().getItemCount());
        View first = rows.getLayoutManager().findViewByPosition(0);
        int min = f.report.getSlepMin();
        // The time asleep is shown as two-digit hours and minutes: 459 minutes gives ":07h39m".
        assertEquals(screen.getString(R.string.string_smsc) + String.format(":%02dh%02dm", min / 60, min % 60), text(first, R.id.tv_title));
        assertEquals(f.report.getSlepAnalysis().getSlepScoreAnalysis().getSlepMinAnalysis().getSuggestion(), text(first, R.id.tv_suggestion));
    }
}
