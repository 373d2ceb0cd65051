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
 * Draws the respiratory rate (HistortData.rRate, breaths per minute per sample) as a line; as in
 * RespiratoryRateChart2, each 6 breaths is one axis unit and unit 0 has a blank label.
 *
 * Samples sit at x = index; the x labels are the sample times (HistortData.time, epoch
 * milliseconds) as HH:mm:ss. A singleton like the *Chart2 classes, for DataMarkActivity.
 */
public class RespiratoryRateChartRenderer {
    private static RespiratoryRateChartRenderer instance;

    protected String[] yLabels = new String[]{"", "6", "12", "18", "24", "30", "36"};

    private RespiratoryRateChartRenderer() {
    }

    public static RespiratoryRateChartRenderer getInstance() {
        if (instance == null) {
            synchronized (RespiratoryRateChartRenderer.class) {
                if (instance == null) {
                    instance = new RespiratoryRateChartRenderer();
                }
            }
        }
        return instance;
    }

    /** Axis units for a value: label i of yLabels sits at unit i. */
    private float toUnits(float value) {
        return value / 6;
    }

    public void render(Activity activity, CombinedChart chart, HistortData data) {
        ChartHelper.getInstance().styleChart(activity, chart);

        float[] samples = data.getrRate();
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
            ReportMarkerView markerView = new ReportMarkerView(activity, timeLabels, values, null, activity.getString(R.string.hu_xi), 1f);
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
