/*
 * Draws the dREMSAHI series of a StatisticsParser.DataBean on a CombinedChart, scaling a six-label
 * left axis to the series' largest value. The constructor calls ChartHelper's styleChart and
 * starts a ParameterLoadTask immediately. In the background the task finds the maximum, sets the
 * step and the axis labels, turns the scaled values into line data sets and posts the map entry
 * under key "23" to the listener through the UI thread. onPostExecute then installs the marker,
 * the axis formatters and the combined data. The loader's fields are the only shared state,
 * written by the background step and read by the UI step of its single task.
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

public class ParameterChartLoader {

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

    public ParameterChartLoader(Activity activity , CombinedChart chart , StatisticsParser.DataBean data){
        super();
        this.activity = activity;
        this.chart = chart;
        this.data = data;

        setup();
    }

    /**
     * Dividing by the step expresses each value in axis units: 8 with step 2 becomes 4.0, level
     * with the label "8".
     */
    private void applyData(List<Float> values){
        this.barEntries = new ArrayList<BarEntry>();

        List<Float> convertValues = new ArrayList<>();

        for(int i = 0;i < values.size();i++){
            convertValues.add(values.get(i)/ stepSize);
        }

        lineDataSets = ChartHelper.getInstance().createStatisticsDataSets(data, convertValues);

        // The runnable is queued from the background thread. If setListener is called on the UI
        // thread in the same turn as the constructor, the listener is set before the runnable
        // runs; a null listener throws NullPointerException here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.setRemAhiNumbers(data.map.get("23"));
            }
        });
    }

    public void setListener(ApneaAnalysisFragment listener) {
        this.listener = listener;
    }

    /**
     * The first element seeds maxValue; with an empty list it keeps its default 0, so computeStep
     * returns 1.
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

    class ParameterLoadTask extends AsyncTask<Void,Void,Void> {


        public ParameterLoadTask(){

        }

        @Override
        protected Void doInBackground(Void... params) {

            if(data == null || data.dREMSAHI == null)
                return null;
            findMax(data.dREMSAHI);
            stepSize = computeStep(maxValue);

            // Overwrites the default labels in place; with step 2 they become 0, 2, 4, 6, 8, 10.
            for(int i = 0;i < axisLabels.length;i++){
                axisLabels[i] = (i*stepSize+0)+"";
            }
            applyData(data.dREMSAHI);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            SleepMarkerView markerView = new SleepMarkerView(activity, 6, data);
            markerView.setDetail("REMAHI");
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
                    // The left axis runs from 0 to 5 in scaled units, so the truncated value is
                    // the label index.
                    return axisLabels[v%axisLabels.length];
                }
            });

            //X轴
            com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
            // x values index data.xValues; granularity 2 keeps labels at least two points apart.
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
        ParameterLoadTask task = new ParameterLoadTask();
        task.execute();
    }

    /**
     * Gap between the six labels, chosen so that 5 × step exceeds the truncated maximum: 9.4 gives
     * 9/5+1 = 2 (top label 10), 5 gives 2 as well (top 10), and 0 gives 1.
     */
    public int computeStep(float maxValue){
        return ((int)maxValue)/5+1;
    }
}
