/*
 * Shows a candlestick chart of a statistics DataBean inside a SleepEvaluationFragment2 parent.
 * initViews finds the chart view and draws the parent's data if it has any, and handleEvent draws
 * any later DataBean it receives. Both paths hand the stored activity and chart to the shared
 * SleepCandleChart instance, so the chart must already be found before an event arrives.
 */
package com.garrator.yoli.ui.analysis;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.garrator.yoli.R;
import com.garrator.yoli.chart.SleepCandleChart;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.fragment.BaseFragment;
import com.garrator.yoli.ui.fragment.SleepEvaluationFragment2;

public class CandleStickChartFragment extends BaseFragment {
    private CandleStickChart chart;
    SleepEvaluationFragment2 parentFragment;
    /**
     * Captured in createContentView so that later draws can pass it to the chart renderer.
     */
    private FragmentActivity activity;
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_smsd,container,false);
    }

    @Override
    protected void initViews(View view) {
        // The parent must be a SleepEvaluationFragment2 or this cast throws, and a null parent
        // makes the getData call below throw a NullPointerException.
        parentFragment = (SleepEvaluationFragment2) getParentFragment();
        chart = (CandleStickChart)view.findViewById(R.id.chart);
        if (parentFragment.getData()!=null){
            SleepCandleChart.getInstance().show(activity,chart,parentFragment.getData());
        }
    }

    @Override
    protected void handleClick(View v) {

    }

    /**
     * The event must be a DataBean, or the cast throws. A null event is skipped, and the event's
     * data is what gets drawn.
     */
    @Override
    public <T> void handleEvent(T event) {
        StatisticsParser.DataBean data = (StatisticsParser.DataBean) event;
        if (data != null) {
            SleepCandleChart.getInstance().show(activity,chart,data);
        }
    }
}
