/*
 * Supplies one analysis tab: drawChart passes the activity, combined chart and DataBean to a
 * DeepSleepPercentChart renderer, and getLayoutResId gives the matching layout resource.
 */
package com.garrator.yoli.ui.analysis;

import com.github.mikephil.charting.charts.CombinedChart;
import com.garrator.yoli.R;
import com.garrator.yoli.chart.DeepSleepPercentChart;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.DayAnalysisActivity;
import com.garrator.yoli.ui.fragment.AnalysisBaseFragment;

/**
 * 深睡占比
 */
public class SszbChartFragment extends AnalysisBaseFragment {
    private DeepSleepPercentChart renderer;
    @Override
    protected void drawChart(DayAnalysisActivity activity, CombinedChart lineChart, StatisticsParser.DataBean data) {
        // Only the first call creates the renderer, and later calls, even with new data, keep it
        // unchanged.
        if (renderer == null)
            renderer = new DeepSleepPercentChart(activity, lineChart, data);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_sszb;
    }
}
