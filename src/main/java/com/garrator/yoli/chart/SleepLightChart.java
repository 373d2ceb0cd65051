/*
 * Draws the statistics series dLightSMin as bars over a flat zero line on a CombinedChart, with a
 * six-label y axis whose step fits the data's maximum. Building an instance styles the chart and
 * starts a SleepLightLoadTask at once. The task's background step finds the maximum, picks
 * valueStep and builds scaled bar entries. Its main-thread step then installs the marker, the axis
 * formatters and the data. Both the bar heights and the y formatter depend on valueStep, which the
 * background step sets before onPostExecute runs.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepLightChart {
    private StatisticsParser.DataBean data;
    private int maxCount;
    /**
     * Starts at 0 and is set only when data is present. The y formatter multiplies by it, so
     * without data every label reads 0.
     */
    private float valueStep = 0f;
    /**
     * Rewritten in place by the task, but only its length, six, reaches the axis; the formatter
     * derives the labels from valueStep.
     */
    protected String[] yLabels = new String[]{"0", "10", "20", "30", "40", "50"};

    private List<Entry> lineEntries;
    private List<BarEntry> barEntries;
    private Activity activity;
    private CombinedChart chart;
    private Date date = new Date();
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * The constructor starts loading itself, so it must run on the main thread, where
     * AsyncTask.execute has to be called.
     */
    public SleepLightChart(Activity activity, CombinedChart combinedChart, StatisticsParser.DataBean dataBean) {
        this.activity = activity;
        this.chart = combinedChart;
        this.data = dataBean;
        loadChart();
    }

    /**
     * Bar i has height value / valueStep in step units; for example, 23 with step 5 gives 4.6.
     * Line entry i sits at 0 on the same x. The index i is the x value for the bars, the line and
     * xValues alike.
     */
    private void buildEntries(List<Integer> values) {
        barEntries = new ArrayList<>();
        lineEntries = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            lineEntries.add(new Entry(i, 0));
            barEntries.add(new BarEntry(i, ((int) values.get(i) / valueStep)));
        }
    }

	private void loadChart() {
        ChartHelper.getInstance().styleChart(activity, chart);
        new SleepLightLoadTask().execute();
    }

    /**
     * The first value seeds maxCount. An empty list leaves it unchanged, which is 0 for a new
     * instance.
     */
    private void computeMaxCount(List<Integer> values) {
        for (int i = 0; i < values.size(); i++) {
            int value = values.get(i);
            if (i == 0) {
                maxCount = value;
            } else {
                if (maxCount < value) {
                    maxCount = value;
                }
            }
        }
    }

    /**
     * Rounds maxCount up to a multiple of 5 and returns a fifth of it: 23 → 5, 25 → 5, 26 → 6.
     * Anything below 1 gives 1, so valueStep is never 0 after a load with data.
     */
    public int computeStep(int maxCount) {
        if (maxCount < 1) {
            return 1;
        }
        return maxCount % 5 == 0 ? (maxCount / 5) : (maxCount / 5 + 1);
    }

    private class SleepLightLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Only processes a bean that has a dLightSMin list; otherwise every field keeps its
            // current value.
            if (data != null && data.dLightSMin != null) {
                computeMaxCount(data.dLightSMin);
                valueStep = computeStep(maxCount);
                for (int i = 0; i < yLabels.length; i++) {
                    // Label i is i × valueStep, for example 0, 5, …, 25 for step 5.
                    yLabels[i] = String.valueOf((int) (0 + valueStep * i));
                }
                buildEntries(data.dLightSMin);
                return null;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            SleepMarkerView markerView = new SleepMarkerView(activity, 2, data);
            markerView.setDetail("QS");
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.github.mikephil.charting.components.AxisBase yaxis1 = chart.getAxisLeft();
            yaxis1.setLabelCount(yLabels.length);
            // The axis spans 0 to 5 step units.
            yaxis1.setAxisMaximum(yLabels.length - 1);
            yaxis1.setAxisMinimum(0f);
            yaxis1.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    // Converts step units back to counts: axis 3 with step 5 reads "15".
                    return String.valueOf((int) (value * valueStep));
                }
            });
            com.github.mikephil.charting.components.AxisBase xaxis = chart.getXAxis();
            // Labels every second x index; the minimum of −0.7 leaves room to the left of the
            // first bar.
            xaxis.setGranularity(2);
            xaxis.setAxisMinimum(-0.7f);
            xaxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    // Each x value is an entry index, so xValues needs an entry for every index
                    // the axis labels.
                    return data.xValues.get((int) value);
                }
            });
            //data
            LineDataSet lineDataSet = new LineDataSet(lineEntries, "");
            LineData lineData = ChartHelper.getInstance().createLineData(lineDataSet, LineDataSet.Mode.LINEAR);
            BarDataSet barDataSet = new BarDataSet(barEntries, "");
            BarData barData = ChartHelper.getInstance().createBarData(barDataSet);
            ChartHelper.getInstance().setCombinedData(chart, lineData, barData);
        }
    }
}
