/*
 * Draws the dDeepSAHI series of a StatisticsParser.DataBean on a CombinedChart, with a six-label
 * left axis scaled to the series' largest value. The constructor calls ChartHelper's styleChart
 * and starts a DeepSahiLoadTask at once. Its doInBackground finds the maximum, sets the step and
 * axis labels, scales the values into line data sets and posts the map entry under key "25" to the
 * listener on the UI thread. onPostExecute then sets the marker, both axis formatters and the
 * combined data. All state lives in this loader's own fields, shared between the background and UI
 * steps of its single task.
 */
package com.garrator.yoli.chart;

import android.app.Activity;
import android.os.AsyncTask;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.fragment.ApneaAnalysisFragment;
import com.garrator.yoli.ui.view.SleepMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class DeepSahiChartLoader {

    private final String tag = "ParameterBodyMove";
    private final CombinedChart chart;
    private final Activity activity;
    private final StatisticsParser.DataBean data;
    protected String[] axisLabels = new String[]{"0", "10", "20", "30", "40", "50"};
    private int stepSize;
    private Date startDate = new Date();
    private int count;
    private SimpleDateFormat dateFormat, timeFormat;
    private float maxValue;
    private String[] valueLabels, dateLabels;
    private com.github.mikephil.charting.data.LineDataSet lineDataSet;
    private com.github.mikephil.charting.data.LineDataSet[] lineDataSets;
    private com.github.mikephil.charting.data.BarDataSet barDataSet;
    private List<Entry> entries;
    private List<BarEntry> barEntries;
    private Random random;
    private ApneaAnalysisFragment listener;

    public DeepSahiChartLoader(Activity activity , CombinedChart chart , StatisticsParser.DataBean data){
        super();
        this.activity = activity;
        this.chart = chart;
        this.data = data;

        setup();
    }

    /**
     * Each value is divided by the step so it is plotted in axis units: 9 with step 3 becomes 3.0,
     * level with the label "9".
     */
    private void applyData(List<Float> values){
        this.barEntries = new ArrayList<BarEntry>();

        List<Float> convertValues = new ArrayList<>();

        for(int i = 0;i < values.size();i++){
            convertValues.add(values.get(i)/ stepSize);
        }

        lineDataSets = ChartHelper.getInstance().createStatisticsDataSets(data, convertValues);

        // The runnable is queued from the background thread. So if setListener is called on the UI
        // thread in the same turn as the constructor, the listener is in place before the runnable
        // runs; a null listener throws NullPointerException here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.setSsAhiNumbers(data.map.get("25"));
            }
        });
    }

    public void setListener(ApneaAnalysisFragment listener) {
        this.listener = listener;
    }

    /**
     * The first element seeds maxValue; an empty list leaves it at its default 0, which
     * computeStep turns into a step of 1.
     */
    private void findMax(List<Float> values){

        for(int i = 0;i < values.size();i++){
            float value = values.get(i);

            if(i==0){
                maxValue = value;
            } else {
                if(maxValue < value){
                    maxValue = value;
                }
            }
        }
    }

    class DeepSahiLoadTask extends AsyncTask<Void,Void,Void> {


        public DeepSahiLoadTask(){

        }

        @Override
        protected Void doInBackground(Void... params) {

            if(data == null || data.dDeepSAHI == null)
                return null;
            findMax(data.dDeepSAHI);
            stepSize = computeStep(maxValue);

            // Replaces the default labels in place; with step 3 they become 0, 3, 6, 9, 12, 15.
            for(int i = 0;i < axisLabels.length;i++){
                axisLabels[i] = (i*stepSize+0)+"";
            }
            applyData(data.dDeepSAHI);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            SleepMarkerView markerView = new SleepMarkerView(activity, 6, data);
            markerView.setDetail("SSAHI");
            markerView.setChartView(chart);
            chart.setMarker(markerView);
            //左边Y轴
            com.github.mikephil.charting.components.AxisBase leftAxis = chart.getAxisLeft();
            leftAxis.setLabelCount(axisLabels.length);
            leftAxis.setAxisMinimum(0.0f);
            leftAxis.setAxisMaximum(axisLabels.length - 1);
            leftAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    int v = (int) value;
                    // The left axis spans 0 to 5 in scaled units, so the whole part of the value
                    // is the label index.
                    return axisLabels[v%axisLabels.length];
                }
            });

            //X轴
            com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
            // x values are indices into data.xValues; a granularity of 2 keeps axis labels at
            // least two points apart.
            xAxis.setGranularity(2);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    return data.xValues.get((int)value);
                }
            });

            com.github.mikephil.charting.data.LineData lineData = ChartHelper.getInstance().createLineData(com.github.mikephil.charting.data.LineDataSet.Mode.LINEAR,lineDataSets);
            com.github.mikephil.charting.data.BarData barData = ChartHelper.getInstance().createBarData(new com.github.mikephil.charting.data.BarDataSet(barEntries,""));
            ChartHelper.getInstance().setCombinedData(chart,lineData,barData);
        }
    }

    public void setup() {
        ChartHelper.getInstance().styleChart(activity, chart);
        DeepSahiLoadTask task = new DeepSahiLoadTask();
        task.execute();
    }

    /**
     * Gap between the six labels, chosen so 5 × step exceeds the truncated maximum: 12.7 gives
     * 12/5+1 = 3 (top label 15), 10 also gives 3 (top 15), and 0 gives 1.
     */
    public int computeStep(float maxValue){
        return ((int)maxValue)/5+1;
    }
}
