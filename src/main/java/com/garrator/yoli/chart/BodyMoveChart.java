/*
 * Plots one integer series as bars on a CombinedChart, scaled so that a five-step vertical axis
 * covers its largest value. The constructor calls load, which styles the chart and starts
 * BodyMoveLoadTask. The background half uses dSlepAHTim, or dSlepATims when the first is null. It
 * finds the maximum, derives labelStep, rewrites axisLabels and builds a flat zero line plus bars
 * divided by labelStep, then posts the callback update. onPostExecute installs the marker, the
 * axis formatters and the combined data from the fields the background half filled.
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
import com.garrator.yoli.ui.fragment.ApneaAnalysisFragment;
import com.garrator.yoli.ui.view.SleepMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class BodyMoveChart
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
	private int labelStep;

	private final StatisticsParser.DataBean data;
	private ApneaAnalysisFragment callback;

	/**
	 * The posted runnable reads this field, so it must be set before the background work started
	 * by the constructor reaches that point.
	 */
	public void setCallback(ApneaAnalysisFragment callback)
	{
		this.callback = callback;
	}

	public BodyMoveChart(Activity activity, CombinedChart chart, StatisticsParser.DataBean data)
	{
		this.activity = activity;
		this.chart = chart;
		this.data = data;

		this.load();

	}

	protected String[] axisLabels = new String[] {"0", "10", "20", "30", "40", "50"};

	/**
	 * Runs on the AsyncTask worker thread. Each index gives a zero line point and a bar of height
	 * value / labelStep, in axis-label units: with labelStep 5, a value of 23 gives 4.6, just
	 * under the top label at 5.
	 */
	private void fillEntries(List<Integer> numbers)
	{
		barEntries = new ArrayList<>();
		entries = new ArrayList<>();
		List<Float> list = new ArrayList<>();
		for(int i = 0; i < numbers.size(); i++)
		{
			int number = numbers.get(i);
			float amount = number;

			entries.add(new Entry((float) i, 0));
			// This is float division, since amount is a float. labelStep comes from computeStep
			// and is at least 1.
			barEntries.add(new BarEntry((float) i, amount / labelStep));

			list.add((float) amount);
		}
		
		// This method runs in the background, so the fragment is updated through the UI thread.
		this.activity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				callback.setHxztcsNumbers(data.map.get("22"));
			}
		});
	}

	/**
	 * Seeds maxValue with the first element and keeps the largest. An empty list leaves maxValue
	 * unchanged, which is 0 on the first load.
	 */
	private void findMax(List<Integer> numbers)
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

		(new BodyMoveLoadTask()).execute();
	}

	class BodyMoveLoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			if (data != null && data.dSlepAHTim != null) {
				findMax(data.dSlepAHTim);
				labelStep = computeStep(maxValue);
				for(int i = 0; i < axisLabels.length; i++)
				{
					// Labels are 0, step, 2·step up to 5·step, so a label's index equals a bar
					// height in step units.
					axisLabels[i] = "" + (0 + labelStep * i);
				}
				fillEntries(data.dSlepAHTim);
			} else if (data != null && data.dSlepATims != null) {
				findMax(data.dSlepATims);
				labelStep = computeStep(maxValue);
				for(int i = 0; i < axisLabels.length; i++)
				{
					axisLabels[i] = "" + (0 + labelStep * i);
				}
				fillEntries(data.dSlepATims);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused)
		{
			super.onPostExecute(unused);

			SleepMarkerView mv = new SleepMarkerView(activity, 6, data);
			mv.setDetail("HXZT");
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
					// Axis values are label indices. The cast truncates them, and the modulo keeps
					// the index within the six labels.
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
					.createLineData(new LineDataSet(entries, ""), LineDataSet.Mode.LINEAR);
			
			com.github.mikephil.charting.data.BarData barChartData = ChartHelper.getInstance().createBarData(new BarDataSet(barEntries, ""));

			ChartHelper.getInstance().setCombinedData(chart, lineChartData, barChartData);
		}

	}

	/**
	 * Step between two labels of the vertical axis, so that five steps cover the highest value.
	 */
	public int computeStep(float maxValue)
	{
		// The fraction is dropped first. A maximum of 23 gives 23 / 5 + 1 = 5, so labels reach 25.
		// A maximum of 25 gives 6, so labels reach 30.
		int value = (int) maxValue;
		return value / 5 + 1;
	}
}
