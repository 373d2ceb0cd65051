/*
 * Plots the integer series dSlepMin as bars on a CombinedChart, scaled so that a five-step
 * vertical axis covers its maximum. load styles the chart and runs SleepMinuteLoadTask. In the
 * background it finds the maximum, computes step, rewrites axisLabels, and builds flat zero line
 * points plus bars divided by step. On the UI thread it installs the marker, the axis formatters
 * and the data. The y-axis text is computed as value times step rather than read from axisLabels.
 */
package com.garrator.yoli.chart;

import android.app.Activity;
import android.os.AsyncTask;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.view.SleepMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepMinuteChart {

    private Activity activity;
    private CombinedChart chart;
    private StatisticsParser.DataBean data;
    private List<Entry> entries;
    private List<BarEntry> barEntries;
    private Date createdAt = new Date();
    private int maxValue;
    /**
     * A float, so bar heights and axis text use float arithmetic even though computeStep returns
     * an int.
     */
    private float step = 0;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;

    protected String[] axisLabels = new String[]{"0", "10", "20", "30", "40", "50"};

    public SleepMinuteChart(Activity activity, CombinedChart chart, StatisticsParser.DataBean data)
    {

        this.activity = activity;
        this.chart = chart;
        this.data = data;

        this.load();
    }


    /**
     * Setup chart entries
     */
    private void fillEntries(List<Integer> numbers)
    {
        barEntries = new ArrayList<>();
        entries = new ArrayList<>();
        for(int i = 0; i < numbers.size(); i++)
        {
            int amount = numbers.get(i);
            entries.add(new Entry(i, (float) 0));

            // This is float division: with step 5, a value of 23 gives 4.6. After computeStep has
            // run, step is at least 1.
            barEntries.add(new BarEntry(i, (float) amount / step));
        }
    }

    /**
     * Load chart data
     */
    private void load() {

        ChartHelper.getInstance().styleChart(this.activity, this.chart);

        new SleepMinuteLoadTask().execute();
    }

    /**
     * The i == 0 branch seeds the maximum. An empty list leaves maxValue at its previous value,
     * which starts at 0.
     */
    private void findMax(List<Integer> numbers)
    {
        for(int i = 0; i < numbers.size(); i++)
        {
            int value = numbers.get(i);
            if (i == 0)
                this.maxValue = value;

            if (maxValue < value)
                maxValue = value;
        }
    }

    private class SleepMinuteLoadTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... unused)
        {
            if (data != null && data.dSlepMin != null) {
                findMax(data.dSlepMin);
                step = computeStep(maxValue);

                for(int i = 0; i < axisLabels.length; i++)
                {
                    // Labels are 0, step up to 5·step. They are filled here, but the y-axis
                    // formatter below builds its own text.
                    axisLabels[i] = String.valueOf((int) (0 + step * i));
                }

                fillEntries(data.dSlepMin);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused)
        {

            SleepMarkerView mv = new SleepMarkerView(activity, 2, data);
            mv.setDetail("SM");
            mv.setChartView(chart);
            chart.setMarker(mv);

            com.github.mikephil.charting.components.AxisBase yAxis = chart.getAxisLeft();

            yAxis.setLabelCount(axisLabels.length);
            // The axis runs from 0 to 5, one unit per step.
            yAxis.setAxisMaximum(axisLabels.length - 1);
            yAxis.setAxisMinimum(0f);
            yAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
            	
				@Override
				public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase yAxis)
				{
					// Converts label units back to minutes: 3 with step 5 shows 15.
					return String.valueOf((int) (value * step));
				}
            });

            com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
            xAxis.setGranularity(2);
            // Leaves room before index 0. The int cast turns any value between -1 and 0 into index
            // 0.
            xAxis.setAxisMinimum(-0.7f);
            xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
				@Override
				public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase xAxis)
				{
					return data.xValues.get((int) value);
				}
            });

            com.github.mikephil.charting.data.LineData lineChartData = ChartHelper.getInstance()
                    .createLineData(new LineDataSet(entries, ""), LineDataSet.Mode.LINEAR);
            
            // Create an instance of BarData from entries.
            
            BarDataSet barDataSet = new BarDataSet(barEntries, "");
            com.github.mikephil.charting.data.BarData barChartData = ChartHelper.getInstance().createBarData(barDataSet);

            ChartHelper.getInstance().setCombinedData(chart, lineChartData, barChartData);
        }
    }

    /**
     * Step between two labels of the vertical axis, so that five steps cover the highest value.
     */
    public int computeStep(int value)
    {
        // An exact multiple of 5 gets no extra step, so 25 gives 5 and the labels end at 25. A
        // value of 23 also gives 5. Any value under 1 gives 1, so the division in fillEntries
        // never uses zero.
        int step = 0;
        if (value < 1) {
            step = 1;
        } else {
            if (value % 5 == 0)
                step = value / 5;
            else
                step = value / 5 + 1;
        }
        return step;
    }
}
