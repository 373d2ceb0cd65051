/*
 * Base for the day-analysis chart fragments: each subclass supplies a layout resource and a
 * drawChart implementation, and this class feeds both. initViews reads the statistics from a
 * DayAnalysisActivity host and draws into a CombinedChart with id chart when the layout has one.
 * It then fills four TextViews with the average, median, maximum and minimum picked by the
 * subclass's type. The host, chart and data are kept in fields so that handleEvent can redraw
 * later, and until initViews has set all three, handleEvent does nothing.
 */
package com.garrator.yoli.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.garrator.yoli.R;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.DayAnalysisActivity;
import com.garrator.yoli.ui.analysis.LccsChartFragment;
import com.garrator.yoli.ui.analysis.QsscChartFragment;
import com.garrator.yoli.ui.analysis.QszbChartFragment;
import com.garrator.yoli.ui.analysis.QxcsChartFragment;
import com.garrator.yoli.ui.analysis.QxscChartFragment;
import com.garrator.yoli.ui.analysis.QxzbChartFragment;
import com.garrator.yoli.ui.analysis.RemscChartFragment;
import com.garrator.yoli.ui.analysis.RemzbChartFragment;
import com.garrator.yoli.ui.analysis.RsscChartFragment;
import com.garrator.yoli.ui.analysis.SmpfChartFragment;
import com.garrator.yoli.ui.analysis.SmscChartFragment;
import com.garrator.yoli.ui.analysis.SmxlChartFragment;
import com.garrator.yoli.ui.analysis.SsscChartFragment;
import com.garrator.yoli.ui.analysis.SszbChartFragment;

/**
 * 该基类为所有图表的基类。
 * 具体数据由子类完善。
 */
public abstract class AnalysisBaseFragment extends BaseFragment {
    /**
     * Log tag for the class-name line written from initViews.
     */
    private final String TAG = "AnalysisBaseFragment";

    /**
     * ARG_AVERAGE : 平均值
     * ARG_MEDIAN : 中值
     * ARG_MAXIMUM : 最大值
     * ARG_MINIMUM : 最小值
     *
     *  以上四个变量为{@link #formatDouble}，{@link #formatInt} 方法的参数复用
     */
    private static final int ARG_AVERAGE = 1;
    private static final int ARG_MEDIAN = 2;
    private static final int ARG_MAXIMUM = 3;
    private static final int ARG_MINIMUM = 4;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass decides which layout is inflated; the ids looked up in initViews may be
        // absent from it.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    protected void initViews(View rootView) {
        FragmentActivity activity = getActivity();
        // With any other host, activity and dataBean stay null, so neither the chart nor the
        // statistics row is filled.
        if (activity != null && activity instanceof DayAnalysisActivity) {
            this.activity = (DayAnalysisActivity) activity;
            // The value returned by getStatisticsData is the data every chart and statistics row on
            // this screen reads.
            dataBean = this.activity.getStatisticsData();
        }

        // A layout without a CombinedChart under this id leaves chart null and skips drawing.
        View chartView = rootView.findViewById(R.id.chart);
        if (chartView != null && chartView instanceof CombinedChart) {
            chart = (CombinedChart) chartView;
        }

        if (this.activity != null && chart != null && dataBean != null) {
            drawChart(this.activity, chart, dataBean);
        }

