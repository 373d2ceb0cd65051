/*
 * Plots the statistics percentage series dLightSPrct as lines on a CombinedChart with a fixed
 * 0–100 y axis. The constructor styles the chart and starts a SleepPercentLoadTask. Its background
 * step builds the line data sets through ChartHelper and creates an empty bar entry list. Its
 * main-thread step then installs the marker, the axes and the data, and the bar layer receives
 * that empty list.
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

public class SleepPercentChart {
    private StatisticsParser.DataBean data;

    private LineDataSet[] lineDataSets;
    private List<BarEntry> barEntries;
    private List<Entry> lineEntries;

    private CombinedChart chart;
    private Activity activity;

    /**
     * The constructor starts the load itself, so build the chart on the main thread.
     */
    public SleepPercentChart(Activity activity, CombinedChart combinedChart, StatisticsParser.DataBean dataBean) {
        this.chart = combinedChart;
        this.data = dataBean;
        this.activity = activity;
        loadChart();
    }

    private void loadChart() {
        ChartHelper.getInstance().styleChart(activity, chart);
        new SleepPercentLoadTask().execute(data);
    }

    /**
     * Only the percentage series becomes line sets. The bars get a fresh empty list so that the
     * combined chart still has a bar layer.
     */
    private void buildData(StatisticsParser.DataBean dataBean) {
        barEntries = new ArrayList<>();
        lineDataSets = ChartHelper.getInstance().createStatisticsDataSets(dataBean, dataBean.dLightSPrct);
    }

    class SleepPercentLoadTask extends AsyncTask<StatisticsParser.DataBean, Void, Void> {
        @Override
        protected Void doInBackground(StatisticsParser.DataBean... dataBeans) {
            if (dataBeans != null) {
                // execute(data) passes one bean, so only the first element is used.
                buildData(dataBeans[0]);
                return null;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //marker
            SleepMarkerView markerView = new SleepMarkerView(activity, 5, data);
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.github.mikephil.charting.components.AxisBase yaxis1 = chart.getAxisLeft();
            // A fixed 0–100 range; granularity 20 keeps the y labels at least 20 apart.
            yaxis1.setAxisMaximum(100f);
            yaxis1.setAxisMinimum(0f);
            yaxis1.setGranularity(20);
            com.github.mikephil.charting.components.AxisBase xaxis = chart.getXAxis();
            // Labels every second x index, and each value indexes xValues directly.
            xaxis.setGranularity(2);
            xaxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    return data.xValues.get((int) value);
                }
            });

            // The percentage lines go in through the helper's highlight-enabled builder, and the
            // empty bar set goes into the dark bar layer.
            LineData lineData = ChartHelper.getInstance().createLineDataWithHighlight(LineDataSet.Mode.LINEAR, lineDataSets);
            BarDataSet barDatatSet = new BarDataSet(barEntries, "");
            BarData barData = ChartHelper.getInstance().createDarkBarData(barDatatSet);
            ChartHelper.getInstance().setCombinedData(chart, lineData, barData);
        }
    }
}
