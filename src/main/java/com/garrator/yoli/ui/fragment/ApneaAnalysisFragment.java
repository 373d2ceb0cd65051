/*
 * Shows the apnea analysis page. It has five CombinedChart sections, each drawn by a chart
 * presenter built from the host activity's statistics, with four summary figures under each chart
 * and two text blocks read from the local database. Once the view exists, initViews binds every
 * view, builds the presenters if the activity already has statistics, and loads the text blocks.
 * Each StateEvent retries building the presenters. The public set...Numbers methods route each
 * section's figures through fillStatistics. The fragment registers with CommonUtils when its
 * content view is created and unregisters in onDestroy, and it holds its DayAnalysisActivity only
 * between onAttach and onDetach.
 */
package com.garrator.yoli.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.garrator.yoli.R;
import com.garrator.yoli.bean.BreathStopBeanOfAnalysis;
import com.garrator.yoli.bean.KnowledgesBeanOfAnalysis;
import com.garrator.yoli.chart.AhiChart;
import com.garrator.yoli.chart.BodyMoveChart;
import com.garrator.yoli.chart.BodyMoveChart2;
import com.garrator.yoli.chart.DeepSahiChartLoader;
import com.garrator.yoli.chart.ParameterChartLoader;
import com.garrator.yoli.event.StateEvent;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.DayAnalysisActivity;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;

import java.util.ArrayList;

/**
 * 呼吸暂停分析页面。
 * 每个模块由一个 {@link CombinedChart} 绘制图表，并显示平均值、中位数、最大值和最小值。
 */
public class ApneaAnalysisFragment extends BaseFragment {

    /**
     * Chart of the first section, the only one without a collapsible layout or state icon.
     */
    private CombinedChart ahiIndexChart;

    /**
     * Average, median, maximum and minimum labels of the first section, written only by
     * setAhiIndexNumbers; the four groups below follow the same order for their sections.
     */
    private TextView ahiIndexAverage;
    private TextView ahiIndexMedian;
    private TextView ahiIndexMaximum;
    private TextView ahiIndexMinimum;

    private TextView hxztcsAverage;
    private TextView hxztcsMedian;
    private TextView hxztcsMaximum;
    private TextView hxztcsMinimum;

    private TextView remAhiAverage;
    private TextView remAhiMedian;
    private TextView remAhiMaximum;
    private TextView remAhiMinimum;

    private TextView qsAhiAverage;
    private TextView qsAhiMedian;
    private TextView qsAhiMaximum;
    private TextView qsAhiMinimum;

    private TextView ssAhiAverage;
    private TextView ssAhiMedian;
    private TextView ssAhiMaximum;
    private TextView ssAhiMinimum;

    /**
     * One presenter per chart, null until createPresenters builds it, after which it is never
     * replaced.
     */
    private AhiChart ahiIndexPresenter;
    private BodyMoveChart hxztcsPresenter;
    private ParameterChartLoader remAhiPresenter;
    private BodyMoveChart2 qsAhiPresenter;
    private DeepSahiChartLoader ssAhiPresenter;

    private CombinedChart remAhiChart;
    private CombinedChart qsAhiChart;
    private CombinedChart ssAhiChart;
    private CombinedChart hxztcsChart;

    /**
     * Arrow icons that flip between down (collapsed) and up (expanded) together with the matching
     * layout in toggleLayout.
     */
    private ImageView remAhiStateIcon;
    private ImageView qsAhiStateIcon;
    private ImageView ssAhiStateIcon;
    private ImageView hxztcsStateIcon;
    private TextView scienceContent;
    private TextView heartRateContent;
    private TextView knowledgeTitle;

    /**
     * Collapsible bodies of the four lower sections, shown or hidden as a whole by tapping the
     * section header.
     */
    private LinearLayout hxztcsLayout;
    private LinearLayout remAhiLayout;
    private LinearLayout qsAhiLayout;
    private LinearLayout ssAhiLayout;

    /**
     * Set in onAttach and cleared in onDetach; the scroll listener, refreshData and the presenters
     * all use it, so they depend on the fragment being attached.
     */
    private DayAnalysisActivity activity;
    /**
     * Latest statistics snapshot, overwritten on each refresh; presenters built earlier keep the
     * data they were given at construction.
     */
    private StatisticsParser.DataBean data;

    /**
     * Selector codes for formatDoubleStat and formatIntStat; any other value makes them return the
     * bare number without a label.
     */
    private static final int STAT_AVERAGE = 1;
    private static final int STAT_MEDIAN = 2;
    private static final int STAT_MAXIMUM = 3;
    private static final int STAT_MINIMUM = 4;

