/*
 * Supplies one analysis tab: drawChart wraps the given combined chart and its DataBean in a
 * StatisticsChartPresenter, and getLayoutResId names the layout resource that holds the chart.
 */
package com.garrator.yoli.ui.analysis;

import com.github.mikephil.charting.charts.CombinedChart;
import com.garrator.yoli.R;
import com.garrator.yoli.chart.StatisticsChartPresenter;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.DayAnalysisActivity;
import com.garrator.yoli.ui.fragment.AnalysisBaseFragment;

public class LccsChartFragment extends AnalysisBaseFragment {
    private StatisticsChartPresenter renderer;

    @Override
    protected void drawChart(DayAnalysisActivity activity, CombinedChart lineChart, StatisticsParser.DataBean data) {
        // Only the first call builds the presenter, and later calls keep it without passing on
        // their data.
        if (renderer == null)
            renderer = new StatisticsChartPresenter(activity, lineChart, data);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_lccs;
    }
}
