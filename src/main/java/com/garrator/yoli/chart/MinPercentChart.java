/*
 * Plots the float series dDMMinPrct as lines on a CombinedChart, scaled so that a five-step
 * vertical axis covers its largest value. The constructor calls load, which styles the chart and
 * runs MinPercentLoadTask. The background half finds the maximum, derives step, rewrites
 * axisLabels, divides each value by step and passes the result to ChartHelper. It then posts the
 * callback update to the UI thread. The UI half installs the marker, axis formatters and combined
 * data.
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

public class MinPercentChart
{
	private final String tag = "ParameterBodyMove";

	private final CombinedChart chart;
	private LineDataSet lineData;
	private BarDataSet barData;
	private final Activity activity;
	private String[] labels;
	private String[] otherLabels;
	private List<Entry> entries;
	private List<BarEntry> barEntries;
	private SimpleDateFormat timeFormat;
	private SimpleDateFormat dateFormat;
	private Random random;
	private Date createdAt = new Date();
	private float maxValue;
	private int count;
	private int step;
	private LineDataSet[] lineDataSets;

	private final StatisticsParser.DataBean data;
	private ParameterAnalysisFragment callback;

	/**
	 * The posted runnable reads this field, so it must be set before the background work reaches
	 * it.
	 */
	public void setCallback(ParameterAnalysisFragment callback)
	{
		this.callback = callback;
	}

	public MinPercentChart(Activity activity, CombinedChart chart, StatisticsParser.DataBean data)
	{
		this.activity = activity;
		this.chart = chart;
		this.data = data;

		this.load();

	}

	protected String[] axisLabels = new String[] {"0", "10", "20", "30", "40", "50"};

	/**
	 * Runs on the worker thread. With step 9, a value of 42.5 becomes about 4.72, under the top
	 * label at 5. barEntries is left empty, so no bars are drawn.
	 */
	private void fillEntries(List<Float> numbers)
	{
		barEntries = new ArrayList<>();
		List<Float> list = new ArrayList<>();
		for(int i = 0; i < numbers.size(); i++)
		{
			Float number = numbers.get(i);

			list.add((float) number / step);
		}
		lineDataSets = ChartHelper.getInstance().createStatisticsDataSets(data, list);
		
		this.activity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				callback.setBodyMoveNumbers(data.map.get("19"));
			}
		});
	}

	/**
	 * An empty list leaves maxValue unchanged, which is 0 on the first load.
	 */
	private void findMax(List<Float> numbers)
	{
		for(int i = 0; i < numbers.size(); i++)
		{
			float value = numbers.get(i);
			if (i == 0)
				maxValue = value;
			else if (maxValue < value)
				maxValue = value;
		}
	}

	public void load()
	{
		ChartHelper.getInstance().styleChart(this.activity, this.chart);

		(new MinPercentLoadTask()).execute();
	}

	class MinPercentLoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			if (data != null && data.dDMMinPrct != null) {
				findMax(data.dDMMinPrct);
				step = computeStep(maxValue);
				for(int i = 0; i < axisLabels.length; i++)
				{
					// Labels 0, step up to 5·step line up with the scaled values, which run from 0
					// to 5.
					axisLabels[i] = "" + (0 + step * i);
				}
				fillEntries(data.dDMMinPrct);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused)
		{
			super.onPostExecute(unused);

			com.github.mikephil.charting.components.MarkerView mv = new SleepMarkerView(activity, 8, data);
			mv.setChartView(chart);
			chart.setMarker(mv);

			com.github.mikephil.charting.components.AxisBase yAxis = chart.getAxisLeft();

			yAxis.setLabelCount(axisLabels.length);
			yAxis.setAxisMinimum(0f);
			yAxis.setAxisMaximum(axisLabels.length - 1);
			yAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter()
			{
				@Override
				public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase yAxis)
				{
					return axisLabels[(int) value % axisLabels.length];
				}
			});

			com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
			xAxis.setGranularity(2);
			// Starts the axis a little before index 0. The int cast truncates -0.7 to 0, so the
			// formatter still reads xValues index 0.
			xAxis.setAxisMinimum(-0.7f);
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

	/**
	 * Step between two labels of the vertical axis, so that five steps cover the highest value.
	 */
	public int computeStep(float maxValue)
	{
		// The fraction of the maximum is dropped. 42.5 gives 42 / 5 + 1 = 9, and 0 gives 1, so
		// step is never zero.
		int value = (int) maxValue;
		return value / 5 + 1;
	}
}
