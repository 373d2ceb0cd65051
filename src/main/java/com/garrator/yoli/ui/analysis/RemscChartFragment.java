/*
 * Supplies one analysis tab: drawChart passes the activity, combined chart and DataBean to a
 * RemMinChart renderer, and getLayoutResId gives the matching layout resource.
 */
package com.garrator.yoli.ui.analysis;

import com.github.mikephil.charting.charts.CombinedChart;
import com.garrator.yoli.R;
import com.garrator.yoli.chart.RemMinChart;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.DayAnalysisActivity;
import com.garrator.yoli.ui.fragment.AnalysisBaseFragment;

/**
 * REM时长
 */
public class RemscChartFragment extends AnalysisBaseFragment {
    private RemMinChart renderer;


    @Override
    protected void drawChart(DayAnalysisActivity activity, CombinedChart lineChart, StatisticsParser.DataBean data) {
        // Only the first call creates the renderer, and later calls keep it unchanged.
        if (renderer == null)
            renderer = new RemMinChart(activity, lineChart, data);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_remsc;
    }
}
