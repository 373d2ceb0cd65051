/*
 * Draws apnea-hypopnea index values on a combined line and bar chart. Construction styles the
 * chart and starts AhiLoadTask right away. Its background step finds the largest value in
 * bean.dAHI and picks a step so that five intervals cover it. It then rewrites axisLabels and
 * divides each value by that step, so the plotted y range stays 0 to 5. The UI step installs the
 * marker, the axis formatters and the data. Call setListener right after construction, because the
 * background step posts a callback to the listener.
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

public class AhiChart {
	private final Activity activity;
	private final CombinedChart chart;
	private final StatisticsParser.DataBean bean;


	private SimpleDateFormat dateFormat;
	private SimpleDateFormat timeFormat;
	private List<BarEntry> barEntries;
	private List<Entry> entries;
	private String[] labels;
	private String[] yLabels;
	////数据组
	private LineDataSet[] dataSets;
	private BarDataSet barData;
	private LineDataSet lineDataSet;
	private Random random;
	private int count;

	private final String tag = "ParameterBodyMove";
	private Date now = new Date();

	/**
	 * Receives the value stored under key "21" of bean.map. It is read inside a runnable posted
	 * from the background task, so it must be set before that runnable runs.
	 */
	private ApneaAnalysisFragment listener;

	/**
	 * Largest dAHI value found by findMaxValue; it stays 0 when the list is empty.
	 */
	private float maxValue;
	private int scaleStep;
	/**
	 * Y-axis labels for plot values 0 to 5. They are overwritten with multiples of scaleStep once
	 * data loads, and keep these defaults when the bean or its dAHI list is null.
	 */
	protected String[] axisLabels = new String[]{"0", "10", "20", "30", "40", "50"};

	public AhiChart(Activity activity, CombinedChart chart, StatisticsParser.DataBean bean) {
		this.activity = activity;
		this.chart = chart;
		this.bean = bean;
		load();
	}

	/**
	 * Seeds the maximum with the first element so that negative values compare correctly, then
	 * keeps the larger of each later value.
	 */
	private void findMaxValue(List<Float> points) {
		for (int i = 0; i < points.size(); i++) {
			float aHIValue = points.get(i);
			if (i == 0) {
				maxValue = aHIValue;
			} else {
				if (maxValue < aHIValue) {
					maxValue = aHIValue;
				}
			}
		}

	}

	private void buildDataSets(List<Float> list) {
		barEntries = new ArrayList<>();
		List<Float> data = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			// Scales each value into axis units: with scaleStep 5, an index of 23.7 plots at 4.74,
			// between the labels "20" and "25".
			data.add(list.get(i) / scaleStep);
		}
		dataSets = ChartHelper.getInstance().createStatisticsDataSets(bean, data);
		// The listener call goes through the UI thread because this method runs inside
		// doInBackground.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.setAhiIndexNumbers(bean.map.get("21"));
			}
		});
	}

	public void setListener(ApneaAnalysisFragment listener) {
		this.listener = listener;
	}

	public void load() {
		ChartHelper.getInstance().styleChart(activity, chart);
		new AhiLoadTask().execute();
	}

	/**
	 * Truncates max, divides by five and adds one, so for any max from 0 up, five steps exceed it.
	 * For example, 23.7 gives 23/5+1 = 5, with labels 0 to 25, and any max under 5 gives 1.
	 */
	public int toAxisStep(float max) {
		return ((int) max) / 5 + 1;
	}

	class AhiLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			if (bean != null && bean.dAHI != null) {
				//找到最大 AHI，计算 y 轴标签间隔
				findMaxValue(bean.dAHI);
				scaleStep = toAxisStep(maxValue);
				// Label i shows i times the step, e.g. 0, 5, 10, 15, 20, 25 for step 5.
				for (int i = 0; i < axisLabels.length; i++) {
					axisLabels[i] = "" + (i * scaleStep + 0);
				}

				buildDataSets(bean.dAHI);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			//设置 marker view
			SleepMarkerView markerView = new SleepMarkerView(activity, 6, bean);
			markerView.setDetail("AHI");
			markerView.setChartView(chart);
			chart.setMarker(markerView);

			//设置 y 轴标签
			com.github.mikephil.charting.components.AxisBase yAxis = chart.getAxisLeft();
			// Six labels from 0 to 5 match the scaled data range, one label per whole unit.
			yAxis.setLabelCount(axisLabels.length);
			yAxis.setAxisMinimum(0);
			yAxis.setAxisMaximum(axisLabels.length - 1);
			yAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
				@Override
				public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase yAxis) {
					// Whole plot value v picks label v; the modulo keeps the index within the six
					// labels.
					return axisLabels[((int) v) % axisLabels.length];
				}
			});
			com.github.mikephil.charting.components.AxisBase xAxis = chart.getXAxis();
			xAxis.setGranularity(2);
			xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
				@Override
				public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase iAxis) {
					// X values are positions in bean.xValues.
					return bean.xValues.get((int) v);
				}
			});

			//初始化图表数据
			com.github.mikephil.charting.data.LineData lineData = ChartHelper.getInstance().createLineDataWithHighlight(LineDataSet.Mode.LINEAR, dataSets);
			// barEntries is the empty list made in buildDataSets, so the bar layer carries no
			// bars.
			com.github.mikephil.charting.data.BarData data = ChartHelper.getInstance().createBarData(new BarDataSet(barEntries, ""));
			//设置图表数据
			ChartHelper.getInstance().setCombinedData(chart, lineData, data);
		}
	}
}
