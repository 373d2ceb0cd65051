/*
 * Renders four charts and their summary figures from the report held by the parent ReportFragment,
 * and shows analysis notes and a knowledge text taken from that fragment's wordData. initViews
 * binds the views, hides several fixed sections and registers with the CommonUtils hub, then fills
 * the charts and the text once. After that, a StartEvent re-runs only refreshCharts and a
 * StopEvent re-runs only updateAnalysisContent. Both methods read the parent's fields each time
 * they run and overwrite what is shown, so the screen follows whatever report and wordData the
 * parent holds at that moment.
 */
package com.garrator.yoli.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.garrator.yoli.R;
import com.garrator.yoli.bean.KnowledgesBean;
import com.garrator.yoli.bean.MapnotesBean;
import com.garrator.yoli.chart.BodyMoveChart3;
import com.garrator.yoli.chart.HeartRateChart2;
import com.garrator.yoli.chart.RespiratoryRateChart2;
import com.garrator.yoli.chart.TurnOverChart2;
import com.garrator.yoli.event.StartEvent;
import com.garrator.yoli.event.StopEvent;
import com.garrator.yoli.utils.CommonUtils;

import java.util.List;

public class AnalysisChartFragment extends BaseFragment {

    /**
     * Selectors for formatValue. Values 1 to 4 each pick a labelled string resource. Any other
     * value, including the private TYPE_PERCENT, falls to the bare-number branch.
     */
    public static final int TYPE_AVERAGE = 1;
    public static final int TYPE_MEDIAN = 2;
    public static final int TYPE_MAXIMUM = 3;
    public static final int TYPE_MINIMUM = 4;
    private static final int TYPE_PERCENT = 5;

    private FragmentActivity activity;
    /**
     * Cast from getParentFragment() when the view is created, and the only source of report and
     * wordData. It is null-checked before each read, so the fragment shows nothing if it is not
     * nested.
     */
    ReportFragment reportFragment;

