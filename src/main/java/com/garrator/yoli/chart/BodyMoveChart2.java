/*
 * Draws a per-day chart of data.dLightSAHI on a CombinedChart. The constructor styles the chart
 * and starts an AsyncTask. Its background step finds the series maximum, picks an integer step
 * that splits it into five intervals, rewrites the six Y labels from that step, and builds line
 * data sets from the values divided by the step. Its UI-thread step then attaches the marker, the
 * axis formatters and the combined line and bar data. Dividing by the step lets the left axis run
 * from 0 to 5 label units, with each unit worth one step.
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
import com.garrator.yoli.ui.fragment.ApneaAnalysisFragment;
import com.garrator.yoli.ui.view.SleepMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class BodyMoveChart2 {

    private LineDataSet[] dataSets;
    private List<Entry> entries;
    private List<BarEntry> barEntries;
    private BarDataSet barSet;
    private LineDataSet lineSet;

    private CombinedChart chart;
    private Activity activity;
    private StatisticsParser.DataBean data;
    private String[] labelArray;
    private String[] labelArray2;

    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    private Date date = new Date();

    private ApneaAnalysisFragment listener;

    /**
     * 左侧Y轴的刻度文字
     */
    protected String[] labels = {"0", "10", "20", "30", "40", "50"};

    private Random random;
    private int count;
    private float maxValue;
    /**
     * Divisor applied to every value; computeSteps sets it before fillEntries runs.
     */
    private int scale;

    private final String parameterName = "ParameterBodyMove";

    public BodyMoveChart2(Activity activity, CombinedChart chart, StatisticsParser.DataBean data) {
        this.activity = activity;
        this.chart = chart;
        this.data = data;
        load();
    }

    private void fillEntries(List<Float> list) {
        barEntries = new ArrayList<>();
        List<Float> yValues = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            float y = list.get(i);
            // With a step of 5, a value of 12 becomes 2.4, between the "10" and "15" labels.
            yValues.add(y / scale);
        }
        dataSets = ChartHelper.getInstance().createStatisticsDataSets(data, yValues);

        // The listener call is posted to the UI thread because this runs from doInBackground;
        // setListener must have supplied a listener by the time the runnable runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.setQsAhiNumbers(data.map.get("24"));
            }
        });
    }

    public void setListener(ApneaAnalysisFragment listener) {
        this.listener = listener;
    }

    /**
     * 计算列表中的最大值
     */
    private void findMax(List<Float> list) {
        // An empty list leaves maxValue unchanged, which is 0 on first use.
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
        new BodyMoveLoadTask().execute();
    }

    class BodyMoveLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (data == null || data.dLightSAHI == null) {
                return null;
            }
            findMax(data.dLightSAHI);
            scale = computeSteps(maxValue);

            // 按步长生成Y轴刻度
            for (int i = 0; i < labels.length; i++) {
                labels[i] = (0 + i * scale) + "";
            }
            fillEntries(data.dLightSAHI);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SleepMarkerView markerView = new SleepMarkerView(activity, 6, data);
            markerView.setDetail("QSAHI");
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.github.mikephil.charting.components.AxisBase leftYAxis = chart.getAxisLeft();
            leftYAxis.setLabelCount(labels.length);
            leftYAxis.setAxisMinimum(0);
            // The axis spans label indices 0 through 5, matching the scaled values; the formatter
            // truncates each axis value to an index, so 3 shows labels[3].
            leftYAxis.setAxisMaximum(labels.length - 1);
            leftYAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase yAxis) {
                    return labels[(int) value % labels.length];
                }
            });

            com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
            // Granularity 2 keeps X axis values at least two indices apart, and each is truncated
            // to an index into data.xValues, so the axis must stay within that list's bounds.
            xAxis.setGranularity(2);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase yAxis) {
                    return data.xValues.get((int) (value));
                }
            });

            LineData line = ChartHelper.getInstance().createLineDataWithHighlight(LineDataSet.Mode.LINEAR, dataSets);
            // fillEntries leaves barEntries empty, so the series is drawn only by the line data
            // sets.
            com.github.mikephil.charting.data.BarData bar = ChartHelper.getInstance().createBarData(new BarDataSet(barEntries,""));
            ChartHelper.getInstance().setCombinedData(chart, line, bar);
        }
    }

    // 把最大值分成5格，返回每格的步长
    public int computeSteps(float max) {
        // The cast applies before the division, so 23.5 gives 23 / 5 + 1 = 5 and labels 0 to 25;
        // 25 gives 6 and labels up to 30, so for non-negative maxima the top label always exceeds
        // the maximum.
        return (int) max / 5 + 1;
    }
}