    /**
     * Each setter pairs one section's four labels with its figures in the order average, median,
     * maximum, minimum.
     */
    public void setAhiIndexNumbers(StatisticsParser.ChartNumbers num) {
        fillStatistics(ahiIndexAverage, ahiIndexMedian, ahiIndexMaximum, ahiIndexMinimum, num);
    }

    public void setHxztcsNumbers(StatisticsParser.ChartNumbers num) {
        fillStatistics(hxztcsAverage, hxztcsMedian, hxztcsMaximum, hxztcsMinimum, num);
    }

    public void setRemAhiNumbers(StatisticsParser.ChartNumbers num) {
        fillStatistics(remAhiAverage, remAhiMedian, remAhiMaximum, remAhiMinimum, num);
    }

    public void setQsAhiNumbers(StatisticsParser.ChartNumbers num) {
        fillStatistics(qsAhiAverage, qsAhiMedian, qsAhiMaximum, qsAhiMinimum, num);
    }

    public void setSsAhiNumbers(StatisticsParser.ChartNumbers num) {
        fillStatistics(ssAhiAverage, ssAhiMedian, ssAhiMaximum, ssAhiMinimum, num);
    }

    /**
     * All four fields must be Double, or all four must be Integer. Mixed types or any other Number
     * type leave the four TextViews unchanged, and so does a null num or a page already closed (the
     * charts load in the background).
     */
    private void fillStatistics(TextView tvAverage, TextView tvMedian,
                                TextView tvMaximum, TextView tvMinimum, StatisticsParser.ChartNumbers num) {
        // getString inside the formatters needs an attached fragment, so the isAdded check must
        // come before any formatting.
        if (num == null || !isAdded()) return;
        if (num.average instanceof Double
            && num.median instanceof Double
                && num.max instanceof Double
                && num.min instanceof Double) {
            // These casts only unbox, because the instanceof checks above already proved each
            // field is a Double.
            double average = (double) num.average;
            double median = (double) num.median;
            double maximum = (double) num.max;
            double minimum = (double) num.min;

            tvAverage.setText(formatDoubleStat(STAT_AVERAGE, average));
            tvMedian.setText(formatDoubleStat(STAT_MEDIAN, median));
            tvMaximum.setText(formatDoubleStat(STAT_MAXIMUM, maximum));
            tvMinimum.setText(formatDoubleStat(STAT_MINIMUM, minimum));
        } else if (num.average instanceof Integer
                && num.median instanceof Integer
                && num.max instanceof Integer
                && num.min instanceof Integer) {
            int average = (int) num.average;
            int median = (int) num.median;
            int maximum = (int) num.max;
            int minimum = (int) num.min;

            tvAverage.setText(formatIntStat(STAT_AVERAGE, average));
            tvMedian.setText(formatIntStat(STAT_MEDIAN, median));
            tvMaximum.setText(formatIntStat(STAT_MAXIMUM, maximum));
            tvMinimum.setText(formatIntStat(STAT_MINIMUM, minimum));
        }
    }

    /**
     * Rounds to one decimal with Math.round(value * 10) / 10f and puts the result into the
     * matching label string. For example, 3.46 becomes 34.6, rounds to 35 and gives 3.5, while
     * 3.44 gives 3.4. Halves round upward, so -2.45 becomes -24.5, rounds to -24 and gives -2.4.
     */
    public String formatDoubleStat(int stat, double value) {
        // 保留一位小数
        float rounded = Math.round(value * 10) / 10f;
        String out;
        switch (stat) {
            case STAT_AVERAGE:
                out = getString(R.string.average_value, rounded);
                break;
            case STAT_MEDIAN:
                out = getString(R.string.median, rounded);
                break;
            case STAT_MAXIMUM:
                out = getString(R.string.maximum, rounded);
                break;
            case STAT_MINIMUM:
                out = getString(R.string.minimum, rounded);
                break;
            default:
                out = String.valueOf(rounded);
        }
        return out;
    }

    /**
     * Integer variant: no rounding, and the value goes unchanged into the _int string resources,
     * which are separate from the ones formatDoubleStat uses.
     */
    public String formatIntStat(int stat, int value) {
        String out;
        switch (stat) {
            case STAT_AVERAGE:
                out = getString(R.string.average_value_int, value);
                break;
            case STAT_MEDIAN:
                out = getString(R.string.median_int, value);
                break;
            case STAT_MAXIMUM:
                out = getString(R.string.maximum_int, value);
                break;
            case STAT_MINIMUM:
                out = getString(R.string.minimum_int, value);
                break;
            default:
                out = String.valueOf(value);
        }
        return out;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BaseFragment caches the returned view, so this registration runs once per fragment
        // instance; onDestroy holds the matching unregister.
        CommonUtils.getInstance().register(this);
        // attachToRoot is false because BaseFragment returns this view and the framework adds it
        // to the container.
        return inflater.inflate(R.layout.fragment_apneaofanalysis, container, false);
    }

