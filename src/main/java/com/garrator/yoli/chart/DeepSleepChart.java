/*
 * Draws the per-day series data.dDeepSMin as bars on a CombinedChart, with a flat line at zero on
 * the same X positions. The constructor styles the chart and runs an AsyncTask. Its background
 * step finds the integer maximum, derives a step, relabels the Y axis and divides each value by
 * the step. Its UI-thread step installs the marker, the axis setup and the combined data. Because
 * the bars are stored in step units, the Y formatter multiplies each axis value by the step to
 * print the original scale.
 */
package com.garrator.yoli.chart;

import android.app.Activity;
import android.os.AsyncTask;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.view.SleepMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeepSleepChart {

    private List<Entry> entries;
    private List<BarEntry> barEntries;

    private CombinedChart chart;
    private Activity activity;
    private StatisticsParser.DataBean data;

    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    private Date date = new Date();

    /**
     * Float, so list.get(i) / scale divides in floating point instead of truncating.
     */
    private float scale = 0;
    private int maxValue;
    /**
     * 左侧Y轴的刻度文字
     */
    protected String[] labels = {"0", "10", "20", "30", "40", "50"};

    public DeepSleepChart(Activity activity, CombinedChart chart, StatisticsParser.DataBean data) {
        this.activity = activity;
        this.chart = chart;
        this.data = data;
        load();
    }

    private void fillEntries(List<Integer> list) {
        barEntries = new ArrayList<>();
        entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            float x = i;
            // Each day gets a zero-height line point at the same x as its bar, so the line and bar
            // data cover the same X range.
            entries.add(new Entry(x, 0));
            // With a step of 5, 23 minutes becomes a bar of height 4.6.
            barEntries.add(new BarEntry(x, list.get(i) / scale));
        }
    }

    private void load() {
        ChartHelper.getInstance().styleChart(activity, chart);
        new DeepSleepLoadTask().execute();
    }

    private class DeepSleepLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (data == null || data.dDeepSMin == null) {
                return null;
            }
            findMax(data.dDeepSMin);
            scale = computeSteps(maxValue);

            // 按步长生成Y轴刻度
            for (int i = 0; i < labels.length; i++) {
                labels[i] = String.valueOf((int) (0 + i * scale));
            }
            fillEntries(data.dDeepSMin);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            SleepMarkerView markerView = new SleepMarkerView(activity, 2, data);
            markerView.setDetail("SS");
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.github.mikephil.charting.components.AxisBase leftYAxis = chart.getAxisLeft();
            leftYAxis.setLabelCount(labels.length);
            leftYAxis.setAxisMaximum(labels.length - 1);
            leftYAxis.setAxisMinimum(0);
            leftYAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase yAxis) {
                    // With a step of 5, axis value 3 prints "15"; the labels array is not read
                    // here.
                    return  String.valueOf((int) (value * scale));
                }
            });

            com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
            xAxis.setGranularity(2);
            // A minimum of -0.7 extends the X axis a little left of index 0, leaving space beside
            // the first bar.
            xAxis.setAxisMinimum(-0.7f);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase yAxis) {
                    return data.xValues.get((int) (value));
                }
            });

            LineData line = ChartHelper.getInstance().createLineData(new LineDataSet(entries,""), LineDataSet.Mode.LINEAR);
            com.github.mikephil.charting.data.BarData bar = ChartHelper.getInstance().createBarData(new BarDataSet(barEntries,""));
            ChartHelper.getInstance().setCombinedData(chart, line, bar);
        }
    }

    /**
     * 计算列表中的最大值
     */
    private void findMax(List<Integer> list) {
        // An empty list leaves maxValue at its previous value, 0 on first use, which computeSteps
        // turns into a step of 1.
        for (int i = 0; i < list.size(); i++) {
            int current = list.get(i);
            if (i == 0) {
                maxValue = current;
            } else {
                if (maxValue < current) {
                    maxValue = current;
                }
            }
        }
    }

    // 把最大值分成5格，返回每格的步长（至少为1）
    public int computeSteps(int max) {
        // For example, 0 gives 1, 23 and 25 both give 5 (labels up to 25), and 26 gives 6 (labels
        // up to 30), so five steps are the smallest multiple of five not below the maximum.
        if (max < 1) {
            return 1;
        } else {
            if (max % 5 == 0) {
                return max / 5;
            } else {
                return max / 5 + 1;
            }
        }
    }
}
