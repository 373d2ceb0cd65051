/*
 * Fills a combined chart with line data sets made from the dAwakPrct list, on a fixed y-axis from
 * 0 to 100. The constructor styles the chart and starts a task with the bean as its single
 * parameter. The task builds the line data sets off the UI thread through ChartHelper.
 * onPostExecute then sets the marker, the axes and the chart data. The bar set is built from an
 * empty list, so no bars are added.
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

import java.util.ArrayList;
import java.util.List;

public class AwakePercentChart {
    private StatisticsParser.DataBean data;
    private CombinedChart chart;
    private Activity activity;

    public AwakePercentChart(Activity activity, CombinedChart chart, StatisticsParser.DataBean data) {
        this.chart = chart;
        this.data = data;
        this.activity = activity;
        setupChart();
    }

    private List<BarEntry> barEntries;
    private List<Entry> entries;
    private LineDataSet[] lineDataSets;

    private void setupChart() {
        ChartHelper.getInstance().styleChart(activity, chart);
        // The bean is the task's only argument and arrives as params[0] in doInBackground.
        new AwakePercentLoadTask().execute(data);
    }

    private void loadPercents(StatisticsParser.DataBean data) {

        this.barEntries = new ArrayList<>();
        // createStatisticsDataSets decides how the list becomes line data sets; this class passes
        // only the bean and its dAwakPrct list.
        this.lineDataSets = ChartHelper.getInstance().createStatisticsDataSets(data, data.dAwakPrct);
    }

    class AwakePercentLoadTask extends AsyncTask<StatisticsParser.DataBean, Void, Void> {

        @Override
        protected Void doInBackground(StatisticsParser.DataBean... params) {
            if (params != null) {
                loadPercents(params[0]);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The marker is attached before the data is set, so values can be inspected as soon as
            // the chart is drawn.
            com.github.mikephil.charting.components.MarkerView markerView = new SleepMarkerView(activity, 5, data);
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.github.mikephil.charting.components.AxisBase yAxis = chart.getAxisLeft();
            // The range stays 0 to 100 whatever the data holds, with labels at least 20 apart.
            yAxis.setAxisMaximum(100);
            yAxis.setAxisMinimum(0);
            yAxis.setGranularity(20);

            com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
            // Only every second x index gets a label.
            xAxis.setGranularity(2);

            xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    // The x value is used directly as an index into xValues.
                    return data.xValues.get((int) value);
                }
            });

            LineData lineData = ChartHelper.getInstance().createLineData(LineDataSet.Mode.LINEAR, lineDataSets);
            // No bar entries were added, so this bar data carries no bars beside the lines.
            BarData barData = ChartHelper.getInstance().createDarkBarData(new BarDataSet(barEntries, ""));

            ChartHelper.getInstance().setCombinedData(chart, lineData, barData);
        }
    }
}
