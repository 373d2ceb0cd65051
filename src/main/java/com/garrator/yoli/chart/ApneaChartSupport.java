/*
 * Loads a ReportBean's distribution array off the UI thread and draws it on a CombinedChart as
 * bars over a flat zero line, with a six-label left axis scaled to the largest value. showChart
 * styles the chart and starts an ApneaLoadTask. Its doInBackground parses the chosen array and
 * then, while holding the singleton's lock, runs findMax, computeStep and buildBarData, which read
 * and write the singleton's fields. The task copies what it needs into its own fields, so
 * onPostExecute on the UI thread sets the marker, axis formatters and combined data without
 * touching shared state.
 */
package com.garrator.yoli.chart;

import android.app.Activity;
import android.os.AsyncTask;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.Entry;
import com.garrator.yoli.bean.ReportBean;
import com.garrator.yoli.ui.view.ReportMarkerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Singleton whose fields hold the state of the most recent showChart load. Every load overwrites
 * values, step and data sets; each load task keeps what it draws in its own fields.
 */
public class ApneaChartSupport {
    protected String[] yLabels = new String[]{"0", "1", "2", "3", "4", "5"};
    private static ApneaChartSupport instance = null;
    private final String tag = "ApneaCombinedChartSupport";
    private int stepSize;
    private float maxValue;
    private String[] distribValues;
    private com.github.mikephil.charting.data.BarDataSet[] barDataSets;
    private com.github.mikephil.charting.data.BarDataSet barDataSet;
    private Random random;

    private ApneaChartSupport() {

    }

    /**
     * Creates the instance on first use; the second null check inside the lock keeps a thread that
     * waited on the lock from making another instance.
     */
    public static ApneaChartSupport getInstance(){
         if(instance == null) {
             synchronized (ApneaChartSupport.class) {
                 if(instance == null){
                     instance = new ApneaChartSupport();
                 }
             }
        }
        return instance;
    }

    /**
     * The first element seeds maxValue, so an empty array leaves it as the previous load set it;
     * text that is not a number makes Float.parseFloat throw NumberFormatException.
     */
    private void findMax(String[] values){

        for(int i = 0;i < values.length;i++){
            float value = Float.parseFloat(values[i].trim());

            if(i==0){
                maxValue = value;
            } else {
                if(maxValue < value){
                    maxValue = value;
                }
            }
        }
    }

    /**
     * One point per value, all at y 0, with x set to index/100 so the points line up with the bars
     * and with the x-axis formatter, which multiplies by 100.
     */
    private com.github.mikephil.charting.data.LineDataSet buildLineData(ReportBean report){
        List<Entry> entries = new ArrayList<>();
        for(int i = 0;i < distribValues.length;i++){
            entries.add(new Entry(i/100f,(float) 0));
        }
        return new com.github.mikephil.charting.data.LineDataSet(entries,"Line DataSet");
    }



    /**
     * Picks the gap between the six left-axis labels so the top label, 5 × step, is at least the
     * rounded-up maximum: 12.3 rounds to 13 and gives 13/5+1 = 3 (labels 0 to 15), exactly 10
     * gives 2 (labels 0 to 10), and 0 falls to the second branch and gives 1.
     */
    public int computeStep(float maxValue){
        int max = (int)Math.ceil(maxValue);
        if(max > 0 && max%5 == 0){
            return max/5;
        }else {
            return max/5 + 1;
        }

    }

    public void showChart(Activity activity, CombinedChart chart, ReportBean report){
        ChartHelper.getInstance().styleChart(activity, chart);
        ApneaLoadTask task = new ApneaLoadTask(chart,activity);
        task.execute(report);
    }

    class ApneaLoadTask extends AsyncTask<ReportBean,Void,Void> {

        private CombinedChart chart;
        private Activity activity;
        // Per-task copies, so a later showChart() cannot change what this task draws.
        private String[] yLabels = ApneaChartSupport.this.yLabels.clone();
        private String[] xLabels;
        private com.github.mikephil.charting.data.LineDataSet lineDataSet;
        private String[] distribValues;
        private com.github.mikephil.charting.data.BarDataSet[] barDataSets;

