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
import com.garrator.yoli.bean.HistortData;
import com.garrator.yoli.ui.view.ReportMarkerView;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Draws one HistortData series for DataMarkActivity, as a line or as bars, on a y axis of yLabels
 * (label i at unit i); the subclasses choose the samples, the unit conversion and the marker title.
 *
 * Samples sit at x = index; the x labels are the sample times (HistortData.time, epoch
 * milliseconds) as HH:mm:ss.
 */
abstract class HistoryChartRenderer {
    protected final String[] yLabels;
    private final int markerTitle;
    private final LineDataSet.Mode lineMode;
    private final boolean bars;

    /** markerTitle is a string resource, or 0 for no title; bars draws the samples as bars, not a line. */
    HistoryChartRenderer(String[] yLabels, int markerTitle, LineDataSet.Mode lineMode, boolean bars) {
        this.yLabels = yLabels;
        this.markerTitle = markerTitle;
        this.lineMode = lineMode;
        this.bars = bars;
    }

    /** The samples from data, an int[] or a float[] (or null); may also adapt yLabels to them. */
    protected abstract Object readSamples(HistortData data);

    /** Axis units for a value: label i of yLabels sits at unit i. */
    protected float toUnits(float value) {
        return value;
    }

    public void render(Activity activity, CombinedChart chart, HistortData data) {
        ChartHelper.getInstance().styleChart(activity, chart);

        Object samples = readSamples(data);
        int count = samples == null ? 0 : Array.getLength(samples);
        final String[] timeLabels = buildTimeLabels(data.getTime(), count);
        String[] values = new String[count];
        List<Entry> entries = new ArrayList<>();
        List<BarEntry> barEntries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Number sample = (Number) Array.get(samples, i);
            values[i] = String.valueOf(sample);
            if (bars) {
                barEntries.add(new BarEntry(i, toUnits(sample.floatValue())));
            } else {
                entries.add(new Entry(i, toUnits(sample.floatValue())));
            }
        }

        // The marker indexes timeLabels and values with the entry's x (scale 1).
        if (count > 0) {
            String title = markerTitle == 0 ? "" : activity.getString(markerTitle);
            ReportMarkerView markerView = new ReportMarkerView(activity, timeLabels, values, null, title, 1f);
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

        LineData lineData = ChartHelper.getInstance().createLineData(lineMode, new LineDataSet(entries, ""));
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
