/*
 * Draws the report's heart-rate curve as lines on a CombinedChart, with bars placed at the
 * report's offBedIndex positions. show() styles the chart and starts a HeartRateLoadTask. In the
 * background the task parses the rate string, builds time labels, maps each rate into the units of
 * the seven-label y axis and builds the bars. On the main thread it then installs the marker, the
 * formatters and the data. The singleton's heartRates and lineDataSets are scratch fields used by
 * buildLineDataSets, so the task sets and reads them while holding the singleton's lock.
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

public class HeartRateChart2 {
    private static HeartRateChart2 instance;
    private final String name = "ParameterHeartRate";
    private Random random;

    private String[] heartRates;
    /**
     * Axis value i is labelled yLabels[i]. The blank first label leaves the 0 line unlabelled, and
     * 1 to 6 stand for 45 to 120 in steps of 15.
     */
    protected String[] yLabels = new String[]{"", "45", "60", "75", "90", "105", "120"};
    private LineDataSet[] lineDataSets;

    private HeartRateChart2() {

    }

    /**
     * Created lazily under the class lock. Only one instance exists, so each load task keeps its
     * own copy of the data it draws.
     */
    public static HeartRateChart2 getInstance() {
        if (instance == null) {
            synchronized (HeartRateChart2.class) {
                if (instance == null) {
                    instance = new HeartRateChart2();
                }
            }
        }
        return instance;
    }

    public void show(Activity context, CombinedChart chart, ReportBean reportBean) {
        ChartHelper.getInstance().styleChart(context, chart);
        new HeartRateLoadTask(chart, context).execute(reportBean);
    }

    /**
     * Returns one of 0.7, 0.8, …, 6.6: nextInt(60) gives 0 to 59, then the code adds 7 and divides
     * by 10. The Random is created on the first call.
     */
    protected float randomValue() {
        if (random == null) {
            random = new Random();
        }
        return (random.nextInt(60) + 7) / 10f;
    }

    /**
     * Maps each rate into axis units. At 45 and above it uses (value − 30) / 15, so 45 → 1, 90 → 4
     * and 120 → 6, matching the labels. Below 45 it uses value / 45, which spreads 0–45 over the
     * unlabelled first unit. Both branches give 1 at 45, so the curve has no jump. It reads the
     * singleton's heartRates, which the caller sets first under the lock.
     */
    private void buildLineDataSets(ReportBean reportBean) {
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < heartRates.length; i++) {
            float value = Float.parseFloat(heartRates[i].trim());
            values.add(value >= 45 ? (value - 30) / 15 : value / 45);
        }
        lineDataSets = ChartHelper.getInstance().createReportDataSets(reportBean, values);
    }

    /**
     * Adds one bar per offBedIndex value with height 6 (yLabels.length − 1), the axis top, so each
     * bar fills the chart height. When CommonUtils.isListEmpty reports the list empty, it returns
     * an empty set rather than null.
     */
    private BarDataSet createBarDataSet(ReportBean reportBean) {
        List<BarEntry> entries = new ArrayList<>();
        if (CommonUtils.isListEmpty(reportBean.offBedIndex)) {
            return new BarDataSet(entries, "");
        }
        for (int i = 0; i < reportBean.offBedIndex.size(); i++) {
            entries.add(new BarEntry(reportBean.offBedIndex.get(i).floatValue(), yLabels.length - 1));
        }
        return new BarDataSet(entries, "");
    }


    /**
     * doInBackground fills the fields and onPostExecute reads them on the main thread.
     */
    class HeartRateLoadTask extends AsyncTask<ReportBean, Void, Void> {
        private CombinedChart chart;
        private Activity context;
        // Per-task copies, so a later show() cannot change what this task draws.
        private String[] heartRates;
        private String[] timeLabels;
        private LineDataSet[] lineDataSets;
        private BarDataSet barDataSet;

        public HeartRateLoadTask(CombinedChart chart, Activity context) {
            this.chart = chart;
            this.context = context;
        }

        @Override
        protected Void doInBackground(ReportBean... params) {
            // Parsing and labelling touch only task fields, so they run before the lock is taken.
            heartRates = ChartHelper.getInstance().parseArrayString(params[0].getCurvHRMinArray());
            timeLabels = ChartHelper.getInstance().buildTimeLabels(params[0], heartRates.length);

            //data
            synchronized (HeartRateChart2.this) {
                // Hands the parsed rates to buildLineDataSets through the shared field; the lock
                // stops another task from swapping them in between.
                HeartRateChart2.this.heartRates = heartRates;
                buildLineDataSets(params[0]);
                // Copies the result out before releasing the lock, because the next task reassigns
                // the shared field.
                lineDataSets = HeartRateChart2.this.lineDataSets;
            }
            // Runs outside the lock, since it reads only the report and the length of yLabels,
            // which this class never rewrites.
            barDataSet = createBarDataSet(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The marker shows the raw rate strings, not the axis-unit values.
            ReportMarkerView markerView = new ReportMarkerView(context, timeLabels, heartRates, null, context.getString(R.string.xin_lv), 100f);
            markerView.setChartView(chart);
            chart.setMarker(markerView);

            com.github.mikephil.charting.components.AxisBase yaxis1 = chart.getAxisLeft();
            yaxis1.setLabelCount(yLabels.length);
            // Only the top is set, at 6, the last label's index; the lower bound stays as
            // styleChart or the library left it.
            yaxis1.setAxisMaximum(yLabels.length - 1);
            yaxis1.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    // Axis value 2 gives "60", and value 0 gives the blank label.
                    return yLabels[(int) value % yLabels.length];
                }
            });
            com.github.mikephil.charting.components.AxisBase xaxis = chart.getXAxis();
            // Uses the same spacing as the density chart: about five labels across, with entries
            // 0.01 apart.
            xaxis.setGranularity(((timeLabels.length / 5) - 1) / 100f);
            xaxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    // entries sit at index / 100 on the x axis
                    return timeLabels[(int) (value * 100) % timeLabels.length];
                }
            });

            // The lines carry the mapped rates and the bar layer carries the offBedIndex bars.
            LineData lineData = ChartHelper.getInstance().createLineData(LineDataSet.Mode.LINEAR, lineDataSets);
            BarData barData = ChartHelper.getInstance().createDarkBarData(barDataSet);
            ChartHelper.getInstance().setCombinedData(chart, lineData, barData);
        }
    }
}
