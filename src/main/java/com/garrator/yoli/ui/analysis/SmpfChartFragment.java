package com.garrator.yoli.ui.analysis;

import com.github.mikephil.charting.charts.CombinedChart;
import com.garrator.yoli.R;
import com.garrator.yoli.chart.SleepScoreChart;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.DayAnalysisActivity;
import com.garrator.yoli.ui.fragment.AnalysisBaseFragment;

/**
 * 睡眠评分
 */
public class SmpfChartFragment extends AnalysisBaseFragment {
    private SleepScoreChart renderer;

    @Override
    protected void drawChart(DayAnalysisActivity activity, CombinedChart lineChart, StatisticsParser.DataBean data) {
        // If construction throws, the stack trace is printed and renderer stays null, so the next
        // call tries again.
        try {
            if (renderer == null)
                renderer = new SleepScoreChart(activity, lineChart, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResId() {
        // Layout for the sleep score page.
        return R.layout.fragment_smpf;
    }
}
