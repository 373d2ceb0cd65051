/*
 * Supplies one analysis tab: drawChart passes the activity, combined chart and DataBean to a
 * SleepMinuteChart renderer, and getLayoutResId gives the matching layout resource.
 */
package com.garrator.yoli.ui.analysis;

import com.github.mikephil.charting.charts.CombinedChart;
import com.garrator.yoli.R;
import com.garrator.yoli.chart.SleepMinuteChart;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.DayAnalysisActivity;
import com.garrator.yoli.ui.fragment.AnalysisBaseFragment;

/**
 * 睡眠时长
 */
public class SmscChartFragment extends AnalysisBaseFragment {
    private SleepMinuteChart renderer;

    @Override
    protected void drawChart(DayAnalysisActivity activity, CombinedChart lineChart, StatisticsParser.DataBean data) {
        // Only the first call creates the renderer, and later calls, even with new data, keep it
        // unchanged.
        if (renderer == null)
            renderer = new SleepMinuteChart(activity, lineChart, data);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_smsc;
    }
}
