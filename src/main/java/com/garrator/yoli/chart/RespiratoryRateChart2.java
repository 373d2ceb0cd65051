/*
 * Draws the report's respiratory-rate curve as lines on a CombinedChart, with bars placed at the
 * report's offBedIndex positions. show() styles the chart and starts a RespiratoryRateLoadTask. In
 * the background the task parses the rate string, builds time labels, scales each rate by 1/6 into
 * y-axis units and builds the bars. On the main thread it then installs the marker, the formatters
 * and the data. buildLineDataSets works through the singleton's respRates and lineDataSets, so the
 * task sets and reads them under the singleton's lock.
 */
package com.garrator.yoli.chart;

import android.app.Activity;
import android.os.AsyncTask;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.garrator.yoli.R;
import com.garrator.yoli.bean.ReportBean;
import com.garrator.yoli.ui.view.ReportMarkerView;
import com.garrator.yoli.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RespiratoryRateChart2 {
    private static RespiratoryRateChart2 instance;
    private final String name = "ParameterRespiratoryRate";
    private Random random;

    private String[] respRates;
    /**
     * Axis value i is labelled 6 × i, with 0 left blank, so one axis unit equals 6 in the parsed
     * rate.
     */
    protected String[] yLabels = new String[]{"", "6", "12", "18", "24", "30", "36"};
    private LineDataSet[] lineDataSets;

    private RespiratoryRateChart2() {

    }

    /**
     * Created lazily under the class lock. Only one instance exists, so each show() keeps its own
     * data in its load task.
     */
    public static RespiratoryRateChart2 getInstance() {
        if (instance == null) {
            synchronized (RespiratoryRateChart2.class) {
                if (instance == null) {
                    instance = new RespiratoryRateChart2();
                }
            }
        }
        return instance;
    }

    public void show(Activity context, CombinedChart chart, ReportBean reportBean) {
        ChartHelper.getInstance().styleChart(context, chart);
        new RespiratoryRateLoadTask(chart, context).execute(reportBean);
    }

    /**
     * Returns one of 0.7, 0.8, …, 6.6: nextInt(60) plus 7, divided by 10. The Random is created on
     * the first call.
     */
    protected float randomValue() {
        if (random == null) {
            random = new Random();
        }
        return (random.nextInt(60) + 7) / 10f;
    }

    /**
     * Divides each rate by 6 to match the labels: 18 → 3, labelled "18", and 36 → 6, the top.
     * Rates above 36 land above the top label. It reads the singleton's respRates, which the
     * caller sets first under the lock.
     */
    private void buildLineDataSets(ReportBean reportBean) {
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < respRates.length; i++) {
            float value = Float.parseFloat(respRates[i].trim());
            values.add(value / 6);
        }
        lineDataSets = ChartHelper.getInstance().createReportDataSets(reportBean, values);
    }

    /**
     * Adds one full-height bar (6, the axis top) per offBedIndex value. When
     * CommonUtils.isListEmpty reports the list empty, it returns an empty set.
     */
    private BarDataSet createBarDataSet(ReportBean reportBean) {
        List<BarEntry> entries = new ArrayList<>();
        if (CommonUtils.isListEmpty(reportBean.offBedIndex)) {
            return new BarDataSet(entries, "");
        }
        for (int i = 0; i < reportBean.offBedIndex.size(); i++) {
            entries.add(new BarEntry(reportBean.offBedIndex.get(i).floatValue(), (yLabels.length - 1)));
        }
        return new BarDataSet(entries, "");
    }

    /**
     * The fields belong to one load, so a later show() cannot change what this task draws.
     * doInBackground fills them and onPostExecute reads them on the main thread.
     */
    class RespiratoryRateLoadTask extends AsyncTask<ReportBean, Void, Void> {
        private CombinedChart chart;
        private Activity context;
        private String[] respRates;
        private String[] timeLabels;
        private LineDataSet[] lineDataSets;
        private BarDataSet barDataSet;

        public RespiratoryRateLoadTask(CombinedChart chart, Activity context) {
            this.chart = chart;
            this.context = context;
        }

        @Override
        protected Void doInBackground(ReportBean... params) {
            // Parsing and time labels use only task fields, so they run outside the lock.
            respRates = ChartHelper.getInstance().parseArrayString(params[0].getCurvRRMinArray());
            timeLabels = ChartHelper.getInstance().buildTimeLabels(params[0], respRates.length);

            //data
            synchronized (RespiratoryRateChart2.this) {
                // Passes the rates to buildLineDataSets through the shared field; the lock keeps
                // this pairing intact.
                RespiratoryRateChart2.this.respRates = respRates;
                buildLineDataSets(params[0]);
                // Copies the reference out before the next task can reassign the shared field.
                lineDataSets = RespiratoryRateChart2.this.lineDataSets;
            }
            // Needs no lock, since yLabels is never rewritten in this class.
            barDataSet = createBarDataSet(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The marker shows the raw rate strings.
            ReportMarkerView markerView = new ReportMarkerView(context, timeLabels, respRates, null, context.getString(R.string.hu_xi), 100f);
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.github.mikephil.charting.components.AxisBase yaxis1 = chart.getAxisLeft();
            yaxis1.setLabelCount(yLabels.length);
            // The axis top is 6, the index of the last label.
            yaxis1.setAxisMaximum(yLabels.length - 1);
            yaxis1.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    // Axis value 4 gives "24".
                    return yLabels[(int) value % yLabels.length];
                }
            });
            com.github.mikephil.charting.components.AxisBase xaxis = chart.getXAxis();
            // For example, 60 labels give (12 − 1) / 100 = 0.11, which is one label every 11
            // entries.
            xaxis.setGranularity(((timeLabels.length / 5) - 1) / 100f);
            xaxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    // entries sit at index / 100 on the x axis
                    return timeLabels[(int) (value * 100) % timeLabels.length];
                }
            });

            // The lines carry the scaled rates and the bars mark the offBedIndex positions.
            LineData lineData = ChartHelper.getInstance().createLineData(LineDataSet.Mode.LINEAR, lineDataSets);
            BarData barData = ChartHelper.getInstance().createDarkBarData(barDataSet);
            ChartHelper.getInstance().setCombinedData(chart, lineData, barData);
        }
    }
}
