/*
 * Draws a body-movement density report on a CombinedChart as thin bars over a flat zero line, with
 * a six-label y axis fitted to the data's maximum. show() styles the chart and starts a
 * BodyMoveLoadTask. Its background step parses the report's density string, picks a step, rewrites
 * its own label copy and builds the line and bar sets. Its main-thread step then installs the
 * marker, the axis formatters and the data. The singleton's densities, maxValue, step and
 * barDataSets are scratch state that every task writes, so the helpers that read them run inside
 * the task's lock on the singleton.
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
import com.garrator.yoli.R;
import com.garrator.yoli.bean.ReportBean;
import com.garrator.yoli.ui.view.ReportMarkerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BodyMoveChart3 {
    private static BodyMoveChart3 instance;
    private final String name = "ParameterBodyMove";
    private Random random;

    /**
     * Densities of the report loaded last. createLineDataSet and buildBarData read this field, so
     * doInBackground must set it, under the lock, before calling them.
     */
    private String[] densities;
    /**
     * Each task clones this array when it is created and rewrites only its clone. buildBarData
     * reads just its length, six.
     */
    protected String[] yLabels = new String[]{"0", "10", "20", "30", "40", "50"};
    private BarDataSet[] barDataSets;
    private BarDataSet barDataSet;

    /**
     * Largest density and axis step of the latest load; both are written and read only inside
     * doInBackground's lock.
     */
    private float maxValue;
    private int step;

    private BodyMoveChart3() {

    }

    /**
     * Adds one zero-valued entry per density at x = i / 100, the same positions as the bars, so
     * the line layer spans the whole x range. For example, 300 densities run from 0 to 2.99.
     */
    private LineDataSet createLineDataSet(ReportBean reportBean) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < densities.length; i++) {
            entries.add(new Entry(i / 100f, 0));
        }
        return new LineDataSet(entries, "Line DataSet");
    }

    /**
     * Created lazily under the class lock. Only one instance exists, so its fields hold whichever
     * report was loaded last; each load task keeps what it draws in its own fields.
     */
    public static BodyMoveChart3 getInstance() {
        if (instance == null) {
            synchronized (BodyMoveChart3.class) {
                if (instance == null) {
                    instance = new BodyMoveChart3();
                }
            }
        }
        return instance;
    }

    /**
     * The first element seeds maxValue, so no floor is assumed and all-negative data still yields
     * its true maximum. An empty array leaves the previous load's maximum in place, and a
     * non-numeric entry throws NumberFormatException.
     */
    private void computeMaxValue(String[] arrays) {
        for (int i = 0; i < arrays.length; i++) {
            float value = Float.parseFloat(arrays[i].trim());
            if (i == 0) {
                maxValue = value;
            } else {
                if (maxValue < value) {
                    maxValue = value;
                }
            }
        }
    }

    /**
     * Styles the chart on the calling thread and loads asynchronously; AsyncTask.execute has to be
     * called from the main thread.
     */
    public void show(Activity context, CombinedChart chart, ReportBean reportBean) {
        ChartHelper.getInstance().styleChart(context, chart);
        new BodyMoveLoadTask(chart, context).execute(reportBean);
    }

    /**
     * Rounds the maximum up to a whole number, then up to a multiple of 5 and returns a fifth of
     * that, but at least 1. Example: 23.7 gives 24 and step 5, so the labels run 0, 5, …, 25; 25
     * also gives 5.
     */
    public int computeStep(float maxValue) {
        // A maximum of 0 gives round 0 and a raw step of 0, which Math.max lifts to 1, so
        // buildBarData never divides by zero.
        int round = (int) Math.ceil(maxValue);
        return Math.max(1, round % 5 == 0 ? round / 5 : round / 5 + 1);
    }


    /**
     * Carries one report from parsing to drawing. doInBackground fills the fields and
     * onPostExecute, which AsyncTask runs afterwards on the main thread, reads them.
     */
    class BodyMoveLoadTask extends AsyncTask<ReportBean, Void, Void> {
        private CombinedChart chart;
        private Activity context;
        // Per-task copies, so a later show() cannot change what this task draws.
        private String[] densities;
        /**
         * Cloned when the task is built, on the thread calling show(), so every task starts from
         * the outer labels.
         */
        private String[] yLabels = BodyMoveChart3.this.yLabels.clone();
        private String[] timeLabels;
        private LineDataSet lineDataSet;
        private BarDataSet[] barDataSets;

        public BodyMoveLoadTask(CombinedChart chart, Activity context) {
            this.chart = chart;
            this.context = context;
        }

        @Override
        protected Void doInBackground(ReportBean... params) {
            // The lock covers the singleton's densities, maxValue, step and barDataSets. Without
            // it, two overlapping loads could pair one report's densities with the other's step.
            synchronized (BodyMoveChart3.this) {
                // Stores the parsed array in both places: buildBarData and createLineDataSet read
                // the singleton's copy, while the marker reads the task's copy.
                densities = BodyMoveChart3.this.densities = ChartHelper.getInstance().parseArrayString(params[0].getNormMDensArray());
                computeMaxValue(densities);
                step = computeStep(maxValue);
                // The task's labels are rewritten in place, so the array always has six entries
                // running from 0 to 5 × step.
                for (int i = 0; i < yLabels.length; i++) {
                    yLabels[i] = String.valueOf(0 + step * i);
                }
                // Builds one time label per density; the marker and the x-axis formatter both use
                // them.
                timeLabels = ChartHelper.getInstance().buildTimeLabels(params[0], densities.length);

                //data
                lineDataSet = createLineDataSet(params[0]);
                // Must follow the step computation, because it divides each density by step.
                buildBarData(params[0]);
                // Copies the reference out before the lock is released, because the next task
                // reassigns the singleton's field.
                barDataSets = BodyMoveChart3.this.barDataSets;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The marker shows the raw density strings against the time labels, not the scaled bar
            // heights.
            ReportMarkerView markerView = new ReportMarkerView(context, timeLabels, densities, null,
                    context.getString(R.string.body_dynamic_density), 100f);
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.github.mikephil.charting.components.AxisBase yaxis1 = chart.getAxisLeft();
            // Six labels over 0 to 5 step units, so each gridline matches one entry of yLabels.
            yaxis1.setLabelCount(yLabels.length);
            yaxis1.setAxisMinimum(0f);
            yaxis1.setAxisMaximum(yLabels.length - 1);
            yaxis1.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    // With step 5, axis value 3 gives yLabels[3] = "15". The modulo keeps the
                    // index inside the six labels.
                    return yLabels[(int) value % yLabels.length];
                }
            });
            com.github.mikephil.charting.components.AxisBase xaxis = chart.getXAxis();
            // Spaces the labels about a fifth of the series apart. For example, 500 entries give
            // (100 − 1) / 100 = 0.99, which is every 99 entries, since entries sit 0.01 apart.
            xaxis.setGranularity(((timeLabels.length / 5) - 1) / 100f);
            // Multiplies by 100 to get the index back: x 1.23 gives index 123, and the modulo
            // wraps any index past the end.
            xaxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    // entries sit at index / 100 on the x axis
                    return timeLabels[(int) (value * 100) % timeLabels.length];
                }
            });

            LineData lineData = ChartHelper.getInstance().createLineData(lineDataSet, LineDataSet.Mode.LINEAR);
            BarData barData = ChartHelper.getInstance().createMultiBarData(barDataSets);
            // Bars are half the 0.01 spacing between entries, which leaves a gap between
            // neighbours.
            barData.setBarWidth(0.005f);
            ChartHelper.getInstance().setCombinedData(chart, lineData, barData);
        }
    }

    /**
     * Scales each density into step units so the bars fit the 0–5 axis; with step 5, a density of
     * 23.7 becomes 4.74. It passes 5, the axis top taken from the outer yLabels length, to
     * createReportBarDataSets. It reads the singleton's densities and step, so it runs inside the
     * lock after both are set.
     */
    private void buildBarData(ReportBean reportBean) {
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < densities.length; i++) {
            values.add(Float.parseFloat(densities[i].trim()) / step);
        }
        barDataSets = ChartHelper.getInstance().createReportBarDataSets(reportBean, values, yLabels.length - 1);
    }
}
