/*
 * Plots dSlepEffic unscaled as lines on a CombinedChart with a fixed vertical axis from 0 to 100.
 * load styles the chart and passes data to SleepEfficiencyLoadTask. Its background half builds the
 * line data sets and an empty bar list. Its UI half installs the marker, the axis settings and the
 * combined data.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Sleep efficiency chart
 */
public class SleepEfficiencyChart
{
	private CombinedChart chart;
	private StatisticsParser.DataBean data;
	private Activity activity;
	private List<Entry> entries;
	private List<BarEntry> barEntries;
	private LineDataSet[] lineDataSets;

	public SleepEfficiencyChart(Activity activity, CombinedChart chart, StatisticsParser.DataBean data)
	{
		this.chart = chart;
		this.data = data;
		this.activity = activity;

		this.load();
	}

	private void load()
	{
		ChartHelper.getInstance().styleChart(this.activity, this.chart);

		SleepEfficiencyLoadTask task = new SleepEfficiencyLoadTask();
		task.execute(data);
	}

	/**
	 * The values reach ChartHelper as they are, so they must already lie between 0 and 100 to fit
	 * the axis. barEntries stays empty, so the dark bar layer draws nothing.
	 */
	private void fillData(StatisticsParser.DataBean data)
	{
		barEntries = new ArrayList<>();
		lineDataSets = ChartHelper.getInstance().createStatisticsDataSets(data, data.dSlepEffic);
	}

	class SleepEfficiencyLoadTask extends AsyncTask<StatisticsParser.DataBean, Void, Void>
	{
		@Override
		protected Void doInBackground(StatisticsParser.DataBean... params)
		{
			// params holds the one DataBean that load passes to execute.
			if (params != null)
			{
				fillData(params[0]);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused)
		{
			com.github.mikephil.charting.components.MarkerView mv = new SleepMarkerView(activity, 4, data);
			mv.setChartView(chart);
			chart.setMarker(mv);
			
			com.github.mikephil.charting.components.AxisBase yAxis = chart.getAxisLeft();
			yAxis.setAxisMaximum(100);
			yAxis.setAxisMinimum(0);
			// Labels on the 0 to 100 range are kept at least 20 apart.
			yAxis.setGranularity(20f);

			com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
			xAxis.setGranularity(2);
			xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter()
			{
				@Override
				public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase xAxis)
				{
					// The truncated x value is used as an index into data.xValues.
					return data.xValues.get((int) value);
				}
			});

			com.github.mikephil.charting.data.LineData lineChartData = ChartHelper.getInstance().createLineData(LineDataSet.Mode.LINEAR, lineDataSets);
			com.github.mikephil.charting.data.BarData barChartData = ChartHelper.getInstance().createDarkBarData(new BarDataSet(barEntries, ""));

			ChartHelper.getInstance().setCombinedData(chart, lineChartData, barChartData);
		}
	}
}
