/*
 * Supplies one analysis tab: drawChart hands the combined chart and its DataBean to a
 * SleepPercentChart renderer, and getLayoutResId gives the layout resource for the tab.
 */
package com.garrator.yoli.ui.analysis;

import com.github.mikephil.charting.charts.CombinedChart;
import com.garrator.yoli.R;
import com.garrator.yoli.chart.SleepPercentChart;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.DayAnalysisActivity;
import com.garrator.yoli.ui.fragment.AnalysisBaseFragment;

public class QszbChartFragment extends AnalysisBaseFragment {
    private SleepPercentChart renderer;

    @Override
    protected void drawChart(DayAnalysisActivity activity, CombinedChart lineChart, StatisticsParser.DataBean data) {
        // The renderer is built once, and any later call leaves it as it was, whatever its data.
        if (renderer == null)
            renderer = new SleepPercentChart(activity, lineChart, data);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_qszb;
    }
}
