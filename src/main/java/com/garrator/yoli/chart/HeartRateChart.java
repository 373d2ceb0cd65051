/*
 * Draws a heart-rate series as lines on a CombinedChart, mapped onto a fixed seven-label axis from
 * 45 to 120. mode picks dDMeanHR when it is 0 and dDMedHR otherwise, and setMode stores it and
 * reloads. load styles the chart and starts HeartRateLoadTask. Its background half maps each rate
 * to axis units in fillData and posts the callback update. Its UI half installs a marker that
 * converts those units back to a rate, then the axis formatters and the chart data.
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
import com.garrator.yoli.ui.fragment.ParameterAnalysisFragment;
import com.garrator.yoli.ui.view.SleepMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class HeartRateChart {

	private final String tag = "ParameterHeartRate";	
	
	private final CombinedChart chart;
	private final Activity activity;
	private List<Entry> entries;
	private List<BarEntry> barEntries;
	private Date createdAt = new Date();
	private SimpleDateFormat timeFormat;
	private SimpleDateFormat dateFormat;
	private Random random;
	private LineDataSet[] lineDataSets;
	
	private int mode = 0;
	/**
	 * Beats per axis label above 45. fillData and the marker's formatValue both use it, so they
	 * must change together.
	 */
	private float scale = 15;
	
	private final StatisticsParser.DataBean data;
	private ParameterAnalysisFragment callback;

	/**
	 * Each call reloads fully and starts another background task.
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
		load();
	}
	
	public void setCallback(ParameterAnalysisFragment callback)
	{
		this.callback = callback;
	}
	
	public HeartRateChart(Activity activity, CombinedChart chart, StatisticsParser.DataBean data)	{
		this.activity = activity;
		this.chart = chart;
		this.data = data;
		
		this.load();
	}
	
	/**
	 * Index 0 is blank. Index k from 1 to 6 marks 30 + 15·k.
	 */
	protected String[] axisLabels = new String[] {"", "45", "60", "75", "90", "105", "120"};
	
	public void load() 
	{
		ChartHelper.getInstance().styleChart(this.activity, this.chart);
		
		(new HeartRateLoadTask()).execute();
	}
	
    /**
     * Computes the step value to split the vertical axis
     * @param maxValue Highest value
     * @return Step value
     */
    public int computeStep(float maxValue) {
        int value = (int) maxValue;
        return value / 5 + 1;
    }
	
	/**
	 * Runs on the worker thread. A null reading is plotted as 0.
	 */
	private void fillData(StatisticsParser.DataBean data)
	{
		barEntries = new ArrayList<>();
		List<Float> list = new ArrayList<>();
		
		// Rates from 45 up are mapped to one axis label per scale step, lower rates stay below the first label
		for(int i = 0; i < data.dDMeanHR.size(); i++)
		{
			if (mode == 0) {
				float value = data.dDMeanHR.get(i) == null? 0 : data.dDMeanHR.get(i).floatValue();
				float base = 45f;
				
				// For example, 75 becomes (75 - 30) / 15 = 3, the "75" label, and 45 becomes 1.
				// Below 45 the rate is divided by 45 instead, so 30 becomes about 0.67 and all
				// such rates stay in [0, 1), under the first label.
				if (value >= base) {
					value -= 30f;
					value /= scale;
				} else {
					value /= base;
				}
				
				list.add(value);
			} else {
				float value = data.dDMedHR.get(i) == null? 0 : data.dDMedHR.get(i).floatValue();
				float base = 45f;
				
				if (value >= base) {
					value -= 30f;
					value /= scale;
				} else {
					value /= base;
				}
				
				list.add(value);
			}
		}
		
		// Only the scaled list is passed on. barEntries stays empty, so the bar layer draws
		// nothing.
		lineDataSets = ChartHelper.getInstance().createStatisticsDataSets(data, list);
		
		this.activity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				// Key "17" goes with mode 0 and "18" otherwise, matching the series that was
				// plotted.
				callback.setHeartRateNumbers(data.map.get(mode == 0 ? "17" : "18"));
			}
		});
	}

	class HeartRateLoadTask extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			if (data != null)
			{
				fillData(data);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused)
		{
			super.onPostExecute(unused);
			
			com.github.mikephil.charting.components.MarkerView mv = new SleepMarkerView(activity, 10, data) {
				@Override
				public String formatValue(float value)
				{
					// Inverts fillData. A value of 3 gives 3·15 + 30 = 75, and 0.5 below the first
					// label gives 22.5.
					if (value >= 1) {
						float step = 30;
						return String.valueOf(value * scale + step);
					} else {
						return String.valueOf(value * 45);
					}
				}
			};
			mv.setChartView(chart);
			chart.setMarker(mv);
			
			com.github.mikephil.charting.components.AxisBase yAxis = chart.getAxisLeft();
			
			yAxis.setLabelCount(axisLabels.length);
			yAxis.setAxisMinimum(0f);
			// The axis spans 0 to 6, one unit per label.
			yAxis.setAxisMaximum(axisLabels.length - 1);
			yAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter()
			{
				@Override
				public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase yAxis)
				{
					// The truncated value indexes axisLabels, and the modulo keeps it inside the
					// seven entries.
					return axisLabels[(int) value % axisLabels.length];
				}
			});
			
			com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
			xAxis.setGranularity(2);
			xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter()
			{
				@Override
				public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase xAxis)
				{
					return data.xValues.get((int) value);
				}
			});
			
			com.github.mikephil.charting.data.LineData lineChartData = ChartHelper.getInstance()
					.createLineData(LineDataSet.Mode.LINEAR, lineDataSets);
			com.github.mikephil.charting.data.BarData barChartData = ChartHelper.getInstance().createBarData(new BarDataSet(barEntries, ""));
			
			ChartHelper.getInstance().setCombinedData(chart, lineChartData, barChartData);
		}
	}
}
