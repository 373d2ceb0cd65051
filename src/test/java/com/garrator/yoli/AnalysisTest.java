/*
 * Robolectric tests for the Analysis tab and the screens it opens: the score calendar, range
 * choice, the three-tab range statistics screen, the linked-person switcher and the data-mark
 * screens. Each test signs in a fresh account and works through the real screens. It then waits on
 * the shared Stands helpers until background answers have filled views, stored rows or cached
 * scores. Every screen a test opens is recorded in a shared static list that the @After method
 * tears down. That teardown also clears the static caches, so tests can run in any order.
 */
package com.garrator.yoli;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.garrator.yoli.bean.HistoryMarkBean;
import com.garrator.yoli.bean.RegionUser;
import com.garrator.yoli.bean.ReportScoreDb;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.DataMarkActivity;
import com.garrator.yoli.ui.DayAnalysisActivity;
import com.garrator.yoli.ui.HistoryMarkListActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.fragment.AnalysisFragment;
import com.garrator.yoli.ui.fragment.ApneaAnalysisFragment;
import com.garrator.yoli.ui.fragment.ParameterAnalysisFragment;
import com.garrator.yoli.ui.fragment.SleepEvaluationFragment2;
import com.garrator.yoli.ui.view.PlaceHolderView;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.ModuleFactory;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.TabFactory;
import com.github.mikephil.charting.charts.Chart;
import com.haibin.calendarview.CalendarView;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Range analysis and data marks, from the Analysis tab. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    /**
     * Runs once for the whole class, before any test signs in.
     */
    @BeforeClass
    public static void stands() throws Exception {
        // The tests below call Stands.signIn, Stands.post and Stands.until, which follow this
        // one-time set-up.
        Stands.up();
    }

    /** The screens a test opened, closed at its end. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Records the controller so that out() destroys it after the test, then hands back the live
     * activity. Controllers built without this helper must be destroyed by the test itself.
     */
    private static <T extends android.app.Activity> T opened(ActivityController<T> screen) {
        opened.add(screen);
        return screen.get();
    }

    /**
     * Closes the test's screens (they listen on the app's event bus) and empties the app's static caches (tabs,
     * chart pages, the progress dialog), as signing out would.
     */
    @After
    public void out() {
        Stands.quiet();
        // Destroys screens in reverse order of opening, so a screen is closed before the one that
        // started it. Tests that close a screen early remove it from the list first, so it is
        // never destroyed twice.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
        // Clearing the list lets personSwitcherShowsTheLinkedPersonsRange call out() halfway
        // through and then record a second account's screens.
        opened.clear();
        ProgressDialogUtils.dismiss();
        TabFactory.clearTabs();
        ModuleFactory.clearCache();
        // Signing out last leaves the next test to start without a current user or region user.
        YoliApplication.getInstance().logout();
    }

    /**
     * Gives the local day a number of days back as yyyyMMdd, the form the range extras and
     * calendar fields use. daysAgo(0) is today.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /** A finger's tap on the view (a touch down and up at its centre). */
    private static void tap(View view) {
        // Both events share one down time, and the up is stamped 50 ms later, so views see a short
        // press rather than a long one.
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Lets the main looper run the click handlers that the up event posts.
        Stands.idleFor(50);
    }

    /** The Analysis tab of a signed-in user with a sensor of its own (a barcode binds once) and its nightly reports. */
    private static AnalysisFragment analysisTab(String mobile) {
        // The barcode is "01T4" followed by the mobile number without its first three digits. For
        // example, "13800004001" gives "01T400004001". Each test uses its own number, so no two
        // tests share a sensor.
        ActivityController<MainActivity> main = Stands.signIn(mobile, "secret12", "01T4" + mobile.substring(3));
        opened.add(main);
        // The Analysis fragment is looked up only after the bottom-bar tap and a short idle, once
        // the tab switch has been processed.
        Stands.click(main.get().getWindow().getDecorView(), R.id.analysis_frame);
        Stands.idleFor(100);
        return Stands.fragment(main.get(), AnalysisFragment.class);
    }

    /** The score calendar's cache (ReportScoreDb, by forSearch and uId) of the month of yesterday's report. */
    private static List<ReportScoreDb> cachedMonth(String userId) {
        // forSearch holds the month as yyyyMM, which is the first six characters of daysAgo(1).
        return DbManager.getDatabase().query(new QueryBuilder<>(ReportScoreDb.class)
                .where("forSearch = ? and uId = ?", new String[]{daysAgo(1).substring(0, 6), userId}));
    }

    /** Shows the month of yesterday's report on the score calendar (the month before on the 1st) and waits for its scores. */
    private static void awaitScores(AnalysisFragment tab, String userId) {
        // On the first of a month, yesterday's yyyyMM prefix differs from today's. The calendar is
        // then stepped back one month, so the month loaded is the one holding yesterday's report.
        if (!daysAgo(1).substring(0, 6).equals(daysAgo(0).substring(0, 6))) Stands.click(tab.getView(), R.id.c_v_l_img);
        // Waits on the stored rows rather than on the views, because the scores reach the calendar
        // through this cache.
        Stands.until("the month's scores", () -> !cachedMonth(userId).isEmpty());
    }

    /** Taps year/month/day on the calendar, as a finger on its cell. */
    private static void tapDay(CalendarView calendar, int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Calendar months are zero-based, while performDayClick takes one-based months, hence the
        // + 1.
        calendar.performDayClick(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Taps the range button and returns the range screen it opens, once its statistics are shown. */
    private static DayAnalysisActivity openRange(AnalysisFragment tab, int button) {
        // The range screen is started through an intent, so Stands.next picks up that started
        // activity, which is then recorded for teardown.
        Stands.click(tab.getView(), button);
        DayAnalysisActivity day = opened(Stands.next(tab.getActivity(), DayAnalysisActivity.class));
        // getStatisticsData stays null until the server answer is parsed, so each caller gets a
        // screen whose data is ready.
        Stands.until("the statistics", () -> day.getStatisticsData() != null);
        return day;
    }

    @Test
    public void choosesARange() {
        AnalysisFragment tab = analysisTab("13800004001");
        View root = tab.getView();
        // The scores must be loaded first, so the calendar taps below land on a month the tab has
        // finished drawing.
        awaitScores(tab, YoliApplication.getInstance().getCurrentUserId());

        // 7 days: today and the six days before
        Stands.click(root, R.id.tv_7);
        // getNextStartedActivity returns and consumes the intent. A later call sees only intents
        // started after this one.
        Intent week = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(DayAnalysisActivity.class.getName(), week.getComponent().getClassName());
        // Seven days counted inclusively: today (daysAgo(0)) back to daysAgo(6).
        assertEquals(daysAgo(6), week.getStringExtra("start"));
        assertEquals(daysAgo(0), week.getStringExtra("end"));

        // a start and an end day tapped on the calendar, after a tap on the start field
        CalendarView calendar = root.findViewById(R.id.calendarView);
        tap(root.findViewById(R.id.begin_et));
        // Tapping the start field shows a hint toast and makes the next calendar taps fill the
        // start and end in turn.
        assertEquals(tab.getString(R.string.analysis_ed_notification), ShadowToast.getTextOfLatestToast());
        tapDay(calendar, 20);
        // The first day tapped becomes the start and the second becomes the end, as the field
        // texts below confirm.
        tapDay(calendar, 2);
        assertEquals(daysAgo(20), ((TextView) root.findViewById(R.id.begin_et)).getText().toString());
        assertEquals(daysAgo(2), ((TextView) root.findViewById(R.id.end_et)).getText().toString());
        Stands.click(root, R.id.search);
        Intent picked = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(daysAgo(20), picked.getStringExtra("start"));
        assertEquals(daysAgo(2), picked.getStringExtra("end"));

        // 59 days apart is refused
        tapDay(calendar, 61);
        tapDay(calendar, 2);
        Stands.click(root, R.id.search);
        // Null here means the search started no screen at all.
        assertNull(shadowOf(tab.getActivity()).getNextStartedActivity());
        assertEquals(tab.getString(R.string.analysis_range), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personSwitcherShowsTheLinkedPersonsRange() throws Exception {
        // the owner of a sensor hands out an invitation code; the viewer (no sensor) is linked with it
        opened.add(Stands.signIn("13800004008", "secret12", "01T400004008"));
        // The invitation code is read from data.associateCode in the JSON answer of the owner's
        // own request.
        String code = Stands.post(HttpURLs.COMMAND_GET).getAsJsonObject("data").get("associateCode").getAsString();
        // Signs the owner out and destroys the owner's screens before the viewer signs in.
        out();
        // A null barcode signs the viewer in without binding a sensor.
        ActivityController<MainActivity> main = Stands.signIn("13800004009", "secret12", null);
        opened.add(main);
        Stands.post(HttpURLs.LINK_ADD, "associateCode", code);
        // back on the home tab the app reloads the people it may view
        View bar = main.get().getWindow().getDecorView();
        Stands.click(bar, R.id.analysis_frame);
        Stands.click(bar, R.id.home_frame);
        // The linked person is confirmed through the stored RegionUser rows before the Analysis
        // tab is opened again.
        Stands.until("the linked person stored", () -> !DbManager.getDatabase().query(RegionUser.class).isEmpty());
        Stands.click(bar, R.id.analysis_frame);
        Stands.idleFor(100);
        AnalysisFragment tab = Stands.fragment(main.get(), AnalysisFragment.class);

        // the header opens the switcher: the own account, then the linked person
        Stands.click(tab.getView(), R.id.ll_personal_info);
        // The switcher is a PopupWindow, so it is found through the application's latest pop-up
        // rather than the view tree.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        android.view.ViewGroup rows = (android.view.ViewGroup) popup.getContentView();
        // The rows are the two entries named above: the own account first, then the linked person.
        assertEquals(2, rows.getChildCount());
        // Picking the second row closes the pop-up and makes the linked person the app's region
        // user.
        assertTrue(rows.getChildAt(1).performClick());
        assertFalse(popup.isShowing());
        RegionUser linked = YoliApplication.getInstance().getRegionUser();
        assertNotNull(linked);
        // Scores are awaited under the linked person's id, because the calendar now reads that
        // person's cache.
        awaitScores(tab, linked.getUserId());
        // the range is the owner's: the viewer has no sensor and no reports of its own
        DayAnalysisActivity day = openRange(tab, R.id.tv_7);
        // flagValid holds one entry per day, so a 7-day range gives 7.
        assertEquals(7, day.getStatisticsData().flagValid.size());
    }

    @Test
    public void rangeStatistics() {
        AnalysisFragment tab = analysisTab("13800004002");
        // Runs the same checks for the 15-day and 30-day buttons in one signed-in session.
        for (int days : new int[]{15, 30}) {
            DayAnalysisActivity day = openRange(tab, days == 15 ? R.id.tv_15 : R.id.tv_30);
            StatisticsParser.DataBean data = day.getStatisticsData();
            ViewPager pager = day.findViewById(R.id.vp);
            assertEquals(View.VISIBLE, pager.getVisibility());
            // one label and one value a day, the first one the start day
            assertEquals(days, data.xValues.size());
            // The first label is the start day, days - 1 back. For the 15-day range, that is 14
            // days ago, written as MM/dd.
            assertEquals(new SimpleDateFormat("MM/dd").format(daysAgoDate(days - 1)), data.xValues.get(0));
            assertEquals(days, data.dSlepScore.size());
            assertEquals(days, data.flagValid.size());
            // The statistics map holds 25 keyed figure sets. The tests below read keys "01" to
            // "25" from it.
            assertEquals(25, data.map.size());
            // the three tabs
            SegmentTabLayout tabs = day.findViewById(R.id.tl);
            assertEquals(3, tabs.getTabCount());
            // Tapping a tab title moves the pager to that tab's page, index for index.
            tabs.getTitleView(2).performClick();
            assertEquals(2, pager.getCurrentItem());
            tabs.getTitleView(1).performClick();
            assertEquals(1, pager.getCurrentItem());
            // After the pager moves to page 1, the parameter fragment must be found in the screen.
            Stands.fragment(day, ParameterAnalysisFragment.class);
            // Destroys this range screen and drops it from the list before the next button opens
            // another one.
            opened.remove(opened.size() - 1).pause().stop().destroy(); // back to the calendar
        }
    }

    /**
     * For each of the 16 evaluation pages, in page order, this gives the statistics-map key whose
     * figures the page shows. Null pages have no figures to check. The keys do not run in page
     * order: page 12 reads "08".
     */
    private static final String[] PAGE_KEYS = {null, "01", "02", "03", null, "04", "05", "06", "07", "09", "10", "11", "08", "12", "13", "14"};

    @Test
    public void sleepEvaluationCharts() {
        AnalysisFragment tab = analysisTab("13800004003");
        DayAnalysisActivity day = openRange(tab, R.id.tv_7);
        SleepEvaluationFragment2 evaluation = Stands.fragment(day, SleepEvaluationFragment2.class);
        View root = evaluation.getView();
        StatisticsParser.DataBean data = day.getStatisticsData();
        // Pages 0-2 come from the three chart buttons and pages 3-15 from the pop-up grid, at grid
        // position page - 3. For example, page 3 is position 0 and page 15 is position 12.
        for (int page = 0; page < 16; page++) {
            if (page < 3) {
                Stands.click(root, new int[]{R.id.chart_1, R.id.chart_2, R.id.chart_3}[page]);
            } else {
                // the "more" pop-up lists pages 3-15
                if (page == 3) Stands.click(root, R.id.chart_more);
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                GridView grid = popup.getContentView().findViewById(R.id.grid_view);
                grid.performItemClick(null, page - 3, page - 3);
            }
            Stands.idleFor(50);
            // ModuleFactory.pageCache holds the page fragment built for each index. This is why
            // out() clears it between tests.
            View shown = ModuleFactory.pageCache.get(page).getView();
            assertTrue("page " + page + " shown", shown.isShown());
            Chart chart = shown.findViewById(R.id.chart);
            Stands.until("page " + page + "'s chart", () -> chart.getData() != null);
            // A 7-day range gives at least one entry a day, so at least 7.
            assertTrue("page " + page + " has a point a day", chart.getData().getEntryCount() >= 7);
            String key = PAGE_KEYS[page];
            if (key != null) {
                // Every keyed page shows its figures under the same view ids, so the same four ids
                // serve all of them.
                assertFigures(evaluation, shown, data.map.get(key), R.id.tv_ahi_index_average, R.id.tv_ahi_index_median,
                        R.id.tv_ahi_index_maximum, R.id.tv_ahi_index_minimum);
            }
        }
    }

    @Test
    public void parameterAnalysis() {
        AnalysisFragment tab = analysisTab("13800004004");
        DayAnalysisActivity day = openRange(tab, R.id.tv_15);
        ((SegmentTabLayout) day.findViewById(R.id.tl)).getTitleView(1).performClick();
        ParameterAnalysisFragment parameters = Stands.fragment(day, ParameterAnalysisFragment.class);
        View root = parameters.getView();
        StatisticsParser.DataBean data = day.getStatisticsData();
        for (int chart : new int[]{R.id.combined_chart_respiratory_rate, R.id.combined_chart_heart_rate, R.id.combined_chart_body_move, R.id.combined_chart_turn_over}) {
            // Each chart is looked up again on every poll, so the wait sees the chart as it stands
            // when its data arrives.
            Stands.until("chart " + day.getResources().getResourceEntryName(chart), () -> ((Chart) root.findViewById(chart)).getData() != null);
            assertTrue(((Chart) root.findViewById(chart)).getData().getEntryCount() >= 15);
        }
        // Keys "15", "17", "19" and "20" hold the breathing, heart-rate, movement and turn-over
        // figures of the default charts.
        assertFigures(parameters, root, data.map.get("15"), R.id.tv_respiratory_rate_average, R.id.tv_respiratory_rate_median, R.id.tv_respiratory_rate_maximum, R.id.tv_respiratory_rate_minimum);
        assertFigures(parameters, root, data.map.get("17"), R.id.tv_heart_rate_average, R.id.tv_heart_rate_median, R.id.tv_heart_rate_maximum, R.id.tv_heart_rate_minimum);
        assertFigures(parameters, root, data.map.get("19"), R.id.tv_body_move_average, R.id.tv_body_move_median, R.id.tv_body_move_maximum, R.id.tv_body_move_minimum);
        assertFigures(parameters, root, data.map.get("20"), R.id.tv_turn_over_average, R.id.tv_turn_over_median, R.id.tv_turn_over_maximum, R.id.tv_turn_over_minimum);

        // the median tabs switch the breathing and heart-rate charts to the daily medians
        Stands.click(root, R.id.rate_chart_2);
        Stands.click(root, R.id.chart_2);
        assertEquals(parameters.getString(R.string.daily_respiratory_rate_median_distribution), text(root, R.id.tv_respiratory_rate_title));
        assertEquals(parameters.getString(R.string.daily_heart_rate_median_distribution), text(root, R.id.tv_heart_rate_title));
        // After the median tabs, the breathing and heart-rate figures switch to keys "16" and
        // "18".
        assertFigures(parameters, root, data.map.get("16"), R.id.tv_respiratory_rate_average, R.id.tv_respiratory_rate_median, R.id.tv_respiratory_rate_maximum, R.id.tv_respiratory_rate_minimum);
        assertFigures(parameters, root, data.map.get("18"), R.id.tv_heart_rate_average, R.id.tv_heart_rate_median, R.id.tv_heart_rate_maximum, R.id.tv_heart_rate_minimum);
    }

    @Test
    public void apneaAnalysis() {
        AnalysisFragment tab = analysisTab("13800004005");
        // A 30-day range is used, so every apnea chart must hold at least 30 entries.
        DayAnalysisActivity day = openRange(tab, R.id.tv_30);
        ((SegmentTabLayout) day.findViewById(R.id.tl)).getTitleView(2).performClick();
        ApneaAnalysisFragment apnea = Stands.fragment(day, ApneaAnalysisFragment.class);
        View root = apnea.getView();
        StatisticsParser.DataBean data = day.getStatisticsData();
        // Each row gives a chart id followed by its average, median, maximum and minimum text ids.
        int[][] charts = {
                {R.id.chart_ahi_index, R.id.tv_ahi_index_average, R.id.tv_ahi_index_median, R.id.tv_ahi_index_maximum, R.id.tv_ahi_index_minimum},
                {R.id.chart_hxztcs, R.id.tv_hxztcs_average, R.id.tv_hxztcs_median, R.id.tv_hxztcs_maximum, R.id.tv_hxztcs_minimum},
                {R.id.chart_rem_ahi_index, R.id.tv_rem_ahi_index_average, R.id.tv_rem_ahi_index_median, R.id.tv_rem_ahi_index_maximum, R.id.tv_rem_ahi_index_minimum},
                {R.id.chart_qs_ahi_index, R.id.tv_qs_ahi_index_average, R.id.tv_qs_ahi_index_median, R.id.tv_qs_ahi_index_maximum, R.id.tv_qs_ahi_index_minimum},
                {R.id.chart_ss_ahi_index, R.id.tv_ss_ahi_index_average, R.id.tv_ss_ahi_index_median, R.id.tv_ss_ahi_index_maximum, R.id.tv_ss_ahi_index_minimum}};
        for (int i = 0; i < charts.length; i++) {
            Chart chart = root.findViewById(charts[i][0]);
            Stands.until("apnea chart " + i, () -> chart.getData() != null);
            assertTrue(chart.getData().getEntryCount() >= 30);
            // Row i reads key 21 + i: row 0 reads "21" and the last row, 4, reads "25".
            assertFigures(apnea, root, data.map.get(String.valueOf(21 + i)), charts[i][1], charts[i][2], charts[i][3], charts[i][4]);
        }
        // a section header folds its section and unfolds it again
        int shown = root.findViewById(R.id.ll_rem_ahi).getVisibility();
        Stands.click(root, R.id.tv_rem_ahi);
        // Only the visibility change is checked, not which value it takes, so either folded state
        // passes.
        assertNotEquals(shown, root.findViewById(R.id.ll_rem_ahi).getVisibility());
        Stands.click(root, R.id.tv_rem_ahi);
        assertEquals(shown, root.findViewById(R.id.ll_rem_ahi).getVisibility());
    }

    @Test
    public void notesOfTheRange() {
        AnalysisFragment tab = analysisTab("13800004006");
        // the nightly records hold 5 nights in the last 7 days and 7 in the last 15
        for (int days : new int[]{7, 15}) {
            DayAnalysisActivity day = openRange(tab, days == 7 ? R.id.tv_7 : R.id.tv_15);
            String nights = (days == 7 ? 5 : 7) + " nights recorded";
            View evaluation = Stands.fragment(day, SleepEvaluationFragment2.class).getView();
            // The text itself is passed as the failure message, so a failing run shows what the
            // note said.
            assertTrue(text(evaluation, R.id.tv_analysis_content_duration), text(evaluation, R.id.tv_analysis_content_duration).startsWith(nights));
            assertTrue(text(evaluation, R.id.tv_item_science).startsWith("A regular bedtime"));
            View parameters = Stands.fragment(day, ParameterAnalysisFragment.class).getView();
            assertTrue(text(parameters, R.id.tv_respiratory_rate_analysis_content).startsWith("Average breathing rate"));
            assertTrue(text(parameters, R.id.tv_heart_rate_analysis_content).startsWith("Average heart rate"));
            assertTrue(text(parameters, R.id.tv_body_move_analysis_content).startsWith("On average you moved"));
            assertTrue(text(parameters, R.id.tv_turn_over_analysis_content).endsWith("turn-overs a night."));
            assertTrue(text(parameters, R.id.tv_item_science).startsWith("At rest, adults breathe"));
            ((SegmentTabLayout) day.findViewById(R.id.tl)).getTitleView(2).performClick();
            View apnea = Stands.fragment(day, ApneaAnalysisFragment.class).getView();
            assertTrue(text(apnea, R.id.tv_heart_rate_analysis_content).contains("breathing pauses in all"));
            assertTrue(text(apnea, R.id.tv_item_science).startsWith("Frequent breathing pauses"));
            opened.remove(opened.size() - 1).pause().stop().destroy(); // back to the calendar
        }
    }

    @Test
    public void dataMarks() {
        opened.add(Stands.signIn("13800004007", "secret12", "01T400004007"));
        // nothing in the app starts the data-mark screens: opened here as a screen would open it
        DataMarkActivity mark = opened(Robolectric.buildActivity(DataMarkActivity.class).setup());
        int[] charts = {R.id.combined_chart_person, R.id.combined_chart_body_move, R.id.combined_chart_respiratory_rate, R.id.combined_chart_heart_rate};
        for (int chart : charts) {
            // The chart is looked up again inside the wait, so the check sees the view as it
            // stands once the latest stretch has loaded.
            Stands.until("the latest stretch's charts", () -> ((Chart) mark.findViewById(chart)).getData() != null);
            // The latest stretch fills each of the four charts with exactly 60 entries.
            assertEquals(60, ((Chart) mark.findViewById(chart)).getData().getEntryCount());
        }
        // save it, then find it in the list and open it
        Stands.click(mark.getWindow().getDecorView(), R.id.save_bt);
        // The save button is hidden once the save has gone through, which makes it the signal to
        // wait on.
        Stands.until("saved", () -> mark.findViewById(R.id.save_bt).getVisibility() == View.GONE);
        Stands.click(mark.getWindow().getDecorView(), R.id.data_tv);
        HistoryMarkListActivity list = opened(Stands.next(mark, HistoryMarkListActivity.class));
        ListView rows = list.findViewById(R.id.list_view);
        Stands.until("the saved mark listed", () -> rows.getAdapter().getCount() == 1);
        HistoryMarkBean saved = (HistoryMarkBean) rows.getAdapter().getItem(0);
        View row = rows.getAdapter().getView(0, null, rows);
        // A row's name ends with the saved mark's start and end, joined by a hyphen.
        assertTrue(text(row, R.id.name).endsWith(saved.getStart() + "-" + saved.getEnd()));
        // The row view from getView is passed along with position 0, so the list's click handler
        // opens that mark.
        rows.performItemClick(row, 0, 0);
        DataMarkActivity detail = opened(Stands.next(list, DataMarkActivity.class));
        // A mark opened from the list cannot be saved again, so its save button is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.save_bt).getVisibility());
        assertEquals(saved.getDay() + " " + saved.getStart() + "-" + saved.getEnd(), text(detail.getWindow().getDecorView(), R.id.back_text_view));
        for (int chart : charts) {
            Stands.until("the saved stretch's charts", () -> ((Chart) detail.findViewById(chart)).getData() != null);
        }
    }

    @Test
    public void rangeChoiceRules() throws Exception {
        AnalysisFragment tab = analysisTab("13800004010");
        View root = tab.getView();
        CalendarView calendar = root.findViewById(R.id.calendarView);
        awaitScores(tab, YoliApplication.getInstance().getCurrentUserId());
        // the cache keeps only the days with a report (days without one come with id -1); each is marked in its score's colour
        ReportScoreDb cached = cachedMonth(YoliApplication.getInstance().getCurrentUserId()).get(0);
        // The calendar's day list is private, so it is read by reflection from the first child,
        // the shown month's page.
        java.lang.reflect.Field items = com.haibin.calendarview.BaseView.class.getDeclaredField("mItems");
        items.setAccessible(true);
        java.util.Map<String, Integer> marks = new java.util.HashMap<>();
        for (Object day : (List<?>) items.get(calendar.getChildAt(0))) {
            com.haibin.calendarview.Calendar d = (com.haibin.calendarview.Calendar) day;
            // Only days with a scheme, meaning a coloured mark, are collected, keyed by the
            // calendar day's string form.
            if (d.hasScheme()) marks.put(d.toString(), d.getSchemeColor());
        }
        assertFalse(cached.getData().isEmpty());
        // The number of marked days must equal the number of cached scores, so no unmarked report
        // day and no extra mark passes.
        assertEquals(cached.getData().size(), marks.size());
        for (com.garrator.yoli.bean.ReportScore score : cached.getData()) {
            assertNotEquals(-1, score.getrId());
            int s = score.getSlepScore();
            // The colour bands are 90 and up, 80-89, 70-79, 60-69 and below 60. For example, a
            // score of 85 expects cl_4 and a score of 59 expects cl_1.
            int colour = s >= 90 ? R.color.cl_5 : s >= 80 ? R.color.cl_4 : s >= 70 ? R.color.cl_2 : s >= 60 ? R.color.cl_3 : R.color.cl_1;
            // The day string is the failure message. The lookup also needs the calendar's toString
            // to match the report's day string.
            assertEquals(score.getDay(), (Integer) tab.getResources().getColor(colour), marks.get(score.getDay()));
        }

        // no start, no end, an end before the start or on the start: refused with a hint
        Stands.click(root, R.id.search);
        // With no field filled, the search asks for a start first.
        assertEquals(tab.getString(R.string.analysis_start), ShadowToast.getTextOfLatestToast());
        tap(root.findViewById(R.id.begin_et));
        tapDay(calendar, 5);
        Stands.click(root, R.id.search);
        assertEquals(tab.getString(R.string.analysis_end), ShadowToast.getTextOfLatestToast());
        // With the start at 5 days back and this end at 8 days back, the end falls before the
        // start.
        tapDay(calendar, 8);
        Stands.click(root, R.id.search);
        assertEquals(tab.getString(R.string.analysis_s_x_e), ShadowToast.getTextOfLatestToast());
        // Both taps land on the same day, so the start and end are equal, and that is refused with
        // the same hint.
        tapDay(calendar, 8);
        tapDay(calendar, 8);
        Stands.click(root, R.id.search);
        assertEquals(tab.getString(R.string.analysis_s_x_e), ShadowToast.getTextOfLatestToast());
        // None of the four refusals started a screen.
        assertNull(shadowOf(tab.getActivity()).getNextStartedActivity());
        // 58 days apart is the widest range taken
        tapDay(calendar, 60);
        tapDay(calendar, 2);
        Stands.click(root, R.id.search);
        Intent widest = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(daysAgo(60), widest.getStringExtra("start"));
        assertEquals(daysAgo(2), widest.getStringExtra("end"));
    }

    @Test
    public void rangeScreenRules() {
        opened.add(Stands.signIn("13800004011", "secret12", "01T400004011"));
        // labels run across the end of a year; a range without reports is answered -300 and shows the network-error place holder
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        Intent range = new Intent(RuntimeEnvironment.getApplication(), DayAnalysisActivity.class)
                .putExtra("start", (year - 1) + "1230").putExtra("end", year + "0102");
        DayAnalysisActivity empty = opened(Robolectric.buildActivity(DayAnalysisActivity.class, range).setup());
        // The labels are built from the intent's days alone, before any answer, one per day across
        // the year end.
        assertEquals(Arrays.asList("12/30", "12/31", "01/01", "01/02"), empty.getDateLabels());
        PlaceHolderView placeHolder = empty.findViewById(R.id.place);
        // Mode 1 is the place holder's network-error look. The wait ends only when it is both
        // visible and in that mode.
        Stands.until("the error place holder", () -> placeHolder.getVisibility() == View.VISIBLE && placeHolder.getMode() == 1);
        // The pager stays invisible and the statistics stay null when the request fails.
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.vp).getVisibility());
        assertNull(empty.getStatisticsData());
        // a tap on it asks again
        assertTrue(placeHolder.performClick());
        // A tap hides the place holder while the request is made again, and it returns when the
        // request fails once more.
        assertNotEquals(View.VISIBLE, placeHolder.getVisibility());
        Stands.until("the error place holder again", () -> placeHolder.getVisibility() == View.VISIBLE);
        opened.remove(opened.size() - 1).pause().stop().destroy(); // one range screen at a time, as the app opens them

        // a range screen closed while its charts still load in the background
        Intent week = new Intent(RuntimeEnvironment.getApplication(), DayAnalysisActivity.class)
                .putExtra("start", daysAgo(6)).putExtra("end", daysAgo(0));
        // This controller is not recorded in the shared list, because the test destroys it itself.
        ActivityController<DayAnalysisActivity> closed = Robolectric.buildActivity(DayAnalysisActivity.class, week).setup();
        Stands.until("the statistics", () -> closed.get().getStatisticsData() != null);
        ((SegmentTabLayout) closed.get().findViewById(R.id.tl)).getTitleView(2).performClick();
        closed.pause().stop().destroy();
        // Gives the background loads time to finish after destroy. The test passes as long as
        // nothing throws meanwhile.
        Stands.idleFor(1000);
    }

    @Test
    public void dataMarksWithoutASensor() {
        // This account signs in with no barcode, so no sensor is bound and there is no stretch to
        // show.
        opened.add(Stands.signIn("13800004012", "secret12", null));
        DataMarkActivity mark = opened(Robolectric.buildActivity(DataMarkActivity.class).setup());
        // Waits until no dialog is showing, which means the answer has arrived.
        Stands.until("the answer", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((Chart) mark.findViewById(R.id.combined_chart_person)).getData());
        // nothing to save: no request, the button stays
        Stands.click(mark.getWindow().getDecorView(), R.id.save_bt);
        // With no data loaded, a save request is not made, so the button stays visible.
        assertEquals(View.VISIBLE, mark.findViewById(R.id.save_bt).getVisibility());
        Stands.click(mark.getWindow().getDecorView(), R.id.data_tv);
        HistoryMarkListActivity list = opened(Stands.next(mark, HistoryMarkListActivity.class));
        // The empty list shows its hint view once the list answer has arrived, with no rows in the
        // adapter.
        Stands.until("the empty-list hint", () -> list.findViewById(R.id.hint).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    /** The four figures of a chart, once its (background) load has shown them. */
    private static void assertFigures(android.support.v4.app.Fragment page, View root, StatisticsParser.ChartNumbers numbers, int average, int median, int max, int min) {
        // Only the average is awaited. The other three are then compared directly, so they must be
        // filled by the same load.
        String expected = figure(page, R.string.average_value, numbers.average);
        Stands.until("the figures " + expected, () -> expected.equals(text(root, average)));
        assertEquals(figure(page, R.string.median, numbers.median), text(root, median));
        assertEquals(figure(page, R.string.maximum, numbers.max), text(root, max));
        assertEquals(figure(page, R.string.minimum, numbers.min), text(root, min));
    }

    /**
     * Same day arithmetic as daysAgo, but returns a Date so a test can format it its own way, such
     * as MM/dd.
     */
    private static Date daysAgoDate(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A figure as the pages show it: whole numbers with the _int string, others to one decimal. */
    private static String figure(android.support.v4.app.Fragment f, int format, Object value) {
        // Integer figures use the _int variant of the format. The chain maps average, median and
        // maximum to their own _int strings, and any other format to minimum_int.
        if (value instanceof Integer) {
            int intFormat = format == R.string.average_value ? R.string.average_value_int : format == R.string.median ? R.string.median_int
                    : format == R.string.maximum ? R.string.maximum_int : R.string.minimum_int;
            return f.getString(intFormat, value);
        }
        // Any value that is not an Integer must be a Double, as the cast requires. It is rounded
        // to one decimal: 3.46 becomes round(34.6) = 35, and then 3.5.
        return f.getString(format, Math.round((Double) value * 10) / 10f);
    }
}