    private CombinedChart respiratoryRateChart, heartRateChart, bodyMoveChart, turnOverChart;
    private LinearLayout  turnOverLayout;
    private TextView respiratoryRateAverage, respiratoryRateMedian, respiratoryRateMaximum, respiratoryRateMinimum;
    private TextView heartRateAverage, heartRateMedian, heartRateMaximum, heartRateMinimum;
    private TextView bodyMovePercentText;
    private TextView turnOverCountText;
    private TextView respiratoryRateAnalysisContent, heartRateAnalysisContent, bodyMoveAnalysisContent, turnOverAnalysisContent;
    private LinearLayout bottomLayout1, bottomLayout2;
    private TextView knowTitle;
    private TextView scienceText;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        reportFragment = (ReportFragment) getParentFragment();
        return inflater.inflate(R.layout.fragment_parameter_layout, container, false);
    }

    @Override
    protected void initViews(View view) {
        TextView unitText = view.findViewById(R.id.tv_unit);
        // INVISIBLE rather than GONE, so the hidden unit label still takes up its space in the
        // layout.
        unitText.setVisibility(View.INVISIBLE);

        respiratoryRateChart = view.findViewById(R.id.combined_chart_respiratory_rate);
        heartRateChart = view.findViewById(R.id.combined_chart_heart_rate);
        bodyMoveChart = view.findViewById(R.id.combined_chart_body_move);
        turnOverChart = view.findViewById(R.id.combined_chart_turn_over);

        turnOverLayout = view.findViewById(R.id.ll_turn_over);
        knowTitle = view.findViewById(R.id.know_title);
        // The title text is set here, but the title only becomes visible in updateAnalysisContent,
        // when a knowledge item of type "2" exists.
        knowTitle.setText("科普知识");
        knowTitle.setVisibility(View.GONE);
        scienceText = view.findViewById(R.id.tv_item_science);
        NestedScrollView scrollView = view.findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // At the very top (scrollY 0) the parent's mask icon is hidden, and any scrolled
                // position shows it. The listener fires on each scroll step, so these calls repeat
                // while the user scrolls.
                if (scrollY <= 0) {
                    reportFragment.hideMaskIcon();
                } else {
                    reportFragment.showMaskIcon();
                }
            }
        });

        respiratoryRateAverage = view.findViewById(R.id.tv_respiratory_rate_average);
        respiratoryRateMedian = view.findViewById(R.id.tv_respiratory_rate_median);
        respiratoryRateMaximum = view.findViewById(R.id.tv_respiratory_rate_maximum);
        respiratoryRateMinimum = view.findViewById(R.id.tv_respiratory_rate_minimum);

        heartRateAverage = view.findViewById(R.id.tv_heart_rate_average);
        heartRateMedian = view.findViewById(R.id.tv_heart_rate_median);
        heartRateMaximum = view.findViewById(R.id.tv_heart_rate_maximum);
        heartRateMinimum = view.findViewById(R.id.tv_heart_rate_minimum);

        bodyMovePercentText = view.findViewById(R.id.tv_body_move_percent);
        View layout1 = view.findViewById(R.id.ll_body_move_1);
        // These body-move and turn-over sub-rows are hidden here, and nothing in this class shows
        // them again.
        layout1.setVisibility(View.GONE);
        View layout2 = view.findViewById(R.id.ll_body_move_2);
        layout2.setVisibility(View.GONE);

        turnOverCountText = view.findViewById(R.id.tv_turn_over_count);
        View layout3 = view.findViewById(R.id.ll_turn_over_1);
        layout3.setVisibility(View.GONE);
        View layout4 = view.findViewById(R.id.ll_turn_over_2);
        layout4.setVisibility(View.GONE);


        bottomLayout1 = view.findViewById(R.id.ll_bottom1);
        bottomLayout2 = view.findViewById(R.id.ll_bottom2);
        // The two bottom sections stay hidden for the whole life of this view.
        bottomLayout1.setVisibility(View.GONE);
        bottomLayout2.setVisibility(View.GONE);
        respiratoryRateAnalysisContent = view.findViewById(R.id.tv_respiratory_rate_analysis_content);
        heartRateAnalysisContent = view.findViewById(R.id.tv_heart_rate_analysis_content);
        bodyMoveAnalysisContent = view.findViewById(R.id.tv_body_move_analysis_content);
        turnOverAnalysisContent = view.findViewById(R.id.tv_turn_over_analysis_content);

        // Registration lets the two onEventMainThread methods below receive StartEvent and
        // StopEvent. onDestroy undoes it.
        CommonUtils.getInstance().register(this);

        //	从report中读取数据刷新图表
        refreshCharts();

        //  刷新分析文字
        updateAnalysisContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.getInstance().unregister(this);
    }

    /**
     * Redraws the charts and figures only; the analysis text is left as it was.
     */
    public void onEventMainThread(StartEvent event) {
        refreshCharts();
    }

    /**
     * Refreshes only the notes and knowledge text; the charts are left untouched.
     */
    public void onEventMainThread(StopEvent event) {
        updateAnalysisContent();
    }

    private void refreshCharts() {
        // With no parent or no report, the method returns without touching any view, and the
        // previous content stays on screen.
        if (this.reportFragment != null && this.reportFragment.report != null) {
            RespiratoryRateChart2.getInstance().show(activity, respiratoryRateChart, this.reportFragment.report);
            HeartRateChart2.getInstance().show(activity, heartRateChart, this.reportFragment.report);
            BodyMoveChart3.getInstance().show(activity, bodyMoveChart, this.reportFragment.report);
            //有翻身分布数据时才显示
            if (this.reportFragment.report.getDistribTO() != null) {
                // The turn-over section is toggled on each refresh, so a later report without
                // distribution data hides a section shown earlier.
                turnOverLayout.setVisibility(View.VISIBLE);
                TurnOverChart2.getInstance().show(activity, turnOverChart, this.reportFragment.report);
            } else {
                turnOverLayout.setVisibility(View.GONE);
            }

            // Each figure goes through formatValue, which rounds it to one decimal before
            // inserting it into its labelled string.
            respiratoryRateAverage.setText(formatValue(TYPE_AVERAGE, this.reportFragment.report.getMeanRR()));
            respiratoryRateMedian.setText(formatValue(TYPE_MEDIAN, this.reportFragment.report.getMedRR()));
            respiratoryRateMaximum.setText(formatValue(TYPE_MAXIMUM, this.reportFragment.report.getMaxRR()));
            respiratoryRateMinimum.setText(formatValue(TYPE_MINIMUM, this.reportFragment.report.getMinRR()));

            heartRateAverage.setText(formatValue(TYPE_AVERAGE, this.reportFragment.report.getMeanHR()));
            heartRateMedian.setText(formatValue(TYPE_MEDIAN, this.reportFragment.report.getMedHR()));
            heartRateMaximum.setText(formatValue(TYPE_MAXIMUM, this.reportFragment.report.getMaxHR()));
            heartRateMinimum.setText(formatValue(TYPE_MINIMUM, this.reportFragment.report.getMinHR()));

            bodyMovePercentText.setVisibility(View.VISIBLE);
            // TYPE_PERCENT hits formatValue's default branch, so only the rounded number is
            // returned. For example, 12.34 becomes "12.3", and the "%" sign is appended here.
            bodyMovePercentText.setText(getString(R.string.body_moving_ratio) + formatValue(TYPE_PERCENT, this.reportFragment.report.getMovMinPrct()) + "%");

            turnOverCountText.setVisibility(View.VISIBLE);
            // The turn-over count is joined between two string resources without formatting.
            turnOverCountText.setText(getString(R.string.turn_over_frequency) + this.reportFragment.report.getTimesTO() + getString(R.string.report_times));
        }
    }

    @Override
    protected void handleClick(View view) {

    }

    /**
     * Rounds to one decimal by scaling by ten: 72.46 gives round(724.6) = 725, then 72.5; 72.44
     * gives 72.4. Types 1 to 4 pass the rounded float into a format string resource. Any other
     * type returns String.valueOf, so 5 shows as "5.0".
     */
    public String formatValue(int type, float value) {
        value = Math.round(value * 10) / 10f;
        String text;
        switch (type) {
            case TYPE_AVERAGE:
                text = getString(R.string.average_value, value);
                break;
            case TYPE_MEDIAN:
                text = getString(R.string.median, value);
                break;
            case TYPE_MAXIMUM:
                text = getString(R.string.maximum, value);
                break;
            case TYPE_MINIMUM:
                text = getString(R.string.minimum, value);
                break;
            default:
                text = String.valueOf(value);
        }
        return text;
    }

    private void updateAnalysisContent() {
        // Everything is hidden first, so when wordData, the knowledge list or mapnotes is missing,
        // the matching views stay hidden instead of showing stale text.
        respiratoryRateAnalysisContent.setVisibility(View.GONE);
        heartRateAnalysisContent.setVisibility(View.GONE);
        bodyMoveAnalysisContent.setVisibility(View.GONE);
        turnOverAnalysisContent.setVisibility(View.GONE);
        scienceText.setVisibility(View.GONE);
        knowTitle.setVisibility(View.GONE);
        if (reportFragment != null && reportFragment.wordData != null) {
            List<KnowledgesBean> knowledges = this.reportFragment.wordData.knowledges;
            if (!CommonUtils.isListEmpty(knowledges)) {

                // The loop does not stop at the first match. If several items have type "2", the
                // last one's content is the one left in scienceText.
                for (int i = 0; i < knowledges.size(); i++) {
                    if (TextUtils.equals("2", knowledges.get(i).type)) {
                        knowTitle.setVisibility(View.VISIBLE);
                        scienceText.setVisibility(View.VISIBLE);
                        scienceText.setText(knowledges.get(i).content);
                    }
                }
            }

            MapnotesBean mapnotes =this.reportFragment.wordData.mapnotes;
            // Returning here keeps any knowledge text already shown, while the four note views
            // stay hidden.
            if (mapnotes == null) return;

            // The four notes are shown or hidden as a group, never one metric at a time.
            respiratoryRateAnalysisContent.setVisibility(View.VISIBLE);
            heartRateAnalysisContent.setVisibility(View.VISIBLE);
            bodyMoveAnalysisContent.setVisibility(View.VISIBLE);
            turnOverAnalysisContent.setVisibility(View.VISIBLE);

            respiratoryRateAnalysisContent.setText(mapnotes.respiratoryRate.note);
            heartRateAnalysisContent.setText(mapnotes.heartRate.note);
            bodyMoveAnalysisContent.setText(mapnotes.bodyMovement.note);
            turnOverAnalysisContent.setText(mapnotes.turnOver.note);
        }
    }
}
