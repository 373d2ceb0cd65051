/*
 * Draws one night's sleep phases as a line over time on a combined chart, with off-bed moments as
 * bars reaching the top of the axis. show styles the chart and hands the report to RenderTask. Its
 * background step parses the phase codes, builds time labels sized to them and stores both data
 * sets in fields of the shared instance. Its UI step reads those fields to set the marker, the
 * axis formatters and the data. The phase codes must be parsed first, because label building and
 * the line both use their count.
 */
package com.garrator.yoli.chart;

import android.app.Activity;
import android.os.AsyncTask;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.garrator.yoli.R;
import com.garrator.yoli.bean.ReportBean;
import com.garrator.yoli.ui.view.ReportMarkerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SleepEvaluationChart {
    private static SleepEvaluationChart instance;
    private LineDataSet lineDataSet;
    private BarDataSet barData;
    /**
     * Phase codes parsed from the report, one per sample, shared by the line, the time labels and
     * the marker.
     */
    private String[] phaseCodes;
    private Random random;
    private LineDataSet[] dataSets;
    /**
     * One label per sample, indexed the same way as phaseCodes.
     */
    private String[] timeLabels;

    private final String tag = "SleepEvaluationSupport";

    private SleepEvaluationChart() {
    }

    public static SleepEvaluationChart getInstance() {
        if (instance == null) {
            synchronized (SleepEvaluationChart.class) {
                if (instance == null) {
                    instance = new SleepEvaluationChart();
                }
            }
        }
        return instance;
    }

    public void show(Activity activity, CombinedChart chart, ReportBean bean) {
        ChartHelper.getInstance().styleChart(activity, chart);
        new RenderTask(chart, activity).execute(bean);
    }

    private LineDataSet buildLineData(ReportBean bean) {
        List<Entry> entries = new ArrayList<>();
        //解析时间状态
        final int stateBase = 4;
        for (int i = 0; i < phaseCodes.length; i++) {
            // Packs 100 samples into each x unit; the x-axis formatter multiplies by 100 to get
            // the sample index back.
            float x = i / 100f;
            // trim drops spaces around each code. A non-numeric code throws NumberFormatException
            // inside the task.
            int val = Integer.parseInt(phaseCodes[i].trim()) + stateBase;
            float y = val;
            entries.add(new Entry((float) x, y));
        }

        LineDataSet lineDataSet = new LineDataSet(entries, "Line DataSet");
        return lineDataSet;
    }

    protected float randomJitter() {
        if (random == null) {
            random = new Random();
        }
        // nextInt(30) yields 0 to 29, so the result ranges from 1.0 to 3.9 in steps of 0.1.
        return (random.nextInt(30) + 10) / 10f;
    }

    class RenderTask extends AsyncTask<ReportBean, Void, Void> {

        private Activity activity;
        private CombinedChart chart;
        private String[] phaseNames;

        public RenderTask(CombinedChart chart, Activity activity) {
            this.chart = chart;
            this.activity = activity;
            // Index 0 is blank so that the names line up with y values 1 to 5.
            this.phaseNames = new String[]{"", activity.getString(R.string.deep_sleep), activity.getString(R.string.light_sleep), activity.getString(R.string.rem), activity.getString(R.string.awake), activity.getString(R.string.off_bed)};
        }

        @Override
        protected Void doInBackground(ReportBean[] data) {
            // Uses only the first report passed to execute.
            phaseCodes = ChartHelper.getInstance().parseArrayString(data[0].getSlepPhasArray());
            timeLabels = ChartHelper.getInstance().buildTimeLabels(data[0], phaseCodes.length);
            lineDataSet = buildLineData(data[0]);
            barData = buildBarData(data[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            com.github.mikephil.charting.components.MarkerView markerView = new ReportMarkerView(activity, timeLabels, phaseCodes, phaseNames, activity.getString(R.string.status), 100);
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.github.mikephil.charting.components.AxisBase yAxis = chart.getAxisLeft();
            yAxis.setLabelCount(phaseNames.length);
            // Six names give y labels at 0 to 5; the formatter prints a name only for 1 to 5 and
            // leaves 0 blank.
            yAxis.setAxisMaximum(phaseNames.length - 1);
            yAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase yAxis) {
                    int value = (int) v;
                    String stateLabel;
                    if (value >= 1 && value <= 5) {
                        stateLabel = phaseNames[value];
                    } else {
                        stateLabel = "";
                    }
                    return stateLabel;
                }
            });
            com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
            final String[] labels = timeLabels;
            // Spaces x labels about a fifth of the samples apart: 600 samples give (120 - 1) / 100
            // = 1.19 x units, or 119 samples.
            xAxis.setGranularity((timeLabels.length / 5 - 1) / 100f);
            xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase iAxis) {
                    // An x of 1.5 maps back to sample 150, whose time label is shown; the modulo
                    // keeps the index within labels.
                    return labels[((int) (v * 100)) % labels.length];
                }
            });

            com.github.mikephil.charting.data.LineData combinedData = ChartHelper.getInstance().createLineData(lineDataSet, LineDataSet.Mode.LINEAR);
            // The dark bar style holds the off-bed bars built in buildBarData.
            com.github.mikephil.charting.data.BarData barData1 = ChartHelper.getInstance().createDarkBarData(barData);
            ChartHelper.getInstance().setCombinedData(chart, combinedData, barData1);

        }

        private BarDataSet buildBarData(ReportBean bean) {
            List<BarEntry> barEntries = new ArrayList<>();

            // Each off-bed index becomes a bar at that x, with height phaseNames.length - 1, which
            // is the axis maximum of 5.
            for (float value : bean.offBedIndex) {
                barEntries.add(new BarEntry(value, phaseNames.length - 1));
            }
            BarDataSet barData = new BarDataSet(barEntries, "Bar 1");
            return barData;
        }
    }
}
