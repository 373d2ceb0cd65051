package com.garrator.yoli.chart;

import android.app.Activity;
import android.os.AsyncTask;

import com.e.a.a.e.i;
import com.e.a.a.g.e_2;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.b_2;
import com.github.mikephil.charting.data.n;
import com.github.mikephil.charting.data.o;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.view.SleepMarkerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plots the deep-sleep percentage per point as line data sets. The bar list is always empty.
 */
public class DeepSleepPercentChart {

    private o[] dataSets;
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
        ChartHelper.getInstance().styleCombinedChart(activity, chart);
        // data is passed as the task argument and read back as beans[0].
        new DeepSleepPercentLoadTask().execute(data);
    }

    class DeepSleepPercentLoadTask extends AsyncTask<StatisticsParser.DataBean, Void, Void> {

        @Override
        protected Void doInBackground(StatisticsParser.DataBean... beans) {
            if (beans != null) {
                fillData(beans[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            i markerView = new SleepMarkerView(activity, 5, data);
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.e.a.a.e.a_2 leftYAxis = chart.getAxisLeft();
            leftYAxis.f(100);
            leftYAxis.h(0);
            leftYAxis.i(20);

            com.e.a.a.e.a_2 xAxis = chart.getXAxis();
            xAxis.i(2);
            xAxis.a(new e_2() {
                @Override
                public String a(float value, com.e.a.a.e.a_2 yAxis) {
                    return data.xValues.get((int) (value));
                }
            });

            n line = ChartHelper.getInstance().createLineDataWithHighlight(o.a_2.LINEAR, dataSets);
            // The bar data set is built from the empty barEntries list, so only the lines carry
            // values.
            com.github.mikephil.charting.data.a_2 bar = ChartHelper.getInstance().createDarkBarData(new b_2(barEntries,""));
            ChartHelper.getInstance().setCombinedData(chart, line, bar);
        }
    }

    private void fillData(StatisticsParser.DataBean data) {
        barEntries = new ArrayList<>();
        // The percentages are passed unscaled, unlike the other charts, which divide by a step.
        dataSets = ChartHelper.getInstance().createStatisticsDataSets(data, data.dDeepSPrct);
    }
}
