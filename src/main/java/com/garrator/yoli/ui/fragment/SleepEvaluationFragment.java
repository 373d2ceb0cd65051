/*
 * Shows one sleep report supplied by the parent ReportFragment: a round score bar labelled with
 * get-up, sleep-start and sleep-onset times, a combined chart, a grid of fourteen metrics whose
 * glossary note opens on tap, and optional knowledge and analysis text. refreshData reads
 * parentFragment.report and showReport reads parentFragment.wordData, so each depends on the
 * parent having filled its field first. initViews runs both once and registers the fragment with
 * CommonUtils.getInstance(); after that a StartEvent reruns refreshData and a StopEvent reruns
 * showReport, and onDestroy unregisters it. Scrolling the page shows or hides the parent's mask
 * icon.
 */
package com.garrator.yoli.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.garrator.yoli.R;
import com.garrator.yoli.adapter.BaseHolder;
import com.garrator.yoli.adapter.BaseHolderAdapter;
import com.garrator.yoli.bean.AnalysisBean;
import com.garrator.yoli.bean.ExplanationBean;
import com.garrator.yoli.bean.KnowledgesBean;
import com.garrator.yoli.chart.SleepEvaluationChart;
import com.garrator.yoli.dialog.GlossaryPopupWindow;
import com.garrator.yoli.event.StartEvent;
import com.garrator.yoli.event.StopEvent;
import com.garrator.yoli.ui.view.NoScrollGridView;
import com.garrator.yoli.ui.view.RoundProgressBar;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepEvaluationFragment extends BaseFragment {

    private NoScrollGridView gridView;
    private RoundProgressBar scoreProgressBar;
    private CombinedChart combinedChart;
    private TextView scienceView;
    private FrameLayout containerLayout;

    /**
     * Taken in createContentView and used for the popup, the chart and every inflation below.
     */
    private FragmentActivity activity;
    /**
     * Set in createContentView from getParentFragment() with a cast, so the parent must be a
     * ReportFragment; refreshData and showReport return early when it is null.
     */
    ReportFragment parentFragment;
    /**
     * Label prefixes read in initViews and put in front of each formatted time on the score bar.
     */
    private String getUpTimeText, startSleepText, sleepingMomentText;
    /**
     * Created on the first grid tap and reused for every later tap.
     */
    private GlossaryPopupWindow glossaryPopup;
    private String TAG = "SleepEvaluationFragment";

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.getInstance().unregister(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        parentFragment = (ReportFragment) getParentFragment();
        return inflater.inflate(R.layout.fragment_sleepevaluation_layout, container, false);
    }

    /**
     * Reached once register(this) in initViews has run; rebuilds the grid, chart and score from
     * the parent's current report.
     */
    public void onEventMainThread(StartEvent event) {
        refreshData();
    }

    /**
     * Rebuilds only the knowledge and analysis area from the parent's current wordData.
     */
    public void onEventMainThread(StopEvent event) {
        showReport();
    }

    @Override
    protected void initViews(View view) {
        com.common.network.util.LogUtil.d(TAG, "SleepEvaluationFragment init start");
        getUpTimeText = getResources().getString(R.string.get_up_time);
        startSleepText = getResources().getString(R.string.start_to_sleep);
        sleepingMomentText = getResources().getString(R.string.sleeping_moment);

        gridView = (NoScrollGridView) view.findViewById(R.id.no_scroll_grid_view);
        scoreProgressBar = (RoundProgressBar) view.findViewById(R.id.round_progress_bar);
        combinedChart = (CombinedChart) view.findViewById(R.id.combined_chart);
        scienceView = (TextView) view.findViewById(R.id.tv_item_science);
        containerLayout = (FrameLayout) view.findViewById(R.id.fl_container);
        NestedScrollView scrollView = view.findViewById(R.id.scroll_view);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // At the top of the page (scrollY 0) the parent's mask icon is hidden; any scroll
                // down shows it.
                if (scrollY <= 0) {
                    parentFragment.hideMaskIcon();
                }else {
                    parentFragment.showMaskIcon();
                }
            }
        });

        // Registered before the first refresh and kept until onDestroy, so events during the
        // fragment's life redraw it.
        CommonUtils.getInstance().register(this);
        refreshData();
        showReport();
    }

    private void refreshData() {
        if (parentFragment == null || parentFragment.report == null) {
            return;
        }

        final List<ExplanationItem> items = new ArrayList<>();
        // The stored ExplanationBean rows are read by position 0 to 13, one note per metric in
        // this order, so the table must hold at least fourteen rows or get() throws.
        ArrayList<ExplanationBean> explanationList = DbManager.getDatabase().query(ExplanationBean.class);

        items.add(new ExplanationItem(getString(R.string.monitor_time), parentFragment.report.getMoniMin(), ExplanationItem.TYPE_DURATION, explanationList.get(0).getNote()));
        items.add(new ExplanationItem(getString(R.string.sleep_time), parentFragment.report.getSlepMin(), ExplanationItem.TYPE_DURATION, explanationList.get(1).getNote()));
        items.add(new ExplanationItem(getString(R.string.fall_asleep_time), parentFragment.report.getLatnMin(), ExplanationItem.TYPE_DURATION, explanationList.get(2).getNote()));
        items.add(new ExplanationItem(getString(R.string.efficiency), parentFragment.report.getSlepEffic(), ExplanationItem.TYPE_PERCENT, explanationList.get(3).getNote()));
        items.add(new ExplanationItem(getString(R.string.rem_time), parentFragment.report.getREMSMin(), ExplanationItem.TYPE_DURATION, explanationList.get(4).getNote()));
        items.add(new ExplanationItem(getString(R.string.rem_proport), parentFragment.report.getREMSPrct(), ExplanationItem.TYPE_PERCENT, explanationList.get(5).getNote()));
        items.add(new ExplanationItem(getString(R.string.light_sleep_time), parentFragment.report.getLightSMin(), ExplanationItem.TYPE_DURATION, explanationList.get(6).getNote()));
        items.add(new ExplanationItem(getString(R.string.light_sleep_proport), parentFragment.report.getLightSPrct(), ExplanationItem.TYPE_PERCENT, explanationList.get(7).getNote()));
        items.add(new ExplanationItem(getString(R.string.deep_sleep_time), parentFragment.report.getDeepSMin(), ExplanationItem.TYPE_DURATION, explanationList.get(8).getNote()));
        items.add(new ExplanationItem(getString(R.string.deep_sleep_proport), parentFragment.report.getDeepSPrct(), ExplanationItem.TYPE_PERCENT, explanationList.get(9).getNote()));
        items.add(new ExplanationItem(getString(R.string.wide_awake_time), parentFragment.report.getAwakMin(), ExplanationItem.TYPE_DURATION, explanationList.get(10).getNote()));
        items.add(new ExplanationItem(getString(R.string.wide_awake_proport), parentFragment.report.getAwakPrct(), ExplanationItem.TYPE_PERCENT, explanationList.get(11).getNote()));
        items.add(new ExplanationItem(getString(R.string.awake_number), parentFragment.report.getAwakTims(), ExplanationItem.TYPE_COUNT, explanationList.get(12).getNote()));
        items.add(new ExplanationItem(getString(R.string.off_bed_number), parentFragment.report.getOffBTims(), ExplanationItem.TYPE_COUNT, explanationList.get(13).getNote()));

        // A new adapter and listener are set on every refresh; the listener keeps the items list
        // of its own refresh, so a tap shows the note for the item now on screen.
        gridView.setAdapter(new ExplanationAdapter(items));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (glossaryPopup == null) {
                    glossaryPopup = new GlossaryPopupWindow(activity);
                }
                ExplanationItem item = items.get(position);
                glossaryPopup.setGlossaryText(item.note);
                glossaryPopup.show(view, position);
            }
        });

        SleepEvaluationChart.getInstance().show(activity, combinedChart, parentFragment.report);

        // If any one of the three times is 0, all three labels show 00:00, not only the missing
        // one.
        if (parentFragment.report.getSlepEndMnt() == 0 || parentFragment.report.getSlepStaMnt() == 0 ||
                parentFragment.report.getSlepOstMnt() == 0) {
            scoreProgressBar.setProgressAndLabels(parentFragment.report.getSlepScore(), getUpTimeText + "00:00",
                    startSleepText + "00:00", sleepingMomentText + "00:00");
        } else {
            // The report values are read by Date as epoch milliseconds and shown as hours and
            // minutes in the device's default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            scoreProgressBar.setProgressAndLabels(parentFragment.report.getSlepScore(), getUpTimeText + formatter.format(new Date(parentFragment.report.getSlepEndMnt())),
                    startSleepText + formatter.format(new Date(parentFragment.report.getSlepStaMnt())),
                    sleepingMomentText + formatter.format(new Date(parentFragment.report.getSlepOstMnt())));
        }
    }

    private void showReport() {
        // Both areas are hidden first, so they stay hidden when wordData, its knowledges or its
        // analysis are missing.
        scienceView.setVisibility(View.GONE);
        containerLayout.setVisibility(View.GONE);
        // The analysis block is inflated into containerLayout on every call; clear the previous one.
        containerLayout.removeAllViews();
        if (parentFragment != null && parentFragment.wordData != null) {
            // 科普
            List<KnowledgesBean> knowledges = parentFragment.wordData.knowledges;
            if (!CommonUtils.isListEmpty(knowledges)) {
                // Every entry with type "1" overwrites the text, so the last such entry is the one
                // shown.
                for (int i = 0; i < knowledges.size(); i++) {
                    if (TextUtils.equals("1", knowledges.get(i).type)) {
                        scienceView.setVisibility(View.VISIBLE);
                        scienceView.setText(knowledges.get(i).content);
                    }
                }
            }

            //睡眠布局
            if (parentFragment.wordData.mapnotes != null && parentFragment.wordData.mapnotes.sleep != null && parentFragment
                    .wordData.mapnotes.sleep.analysis != null) {
                containerLayout.setVisibility(View.VISIBLE);
                AnalysisBean analysisBean = parentFragment.wordData.mapnotes.sleep.analysis;
                // With attachToRoot true, inflate returns containerLayout itself, so the lookups
                // below search the block just added; removeAllViews above keeps it the only one.
                View view = LayoutInflater.from(activity).inflate(R.layout.report_sleep_analysis, containerLayout, true);
                TextView tvDuration = view.findViewById(R.id.tv_analysis_content_duration);
                TextView tvSleepTime = view.findViewById(R.id.tv_analysis_content_sleep_time);
                TextView tvSleepDuration = view.findViewById(R.id.tv_analysis_content_sleep_duration);
                TextView tvSleepScore = view.findViewById(R.id.tv_analysis_content_sleep_score);
                if (analysisBean != null) {
                    // Each analysis string is placed into its format resource as the single
                    // argument.
                    tvDuration.setText(getString(R.string.duration_analysis, analysisBean.slepMinAnalysis));
                    tvSleepTime.setText(getString(R.string.sleep_time_analysis, analysisBean.slepOstMntAnalysis));
                    tvSleepDuration.setText(getString(R.string.sleep_duration_analysis, analysisBean.latnMinAnalysis));
                    tvSleepScore.setText(getString(R.string.sleep_score_analysis, analysisBean.slepScoreAnalysis));
                }
            }
        }
    }

    /**
     * Grid adapter whose holder inflates one text item per metric and fills it with
     * ExplanationItem.format().
     */
    private class ExplanationAdapter extends BaseHolderAdapter<ExplanationItem> {

        public ExplanationAdapter(List<ExplanationItem> data) {
            super(data);
        }

        @Override
        public BaseHolder createHolder() {
            return new BaseHolder<ExplanationItem>(activity) {
                private TextView textView;

                @Override
                public View createView() {
                    // Inflated against gridView for layout parameters but not attached; the
                    // adapter returns the view to the grid.
                    View v = LayoutInflater.from(activity).inflate(R.layout.item_sleep_evaluation, gridView, false);
                    textView = (TextView) v.findViewById(R.id.tv_item_sleep_evaluation);
                    return v;
                }

                @Override
                public void bindData(ExplanationItem data) {
                    textView.setText(data.format());
                }
            };
        }
    }

    /**
     * One grid cell: title and value from the report, a type that picks the display format, and
     * the glossary note shown on tap.
     */
    private class ExplanationItem {
        /**
         * These values are only compared with type in format(); a type matching none of them makes
         * format() return an empty string.
         */
        public static final int TYPE_DURATION = 483;
        public static final int TYPE_PERCENT = 450;
        public static final int TYPE_COUNT = 550;

        public String title;
        public float value;
        private int type;
        private String note;

        public ExplanationItem(String title, float value, int type, String note) {
            this.title = title;
            this.value = value;
            this.type = type;
            this.note = note;
        }

        /**
         * Builds "title: value" in the form chosen by type, as worked below.
         */
        public String format() {
            String string = "";
            if (type == TYPE_DURATION) {
                // The value is truncated toward zero and split into hours and minutes: 45 gives
                // "45Min", 135 gives hour 2, min 15 and "2H15Min".
                int sec = (int) value;
                if (sec < 60) {
                    string = title + ": " + sec + "Min";
                } else {
                    int hour = sec / 60;
                    int min = sec - hour * 60;
                    string = title + ": " + hour + "H" + min + "Min";
                }
            } else if (type == TYPE_PERCENT) {
                // Rounds to one decimal and treats the value as already a percentage: 87.46 gives
                // round(874.6) = 875, shown as "87.5%".
                int percent = Math.round(value * 10);
                string = title + ": " + (percent / 10F) + "%";
            } else if (type == TYPE_COUNT) {
                // A fractional count is truncated, so 2.9 shows as 2, followed by the
                // R.string.report_times suffix.
                string = title + ": " + ((int) value) + getString(R.string.report_times);
            }

            return string;
        }

    }

    /**
     * Left empty because nothing in this fragment sets it as a click listener.
     */
    @Override
    protected void handleClick(View v) {

    }

}
