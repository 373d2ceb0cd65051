/*
 * Plots each night's sleep span as a candlestick whose body runs from sleep start to sleep end, on
 * a y axis of clock hours. A single shared instance holds the hour table, the formatter and the
 * data set. CandleRenderTask fills these in the background and then reads them on the UI thread.
 * The background step must build hours before buildCandleDataSet runs, because toChartX looks each
 * hour up in it. The UI step then installs the marker, the axis formatters and the data.
 */
package com.garrator.yoli.chart;

import android.app.Activity;
import android.os.AsyncTask;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.view.SleepMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SleepCandleChart {
    private CandleDataSet candleDataSet;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    /**
     * Hours run from 12 down to 0, then from 23 down to 16, 21 entries in all. A position grows as
     * the clock goes back from noon to 16:00 the day before.
     */
    private ArrayList<Integer> hours;//逆序刻度表
    private SimpleDateFormat clockFormat;
    /**
     * Reused for every conversion instead of creating a new Date per value.
     */
    private Date date;
    private Random random;

    private final String tag = "ParameterBodyMove";
    private Date now = new Date();
    /**
     * Shared by all callers, so the fields of this class carry over between show calls.
     */
    private static SleepCandleChart instance;

    private SleepCandleChart() {
    }

    public static SleepCandleChart getInstance() {
        if (instance == null) {
            synchronized (SleepCandleChart.class) {
                if (instance == null) {
                    instance = new SleepCandleChart();
                }
            }
        }
        return instance;
    }

    /**
     * One label per two hour positions: label k names the hour at position 2k of hours, so
     * position 12 (hour 0) gets "00:00".
     */
    protected String[] timeLabels = new String[]{"12:00", "10:00", "08:00", "06:00", "04:00", "02:00", "00:00", "22:00", "20:00", "18:00", "16:00"};

    private CandleDataSet buildCandleDataSet(StatisticsParser.DataBean bean) {
        ArrayList<CandleEntry> entries = new ArrayList<>();
        List<Long> starts = bean.dSlepStaMnt;
        List<Long> ends = bean.dSlepEndMnt;
        // Starts and ends are paired by index; this method is only reached when both lists have
        // the same non-zero size.
        for (int i = 0; i < starts.size(); i++) {
            float open = toChartX(starts.get(i));
            float close = toChartX(ends.get(i));
            // Candle x is the night's index. Open and close are the start and end positions, and
            // the shadow values repeat them.
            entries.add(new CandleEntry(i, open, close, open, close));
        }
        CandleDataSet dataSet = new CandleDataSet(entries, "Data Set");
        return dataSet;
    }

    /*
     * 将入睡时间时间转换为图表数据 y 值
     */
    private float toChartX(long onsetTimes) {
        // Non-positive timestamps map to position 0, labelled "12:00".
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
        // The position is the hour's place in hours minus the minutes as a fraction of an hour.
        // For example, 01:30 gives 11 - 0.5 = 10.5, between 01:00 (11) and 02:00 (10), and 23:30
        // gives 13 - 0.5 = 12.5, between 23:00 (13) and 00:00 (12).
        return hours.indexOf(Integer.parseInt(timeStrings[0]))
                - Integer.parseInt(timeStrings[1]) / 60f;
    }

    /**
     * Styles the chart at once, then defers data building to a background task; the chart gets its
     * data only in onPostExecute.
     */
    public void show(Activity activity, CandleStickChart chart, StatisticsParser.DataBean data) {
        ChartHelper.getInstance().styleChart(activity, chart);
        new CandleRenderTask(chart, activity, data).execute();
    }

    class CandleRenderTask extends AsyncTask<Void, Void, Void> {

        private Activity activity;
        private CandleStickChart chart;
        private StatisticsParser.DataBean bean;

        public CandleRenderTask(CandleStickChart chart, Activity activity, StatisticsParser.DataBean data) {
            this.chart = chart;
            this.activity = activity;
            bean = data;
        }

        @Override
        protected Void doInBackground(Void... data) {
            // Rebuilt on every run so that toChartX and the axis setup see the same 21-entry
            // table.
            hours = new ArrayList<>();
            for (int i = 12; i >= 0; i--) {
                hours.add(i);
            }
            for (int i = 23; i >= 16; i--) {
                hours.add(i);
            }
            // Lists are paired by index, so their sizes must match. Otherwise candleDataSet is
            // set to an empty data set.
            if (bean != null && bean.dSlepStaMnt.size() > 0 && bean.dSlepEndMnt.size() > 0
                    && bean.dSlepStaMnt.size() == bean.dSlepEndMnt.size()) {
                candleDataSet = buildCandleDataSet(bean);
            } else {
                candleDataSet = new CandleDataSet(new ArrayList<CandleEntry>(), "Data Set");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            com.github.mikephil.charting.components.MarkerView markerView = new SleepMarkerView(activity, 1, bean);
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            //设置 y 轴标签
            com.github.mikephil.charting.components.AxisBase yAxis = chart.getAxisLeft();
            // 21 labels across positions 0 to 20, one for each entry of hours.
            yAxis.setLabelCount(hours.size());
            yAxis.setAxisMinimum(0);
            yAxis.setAxisMaximum(hours.size() - 1);
            yAxis.setGranularity(2);
            yAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase yAxis) {
                    // Halving maps even positions to timeLabels: position 20 (hour 16) gives index
                    // 10, "16:00".
                    return timeLabels[((int) (v / 2)) % timeLabels.length];
                }
            });
            //设置 x 轴标签
            com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
            xAxis.setGranularity(2);
            xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase iAxis) {
                    // X values index bean.xValues, matching the candle x that is set to the
                    // night's index.
                    return bean.xValues.get((int) v);
                }
            });

            //初始化图表数据
            CandleData candleData = ChartHelper.getInstance().createCandleData(candleDataSet);
            //设置图表数据
            chart.setData(candleData);
            // Redraws the chart with the new data.
            chart.invalidate();
        }
    }

}
