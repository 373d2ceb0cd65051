/*
 * Draws the per-day percentages in data.dDeepSPrct on a CombinedChart with a fixed 0 to 100 left
 * axis. The constructor styles the chart and passes the data bean to an AsyncTask. The background
 * step turns the percentages into line data sets through ChartHelper without scaling. The
 * UI-thread step adds the marker, the axis setup and the combined line and dark bar data.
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
import com.garrator.yoli.ui.view.SleepMarkerView;

import java.util.ArrayList;
import java.util.List;

public class DeepSleepPercentChart {

    private LineDataSet[] dataSets;
    private List<Entry> entries;
    private List<BarEntry> barEntries;
    private CombinedChart chart;
    private Activity activity;
    private StatisticsParser.DataBean data;

    public DeepSleepPercentChart(Activity activity, CombinedChart chart, StatisticsParser.DataBean data) {
        this.chart = chart;
        this.data = data;
        this.activity = activity;
        load();
    }

    private void load() {
        ChartHelper.getInstance().styleChart(activity, chart);
        new DeepSleepPercentLoadTask().execute(data);
    }

    class DeepSleepPercentLoadTask extends AsyncTask<StatisticsParser.DataBean, Void, Void> {

        @Override
        protected Void doInBackground(StatisticsParser.DataBean... beans) {
            // Only the first bean is read; load passes exactly one.
            if (beans != null) {
                fillData(beans[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            MarkerView markerView = new SleepMarkerView(activity, 5, data);
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.github.mikephil.charting.components.AxisBase leftYAxis = chart.getAxisLeft();
            // Values are plotted unscaled, so the axis is fixed to the 0 to 100 percent range with
            // ticks at least 20 apart.
            leftYAxis.setAxisMaximum(100);
            leftYAxis.setAxisMinimum(0);
            leftYAxis.setGranularity(20);

            com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
            xAxis.setGranularity(2);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase yAxis) {
                    // Each axis value is truncated to an index into data.xValues, and granularity
                    // 2 keeps labels at least two indices apart.
                    return data.xValues.get((int) (value));
                }
            });

            LineData line = ChartHelper.getInstance().createLineDataWithHighlight(LineDataSet.Mode.LINEAR, dataSets);
            com.github.mikephil.charting.data.BarData bar = ChartHelper.getInstance().createDarkBarData(new BarDataSet(barEntries,""));
            ChartHelper.getInstance().setCombinedData(chart, line, bar);
        }
    }

    private void fillData(StatisticsParser.DataBean data) {
        // barEntries stays empty, so the dark bar data has no entries and the percentages are
        // drawn only by the line sets.
        barEntries = new ArrayList<>();
        dataSets = ChartHelper.getInstance().createStatisticsDataSets(data, data.dDeepSPrct);
    }
}
