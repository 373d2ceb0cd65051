/*
 * Shows one day's analysis of respiratory rate, heart rate, body movement and turn-over. Each of
 * the four metrics has a CombinedChart, average/median/maximum/minimum texts, a title and a note
 * read from the local database. initViews binds the views, sets both rate charts to mean mode and
 * loads the notes. The charts themselves are built only by refreshCharts, which runs when a
 * StateEvent brings statistics from the host DayAnalysisActivity and after each tab click. The
 * respiratory and heart rate charts each have a mean/median tab pair, whose choice is kept in a
 * mode field and pushed to that chart's presenter on every refresh.
 */
package com.garrator.yoli.ui.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.garrator.yoli.R;
import com.garrator.yoli.bean.BodyMoveMentBeanOfAnalysis;
import com.garrator.yoli.bean.HeartRateBeanOfAnalysis;
import com.garrator.yoli.bean.KnowledgesBeanOfAnalysis;
import com.garrator.yoli.bean.RespirtoryRateBeanOfAnalysis;
import com.garrator.yoli.bean.TurnOverBeanOfAnalysis;
import com.garrator.yoli.chart.HeartRateChart;
import com.garrator.yoli.chart.MinPercentChart;
import com.garrator.yoli.chart.RespiratoryRateChart;
import com.garrator.yoli.chart.TurnOverChart;
import com.garrator.yoli.event.StateEvent;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.parser.StatisticsParser.ChartNumbers;
import com.garrator.yoli.ui.DayAnalysisActivity;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;

import java.util.ArrayList;

public class ParameterAnalysisFragment extends BaseFragment{
    /**
     * Chart views, each handed to its presenter the first time refreshCharts runs.
     */
    private CombinedChart respiratoryRateChart;
    private CombinedChart heartRateChart;
    private CombinedChart bodyMoveChart;
    private CombinedChart turnOverChart;
    /**
     * Statistic texts per metric, written only by fillStatisticsTexts through the matching
     * set*Numbers method.
     */
    private TextView respiratoryRateAverage;
    private TextView respiratoryRateMedian;
    private TextView respiratoryRateMaximum;
    private TextView respiratoryRateMinimum;
    private TextView heartRateAverage;
    private TextView heartRateMedian;
    private TextView heartRateMaximum;
    private TextView heartRateMinimum;
    private TextView bodyMoveAverage;
    private TextView bodyMoveMedian;
    private TextView bodyMoveMaximum;
    private TextView bodyMoveMinimum;
    private TextView turnOverAverage;
    private TextView turnOverMedian;
    private TextView turnOverMaximum;
    private TextView turnOverMinimum;
    /**
     * The two rate titles change with the selected tab; the body movement and turn-over titles are
     * set once in initViews.
     */
    private TextView respiratoryRateTitle;
    private TextView heartRateTitle;
    private TextView bodyMoveTitle;
    private TextView turnOverTitle;
    /**
     * In each pair the first tab selects mode 0 (mean) and the second selects mode 1 (median).
     */
    private TextView respiratoryMeanTab, respiratoryMedianTab;
    private TextView heartMeanTab, heartMedianTab;
    /**
     * Note texts, filled from the first database row of each analysis bean in loadAnalysisData.
     */
    private TextView respiratoryRateAnalysisContent;
    private TextView heartRateAnalysisContent;
    private TextView bodyMoveAnalysisContent;
    private TextView turnOverAnalysisContent;
    private TextView scienceContent,knowledgeTitle;
    ReportFragment callback;
    /**
     * Beans read once in loadAnalysisData; a null bean leaves its note text as the layout had it.
     */
    private RespirtoryRateBeanOfAnalysis respiratoryRateBean;
    HeartRateBeanOfAnalysis heartRateBean;
    BodyMoveMentBeanOfAnalysis bodyMoveBean;
    TurnOverBeanOfAnalysis turnOverBean;
    /**
     * Null until the first refreshCharts call, then reused by every later call.
     */
    private RespiratoryRateChart respiratoryRatePresenter;
    private MinPercentChart bodyMovePresenter;
    private HeartRateChart heartRatePresenter;
    private TurnOverChart turnOverPresenter;
    /**
     * Label selectors for formatValue and formatIntValue; any value outside 1 to 4, TYPE_SUM
     * included, falls to the default branch and yields the bare number.
     */
    private static final int TYPE_AVERAGE = 1;
    private static final int TYPE_MEDIAN = 2;
    private static final int TYPE_MAXIMUM = 3;
    private static final int TYPE_MINIMUM = 4;
    private static final int TYPE_SUM = 5;
    /**
     * Latest statistics from the host activity, replaced on every StateEvent with a non-null
     * result; refreshCharts reads it only when it builds a presenter.
     */
    private StatisticsParser.DataBean data;

