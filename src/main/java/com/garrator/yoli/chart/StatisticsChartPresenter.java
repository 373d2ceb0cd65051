/*
 * Fills a CombinedChart with off-bed statistics. The constructor styles the chart through
 * ChartHelper and starts an AsyncTask. In the background, the task finds the largest doffBTims
 * value, picks a step so five steps cover it, writes six y-axis labels and scales each value into
 * label units. On the UI thread it then attaches a marker, axis formatters, a flat zero line and
 * the bars. stepValue, axisLabels and the entry lists are written in the background, so they only
 * hold data once onPostExecute runs.
 */
package com.garrator.yoli.chart;

import android.app.Activity;
import android.os.AsyncTask;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.view.SleepMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatisticsChartPresenter {

    private Activity activity;
    private CombinedChart chart;
    private StatisticsParser.DataBean data;
    private List<Entry> entries;
    private List<BarEntry> barEntries;
    private Date currentDate = new Date();

    private SimpleDateFormat timeFormat;

    private SimpleDateFormat endTimeFormat;

    private int maxValue;


    /**
     * Bar heights are divided by this step, so one y unit on the chart equals one label step.
     */
    private float stepValue = 0F;

    protected String[] axisLabels = new String[]{
            "0", "10", "20", "30", "40", "50"};

    public StatisticsChartPresenter(Activity activity, CombinedChart chart, StatisticsParser.DataBean data) {
        this.activity = activity;
        this.chart = chart;
        this.data = data;

        initChart();

    }

    private void buildEntries(List<Integer> doffBTims) {

        barEntries = new ArrayList<>();
        entries = new ArrayList<>();

        for (int i = 0; i < doffBTims.size(); i++) {
            // The line is a flat row of zeros, one point per bar, so the line layer spans the same
            // x range as the bars.
            entries.add(new Entry(i, 0));

            // Example: with a largest value of 23 the step is 5, so a value of 23 becomes a bar of
            // height 4.6, between the "20" and "25" labels.
            barEntries.add(new BarEntry(i, (doffBTims.get(i) / stepValue)));

        }

    }

    private void initChart() {

        ChartHelper.getInstance().styleChart(activity, chart);

        ChartLoadTask task = new ChartLoadTask();
        task.execute();
    }

    private class ChartLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // With no data the task builds nothing, and the entry lists stay unset.
            if (data == null || data.doffBTims == null) {
                return null;
            }

            findMaxValue(data.doffBTims);
            stepValue = calculateLabelStep(maxValue);
            // Labels are multiples of the step: a step of 5 gives 0, 5, 10, 15, 20, 25.
            for (int i = 0; i < axisLabels.length; i++) {
                axisLabels[i] = String.valueOf(
                        (int) (0 + i * stepValue));
            }

            buildEntries(data.doffBTims);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //设置markerView
            SleepMarkerView markerView = new SleepMarkerView(activity, 6, data);
            markerView.setDetail("LC");
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            //设置y轴数据
            AxisBase lAxis = chart.getAxisLeft();
            lAxis.setLabelCount(axisLabels.length);
            // A maximum of 5 (the last label index) with six labels places label i at y=i,
            // matching the scaled bar heights.
            lAxis.setAxisMaximum(axisLabels.length - 1);
            lAxis.setAxisMinimum(0.0f);
            lAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {

                    // The modulo keeps the truncated value inside the six-label array.
                    return axisLabels[(int) value % axisLabels.length];
                }
            });

            //设置x轴
            AxisBase xAxis = chart.getXAxis();
            xAxis.setGranularity(2);
            // A slightly negative minimum leaves room to the left of the bar at x=0.
            xAxis.setAxisMinimum(-0.7f);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Assumes xValues has an entry for every x index of doffBTims.
                    return data.xValues.get((int) value);
                }
            });

            LineData lineData = ChartHelper.getInstance().createLineData(new LineDataSet(entries, ""), LineDataSet.Mode.LINEAR);
            BarData barData = ChartHelper.getInstance().createBarData(new BarDataSet(barEntries, ""));
            ChartHelper.getInstance().setCombinedData(chart, lineData, barData);

        }
    }

    /**
     * An empty list leaves maxValue at its previous value, which is 0 on first use.
     */
    private void findMaxValue(List<Integer> doffBTims) {
        for (int i = 0; i < doffBTims.size(); i++) {
            int value = doffBTims.get(i);
            if (i == 0) {
                maxValue = value;
            } else {
                if (maxValue < value) {
                    maxValue = value;
                }
            }
        }
    }

    /**
     * Rounds maxValue / 5 up so five steps reach at least maxValue. For example, 25 gives 5 and 23
     * gives 4 + 1 = 5; anything below 1 gives 1, which also keeps the later division by the step
     * away from zero.
     */
    public int calculateLabelStep(int maxValue) {

        if (maxValue < 1) {
            return 1;
        }

        int labelCount = 5;
        //[1~5] ->1
        //[6~9] ->2

        if (maxValue % labelCount == 0) {
            return maxValue / labelCount;
        }

        return maxValue / labelCount + 1;
    }

}
