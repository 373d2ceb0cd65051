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
 * Draws the body-movement values (HistortData.action, per sample) as bars. The y axis has six labels
 * from 0 in steps of max / 5 + 1 (truncated max), so the top label is above the largest value.
 *
 * Samples sit at x = index; the x labels are the sample times (HistortData.time, epoch
 * milliseconds) as HH:mm:ss. A singleton like the *Chart2 classes, for DataMarkActivity.
 */
public class BodyMoveChartRenderer {
    private static BodyMoveChartRenderer instance;

    protected String[] yLabels = new String[]{"0", "10", "20", "30", "40", "50"};
    private int step = 10;

    private BodyMoveChartRenderer() {
    }

    public static BodyMoveChartRenderer getInstance() {
        if (instance == null) {
            synchronized (BodyMoveChartRenderer.class) {
                if (instance == null) {
                    instance = new BodyMoveChartRenderer();
                }
            }
        }
        return instance;
    }

    /** Axis units for a value: label i of yLabels sits at unit i. */
    private float toUnits(float value) {
        return value / step;
    }

    public void render(Activity activity, CombinedChart chart, HistortData data) {
        ChartHelper.getInstance().styleChart(activity, chart);

        int[] samples = data.getAction();
        int count = samples == null ? 0 : samples.length;
        final String[] timeLabels = buildTimeLabels(data.getTime(), count);
        int max = 0;
        for (int i = 0; i < count; i++) {
            max = Math.max(max, samples[i]);
        }
        step = max / 5 + 1;
        for (int i = 0; i < yLabels.length; i++) {
            yLabels[i] = String.valueOf(i * step);
        }
        String[] values = new String[count];
        List<Entry> entries = new ArrayList<>();
        List<BarEntry> barEntries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            values[i] = String.valueOf(samples[i]);
            barEntries.add(new BarEntry(i, toUnits(samples[i])));
        }

        // The marker indexes timeLabels and values with the entry's x (scale 1).
        if (count > 0) {
            ReportMarkerView markerView = new ReportMarkerView(activity, timeLabels, values, null, activity.getString(R.string.body_dynamic_density), 1f);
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
