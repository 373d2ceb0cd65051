/*
 * Styles MPAndroidChart charts and builds their data for the sleep statistics and report screens.
 * A lazily created singleton holds the shared highlight colour, line colour and line width.
 * styleChart applies the common look and then a chart-type-specific one. The create*DataSets
 * methods turn index lists plus raw values into entry sets, the create*Data methods style those
 * sets in place and wrap them, and setCombinedData/setBarData attach the result and redraw.
 * Helpers for minute time labels, bracketed list strings and summary statistics sit alongside.
 */
package com.garrator.yoli.chart;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.ReportBean;
import com.garrator.yoli.parser.StatisticsParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChartHelper {

    /**
     * volatile is what makes the double-checked locking in getInstance work: another thread cannot
     * see a non-null reference to a half-constructed helper.
     */
    private static volatile ChartHelper instance;
    private int lightColor;
    private float lineWidth;
    private int defaultColor;

    private ChartHelper() {
        lineWidth = 3f;
        // The light colour is read once, on the first getInstance call, so YoliApplication must
        // already hold its instance by then.
        lightColor = YoliApplication.getInstance().getResources().getColor(R.color.light_8cd4ff);
        defaultColor = Color.WHITE;
    }

    /**
     * The null check runs twice, once outside the lock so most calls skip synchronisation, and
     * once inside so two racing threads still create only one helper.
     */
    public static ChartHelper getInstance() {
        if (instance == null) {
            synchronized (ChartHelper.class) {
                if (instance == null) {
                    instance = new ChartHelper();
                }
            }
        }
        return instance;
    }

    private void applyCommonStyle(Activity activity, BarLineChartBase chart) {
        //隐藏右下角的大标签
        Description description = chart.getDescription();
        description.setEnabled(false);

        //设置不画网格背景
        chart.setDrawGridBackground(false);

        //底边留出空间，非常重要，如果时间轴文字被截断，则加大该值
        chart.setExtraBottomOffset(lineWidth);

        chart.setDoubleTapToZoomEnabled(false); // 禁止双击缩放

        // 没数据的时候显示的文本
        chart.setNoDataText("");

        //隐藏图例
        Legend l = chart.getLegend();
        l.setEnabled(false);

        //隐藏右边的Y轴
        YAxis axisRight = chart.getAxisRight();
        axisRight.setEnabled(false);

        //左边Y轴
        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setDrawGridLines(true);
        axisLeft.setAxisLineColor(activity.getResources().getColor(R.color.white));

        axisLeft.setAxisLineWidth(1.0f);
        axisLeft.setTextSize(12.0f);
        // The later call wins, so the left axis line is drawn 2 pixels wide.
        axisLeft.setAxisLineWidth(2.0f);
        axisLeft.setXOffset(9.0f);

        axisLeft.disableAxisLineDashedLine();
        axisLeft.setTextColor(activity.getResources().getColor(R.color.white));

        // Dashes are 10 pixels on, 10 pixels off, starting at phase 0; the x axis below uses the
        // same pattern.
        axisLeft.enableGridDashedLine(10f, 10f, 0f);

        // x轴底部
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setTextSize(12.0f);

        xAxis.disableAxisLineDashedLine();
        xAxis.setYOffset(12f);
        xAxis.setTextColor(activity.getResources().getColor(R.color.white));


        xAxis.setAxisLineColor(activity.getResources().getColor(R.color.white));
        xAxis.setAxisLineWidth(2.0f);

    }

    /**
     * Every chart gets the common style first; the type check then adds settings only for the four
     * listed chart types, and any other BarLineChartBase keeps just the common style.
     */
    public void styleChart(Activity activity, BarLineChartBase chart) {
        applyCommonStyle(activity, chart);
        if (chart instanceof CombinedChart) {
            styleCombinedChart(activity, (CombinedChart) chart);
        } else if ((chart instanceof LineChart)) {
            styleLineChart(activity, (LineChart) chart);
        } else if ((chart instanceof BarChart)) {
            styleBarChart(activity, (BarChart) chart);
        } else if ((chart instanceof CandleStickChart)) {
            styleCandleStickChart(activity, (CandleStickChart) chart);
        }
    }

    private void styleCombinedChart(Activity activity, CombinedChart chart) {
        chart.setDrawBarShadow(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setScaleEnabled(false);

        // Draw order is paint order, so bars are painted over the line where they overlap.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR});

        AxisBase lAxis = chart.getAxisLeft();
        lAxis.setGranularity(1f);
        // The combined chart's left axis starts at 0.7 rather than 0; StatisticsChartPresenter
        // resets this minimum to 0 once its data loads.
        lAxis.setAxisMinimum(0.7f);

        XAxis xAxis = chart.getXAxis();
        // Granularity 1 keeps x labels on whole indices even when zoom would allow fractional
        // steps.
        xAxis.setGranularity(1f);
    }

    private void styleBarChart(Activity activity, BarChart chart) {
        chart.setDrawBarShadow(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setScaleEnabled(false);

        AxisBase lAxis = chart.getAxisLeft();
        lAxis.setGranularity(1f);
        lAxis.setAxisMinimum(0f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setGranularity(1f);
    }

    private void styleLineChart(Activity activity, LineChart chart) {

    }

    /**
     * Each passed data set is modified in place, then added to one LineData. All sets get the same
     * look: no circles, hidden values, light line colour and a dashed white vertical highlight
     * line only. All are bound to the left axis.
     */
    public LineData createLineData(LineDataSet.Mode stytle, LineDataSet... dataSets) {
        LineData lineData = new LineData();
        for (int j = 0; j < dataSets.length; j++) {
            LineDataSet dataSet = dataSets[j];
            dataSet.setDrawCircles(false);
            dataSet.setColor(lightColor);
            dataSet.setLineWidth(1.0f);
            dataSet.setFillColor(Color.rgb(240, 238, 70));
            dataSet.setMode(stytle);
            dataSet.setDrawValues(false);
            dataSet.enableDashedHighlightLine(10f, 10f, 0f);
            dataSet.setHighlightLineWidth(2f);
            dataSet.setDrawHorizontalHighlightIndicator(false);

            dataSet.setDrawVerticalHighlightIndicator(true);

            dataSet.setHighLightColor(defaultColor);

            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineData.addDataSet(dataSet);

        }

        return lineData;
    }

    /**
     * Same styling as createLineData except for circles: the set at index 0 is the off-bed set
     * produced by createStatisticsDataSets or createReportDataSets when present. Later sets show
     * small yellow circles at each point.
     */
    public LineData createLineDataWithHighlight(LineDataSet.Mode stytle, LineDataSet... dataSets) {
        LineData lineData = new LineData();
        for (int j = 0; j < dataSets.length; j++) {
            LineDataSet dataSet = dataSets[j];
            // 只有第一组之后的数据集带高亮
            if (j == 0) {
                dataSet.setDrawCircles(false);
            } else {
                dataSet.setDrawCircles(true);
                dataSet.setCircleColor(Color.rgb(240, 238, 70));
                dataSet.setCircleRadius(2f);

            }
            dataSet.setColor(lightColor);
            dataSet.setLineWidth(1.0f);
            dataSet.setFillColor(Color.rgb(240, 238, 70));
            dataSet.setMode(stytle);
            dataSet.setDrawValues(false);
            dataSet.enableDashedHighlightLine(10f, 10f, 0f);
            dataSet.setHighlightLineWidth(2f);
            dataSet.setDrawHorizontalHighlightIndicator(false);

            dataSet.setDrawVerticalHighlightIndicator(true);

            dataSet.setHighLightColor(defaultColor);

            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineData.addDataSet(dataSet);

        }

        return lineData;
    }

    public BarData createDarkBarData(BarDataSet barDataSet) {
        // Uses its own dark colour and sets no highlight colour, unlike createBarData.
        barDataSet.setColor(YoliApplication.getInstance().getResources()
                .getColor(R.color.dark_5b5e77));
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        BarData barData = new BarData(barDataSet);
        // A bar width of 0.01 x units draws each entry as a thin vertical stroke rather than a
        // block.
        barData.setBarWidth(0.01f);

        return barData;
    }

    /**
     * The set is changed in place and wrapped alone; the bar width is left at BarData's own
     * default.
     */
    public BarData createBarData(BarDataSet barDataSet) {

        barDataSet.setColor(lightColor);
        barDataSet.setDrawValues(false);
        barDataSet.setHighLightColor(defaultColor);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        BarData barData = new BarData(barDataSet);

        return barData;
    }

    /**
     * The first set gets the dark colour and keeps its default highlight colour; every later set
     * gets the light colour with a white highlight.
     */
    public BarData createMultiBarData(BarDataSet... barDataSets) {

        BarData barData = new BarData();
        for (int i = 0; i < barDataSets.length; i++) {
            barDataSets[i].setDrawValues(false);
            barDataSets[i].setAxisDependency(YAxis.AxisDependency.LEFT);
            if (i == 0) {
                barDataSets[i].setColor(YoliApplication.getInstance().getResources()
                        .getColor(R.color.dark_772b3043));
            } else {
                barDataSets[i].setColor(lightColor);
                barDataSets[i].setHighLightColor(defaultColor);

            }
            barData.addDataSet(barDataSets[i]);
        }

        return barData;
    }

    /**
     * Increasing, decreasing and neutral candles all share the light colour, so direction is not
     * shown by colour.
     */
    public CandleData createCandleData(CandleDataSet candleDataSet) {

        candleDataSet.setDrawIcons(false);
        candleDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        candleDataSet.setColor(lightColor);
        candleDataSet.setDrawValues(false);
        candleDataSet.setDecreasingColor(lightColor);
        candleDataSet.setIncreasingColor(lightColor);
        candleDataSet.setHighLightColor(defaultColor);
        candleDataSet.setHighlightLineWidth(2f);
        candleDataSet.enableDashedHighlightLine(10f, 10f, 0f);
        candleDataSet.setDrawHorizontalHighlightIndicator(false);

        candleDataSet.setDrawVerticalHighlightIndicator(true);

        candleDataSet.setNeutralColor(lightColor);

        CandleData candleData = new CandleData(candleDataSet);

        return candleData;
    }

    private void styleCandleStickChart(Activity activity, CandleStickChart chart) {
        AxisBase lAxis = chart.getAxisLeft();
        lAxis.setGranularity(1f);
        lAxis.setAxisMinimum(0f);

        XAxis xAxis = chart.getXAxis();
        // Unlike the bar and combined charts, candle x labels step by 10 index units.
        xAxis.setGranularity(10f);
    }

    /**
     * Delegates to the highlight variant; with a single set, j is 0, so no circles are drawn.
     */
    public LineData createLineData(LineDataSet dataSet, LineDataSet.Mode stytle) {

        LineData lineData = createLineDataWithHighlight(stytle, dataSet);


        return lineData;
    }

    /**
     * Builds one line set per valid segment, plus a leading off-bed set when flagValid holds any
     * 0. Example: flagValid [1,0,0,1] and validIndexs [[0],[3]] give off-bed points at x=1 and x=2
     * with y=0, and a result of [offBed, segment0, segment1]. Without any 0 the result is just
     * [segment0, segment1].
     */
    public LineDataSet[] createStatisticsDataSets(StatisticsParser.DataBean dataBean, List<?> values) {

        List<Entry> offBeds = new ArrayList<>();
        boolean hasOffBed = false;
        for (int i = 0; i < dataBean.flagValid.size(); i++) {
            if (dataBean.flagValid.get(i) == 0) {
                offBeds.add(new Entry(i, 0));
                hasOffBed = true;
            }
        }
        LineDataSet[] dataSets;
        if (!hasOffBed) {
            dataSets = new LineDataSet[dataBean.validIndexs.size()];
        } else {
            dataSets = new LineDataSet[dataBean.validIndexs.size() + 1];
            LineDataSet dataSet = new LineDataSet(offBeds, "");
            dataSets[0] = dataSet;
        }

        // Each index in validIndexs must be a valid position in values; the index is used both to
        // read the value and as the entry's x.
        for (int i = 0; i < dataBean.validIndexs.size(); i++) {
            List<Entry> entries = new ArrayList<>();
            List<Integer> validIndexs = dataBean.validIndexs.get(i);
            for (int j = 0; j < validIndexs.size(); j++) {

                Object value = values.get(validIndexs.get(j));
                // Only Integer, Float and Long values become entries; anything else, including
                // null, is skipped, leaving a gap in that segment.
                if (value instanceof Integer) {
                    entries.add(new Entry(validIndexs.get(j), (int) value));
                } else if (value instanceof Float) {
                    entries.add(new Entry(validIndexs.get(j), (float) value));
                } else if (value instanceof Long) {
                    entries.add(new Entry(validIndexs.get(j), (long) value));
                }

            }
            // Segments shift one slot right when slot 0 holds the off-bed set.
            dataSets[i + (hasOffBed ? 1 : 0)] = new LineDataSet(entries, "");
        }

        return dataSets;
    }

    /**
     * Like createStatisticsDataSets, but slot 0 always holds the off-bed set, even when
     * offBedIndex is empty. Off-bed points come straight from offBedIndex with y=0.
     */
    public LineDataSet[] createReportDataSets(ReportBean reportBean, List<?> values) {

        List<Entry> offBeds = new ArrayList<>();
        for (int i = 0; i < reportBean.offBedIndex.size(); i++) {
            offBeds.add(new Entry(reportBean.offBedIndex.get(i), 0));
        }

        LineDataSet[] dataSets = new LineDataSet[reportBean.validIndexs.size() + 1];
        LineDataSet dataSet = new LineDataSet(offBeds, "");
        dataSets[0] = dataSet;

        for (int i = 0; i < reportBean.validIndexs.size(); i++) {
            List<Entry> entries = new ArrayList<>();
            List<Integer> validIndexs = reportBean.validIndexs.get(i);
            for (int j = 0; j < validIndexs.size(); j++) {

                Object value = values.get(validIndexs.get(j));
                if (value instanceof Integer) {
                    // Valid indices are scaled by 1/100 on the x axis, so index 250 plots at
                    // x=2.5.
                    entries.add(new Entry(validIndexs.get(j) / 100f, (int) value));
                } else if (value instanceof Float) {
                    entries.add(new Entry(validIndexs.get(j) / 100f, (float) value));
                } else if (value instanceof Long) {
                    entries.add(new Entry(validIndexs.get(j) / 100f, (long) value));
                }

            }

            dataSets[i + 1] = new LineDataSet(entries, "");

        }

        return dataSets;
    }

    /**
     * Bar form of createReportDataSets: off-bed bars all rise to lineVaule, so they reach a height
     * the caller chooses; valid bars use the same 1/100 x scaling, for example index 1200 gives
     * x=12.
     */
    public BarDataSet[]  createReportBarDataSets(ReportBean reportBean, List<?> values,int lineVaule) {

        List<BarEntry> offBeds = new ArrayList<>();
        for (int i = 0; i < reportBean.offBedIndex.size(); i++) {
            offBeds.add(new BarEntry(reportBean.offBedIndex.get(i), lineVaule));
        }

        BarDataSet[] dataSets = new BarDataSet[reportBean.validIndexs.size() + 1];
        BarDataSet dataSet = new BarDataSet(offBeds, "");
        dataSets[0] = dataSet;

        for (int i = 0; i < reportBean.validIndexs.size(); i++) {
            List<BarEntry> entries = new ArrayList<>();
            List<Integer> validIndexs = reportBean.validIndexs.get(i);
            for (int j = 0; j < validIndexs.size(); j++) {

                Object value = values.get(validIndexs.get(j));
                if (value instanceof Integer) {
                    entries.add(new BarEntry(validIndexs.get(j) / 100f, (int) value));
                } else if (value instanceof Float) {
                    entries.add(new BarEntry(validIndexs.get(j) / 100f, (float) value));
                } else if (value instanceof Long) {
                    entries.add(new BarEntry(validIndexs.get(j) / 100f, (long) value));
                }
            }

            dataSets[i + 1] = new BarDataSet(entries, "");
        }

        return dataSets;
    }

    /**
     * CombinedData keeps line and bar data in separate slots, so the second setData call adds bars
     * rather than replacing the line; invalidate then triggers the redraw.
     */
    public void setCombinedData(CombinedChart chart, LineData lineData, BarData barData) {
        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);

        combinedData.setData(barData);
        chart.setData(combinedData);
        chart.invalidate();
    }

    public void setBarData(BarChart chart, BarData barData) {

        chart.setData(barData);
        chart.invalidate();
    }

    /**
     * Produces count labels one minute apart, starting from getSlepStaMnt read as epoch
     * milliseconds and shown as 24-hour HH:mm in the default time zone. The last slot is
     * overwritten with the end time. Example: count 3 starting at 23:00 gives "23:00", "23:01" and
     * then the formatted end time; a count of 0 gives an empty array.
     */
    public String[] buildTimeLabels(ReportBean data, int count) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        long sTime = data.getSlepStaMnt();
        calendar.setTime(new Date(sTime));

        long eTime = data.getSlepEndMnt();
        String[] timeLabels = new String[count];
        for (int i = 0; i < timeLabels.length; i++) {
            timeLabels[i] = timeFormat.format(calendar.getTime());
            if (i == timeLabels.length - 1) {
                timeLabels[i] = timeFormat.format(new Date(eTime));
            }
            calendar.add(Calendar.MINUTE, 1);
        }
        return timeLabels;
    }

    @android.support.annotation.NonNull
    public String[] parseArrayString(String str) {
        if (TextUtils.equals("[]", str)) {
            return new String[]{"0"};
        }
        String old = str.substring(1, str.length() - 1);
        String[] values = old.split(",");
        return values;
    }

    /**
     * Sorts the list and returns {average, median, minimum, maximum}.
     */
    public float[] computeStats(ArrayList<Float> ints) {
        // The caller's list is sorted in place, and it must hold at least one element, since index
        // 0 is read for both the median and the minimum.
        Collections.sort(ints);

        float sum = 0;
        for (int i = 0; i < ints.size(); i++) {
            sum = sum + ints.get(i).floatValue();
        }
        float avg = sum / ints.size();
        // An even size averages the two middle values: [1,2,3,4] gives (3+2)/2 = 2.5; an odd size
        // takes the middle one, so [1,5,9] gives 5.
        float median = ints.size() % 2 == 0 ? (ints.get(ints.size() / 2)
                + ints.get(ints.size() / 2 - 1)) / 2 : ints.get(
                ints.size() / 2).floatValue();

        float min = ints.get(0).floatValue();
        float max = ints.get(ints.size() - 1).floatValue();
        return new float[]{avg, median, min, max};
    }
}
