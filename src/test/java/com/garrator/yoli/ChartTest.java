/*
 * Builds MPAndroidChart CombinedCharts in a bare Robolectric Activity through the app's chart
 * presenters, then reads back entries, axis bounds, axis label formatters and the marker view.
 * Each test parses a small JSON record with Gson into a parser bean or a ReportBean. It passes
 * that record and a new chart to StatisticsChartPresenter, ApneaChartSupport or BodyMoveChart3,
 * and waits until the chart has data before asserting. The presenters store values in label steps
 * rather than raw units, so the assertions compare scaled entries with the labels their indices
 * format to.
 */
package com.garrator.yoli;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garrator.yoli.bean.ReportBean;
import com.garrator.yoli.chart.ApneaChartSupport;
import com.garrator.yoli.chart.BodyMoveChart3;
import com.garrator.yoli.chart.StatisticsChartPresenter;
import com.garrator.yoli.parser.StatisticsParser;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * Charts: a range chart given the statistics of some days, and the marker of its values. (The day charts,
 * given a ReportBean, are checked on the report's pages in ReportTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    @BeforeClass
    public static void stands() throws Exception {
        // Shared setup, run once for the class before any chart is built.
        Stands.up();
    }

    /**
     * Reads the text of a TextView under root, here the marker view; a wrong id gives a cast or
     * null failure rather than an empty string.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void rangeChartOfTimesOutOfBedWithItsMarker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CombinedChart chart = new CombinedChart(activity);
        // Only the times out of bed and the validity flags are set; day 2 has flag 0, which the
        // marker later reports as having no value.
        StatisticsParser.DataBean days = new Gson().fromJson("{\"doffBTims\":[0,3,23],\"flagValid\":[1,0,1]}",
                StatisticsParser.DataBean.class);
        // The x labels are added after parsing, one per entry, so index 1 formats to the second
        // date.
        days.xValues.addAll(Arrays.asList("12/01", "12/02", "12/03"));
        // The presenter is built only for its effect on the chart; nothing keeps a reference to
        // it.
        new StatisticsChartPresenter(activity, chart, days);
        Stands.until("the chart's data", () -> chart.getData() != null);

        // a maximum of 23 gives the labels 0, 5 .. 25 and bars in steps of 5
        BarDataSet bars = chart.getData().getBarData().getDataSetByIndex(0);
        assertEquals(3, bars.getEntryCount());
        // Entries are raw values divided by the step of 5: 0 / 5 = 0, 3 / 5 = 0.6 and 23 / 5 =
        // 4.6, hence the small tolerance for float division.
        assertEquals(0f, bars.getEntryForIndex(0).getY(), 0f);
        assertEquals(0.6f, bars.getEntryForIndex(1).getY(), 1e-5f);
        assertEquals(4.6f, bars.getEntryForIndex(2).getY(), 1e-5f);
        AxisBase y = chart.getAxisLeft();
        // The y axis runs over step indices 0 to 5, and its formatter multiplies back: index 1
        // shows 5 and index 5 shows 25.
        assertEquals(0f, y.getAxisMinimum(), 0f);
        assertEquals(5f, y.getAxisMaximum(), 0f);
        assertEquals("5", y.getValueFormatter().getFormattedValue(1f, y));
        assertEquals("25", y.getValueFormatter().getFormattedValue(5f, y));
        AxisBase x = chart.getXAxis();
        // The x axis starts 0.7 below the first entry's index 0.
        assertEquals(-0.7f, x.getAxisMinimum(), 0f);
        assertEquals("12/02", x.getValueFormatter().getFormattedValue(1f, x));

        // data set 0 is the line, 1 the bars; a day without a valid record shows no value
        chart.highlightValue(2f, 1);
        View marker = (View) chart.getMarker();
        // Highlighting x = 2 in data set 1 puts the third day in the marker: its date and its raw
        // value 23, not the scaled 4.6.
        assertEquals(activity.getString(R.string.markview_date, "12/03"), text(marker, R.id.tv_x_value));
        assertEquals(activity.getString(R.string.markview_csi, 23), text(marker, R.id.tv_y_value));
        chart.highlightValue(1f, 1);
        // Day 2 has flagValid 0, so its marker shows the no-value text even though its bar stands
        // at 0.6.
        assertEquals(activity.getString(R.string.markview_sd_null), text(marker, R.id.tv_y_value));
    }

    @Test
    public void apneaChartOfANightWithoutApnea() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CombinedChart chart = new CombinedChart(activity);
        // The arrays arrive as JSON strings nested inside the JSON; initIndex is called on each
        // report before it is drawn.
        ReportBean night = new Gson().fromJson("{\"slepPhasArray\":\"[2,3,2]\",\"distribAHTArray\":\"[0,0,0]\"}", ReportBean.class);
        night.initIndex();
        ApneaChartSupport.getInstance().showChart(activity, chart, night);
        Stands.until("the chart's data", () -> chart.getData() != null);

        // the labels still run 0 .. 5 and the bars stand at 0
        AxisBase y = chart.getAxisLeft();
        // With all apnea values 0 the step stays 1, so index 5 still formats as 5 rather than
        // collapsing the scale.
        assertEquals("5", y.getValueFormatter().getFormattedValue(5f, y));
        // Bar data set 1 holds the apnea values; its first entry is the first 0 of the array.
        assertEquals(0f, chart.getData().getBarData().getDataSetByIndex(1).getEntryForIndex(0).getY(), 0f);

        // a report with neither apnea array is drawn as one sample at 0
        CombinedChart none = new CombinedChart(activity);
        // Only sleep phases are given, so the report has no body-movement or apnea array at all.
        ReportBean without = new Gson().fromJson("{\"slepPhasArray\":\"[2]\"}", ReportBean.class);
        without.initIndex();
        ApneaChartSupport.getInstance().showChart(activity, none, without);
        Stands.until("the chart's data", () -> none.getData() != null);
        // The line data then holds exactly one entry instead of none.
        assertEquals(1, none.getData().getLineData().getDataSetByIndex(0).getEntryCount());
    }

    @Test
    public void chartsOfTwoNightsKeepTheirOwnLabels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CombinedChart[] charts = new CombinedChart[4];
        // Each night uses the same array for body movement and apnea, so both of a night's charts
        // share its maximum: 23 for the first night and 2 for the second.
        String[] arrays = {"[3,23,12]", "[1,2,0]"};
        for (int i = 0; i < 2; i++) {
            ReportBean night = new Gson().fromJson("{\"slepPhasArray\":\"[2,3,2]\",\"normMDensArray\":\"" + arrays[i]
                    + "\",\"distribAHTArray\":\"" + arrays[i] + "\"}", ReportBean.class);
            night.initIndex();
            // Charts are stored in pairs, body movement at even and apnea at odd indices, so
            // indices 0 and 1 belong to the first night.
            CombinedChart bodyMove = charts[2 * i] = new CombinedChart(activity);
            CombinedChart apnea = charts[2 * i + 1] = new CombinedChart(activity);
            // Both supports come from getInstance, so one object draws every chart; the check
            // below is that drawing the second night does not rewrite formatters already set on
            // the first night's charts.
            BodyMoveChart3.getInstance().show(activity, bodyMove, night);
            ApneaChartSupport.getInstance().showChart(activity, apnea, night);
            // Each night is drawn completely before the next one starts, so the second night is
            // always drawn after the first.
            Stands.until("the charts' data", () -> bodyMove.getData() != null && apnea.getData() != null);
        }

        // the first night's top label stays 25 (maximum 23) after the second night (maximum 2) is drawn
        for (int i = 0; i < 4; i++) {
            AxisBase y = charts[i].getAxisLeft();
            // Index 5 is the top label: 5 × 5 = 25 for maximum 23, and 5 × 1 = 5 for maximum 2.
            assertEquals(i < 2 ? "25" : "5", y.getValueFormatter().getFormattedValue(5f, y));
        }
    }
}