        public ApneaLoadTask(CombinedChart chart,Activity activity){
            this.chart = chart;
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(ReportBean... params) {

            // The AHT array takes priority over the apnea array; a report with neither is drawn as
            // an empty array.
            if(params[0].getDistribAHTArray() != null) {
                distribValues = ChartHelper.getInstance().parseArrayString(params[0].getDistribAHTArray());
            }else if(params[0].getDistribApnArray() != null){
                distribValues = ChartHelper.getInstance().parseArrayString(params[0].getDistribApnArray());
            }else {
                distribValues = ChartHelper.getInstance().parseArrayString("[]");
            }
            // The lock covers every step that goes through the singleton's fields, so two reports
            // loading at once cannot mix one report's values, maximum or step with the other's
            // bars.
            synchronized (ApneaChartSupport.this) {
                ApneaChartSupport.this.distribValues = distribValues;
                findMax(distribValues);
                stepSize = computeStep(maxValue);

                // Writes into this task's copy; with step 3 the labels become 0, 3, 6, 9, 12, 15.
                for(int i = 0;i < yLabels.length;i++){
                    yLabels[i] = (i*stepSize+0)+"";
                }
                xLabels = ChartHelper.getInstance().buildTimeLabels(params[0],distribValues.length);
                lineDataSet = buildLineData(params[0]);
                buildBarData(params[0]);
                // Takes this load's bar sets out of the shared field before the lock is released.
                barDataSets = ApneaChartSupport.this.barDataSets;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            com.github.mikephil.charting.components.MarkerView markerView =  new ReportMarkerView(activity,xLabels,distribValues
            ,null,"",100f);
            markerView.setChartView(chart);
            chart.setMarker(markerView);
            //左边Y轴
            com.github.mikephil.charting.components.AxisBase leftAxis = chart.getAxisLeft();
            leftAxis.setLabelCount(yLabels.length);
            leftAxis.setAxisMinimum(0.0f);
            leftAxis.setAxisMaximum(yLabels.length - 1);
            leftAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    int v = (int) value;
                    // The left axis runs from 0 to 5 in bar units, so the whole part of the value
                    // is the label index.
                    return yLabels[v%yLabels.length];
                }
            });

            //X轴
            com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
            // Points sit 0.01 apart, so the granularity is a count of indices over 100: 60 labels
            // give (12-1)/100 = 0.11, keeping labels at least 11 points apart.
            xAxis.setGranularity(((xLabels.length/5)-1)/100f);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    // Turns an x of index/100 back into an index into the time labels.
                    return xLabels[(int)(value*100)%xLabels.length];
                }
            });

            com.github.mikephil.charting.data.LineData lineData = ChartHelper.getInstance().createLineData(lineDataSet, com.github.mikephil.charting.data.LineDataSet.Mode.LINEAR);
            com.github.mikephil.charting.data.BarData barData = ChartHelper.getInstance().createMultiBarData(barDataSets);
            // Half the 0.01 spacing between points, which leaves a gap between neighbouring bars.
            barData.setBarWidth(0.005f);
            ChartHelper.getInstance().setCombinedData(chart,lineData,barData);
        }
    }

    protected float randomValue() {
        if (random == null) {
            random = new Random();
        }
        // roundUp(54) is 55, so the result is one of 0.0, 0.1, up to 5.4.
        return random.nextInt(roundUp(54)) / 10f;
    }

    /**
     * Rounds up to a multiple of 5: 54 gives 54 + 5 - 4 = 55, while 55 stays 55.
     */
    public int roundUp(int d) {
        return d % 5 == 0 ? d : d + 5 - d % 5;
    }

    private void buildBarData(ReportBean report){
        List<Float> values = new ArrayList<>();

        for(int i = 0;i < distribValues.length;i++){
            // Dividing by the step puts each bar in axis units: 7 with step 3 becomes 2.33,
            // between the labels 6 and 9.
            values.add(Float.parseFloat(distribValues[i].trim()) / stepSize);

        }
        // yLabels.length-1 is 5, the top of the left axis in those units.
        barDataSets = ChartHelper.getInstance().createReportBarDataSets(report,values,yLabels.length-1);
    }
}
