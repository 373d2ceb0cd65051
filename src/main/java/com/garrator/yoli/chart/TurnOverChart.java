/*
 * Draws per-day counts from data.dDTimsTO as bars on a CombinedChart, with a flat line at zero on
 * the same X positions. The constructor styles the chart and starts an AsyncTask. The background
 * step finds the maximum, picks an integer step that splits it into five intervals, rewrites the
 * six Y labels as multiples of the step, stores each count divided by the step as a bar, and posts
 * the map entry under key "20" to the listener. The UI-thread step attaches the marker, the axes
 * and the combined data.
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
import com.garrator.yoli.ui.fragment.ParameterAnalysisFragment;
import com.garrator.yoli.ui.view.SleepMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class TurnOverChart {

    private List<Entry> entries;
    private List<BarEntry> barEntries;

    private CombinedChart chart;
    private Activity activity;
    private StatisticsParser.DataBean data;
    private BarDataSet barSet;
    private LineDataSet lineSet;
    private String[] labelArray1;
    private String[] labelArray2;

    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    private Date date = new Date();

    private ParameterAnalysisFragment listener;

    /**
     * 左侧Y轴的刻度文字
     */
    protected String[] labels = {"0", "10", "20", "30", "40", "50"};

    private Random random;
    private int count;
    private float maxValue;
    /**
     * Each bar height is a count divided by this step, so the left axis spans 0 to 5 step units.
     */
    private int scale;

    private final String parameterName = "ParameterTurnOver";

    public TurnOverChart(Activity activity, CombinedChart chart, StatisticsParser.DataBean data) {
        this.activity = activity;
        this.chart = chart;
        this.data = data;
        load();
    }

    private void fillEntries(List<Integer> list) {
        barEntries = new ArrayList<>();
        entries = new ArrayList<>();
        List<Float> yValues = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            float x = i;
            // A zero-height line point for each day keeps the line and bar data on the same X
            // positions.
            entries.add(new Entry(x, 0));
            float y = list.get(i);
            // The count is already a float, so dividing by the int step keeps the fraction: 7 with
            // a step of 2 gives 3.5.
            barEntries.add(new BarEntry(x, y / scale));
            yValues.add(y);
        }

        // Posted to the UI thread because this runs from doInBackground; the listener must be set
        // before the runnable runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.setTurnOverNumbers(data.map.get("20"));
            }
        });
    }

    public void setListener(ParameterAnalysisFragment listener) {
        this.listener = listener;
    }

    /**
     * 计算列表中的最大值
     */
    private void findMax(List<Integer> list) {
        // An empty list keeps maxValue at its previous value, 0 on first use, which gives a step
        // of 1.
        for (int i = 0; i < list.size(); i++) {
            float current = list.get(i);
            if (i == 0) {
                maxValue = current;
            } else {
                if (maxValue < current) {
                    maxValue = current;
                }
            }
        }
    }

    public void load() {
        ChartHelper.getInstance().styleChart(activity, chart);
        new TurnOverLoadTask().execute();
    }

    class TurnOverLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (data == null || data.dDTimsTO == null) {
                return null;
            }
            findMax(data.dDTimsTO);
            scale = computeSteps(maxValue);

            // 按步长生成Y轴刻度
            for (int i = 0; i < labels.length; i++) {
                labels[i] = (0 + i * scale) + "";
            }
            fillEntries(data.dDTimsTO);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SleepMarkerView markerView = new SleepMarkerView(activity, 6, data);
            markerView.setDetail("FS");
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.github.mikephil.charting.components.AxisBase leftYAxis = chart.getAxisLeft();
            leftYAxis.setLabelCount(labels.length);
            leftYAxis.setAxisMinimum(0);
            // Axis indices 0 to 5 match the scaled bars; with a step of 2, value 3 shows labels[3]
            // = "6".
            leftYAxis.setAxisMaximum(labels.length - 1);
            leftYAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase yAxis) {
                    return labels[(int) value % labels.length];
                }
            });

            com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
            xAxis.setGranularity(2);
            // Starting the X axis at -0.7 leaves space to the left of the bar at index 0, and each
            // X value is truncated to an index into data.xValues.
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

    // 把最大值分成5格，返回每格的步长
    public int computeSteps(float max) {
        // The cast comes first, so 9.8 gives 9 / 5 + 1 = 2 and labels 0 to 10; for non-negative
        // maxima the top label always exceeds the maximum, even when the maximum is a multiple of
        // five.
        return (int) max / 5 + 1;
    }
}
