/*
 * Plots the nightly sleep-onset time on a combined chart whose y axis runs through clock hours
 * from noon back to 16:00. Construction styles the chart and starts LoadTask. The background step
 * builds the hour table and converts each onset timestamp to a y position with toChartX. It then
 * hands those values to ChartHelper for the line data sets. The UI step installs the marker, the
 * hour labels and the data.
 */
package com.garrator.yoli.chart;

import android.app.Activity;
import android.os.AsyncTask;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.view.SleepMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepOnsetChart {
    private Activity activity;
    private CombinedChart chart;
    private StatisticsParser.DataBean bean;
    private SimpleDateFormat timeFormat;
    private Date date;
    /**
     * Hours from 12 down to 0, then from 23 down to 16. toChartX reads this table, so LoadTask
     * fills it before converting any onset.
     */
    private ArrayList<Integer> hours;
    /**
     * Never filled, so the bar layer stays empty.
     */
    private List<BarEntry> barEntries = new ArrayList<>();
    private List<Entry> entries;

    private LineDataSet[] dataSets;

    protected String[] timeLabels = new String[]{"12:00", "10:00", "08:00", "06:00", "04:00", "02:00", "00:00", "22:00", "20:00", "18:00", "16:00"};

    public SleepOnsetChart(Activity activity, CombinedChart chart, StatisticsParser.DataBean bean) {
        this.chart = chart;
        this.bean = bean;
        this.activity = activity;
        load();
    }

    private void load() {
        ChartHelper.getInstance().styleChart(activity, chart);
        new LoadTask().execute(bean);
    }

    private void buildDataSets(StatisticsParser.DataBean bean) {
        List<Float> data = new ArrayList<>();
        for (int i = 0; i < bean.dSlepOstMnt.size(); i++) {
            data.add(toChartX(bean.dSlepOstMnt.get(i)));
        }
        dataSets = ChartHelper.getInstance().createStatisticsDataSets(bean, data);
    }

    /*
    将入睡时间时间转换为图表数据 y 值
     */
    private float toChartX(long onsetTimes) {
        // Non-positive times plot at position 0, labelled "12:00".
        if (onsetTimes <= 0) {
            return 0f;
        }
        if (timeFormat == null) {
            // Formats in the default time zone.
            timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA); //只考虑HH：mm
        }
        if (date == null)
            date = new Date();
        date.setTime(onsetTimes);
        String[] timeStrings = timeFormat.format(date).split(":");
        // The hour's position minus the minutes as a fraction of an hour: 00:45 gives 12 - 0.75 =
        // 11.25, between 01:00 (11) and 00:00 (12).
        return hours.indexOf(Integer.parseInt(timeStrings[0]))
                - Integer.parseInt(timeStrings[1]) / 60f;
    }

    class LoadTask extends AsyncTask<StatisticsParser.DataBean, Void, Void> {
        @Override
        protected Void doInBackground(StatisticsParser.DataBean[] data) {
            hours = new ArrayList<>();
            for (int i = 12; i >= 0; i--) {
                hours.add(i);
            }
            for (int i = 23; i >= 16; i--) {
                hours.add(i);
            }
            // The bean arrives as the single execute argument; without it or its onset list dataSets stays null.
            if (data != null && data[0] != null && data[0].dSlepOstMnt != null) {
                buildDataSets(data[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //设置 marker view
            com.github.mikephil.charting.components.MarkerView markerView = new SleepMarkerView(activity, 7, bean);
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            //设置 y 轴标签
            com.github.mikephil.charting.components.AxisBase yAxis = chart.getAxisLeft();
            // The axis covers positions 0 to 24 with a label every 4 positions.
            yAxis.setAxisMaximum(24);
            yAxis.setAxisMinimum(0);
            yAxis.setGranularity(4);
            yAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase yAxis) {
                    // Halving maps positions to timeLabels: 12 gives index 6, "00:00", matching
                    // hour 0 at position 12 of hours.
                    return timeLabels[((int) (v / 2)) % timeLabels.length];
                }
            });
            com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
            xAxis.setGranularity(2);
            xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase iAxis) {
                    // X values index bean.xValues.
                    return bean.xValues.get((int) v);
                }
            });

            //初始化图表数据
            com.github.mikephil.charting.data.LineData lineData = ChartHelper.getInstance().createLineDataWithHighlight(LineDataSet.Mode.LINEAR, dataSets);
            com.github.mikephil.charting.data.BarData data = ChartHelper.getInstance().createDarkBarData(new BarDataSet(barEntries, ""));
            //设置图表数据
            ChartHelper.getInstance().setCombinedData(chart, lineData, data);
        }
    }
}
