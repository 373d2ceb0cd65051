/*
 * Shows the breathing section of a report inside a ReportFragment parent, reading that parent's
 * report and wordData fields directly. A StartEvent redraws the AHI progress ring and chart from
 * report. A StopEvent fills the knowledge and analysis texts from wordData. Scrolling away from
 * the top shows the parent's mask icon, and returning to the top hides it.
 */
package com.garrator.yoli.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.garrator.yoli.R;
import com.garrator.yoli.bean.KnowledgesBean;
import com.garrator.yoli.chart.ApneaChartSupport;
import com.garrator.yoli.event.StartEvent;
import com.garrator.yoli.event.StopEvent;
import com.garrator.yoli.ui.view.ApneaRoundProgressBar;
import com.garrator.yoli.utils.CommonUtils;

import java.util.List;

/**
 * 呼吸TAB Fragment
 */
public class ApneaFragment extends BaseFragment {

    private ApneaRoundProgressBar progressBar;
    private CombinedChart chart;
    ReportFragment reportFragment;
    private TextView scienceText;
    private TextView analysisText;
    private FragmentActivity activity;

    /**
     * The parent fragment must be a ReportFragment, since it is cast here. The activity is kept
     * for the chart helper.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        reportFragment = (ReportFragment) getParentFragment();
        return inflater.inflate(R.layout.fragment_apnea_layout, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        chart = (CombinedChart) rootView.findViewById(R.id.combined_chart_apnea);
        progressBar = (ApneaRoundProgressBar) rootView.findViewById(R.id.round_progress_bar);
        scienceText = (TextView) rootView.findViewById(R.id.tv_item_science);
        analysisText = (TextView) rootView.findViewById(R.id.tv_apnea_analysis_content);
        NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY <= 0) {
                    //隐藏蒙版图标
                    reportFragment.hideMaskIcon();
                } else {
                    //显示蒙版图标
                    reportFragment.showMaskIcon();
                }
            }
        });
        // Registered here and unregistered in onDestroy.
        CommonUtils.getInstance().register(this);
        refreshAhiProgress();
        refreshContent();
    }

    @Override
    protected void handleClick(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.getInstance().unregister(this);
    }

    public void onEventMainThread(StartEvent event) {
        refreshAhiProgress();
    }

    public void onEventMainThread(StopEvent event) {
        refreshContent();
    }

    /**
     * AHI is floored to one decimal, e.g. 12.37 becomes 12.3. Nothing happens until the parent's
     * report is set.
     */
    private void refreshAhiProgress() {
        if (reportFragment != null && reportFragment.report != null) {
            float value = (float) (Math.floor(reportFragment.report.getAHI() * 10) / 10);
            progressBar.setCurrentProgress(value);
            ApneaChartSupport.getInstance().showChart(activity, chart, reportFragment.report);
        }
    }

    private void refreshContent() {
        if (reportFragment != null && reportFragment.wordData != null) {
            List<KnowledgesBean> datas = reportFragment.wordData.knowledges;
            // Only entries of type "3" are used, and if there are several, the last one's content
            // stays.
            for (int i = 0; i < datas.size(); i++) {
                if (TextUtils.equals("3", datas.get(i).type)) {
                    scienceText.setText(datas.get(i).content);
                }
            }
            // The analysis text is the breathStop note from the same wordData.
            analysisText.setText(reportFragment.wordData.mapnotes.breathStop.note);
        }
    }

}