    /**
     * Mode 0 means the mean distribution and any other value the median; the update*Mode methods
     * set these and refreshCharts pushes them to the presenters.
     */
    private int respiratoryRateMode;
    private int heartRateMode;

    /**
     * Host activity, cast in onAttach and cleared in onDetach; the scroll listener, event handler
     * and presenters all dereference it, so they need the fragment attached.
     */
    DayAnalysisActivity activity;

    android.support.v4.app.FragmentManager fragmentManager;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers for events here and unregisters in onDestroy, so onEventMainThread can receive
        // StateEvents from view creation until destruction.
        CommonUtils.getInstance().register(this);
        return inflater.inflate(R.layout.fragment_parameterofanalysis, container, false);
    }

    @Override
    protected void initViews(View contentView) {
        // Any exception stops the rest of the setup at the step that threw, and is only printed,
        // so later views may stay unbound or unset.
        try {
            respiratoryRateChart = (CombinedChart) contentView.findViewById(R.id.combined_chart_respiratory_rate);
            heartRateChart = (CombinedChart) contentView.findViewById(R.id.combined_chart_heart_rate);
            bodyMoveChart = (CombinedChart) contentView.findViewById(R.id.combined_chart_body_move);
            turnOverChart = (CombinedChart) contentView.findViewById(R.id.combined_chart_turn_over);
            NestedScrollView scrollView = (NestedScrollView) contentView.findViewById(R.id.scroll_view);

            // Body movement values are percentages, so this unit label gets the percent text and a
            // left margin from a dimension resource; getDimension returns pixels as a float, and
            // the cast truncates them.
            TextView unitView = contentView.findViewById(R.id.tv_body_move_unit);
            unitView.setText(R.string.percent);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) unitView.getLayoutParams();
            params.leftMargin = (int) activity.getResources().getDimension(R.dimen.unit_margin_left_size);
            unitView.setLayoutParams(params);

            // Shows the activity's mask once the content scrolls below the top, and hides it again
            // when scrollY is back at 0 or less.
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY <= 0) {
                        activity.hideMask();
                    } else {
                        activity.showMask();
                    }
                }
            });
            respiratoryRateAverage = (TextView) contentView.findViewById(R.id.tv_respiratory_rate_average);
            respiratoryRateMedian = (TextView) contentView.findViewById(R.id.tv_respiratory_rate_median);
            respiratoryRateMaximum = (TextView) contentView.findViewById(R.id.tv_respiratory_rate_maximum);
            respiratoryRateMinimum = (TextView) contentView.findViewById(R.id.tv_respiratory_rate_minimum);
            heartRateAverage = (TextView) contentView.findViewById(R.id.tv_heart_rate_average);
            heartRateMedian = (TextView) contentView.findViewById(R.id.tv_heart_rate_median);
            heartRateMaximum = (TextView) contentView.findViewById(R.id.tv_heart_rate_maximum);
            heartRateMinimum = (TextView) contentView.findViewById(R.id.tv_heart_rate_minimum);
            bodyMoveAverage = (TextView) contentView.findViewById(R.id.tv_body_move_average);
            bodyMoveMedian = (TextView) contentView.findViewById(R.id.tv_body_move_median);
            bodyMoveMaximum = (TextView) contentView.findViewById(R.id.tv_body_move_maximum);
            bodyMoveMinimum = (TextView) contentView.findViewById(R.id.tv_body_move_minimum);
            turnOverAverage = (TextView) contentView.findViewById(R.id.tv_turn_over_average);
            turnOverMedian = (TextView) contentView.findViewById(R.id.tv_turn_over_median);
            turnOverMaximum = (TextView) contentView.findViewById(R.id.tv_turn_over_maximum);
            turnOverMinimum = (TextView) contentView.findViewById(R.id.tv_turn_over_minimum);

            respiratoryRateTitle = (TextView) contentView.findViewById(R.id.tv_respiratory_rate_title);
            heartRateTitle = (TextView) contentView.findViewById(R.id.tv_heart_rate_title);
            bodyMoveTitle = (TextView) contentView.findViewById(R.id.tv_body_move_title);
            turnOverTitle = (TextView) contentView.findViewById(R.id.tv_turn_over_title);

            respiratoryRateAnalysisContent = (TextView) contentView.findViewById(R.id.tv_respiratory_rate_analysis_content);
            heartRateAnalysisContent = (TextView) contentView.findViewById(R.id.tv_heart_rate_analysis_content);
            bodyMoveAnalysisContent = (TextView) contentView.findViewById(R.id.tv_body_move_analysis_content);
            turnOverAnalysisContent = (TextView) contentView.findViewById(R.id.tv_turn_over_analysis_content);
            scienceContent = (TextView) contentView.findViewById(R.id.tv_item_science);
            knowledgeTitle = contentView.findViewById(R.id.know_title);

            respiratoryMeanTab = (TextView) contentView.findViewById(R.id.rate_chart_1);
            respiratoryMedianTab = (TextView) contentView.findViewById(R.id.rate_chart_2);
            heartMeanTab = (TextView) contentView.findViewById(R.id.chart_1);
            heartMedianTab = (TextView) contentView.findViewById(R.id.chart_2);

            // The fragment is the listener for all four tabs; handleClick switches on these tab
            // ids.
            respiratoryMeanTab.setOnClickListener(this);
            respiratoryMedianTab.setOnClickListener(this);
            heartMeanTab.setOnClickListener(this);
            heartMedianTab.setOnClickListener(this);

            // 抗锯齿
            respiratoryMeanTab.getPaint().setAntiAlias(true);
            respiratoryMedianTab.getPaint().setAntiAlias(true);
            heartMeanTab.getPaint().setAntiAlias(true);
            heartMedianTab.getPaint().setAntiAlias(true);

            // 下划线
            respiratoryMeanTab.getPaint().setFlags(respiratoryMeanTab.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            respiratoryMedianTab.getPaint().setFlags(respiratoryMedianTab.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            heartMeanTab.getPaint().setFlags(heartMeanTab.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            heartMedianTab.getPaint().setFlags(heartMedianTab.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // Runs before any presenter exists, so it only sets the tab colours, the titles and
            // the mode fields that refreshCharts will push later.
            updateRespiratoryRateMode(0); // 默认显示均值
            updateHeartRateMode(0); // 默认显示均值

            // 加载数据
            loadAnalysisData();

            bodyMoveTitle.setText(R.string.daily_body_movement_ratio_distribution);
            turnOverTitle.setText(R.string.daily_rollover_frequency_distribution);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selected tab per rate chart, mirroring respiratoryRateMode and heartRateMode; handleClick
     * compares against these to skip taps on the tab already selected.
     */
    int tabIndexRespiratory = 0;
    int tabIndexHeart = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity type; the fragment calls
        // DayAnalysisActivity-specific methods on it.
        activity = (DayAnalysisActivity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.getInstance().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * The event's content is not read: any StateEvent triggers a reload from the activity, and a
     * null statistics result skips the refresh, so this path never builds presenters from null
     * data.
     */
    public void onEventMainThread(StateEvent pEvent) {
        data = activity.getStatisticsData();
        if (data != null){
            refreshCharts();
        }
    }

    /**
     * Rounds to one decimal and passes the float into the label string for the type; for example
     * 14.26 times 10 gives 142.6, which rounds to 143 and divides to 14.3F.
     */
    public String formatValue(int type, double value) {
        String str = null;

        // Math.round returns a long, and dividing by a float literal turns the result back into a
        // float with one decimal.
        float result = Math.round(value * 10.0) / 10.0F;

        switch (type) {
            case TYPE_AVERAGE:
                str = getString(R.string.average_value, result);
                break;
            case TYPE_MEDIAN:
                str = getString(R.string.median, result);
                break;
            case TYPE_MAXIMUM:
                str = getString(R.string.maximum, result);
                break;
            case TYPE_MINIMUM:
                str = getString(R.string.minimum, result);
                break;
            default:
                str = String.valueOf(result);
                break;
        }
        return str;
    }

    /**
     * Integer counterpart of formatValue: there is no rounding, and the *_int string resources
     * take the int as it is.
     */
    public String formatIntValue(int type, int value) {
        String str = null;

        switch (type) {
            case TYPE_AVERAGE:
                str = getString(R.string.average_value_int, value);
                break;
            case TYPE_MEDIAN:
                str = getString(R.string.median_int, value);
                break;
            case TYPE_MAXIMUM:
                str = getString(R.string.maximum_int, value);
                break;
            case TYPE_MINIMUM:
                str = getString(R.string.minimum_int, value);
                break;
            default:
                str = String.valueOf(value);
                break;
        }
        return str;
    }
    /**
     * Each set*Numbers method only selects the four texts of its metric; the null, type and
     * attachment checks and the formatting all happen in fillStatisticsTexts.
     */
    public void setRespiratoryRateNumbers(ChartNumbers pChartNumbers) {
        fillStatisticsTexts(
                respiratoryRateAverage, respiratoryRateMedian, respiratoryRateMaximum, respiratoryRateMinimum, pChartNumbers);
    }

    public void setHeartRateNumbers(ChartNumbers pChartNumbers) {
        fillStatisticsTexts(
                heartRateAverage, heartRateMedian, heartRateMaximum, heartRateMinimum, pChartNumbers);
    }

    public void setBodyMoveNumbers(ChartNumbers pChartNumbers) {
        fillStatisticsTexts(
                bodyMoveAverage, bodyMoveMedian, bodyMoveMaximum, bodyMoveMinimum, pChartNumbers);
    }

    public void setTurnOverNumbers(ChartNumbers pChartNumbers) {
        fillStatisticsTexts(
                turnOverAverage, turnOverMedian, turnOverMaximum, turnOverMinimum, pChartNumbers);
    }

    /**
     * Picks the format from the boxed types: four Doubles give one-decimal text, four Integers
     * give whole numbers. Null numbers, any null field or mixed types leave all four texts
     * unchanged, and so does a page already closed (the charts load in the background).
     */
    private void fillStatisticsTexts(TextView pAverage, TextView pMedian, TextView pMaximum, TextView pMinimum,
                                     ChartNumbers pChartNumbers) {
        // isAdded also protects getString in the format methods, which throws when the fragment is
        // not attached.
        if (pChartNumbers != null && isAdded()) {
            if (pChartNumbers.average instanceof Double
                    && pChartNumbers.median instanceof Double
                    && pChartNumbers.max instanceof Double
                    && pChartNumbers.min instanceof Double
                    ) {
                pAverage.setText(formatValue(TYPE_AVERAGE, (Double) pChartNumbers.average));
                pMedian.setText(formatValue(TYPE_MEDIAN, (Double) pChartNumbers.median));
                pMaximum.setText(formatValue(TYPE_MAXIMUM, (Double) pChartNumbers.max));
                pMinimum.setText(formatValue(TYPE_MINIMUM, (Double) pChartNumbers.min));
            } else if (pChartNumbers.average instanceof Integer
                    && pChartNumbers.median instanceof Integer
                    && pChartNumbers.max instanceof Integer
                    && pChartNumbers.min instanceof Integer
                    ) {
                pAverage.setText(formatIntValue(TYPE_AVERAGE, (Integer) pChartNumbers.average));
                pMedian.setText(formatIntValue(TYPE_MEDIAN, (Integer) pChartNumbers.median));
                pMaximum.setText(formatIntValue(TYPE_MAXIMUM, (Integer) pChartNumbers.max));
                pMinimum.setText(formatIntValue(TYPE_MINIMUM, (Integer) pChartNumbers.min));
            }
        }
    }

    @Override
    protected void handleClick(View v) {
        // A tab sets its index only when that index changes, and the change goes through
        // update*Mode so the colours, title and mode stay consistent.
        switch (v.getId()) {
            case R.id.rate_chart_1: // 呼吸率-均值分布
                if (tabIndexRespiratory != 0) {
                    tabIndexRespiratory = 0;
                    updateRespiratoryRateMode(tabIndexRespiratory);
                }
                break;
            case R.id.rate_chart_2: // 呼吸率-中值分布
                if (tabIndexRespiratory != 1) {
                    tabIndexRespiratory = 1;
                    updateRespiratoryRateMode(tabIndexRespiratory);
                }
                break;
            case R.id.chart_1: // 心率-均值分布
                if (tabIndexHeart != 0) {
                    tabIndexHeart = 0;
                    updateHeartRateMode(tabIndexHeart);
                }
                break;
            case R.id.chart_2: // 心率-中值分布
                if (tabIndexHeart != 1) {
                    tabIndexHeart = 1;
                    updateHeartRateMode(tabIndexHeart);
                }
                break;
            default:
                break;
        }
        // Runs after every click, including taps on the selected tab and unlisted ids; it pushes
        // the current modes to existing presenters, or builds the presenters if none exist yet.
        refreshCharts();
    }

    /**
     * Presenters are created once, on the first call, with the activity and data current at that
     * moment. Later calls only push the current modes to the respiratory and heart rate
     * presenters. The body movement and turn-over presenters take no mode.
     */
    public void refreshCharts() {
        if (respiratoryRatePresenter == null) {
            respiratoryRatePresenter = new RespiratoryRateChart(activity, respiratoryRateChart, data);
            respiratoryRatePresenter.setListener(this);
        }
        if (heartRatePresenter == null) {
            heartRatePresenter = new HeartRateChart(activity, heartRateChart, data);
            heartRatePresenter.setCallback(this);
        }
        // Modes are pushed on every call, after both presenters are known to exist, so a tab
        // change reaches a chart that was built earlier.
        respiratoryRatePresenter.setMode(respiratoryRateMode);
        heartRatePresenter.setMode(heartRateMode);
        if (bodyMovePresenter == null) {
            bodyMovePresenter = new MinPercentChart(activity, bodyMoveChart, data);
            bodyMovePresenter.setCallback(this);
        }
        if (turnOverPresenter == null) {
            turnOverPresenter = new TurnOverChart(activity, turnOverChart, data);
            turnOverPresenter.setListener(this);
        }
    }

    private void loadAnalysisData() {
        // Uses only the first knowledge row whose type column is "2"; with no rows, the science
        // text and its title keep their layout values.
        ArrayList<KnowledgesBeanOfAnalysis> knowledgeBeans = DbManager.getDatabase().query(
                new com.litesuits.orm.db.assit.QueryBuilder(KnowledgesBeanOfAnalysis.class).where("type = ?", new String[]{"2"}));
        if (!CommonUtils.isListEmpty(knowledgeBeans)) {
            KnowledgesBeanOfAnalysis bean = knowledgeBeans.get(0);

            scienceContent.setText(bean.content);
            knowledgeTitle.setText("科普知识");
        }

        // 获取分析数据
        respiratoryRateBean = CommonUtils.getFirst(DbManager.getDatabase().query(RespirtoryRateBeanOfAnalysis.class));
        heartRateBean = CommonUtils.getFirst(DbManager.getDatabase().query(HeartRateBeanOfAnalysis.class));
        bodyMoveBean = CommonUtils.getFirst(DbManager.getDatabase().query(BodyMoveMentBeanOfAnalysis.class));
        turnOverBean = CommonUtils.getFirst(DbManager.getDatabase().query(TurnOverBeanOfAnalysis.class));

        if (respiratoryRateBean != null) {
            respiratoryRateAnalysisContent.setText(respiratoryRateBean.getNote());
        }
        if (heartRateBean != null) {
            heartRateAnalysisContent.setText(heartRateBean.getNote());
        }
        if (bodyMoveBean != null) {
            bodyMoveAnalysisContent.setText(bodyMoveBean.getNote());
        }
        if (turnOverBean != null) {
            turnOverAnalysisContent.setText(turnOverBean.getNote());
        }
    }

    private void updateRespiratoryRateMode(int pMode) {
        String title = "";

        // 0 selects the mean tab and title; every other value selects the median side.
        if (pMode == 0) {
            respiratoryMeanTab.setTextColor(getResources().getColor(R.color.tab_selected));
            respiratoryMedianTab.setTextColor(getResources().getColor(R.color.tab_unselected));
            title = getString(R.string.daily_respiratory_rate_mean_distribution);
        } else {
            respiratoryMeanTab.setTextColor(getResources().getColor(R.color.tab_unselected));
            respiratoryMedianTab.setTextColor(getResources().getColor(R.color.tab_selected));
            title = getString(R.string.daily_respiratory_rate_median_distribution);
        }

        // The mode is only stored here; it reaches the chart on the next refreshCharts.
        respiratoryRateMode = pMode;
        respiratoryRateTitle.setText(title);
    }

    private void updateHeartRateMode(int pMode) {
        String title = "";

        // Same colour and title switch as updateRespiratoryRateMode, for the heart rate tabs.
        if (pMode == 0) {
            heartMeanTab.setTextColor(getResources().getColor(R.color.tab_selected));
            heartMedianTab.setTextColor(getResources().getColor(R.color.tab_unselected));
            title = getString(R.string.daily_heart_rate_mean_distribution);
        } else {
            heartMeanTab.setTextColor(getResources().getColor(R.color.tab_unselected));
            heartMedianTab.setTextColor(getResources().getColor(R.color.tab_selected));
            title = getString(R.string.daily_heart_rate_median_distribution);
        }

        heartRateTitle.setText(title);
        heartRateMode = pMode;
    }
}