    @Override
    protected void initViews(View view) {
        ahiIndexChart = (CombinedChart) view.findViewById(R.id.chart_ahi_index);
        hxztcsChart = (CombinedChart) view.findViewById(R.id.chart_hxztcs);
        remAhiChart = (CombinedChart) view.findViewById(R.id.chart_rem_ahi_index);
        qsAhiChart = (CombinedChart) view.findViewById(R.id.chart_qs_ahi_index);
        ssAhiChart = (CombinedChart) view.findViewById(R.id.chart_ss_ahi_index);
        scienceContent = (TextView) view.findViewById(R.id.tv_item_science);
        knowledgeTitle = (TextView) view.findViewById(R.id.know_title);
        heartRateContent = (TextView) view.findViewById(R.id.tv_heart_rate_analysis_content);
        hxztcsLayout = (LinearLayout) view.findViewById(R.id.ll_hxztcs);
        remAhiLayout = (LinearLayout) view.findViewById(R.id.ll_rem_ahi);
        qsAhiLayout = (LinearLayout) view.findViewById(R.id.ll_qs_ahi);
        ssAhiLayout = (LinearLayout) view.findViewById(R.id.ll_ss_ahi);
        hxztcsStateIcon = (ImageView) view.findViewById(R.id.iv_hxztcs_state);
        remAhiStateIcon = (ImageView) view.findViewById(R.id.iv_rem_ahi_state);
        qsAhiStateIcon = (ImageView) view.findViewById(R.id.iv_qs_ahi_state);
        ssAhiStateIcon = (ImageView) view.findViewById(R.id.iv_ss_state);
        // The activity's mask shows as soon as the content scrolls down from the top and hides
        // again at the top; scrollY <= 0 also covers a negative offset.
        NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        scrollView
            .setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                                                     int oldScrollX, int oldScrollY) {
                    if (scrollY <= 0) {
                        activity.hideMask();
                    } else {
                        activity.showMask();
                    }
                }
            });
        // These section headers are handled by BaseFragment.onClick, which forwards to
        // handleClick.
        view.findViewById(R.id.tv_hxztcs).setOnClickListener(this);
        view.findViewById(R.id.tv_rem_ahi).setOnClickListener(this);
        view.findViewById(R.id.tv_qs_ahi).setOnClickListener(this);
        view.findViewById(R.id.tv_ss_ahi).setOnClickListener(this);
        // The statistics labels must be bound before any presenter exists, since the figures are
        // written into these fields.
        ahiIndexAverage = (TextView) view.findViewById(R.id.tv_ahi_index_average);
        ahiIndexMedian = (TextView) view.findViewById(R.id.tv_ahi_index_median);
        ahiIndexMaximum = (TextView) view.findViewById(R.id.tv_ahi_index_maximum);
        ahiIndexMinimum = (TextView) view.findViewById(R.id.tv_ahi_index_minimum);
        hxztcsAverage = (TextView) view.findViewById(R.id.tv_hxztcs_average);
        hxztcsMedian = (TextView) view.findViewById(R.id.tv_hxztcs_median);
        hxztcsMaximum = (TextView) view.findViewById(R.id.tv_hxztcs_maximum);
        hxztcsMinimum = (TextView) view.findViewById(R.id.tv_hxztcs_minimum);
        remAhiAverage = (TextView) view.findViewById(R.id.tv_rem_ahi_index_average);
        remAhiMedian = (TextView) view.findViewById(R.id.tv_rem_ahi_index_median);
        remAhiMaximum = (TextView) view.findViewById(R.id.tv_rem_ahi_index_maximum);
        remAhiMinimum = (TextView) view.findViewById(R.id.tv_rem_ahi_index_minimum);
        qsAhiAverage = (TextView) view.findViewById(R.id.tv_qs_ahi_index_average);
        qsAhiMedian = (TextView) view.findViewById(R.id.tv_qs_ahi_index_median);
        qsAhiMaximum = (TextView) view.findViewById(R.id.tv_qs_ahi_index_maximum);
        qsAhiMinimum = (TextView) view.findViewById(R.id.tv_qs_ahi_index_minimum);
        ssAhiAverage = (TextView) view.findViewById(R.id.tv_ss_ahi_index_average);
        ssAhiMedian = (TextView) view.findViewById(R.id.tv_ss_ahi_index_median);
        ssAhiMaximum = (TextView) view.findViewById(R.id.tv_ss_ahi_index_maximum);
        ssAhiMinimum = (TextView) view.findViewById(R.id.tv_ss_ahi_index_minimum);

        // Runs last because createPresenters passes the chart fields bound above; called earlier,
        // the presenters would receive null charts.
        refreshData();
        loadKnowledge();
    }

    @Override
    protected void handleClick(View v) {
        // Ids outside these four cases are ignored.
        switch (v.getId()) {
            case R.id.tv_hxztcs:
                toggleLayout(hxztcsLayout, hxztcsStateIcon);
                break;
            case R.id.tv_rem_ahi:
                toggleLayout(remAhiLayout, remAhiStateIcon);
                break;
            case R.id.tv_qs_ahi:
                toggleLayout(qsAhiLayout, qsAhiStateIcon);
                break;
            case R.id.tv_ss_ahi:
                toggleLayout(ssAhiLayout, ssAhiStateIcon);
                break;
        }
    }

    /**
     * Anything other than VISIBLE, including INVISIBLE, counts as collapsed and is expanded by the
     * next tap.
     */
    private void toggleLayout(LinearLayout layout, ImageView state) {
        if (layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
            state.setImageResource(R.drawable.apne_state_icon_to_down);
        } else {
            layout.setVisibility(View.VISIBLE);
            state.setImageResource(R.drawable.apne_state_icon_to_up);
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity, so this fragment
        // can only live inside DayAnalysisActivity.
        activity = (DayAnalysisActivity) context;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in createContentView; it sits in onDestroy rather than
        // onDestroyView because the cached content view outlives view recreation.
        CommonUtils.getInstance().unregister(this);
    }

    @Override public void onDetach() {
        super.onDetach();
        // Dropping the reference here keeps the fragment from holding a detached activity.
        activity = null;
    }

    /**
     * Each StateEvent re-reads the activity's statistics; presenters that already exist are kept,
     * so only the missing ones get built.
     */
    public void onEventMainThread(StateEvent event) {
        refreshData();
    }

    /**
     * When getStatisticsData returns null, no presenters are created. A later event can still create
     * them.
     */
    private void refreshData() {
        // A null result changes nothing but this field, and no presenters are created.
        data = activity.getStatisticsData();
        if (data != null) {
            createPresenters();
        }
    }

    /**
     * 创建各图表的presenter，已创建的不再重复创建。
     */
    public void createPresenters() {
        // Every block is guarded by a null check, so repeated calls from events never rebuild a
        // chart; each listener or callback is set right after its presenter is built.
        if (ahiIndexPresenter == null) {
            ahiIndexPresenter = new AhiChart(activity, ahiIndexChart, data);
            ahiIndexPresenter.setListener(this);
        }
        if (hxztcsPresenter == null) {
            hxztcsPresenter = new BodyMoveChart(activity, hxztcsChart, data);
            hxztcsPresenter.setCallback(this);
        }
        if (remAhiPresenter == null) {
            remAhiPresenter = new ParameterChartLoader(activity, remAhiChart, data);
            remAhiPresenter.setListener(this);
        }
        if (qsAhiPresenter == null) {
            qsAhiPresenter = new BodyMoveChart2(activity, qsAhiChart, data);
            qsAhiPresenter.setListener(this);
        }
        if (ssAhiPresenter == null) {
            ssAhiPresenter = new DeepSahiChartLoader(activity, ssAhiChart, data);
            ssAhiPresenter.setListener(this);
        }
    }

    /**
     * 科普知识来源于本地数据库
     */
    private void loadKnowledge() {
        // Only the first row matching type "3" is used; if there is none, the science text and
        // title keep their layout defaults.
        ArrayList list = DbManager.getDatabase()
                .query(new QueryBuilder<>(KnowledgesBeanOfAnalysis.class)
                        .where("type = ?", new String[] { "3" }));
        if (!CommonUtils.isListEmpty(list)) {
            scienceContent.setText(((KnowledgesBeanOfAnalysis) list.get(0)).content);
            knowledgeTitle.setText("科普知识");
        }

        // The note of the first BreathStopBeanOfAnalysis row fills heartRateContent; an empty
        // table yields null and leaves the text unchanged.
        BreathStopBeanOfAnalysis bean =
                CommonUtils.getFirst(DbManager.getDatabase().query(BreathStopBeanOfAnalysis.class));
        if (bean != null) {
            heartRateContent.setText(bean.getNote());
        }
    }
}