        TextView tvAhiIndexAverage = rootView.findViewById(R.id.tv_ahi_index_average);
        TextView tvAhiIndexMedian = rootView.findViewById(R.id.tv_ahi_index_median);
        TextView tvAhiIndexMaximum = rootView.findViewById(R.id.tv_ahi_index_maximum);
        TextView tvAhiIndexMinimum = rootView.findViewById(R.id.tv_ahi_index_minimum);
        // The statistics row is filled only when dataBean is set and the layout holds all four TextViews.
        if (dataBean != null
                && tvAhiIndexAverage != null
                && tvAhiIndexMedian != null
                && tvAhiIndexMaximum != null
                && tvAhiIndexMinimum != null) {
            // Stays null when this subclass matches none of the branches below or the map has no
            // entry for its key.
            StatisticsParser.ChartNumbers chartNumbers = null;

            // 根据子类类型取对应的统计数据
            if (this instanceof LccsChartFragment) {
                chartNumbers = dataBean.map.get("14");

            } else if (this instanceof QsscChartFragment) {
                chartNumbers = dataBean.map.get("06");

            } else if (this instanceof QszbChartFragment) {
                chartNumbers = dataBean.map.get("10");

            } else if (this instanceof QxcsChartFragment) {
                chartNumbers = dataBean.map.get("13");

            } else if (this instanceof QxscChartFragment) {
                chartNumbers = dataBean.map.get("08");

            } else if (this instanceof QxzbChartFragment) {
                chartNumbers = dataBean.map.get("12");

            } else if (this instanceof RemscChartFragment) {
                chartNumbers = dataBean.map.get("05");

            } else if (this instanceof RemzbChartFragment) {
                chartNumbers = dataBean.map.get("09");

            } else if (this instanceof RsscChartFragment) {
                chartNumbers = dataBean.map.get("04");

            } else if (this instanceof SmscChartFragment) {
                chartNumbers = dataBean.map.get("03");

            } else if (this instanceof SmxlChartFragment) {
                chartNumbers = dataBean.map.get("02");

            } else if (this instanceof SsscChartFragment) {
                chartNumbers = dataBean.map.get("07");

            } else if (this instanceof SszbChartFragment) {
                chartNumbers = dataBean.map.get("11");

            } else if (this instanceof SmpfChartFragment) {
                // The subclass type picks a two-character key into dataBean.map; a subclass not
                // listed here gets null and the row keeps the layout's text.
                chartNumbers = dataBean.map.get("01");
            }
            Log.i(TAG, "initView: " + this.getClass().getName());

            // All four values must be boxed the same way: all Double uses the decimal strings and
            // all Integer the integer strings. A mix, such as a Double average with an Integer
            // max, fills nothing.
            if (chartNumbers != null) {
                if (chartNumbers.average instanceof Double
                        && chartNumbers.median instanceof Double
                        && chartNumbers.max instanceof Double
                        && chartNumbers.min instanceof Double) {
                    tvAhiIndexAverage.setText(formatDouble(ARG_AVERAGE, (Double) chartNumbers.average));
                    tvAhiIndexMedian.setText(formatDouble(ARG_MEDIAN, (Double) chartNumbers.median));
                    tvAhiIndexMaximum.setText(formatDouble(ARG_MAXIMUM, (Double) chartNumbers.max));
                    tvAhiIndexMinimum.setText(formatDouble(ARG_MINIMUM, (Double) chartNumbers.min));

                } else if (chartNumbers.average instanceof Integer
                        && chartNumbers.median instanceof Integer
                        && chartNumbers.max instanceof Integer
                        && chartNumbers.min instanceof Integer) {
                    // The Object values are cast through Integer and unboxed, a cast the
                    // instanceof checks above guarantee succeeds.
                    tvAhiIndexAverage.setText(formatInt(ARG_AVERAGE, (int) chartNumbers.average));
                    tvAhiIndexMedian.setText(formatInt(ARG_MEDIAN, (int) chartNumbers.median));
                    tvAhiIndexMaximum.setText(formatInt(ARG_MAXIMUM, (int) chartNumbers.max));
                    tvAhiIndexMinimum.setText(formatInt(ARG_MINIMUM, (int) chartNumbers.min));
                }
            }
        }
    }

    /**
     * 格式化小数字符
     */
    public String formatDouble(int type, double data) {
        // Rounds to one decimal place. The value times ten is rounded to a long and cast to float
        // before dividing, so the division is not integer division. For 3.46 it gives 34.6, rounds
        // to 35, and 35f / 10 is 3.5; for -2.25, Math.round gives -22, so the result is -2.2.
        float result = (float) Math.round(data * 10) / 10;
        // The type picks which string resource receives the rounded number as its format argument.
        switch (type) {
            case ARG_AVERAGE:
                return getString(R.string.average_value, result);

            case ARG_MEDIAN:
                return getString(R.string.median, result);

            case ARG_MAXIMUM:
                return getString(R.string.maximum, result);

            case ARG_MINIMUM:
                return getString(R.string.minimum, result);

            // A type outside the four constants returns the bare number with no label.
            default:
                return String.valueOf(result);
        }
    }

    /**
     * 格式化整数字符
     */
    public String formatInt(int type, int data) {
        // Same label choice as formatDouble, but with the integer string resources and no
        // rounding.
        switch (type) {
            case ARG_AVERAGE:
                return getString(R.string.average_value_int, data);

            case ARG_MEDIAN:
                return getString(R.string.median_int, data);

            case ARG_MAXIMUM:
                return getString(R.string.maximum_int, data);

            case ARG_MINIMUM:
                return getString(R.string.minimum_int, data);

            default:
                return String.valueOf(data);
        }
    }

    /**
     * Set only in initViews; each stays null when its check there fails.
     */
    private DayAnalysisActivity activity;
    private CombinedChart chart;
    /**
     * The same statistics object is reused for every later redraw.
     */
    private StatisticsParser.DataBean dataBean;

    @Override
    protected void handleClick(View view) {

    }

    /**
     * Layout inflated by createContentView.
     */
    protected abstract int getLayoutResId();
    /**
     * Called from initViews and again from handleEvent, so an implementation may run more than
     * once on the same chart.
     */
    protected abstract void drawChart(DayAnalysisActivity activity, CombinedChart chart, StatisticsParser.DataBean dataBean);

    /**
     * Redraws with the fields captured in initViews rather than asking the activity for fresh
     * statistics; the event's content is not read.
     */
    @Override
    public <T> void handleEvent(T event) {
        if (activity != null && chart != null && dataBean != null) {
            drawChart(activity, chart, dataBean);
        }
    }
}
