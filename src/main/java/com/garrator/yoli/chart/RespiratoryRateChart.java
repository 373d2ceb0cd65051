/*
 * Draws per-day respiratory rate on a CombinedChart, using the mean series or the median series as
 * chosen by mode. The constructor and setMode both style the chart and start an AsyncTask. Its
 * background step divides each value by a fixed factor of 6, builds line data sets through
 * ChartHelper and posts the mode's map entry to the listener on the UI thread. Its UI-thread step
 * sets up the marker, the axes and the combined data. The fixed factor maps the data onto a 0 to 6
 * axis whose labels read 6 to 36.
 */
package com.garrator.yoli.chart;

import android.app.Activity;
import android.os.AsyncTask;

import com.github.mikephil.charting.components.MarkerView;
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

public class RespiratoryRateChart {

    /**
     * 0 selects the mean series and map key "15"; any other value selects the median series and
     * key "16".
     */
    private int mode;
    private LineDataSet[] dataSets;
    private List<Entry> entries;
    private List<BarEntry> barEntries;

    private CombinedChart chart;
    private Activity activity;
    private StatisticsParser.DataBean data;
    private ParameterAnalysisFragment listener;

    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    private Date date = new Date();

    /**
     * Values are divided by this before plotting and the marker multiplies them back, so 18
     * breaths plot at 3.
     */
    private float scaleFactor = 6;
    /**
     * 左侧Y轴的刻度文字
     */
    protected String[] labels = {"", "6", "12", "18", "24", "30", "36"};

    private Random random;
    private final String parameterName = "ParameterRespiratoryRate";

    public RespiratoryRateChart(Activity activity, CombinedChart chart, StatisticsParser.DataBean data) {
        this.activity = activity;
        this.chart = chart;
        this.data = data;
        load();
    }

    public void setMode(int mode) {
        // Changing the mode restyles the chart and rebuilds it with a new task.
        this.mode = mode;
        load();
    }

    public void setListener(ParameterAnalysisFragment listener) {
        this.listener = listener;
    }

    public void load() {
        ChartHelper.getInstance().styleChart(activity, chart);
        new RespiratoryRateLoadTask().execute();
    }

    public int computeSteps(float max) {
        // The cast happens before the division, so 23.5 gives 23 / 5 + 1 = 5.
        return (int) max / 5 + 1;
    }

    class RespiratoryRateLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (data != null) {
                fillData(data);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            MarkerView markerView = new SleepMarkerView(activity, 9, data) {
                @Override
                public String formatValue(float value) {
                    // Undoes the division by scaleFactor, so a plotted 3.0 shows as "18.0".
                    return String.valueOf(value * scaleFactor);
                }
            };
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.github.mikephil.charting.components.AxisBase leftYAxis = chart.getAxisLeft();
            leftYAxis.setLabelCount(labels.length);
            leftYAxis.setAxisMinimum(0);
            leftYAxis.setAxisMaximum(labels.length - 1);
            leftYAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase yAxis) {
                    // The axis value is truncated to a label index, so 3 prints "18".
                    return labels[((int) value % labels.length)];
                }
            });

            com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
            xAxis.setGranularity(2);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase yAxis) {
                    return data.xValues.get((int) (value));
                }
            });

            LineData line = ChartHelper.getInstance().createLineDataWithHighlight(LineDataSet.Mode.LINEAR, dataSets);
            com.github.mikephil.charting.data.BarData bar = ChartHelper.getInstance().createBarData(new BarDataSet(barEntries,""));
            ChartHelper.getInstance().setCombinedData(chart, line, bar);
        }
    }

    private void fillData(StatisticsParser.DataBean respiratoryRate) {
        barEntries = new ArrayList<>();
        List<Float> yValues = new ArrayList<>();
        // The loop length comes from dDMeanRR even in median mode, so dDMedRR must be at least as
        // long.
        for (int i = 0; i < respiratoryRate.dDMeanRR.size(); i++) {
            // A null reading in either series is plotted as 0.
            if (mode == 0) {
                //均值
                yValues.add((respiratoryRate.dDMeanRR.get(i) != null ? respiratoryRate.dDMeanRR.get(i).floatValue() : 0) / scaleFactor);
            } else {
                //中值
                yValues.add((respiratoryRate.dDMedRR.get(i) != null ? respiratoryRate.dDMedRR.get(i).floatValue() : 0) / scaleFactor);
            }
        }

        dataSets = ChartHelper.getInstance().createStatisticsDataSets(respiratoryRate, yValues);
        // Posted to the UI thread because fillData runs in doInBackground; mode is read again when
        // the runnable runs, and the listener must be set by then.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.setRespiratoryRateNumbers(respiratoryRate.map.get(mode == 0 ? "15" : "16"));
            }
        });
    }
}
