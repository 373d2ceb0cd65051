/*
 * Supplies one analysis tab: drawChart builds a RemPercentChart renderer over the combined chart
 * and its DataBean, and getLayoutResId gives the matching layout resource.
 */
package com.garrator.yoli.ui.analysis;

import com.github.mikephil.charting.charts.CombinedChart;
import com.garrator.yoli.R;
import com.garrator.yoli.chart.RemPercentChart;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.DayAnalysisActivity;
import com.garrator.yoli.ui.fragment.AnalysisBaseFragment;

/**
 * REM占比
 */
public class RemzbChartFragment extends AnalysisBaseFragment {

    private RemPercentChart renderer;

    @Override
    protected void drawChart(DayAnalysisActivity activity, CombinedChart lineChart, StatisticsParser.DataBean data) {
        // Built once, and given this fragment's own getActivity() rather than the activity
        // argument.
        if (renderer == null)
            renderer = new RemPercentChart(getActivity(), lineChart, data);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_remzb;
    }
}
