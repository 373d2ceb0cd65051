/*
 * Draws the report's getDistribTOArray values as thin bars on a CombinedChart with an unlabelled
 * 0–1 y axis. show() styles the chart and starts a TurnOverLoadTask. Under the singleton's lock,
 * the task parses the values into timeLabels, builds matching time labels into yValues, and then
 * builds a flat line and bars halved into axis units. onPostExecute installs the marker, the
 * formatters and the data. The singleton's timeLabels and barDataSets are scratch state read by
 * createLineDataSet and buildBarData, which is why the lock is needed.
 */
package com.garrator.yoli.chart;

import android.app.Activity;
import android.os.AsyncTask;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.garrator.yoli.bean.ReportBean;
import com.garrator.yoli.ui.view.ReportMarkerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TurnOverChart2 {
    private static TurnOverChart2 instance;
    private final String name = "ParameterTurnOver";
    private Random random;

    /**
     * Holds the parsed report values of the latest load, not labels; createLineDataSet and
     * buildBarData read it.
     */
    private String[] timeLabels;
    private BarDataSet[] barDataSets;

    private TurnOverChart2() {

    }

    /**
     * Created lazily with double-checked locking on the class. Every load shares this one
     * instance, so each task copies out what it draws.
     */
    public static TurnOverChart2 getInstance() {
        if (instance == null) {
            synchronized (TurnOverChart2.class) {
                if (instance == null) {
                    instance = new TurnOverChart2();
                }
            }
        }
        return instance;
    }

    public void show(Activity context, CombinedChart chart, ReportBean reportBean) {
        ChartHelper.getInstance().styleChart(context, chart);
        new TurnOverLoadTask(chart, context).execute(reportBean);
    }

    /**
     * Returns 0 or 1; the Random is created on the first call.
     */
    protected int randomValue() {
        if (random == null) {
            random = new Random();
        }
        return random.nextInt(2);
    }

    /**
     * Adds a zero-valued entry per parsed value at x = i / 100, matching the bar positions.
     */
    private LineDataSet createLineDataSet(ReportBean reportBean) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < timeLabels.length; i++) {
            entries.add(new Entry(i / 100f, 0));
        }
        return new LineDataSet(entries, "Line DataSet");
    }

    class TurnOverLoadTask extends AsyncTask<ReportBean, Void, Void> {
        private CombinedChart chart;
        private Activity context;
        /**
         * yValues holds the time labels for the x axis, and timeLabels below holds the parsed
         * values.
         */
        private String[] yValues;
        private String[] timeLabels;
        private LineDataSet lineDataSet;
        private BarDataSet[] barDataSets;

        public TurnOverLoadTask(CombinedChart chart, Activity context) {
            this.chart = chart;
            this.context = context;
        }

        @Override
        protected Void doInBackground(ReportBean... params) {
            synchronized (TurnOverChart2.this) {
                // Stores the parsed values in both the task and the singleton, because
                // createLineDataSet and buildBarData read the singleton's copy.
                timeLabels = TurnOverChart2.this.timeLabels = ChartHelper.getInstance().parseArrayString(params[0].getDistribTOArray());
                // Builds one time label per parsed value.
                yValues = ChartHelper.getInstance().buildTimeLabels(params[0], timeLabels.length);

                //data
                lineDataSet = createLineDataSet(params[0]);
                buildBarData(params[0]);
                // Copies the reference out before the lock is released and the next task reassigns
                // the field.
                barDataSets = TurnOverChart2.this.barDataSets;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The marker pairs yValues, the time labels, with timeLabels, the raw values, and has
            // no title.
            ReportMarkerView markerView = new ReportMarkerView(context, yValues, timeLabels, null, "", 100f);
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.github.mikephil.charting.components.AxisBase yaxis1 = chart.getAxisLeft();
            // Two ticks, at 0 and 1, both with blank labels, so the axis shows only the range.
            yaxis1.setLabelCount(2);
            yaxis1.setAxisMinimum(0f);
            yaxis1.setAxisMaximum(1f);
            yaxis1.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    return "";
                }
            });
            com.github.mikephil.charting.components.AxisBase xaxis = chart.getXAxis();
            // For example, 500 labels give (100 − 1) / 100 = 0.99, which is one label every 99
            // entries.
            xaxis.setGranularity(((yValues.length / 5) - 1) / 100f);
            xaxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    // entries sit at index / 100 on the x axis
                    return yValues[(int) (value * 100) % yValues.length];
                }
            });

            LineData lineData = ChartHelper.getInstance().createLineData(lineDataSet, LineDataSet.Mode.LINEAR);
            BarData barData = ChartHelper.getInstance().createMultiBarData(barDataSets);
            // Each bar is half the 0.01 spacing between entries.
            barData.setBarWidth(0.005f);
            ChartHelper.getInstance().setCombinedData(chart, lineData, barData);
        }
    }

    /**
     * Halves each value into axis units and passes 1 as the top, so a value of 2 reaches the top
     * of the 0–1 axis and a value of 1 reaches halfway. It reads the singleton's timeLabels, so it
     * runs inside the lock after they are set.
     */
    private void buildBarData(ReportBean reportBean) {
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < timeLabels.length; i++) {
            values.add(Float.parseFloat(timeLabels[i].trim()) / 2);
        }
        barDataSets = ChartHelper.getInstance().createReportBarDataSets(reportBean, values, 1);
    }
}
