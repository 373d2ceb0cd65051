/*
 * Draws the dAwakTims list as bars on a combined chart with a y-axis whose labels rise in even
 * steps just above the maximum. setupChart, called from the constructor, styles the chart and
 * starts a background task. The task computes the maximum and the step into scale, then builds the
 * entries. onPostExecute, on the UI thread, attaches the marker, configures the axes and sets the
 * combined data. The fields it reads are written by doInBackground, which AsyncTask runs to
 * completion before onPostExecute.
 */
package com.garrator.yoli.chart;

import android.app.Activity;
import android.os.AsyncTask;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.view.SleepMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AwakeTimesChart {
    private StatisticsParser.DataBean data;
    private CombinedChart chart;
    private Activity activity;

    public AwakeTimesChart(Activity activity, CombinedChart chart, StatisticsParser.DataBean data) {
        this.activity = activity;
        this.chart = chart;
        this.data = data;
        // Building the object is enough to start loading; no other call is needed.
        setupChart();
    }

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private Date date = new Date();
    private List<BarEntry> barEntries;
    private List<Entry> entries;
    /**
     * Written by findMax; remains 0 if the list is empty.
     */
    private int maxValue;
    /**
     * Step between y-axis labels. buildEntries divides by it and the y-axis formatter multiplies
     * by it, so it has to be set first.
     */
    private float scale = 0;
    /**
     * Its length of six sets the label count and makes five steps the axis maximum. The task
     * replaces the texts with multiples of scale.
     */
    protected String[] axisLabels = new String[]{"0", "10", "20", "30", "40", "50"};

    private void buildEntries(List<Integer> values) {

        barEntries = new ArrayList<>();
        entries = new ArrayList<>();
        // Bars and zero-height line points share x = list index, the same index the x-axis
        // formatter reads from xValues.
        for (int i = 0; i < values.size(); i++) {
            float x = i;
            entries.add(new Entry(x, 0));
            // Bar heights are stored in axis steps; the label formatter scales them back
            barEntries.add(new BarEntry(x, values.get(i) / scale));
        }
    }

    private void setupChart() {
        ChartHelper.getInstance().styleChart(activity, chart);
        new AwakeTimesLoadTask().execute();
    }

    /**
     * Example: [3, 8, 5] leaves maxValue at 8. An empty list leaves it unchanged, 0 on a new
     * object.
     */
    private void findMax(List<Integer> values) {
        for (int i = 0; i < values.size(); i++) {
            int value = values.get(i);
            if (i == 0) {
                maxValue = value;
            } else {
                if (maxValue < value) {
                    maxValue = value;
                }
            }
        }
    }

    // Step between axis labels so that five steps cover the maximum value
    public int computeStep(int maxValue) {
        // Anything below 1 maps to 1, so scale never becomes zero. Example: max 8 gives 8/5+1 = 2
        // and labels 0 to 10. Max 15 gives 3 and labels 0 to 15.
        if (maxValue < 1) {
            return 1;
        } else if (maxValue % 5 == 0) {
            return maxValue / 5;
        } else {
            return maxValue / 5 + 1;
        }
    }

    private class AwakeTimesLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            if (data != null && data.dAwakTims != null) {
                findMax(data.dAwakTims);
                // The maximum must be known before the step, and the step before buildEntries,
                // which divides by it.
                scale = computeStep(maxValue);
                for (int i = 0; i < axisLabels.length; i++) {
                    // With scale 2 the labels read 0, 2, 4, 6, 8 and 10.
                    axisLabels[i] = String.valueOf((int) (i * scale + 0));
                }
                buildEntries(data.dAwakTims);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            SleepMarkerView markerView = new SleepMarkerView(activity, 6, data);
            markerView.setDetail("QX");
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.github.mikephil.charting.components.AxisBase yAxis = chart.getAxisLeft();
            // The axis runs from 0 to 5 steps. With step 2, a value of 8 stands at 4.
            yAxis.setLabelCount(axisLabels.length);
            yAxis.setAxisMaximum(axisLabels.length - 1);
            yAxis.setAxisMinimum(0);
            yAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    // Turns steps back into counts: 4 steps at scale 2 shows 8.
                    return String.valueOf((int) (value * scale));
                }
            });

            com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
            // Only every second index is labelled. The minimum of -0.7 keeps the first bar at x =
            // 0 clear of the left edge.
            xAxis.setGranularity(2);
            xAxis.setAxisMinimum(-0.7f);

            xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    // The x value is a list index from buildEntries, so xValues must hold an
                    // element for every index shown.
                    return data.xValues.get((int) value);
                }
            });

            // The line set holds only points at zero; the bars carry the values.
            LineData lineData = ChartHelper.getInstance().createLineData(new LineDataSet(entries, ""), LineDataSet.Mode.LINEAR);
            BarData barData = ChartHelper.getInstance().createBarData(new BarDataSet(barEntries, ""));
            ChartHelper.getInstance().setCombinedData(chart, lineData, barData);
        }
    }
}
