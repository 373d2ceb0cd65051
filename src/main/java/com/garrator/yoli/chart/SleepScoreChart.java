/*
 * Plots nightly sleep scores on a combined chart with a y axis from 0 to 100. Construction styles
 * the chart and starts ScoreLoadTask, which builds the line data sets from bean.dSlepScore in the
 * background. The UI step then installs the marker, the axis settings and the data.
 */
package com.garrator.yoli.chart;

import android.app.Activity;
import android.os.AsyncTask;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.LineDataSet;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.view.SleepMarkerView;

import java.util.ArrayList;
import java.util.List;

public class SleepScoreChart {

	private CombinedChart chart;
	private StatisticsParser.DataBean bean;
	private Activity activity;
	private List<BarEntry> barEntries;
	private LineDataSet[] dataSets;

	public SleepScoreChart(Activity activity, CombinedChart chart, StatisticsParser.DataBean bean) {
		this.chart = chart;
		this.bean = bean;
		this.activity = activity;
		load();
	}

	private void load() {
		ChartHelper.getInstance().styleChart(activity, chart);
		new ScoreLoadTask().execute(bean);
	}

	private void buildDataSets(StatisticsParser.DataBean bean) {
		// An empty list, so the bar layer carries no bars.
		barEntries = new ArrayList<>();
		// Scores go in unscaled, matching the 0 to 100 axis.
		dataSets = ChartHelper.getInstance().createStatisticsDataSets(bean, bean.dSlepScore);
	}

	private class ScoreLoadTask extends AsyncTask<StatisticsParser.DataBean, Void, Void> {
		@Override
		protected Void doInBackground(StatisticsParser.DataBean[] data) {
			// A null argument array leaves dataSets null.
			if (data != null) {
				buildDataSets(data[0]);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			//设置 marker view
			com.github.mikephil.charting.components.MarkerView markerView = new SleepMarkerView(activity, 3, bean);
			markerView.setChartView(chart);
			chart.setMarker(markerView);

			//设置 y 轴标签
			com.github.mikephil.charting.components.AxisBase yAxis = chart.getAxisLeft();
			// Labels every 20 points, giving 0, 20, 40, 60, 80 and 100, in the axis's default
			// number format because no formatter is set.
			yAxis.setAxisMaximum(100);
			yAxis.setAxisMinimum(0);
			yAxis.setGranularity(20);
			com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
			xAxis.setGranularity(2);
			xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
				@Override
				public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase iAxis) {
					// X values index bean.xValues.
					return bean.xValues.get((int) v);
				}
			});

			//初始化图表数据
			com.github.mikephil.charting.data.LineData lineData = ChartHelper.getInstance().createLineDataWithHighlight(LineDataSet.Mode.LINEAR, dataSets);
			com.github.mikephil.charting.data.BarData data = ChartHelper.getInstance().createDarkBarData(new BarDataSet(barEntries, ""));
			//设置图表数据
			ChartHelper.getInstance().setCombinedData(chart, lineData, data);
		}
	}
}
