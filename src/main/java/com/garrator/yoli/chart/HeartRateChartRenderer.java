package com.garrator.yoli.chart;

import android.app.Activity;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.garrator.yoli.R;
import com.garrator.yoli.bean.HistortData;
import com.garrator.yoli.ui.view.ReportMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Draws the heart rate (HistortData.hRate, beats per minute per sample) as a line; as in
 * HeartRateChart2, from 45 up each 15 beats is one axis unit and lower rates fall in the blank band
 * below unit 1.
 *
 * Samples sit at x = index; the x labels are the sample times (HistortData.time, epoch
 * milliseconds) as HH:mm:ss. A singleton like the *Chart2 classes, for DataMarkActivity.
 */
public class HeartRateChartRenderer {
    private static HeartRateChartRenderer instance;

    protected String[] yLabels = new String[]{"", "45", "60", "75", "90", "105", "120"};

    private HeartRateChartRenderer() {
    }

    public static HeartRateChartRenderer getInstance() {
        if (instance == null) {
            synchronized (HeartRateChartRenderer.class) {
                if (instance == null) {
                    instance = new HeartRateChartRenderer();
                }
            }
        }
        return instance;
    }

    /** Axis units for a value: label i of yLabels sits at unit i. */
    private float toUnits(float value) {
        return value >= 45 ? (value - 30) / 15 : value / 45;
    }

    public void render(Activity activity, CombinedChart chart, HistortData data) {
        ChartHelper.getInstance().styleChart(activity, chart);

        float[] samples = data.gethRate();
        int count = samples == null ? 0 : samples.length;
        final String[] timeLabels = buildTimeLabels(data.getTime(), count);
        String[] values = new String[count];
        List<Entry> entries = new ArrayList<>();
        List<BarEntry> barEntries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            values[i] = String.valueOf(samples[i]);
            entries.add(new Entry(i, toUnits(samples[i])));
        }

        // The marker indexes timeLabels and values with the entry's x (scale 1).
        if (count > 0) {
            ReportMarkerView markerView = new ReportMarkerView(activity, timeLabels, values, null, activity.getString(R.string.xin_lv), 1f);
            markerView.setChartView(chart);
            chart.setMarker(markerView);
        }

        AxisBase yAxis = chart.getAxisLeft();
        yAxis.setLabelCount(yLabels.length);
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(yLabels.length - 1);
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return yLabels[(int) value % yLabels.length];
            }
        });

        AxisBase xAxis = chart.getXAxis();
        // About five labels across the samples.
        xAxis.setGranularity(Math.max(1, count / 5));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (timeLabels.length == 0) {
                    return "";
                }
                return timeLabels[Math.abs((int) value) % timeLabels.length];
            }
        });

        LineData lineData = ChartHelper.getInstance().createLineData(LineDataSet.Mode.LINEAR, new LineDataSet(entries, ""));
        BarData barData = ChartHelper.getInstance().createBarData(new BarDataSet(barEntries, ""));
        ChartHelper.getInstance().setCombinedData(chart, lineData, barData);
    }

    /** One label per sample; missing times give empty labels. */
    private String[] buildTimeLabels(long[] times, int count) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = times != null && i < times.length ? timeFormat.format(new Date(times[i])) : "";
        }
        return labels;
    }
}
