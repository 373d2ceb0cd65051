/*
 * Shows one day's sleep evaluation inside a DayAnalysisActivity, which onAttach requires as the
 * host. Three underlined tabs, plus a popup reached from the "more" link, choose a chart page from
 * ModuleFactory; that page is swapped into R.id.chart_container by hiding the previous page rather
 * than replacing it. A knowledge text and a sleep note are read from DbManager and placed in the
 * science view and a report layout. The fragment registers with CommonUtils when its view is
 * created and unregisters in onDestroy. While registered, a StateEvent pulls statistics from the
 * host activity into the visible chart, and a PositionEvent can close the popup.
 */
package com.garrator.yoli.ui.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrator.yoli.R;
import com.garrator.yoli.bean.KnowledgesBeanOfAnalysis;
import com.garrator.yoli.bean.MapnotesBeanOfAnalysis;
import com.garrator.yoli.bean.SleepBeanOfAnalysis;
import com.garrator.yoli.dialog.CharsSwitchPopupWindow;
import com.garrator.yoli.event.PositionEvent;
import com.garrator.yoli.event.StateEvent;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.DayAnalysisActivity;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.ModuleFactory;

import java.util.Arrays;
import java.util.List;

public class SleepEvaluationFragment2 extends BaseFragment implements CharsSwitchPopupWindow.OnCharSelectListener {


    private static final String TAG = "SleepEvaluationOfAnalys";
    private TextView scienceText;
    /**
     * Host activity, set in onAttach and cleared in onDetach. The scroll listener and the
     * StateEvent handler both use it.
     */
    private DayAnalysisActivity activity;
    /**
     * Latest statistics taken from the host on a StateEvent. It stays null until the first event
     * arrives.
     */
    private StatisticsParser.DataBean data;
    /**
     * Created lazily on the first click on the "more" link, then reused and only toggled after
     * that.
     */
    private CharsSwitchPopupWindow chartTypeDialog;
    private FrameLayout chartContainer;
    /**
     * Chart page now shown in the child container. It is the one hidden on the next switch.
     */
    private BaseFragment currentFragment;
    TextView chartMore;
    private NestedScrollView scrollView;
    TextView[] tabViews = new TextView[3];
    /**
     * Whole chart_type string array: entries 0–2 label the tabs and later entries feed the popup
     * list.
     */
    String[] chartTypes;
    List<String> chartTypeList;

    /**
     * Label of the chart now selected. It is passed to the popup when the popup is built.
     */
    String selectedType = "";
    /**
     * Starts at -1 so that the first showChartFragment(0) call is not taken as a repeat and
     * skipped.
     */
    int currentTab = -1;
    private void loadAnalysisContent(){
            // Only knowledge rows with type "1" are read, and only the first one's content is
            // shown.
            List<KnowledgesBeanOfAnalysis> list = DbManager.getDatabase().query(new com.litesuits.orm.db.assit.QueryBuilder(KnowledgesBeanOfAnalysis.class)
                            .where("type = ?",new String[]{"1"}));
            if(!CommonUtils.isListEmpty(list)){
                scienceText.setText(list.get(0).content);
            }
            // Every mapnote row is loaded, but only the first one is used.
            List<MapnotesBeanOfAnalysis> mapnoteList = DbManager.getDatabase().query(MapnotesBeanOfAnalysis.class);
            if(!CommonUtils.isListEmpty(mapnoteList)){
                MapnotesBeanOfAnalysis data = mapnoteList.get(0);
                //加载报告数据
                View reportView = LayoutInflater.from(activity).inflate(R.layout.report_sleep_analysis, chartContainer, true);
                TextView sleepDurationTextDesc = (TextView) reportView.findViewById(R.id.tv_analysis_content_duration);
                TextView sleTimeDesc = (TextView) reportView.findViewById(R.id.tv_analysis_content_sleep_time);
                TextView wakeTimeDesc = (TextView) reportView.findViewById(R.id.tv_analysis_content_sleep_duration);
                TextView sleepQuality = (TextView) reportView.findViewById(R.id.tv_analysis_content_sleep_score);

                // When a note exists, the duration view is given a size_36 bottom margin and shows
                // the sleep note. The other three report lines are hidden.
                if(data != null){
                    //有分析数据时显示睡眠note,隐藏另外三个
                    LinearLayout.LayoutParams durLayoutParams = (LinearLayout.LayoutParams) sleepDurationTextDesc.getLayoutParams();
                    durLayoutParams.bottomMargin = (int) activity.getResources().getDimension(R.dimen.size_36);
                    sleepDurationTextDesc.setLayoutParams(durLayoutParams);
                    SleepBeanOfAnalysis sleep = data.sleep;
                    if(sleep != null) {
                        if(sleep.getNote() != null)
                            sleepDurationTextDesc.setText(data.sleep.getNote());
                    }
                    sleTimeDesc.setVisibility(View.GONE);
                    wakeTimeDesc.setVisibility(View.GONE);
                    sleepQuality.setVisibility(View.GONE);
                }
            }

    }

    /**
     * 显示对应索引的Fragment
     *
     * @param index Fragment在列表中的索引
     */
    private void showChartFragment(int index) {
        // Re-selecting the visible page does nothing. This avoids a hide/show transaction for the
        // same fragment.
        if (index == currentTab) return;
        currentTab = index;
        //1.获取对应的Fragment
        BaseFragment fragment = ModuleFactory.getOrCreatePage(currentTab);
        if (fragment != null) {
            //2.开启事务
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            //3.通过事务显示与隐藏Fragment,没有被add的Fragment先add
            if (fragment.isAdded()) {
                // The page was added before, so it is only shown again. That keeps its state
                // instead of recreating it.
                if (currentFragment != null)
                    transaction.hide(currentFragment).show(fragment);
                else
                    transaction.show(fragment);
            } else {
                // First display of this page: it is added to chart_container, and the previous
                // page is hidden but stays added.
                if (currentFragment != null)
                    transaction.hide(currentFragment)
                            .add(R.id.chart_container, fragment);
                else
                    transaction.add(R.id.chart_container, fragment);
            }
            // Set before commit, which only schedules the transaction; later calls already treat
            // this page as current.
            currentFragment = fragment;
            //4.提交事务
            transaction.commit();
        }
    }
    @Override
    protected void initViews(View rootView) {

        //初始化头布局
        chartMore = (TextView) rootView.findViewById(R.id.chart_more);
        chartMore.getPaint().setAntiAlias(true);
        // getPaintFlags is read after setAntiAlias on the same paint, so OR-ing in the underline
        // flag keeps anti-aliasing.
        chartMore.getPaint().setFlags(chartMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        chartMore.setOnClickListener(this);

        scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // At the top (scrollY of 0 or less) the host hides its mask; any downward scroll
                // shows it.
                if(scrollY <= 0){
                    activity.hideMask();
                }else{
                    activity.showMask();
                }
            }
        });
        tabViews[0] = (TextView) rootView.findViewById(R.id.chart_1);
        tabViews[1] = (TextView) rootView.findViewById(R.id.chart_2);
        tabViews[2] = (TextView) rootView.findViewById(R.id.chart_3);
        tabViews[0].getPaint().setAntiAlias(true);
        tabViews[1].getPaint().setAntiAlias(true);
        tabViews[2].getPaint().setAntiAlias(true);
        tabViews[0].getPaint().setFlags(tabViews[0].getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tabViews[1].getPaint().setFlags(tabViews[1].getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tabViews[2].getPaint().setFlags(tabViews[2].getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tabViews[0].setOnClickListener(this);
        tabViews[1].setOnClickListener(this);
        tabViews[2].setOnClickListener(this);

        // The tab labels must be read here, before the three setText calls and the popup list that
        // depend on them.
        chartTypes = getResources().getStringArray(R.array.chart_type);
        tabViews[0].setText(chartTypes[0]);
        tabViews[1].setText(chartTypes[1]);
        tabViews[2].setText(chartTypes[2]);
        chartContainer = (FrameLayout) rootView.findViewById(R.id.fl_container);

        scienceText = (TextView) rootView.findViewById(R.id.tv_item_science);
        // Entries 3 through 15 (thirteen labels) become the popup's choices. Popup position i
        // therefore matches page i + 3.
        chartTypeList = Arrays.asList(Arrays.copyOfRange(chartTypes, 3, 16));

        // Tab 0 is the default. Its label, highlight and page are set before the database content
        // is loaded.
        selectedType = chartTypes[0];
        highlightTab(0);
        //默认选中第一个
        showChartFragment(0);
        loadAnalysisContent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any activity other than
        // DayAnalysisActivity.
        activity = (DayAnalysisActivity) context;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens on view creation, but the matching unregister is in onDestroy, not
        // onDestroyView.
        CommonUtils.getInstance().register(this);
        View root = inflater.inflate(R.layout.fragment_sleepevaluationofanalysis, container, false);
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.getInstance().unregister(this);
    }

    /**
     * 收到事件后从Activity取得data并交给当前图表
     *
     * @param event
     */
    public void onEventMainThread(StateEvent event) {
        // Always re-reads the host's current statistics and hands them to whichever chart page is
        // visible.
        data = activity.getStatisticsData();
        currentFragment.handleEvent(data);
    }

    /**
     * 拿到是所选参数pos
     *
     * @param event
     */
    public void onEventMainThread(PositionEvent event) {
        int position = event.position;
        // The popup is dismissed only for a real position other than 0; -1 and 0 leave it as it
        // is.
        if (-1 != position) {
            if (chartTypeDialog != null && position != 0) {
                chartTypeDialog.dismiss();
            }
        }
    }

    /**
     * Gives callers, such as chart pages, the host activity held by this fragment.
     */
    public DayAnalysisActivity getActivity2() {
        return activity;
    }

    /**
     * Returns the last statistics received through a StateEvent, or null before any arrives.
     */
    public StatisticsParser.DataBean getData() {
        return data;
    }

    /**
     * 处理点击事件
     *
     * @param view
     */
    @Override
    protected void handleClick(View view) {
        switch (view.getId()) {
            case R.id.chart_more:
                if(chartTypeDialog == null){
                    // The popup is built with the label selected at that moment. Later tab clicks
                    // update it through clearSelection and setSwitchType.
                    chartTypeDialog = new CharsSwitchPopupWindow(getActivity(), selectedType, chartTypeList);
                    chartTypeDialog.setListener(this);
                    chartTypeDialog.showAt(chartMore);
                }else{
                    chartTypeDialog.toggle(chartMore);
                }
                break;
            case R.id.chart_1:
                selectedType = chartTypes[0];
                highlightTab(0);
                showChartFragment(0);
                if (chartTypeDialog != null) {
                    chartTypeDialog.clearSelection();
                    // The first tab switches the popup to TYPE_HIGH; the other two tabs use
                    // TYPE_SHORT.
                    chartTypeDialog.setSwitchType(CharsSwitchPopupWindow.SwitchType.TYPE_HIGH);
                }
                break;
            case R.id.chart_2:
                selectedType = chartTypes[1];
                highlightTab(1);
                showChartFragment(1);
                if (chartTypeDialog != null) {
                    chartTypeDialog.clearSelection();
                    chartTypeDialog.setSwitchType(CharsSwitchPopupWindow.SwitchType.TYPE_SHORT);
                }
                break;
            case R.id.chart_3:
                selectedType = chartTypes[2];
                highlightTab(2);
                showChartFragment(2);
                if (chartTypeDialog != null) {
                    chartTypeDialog.clearSelection();
                    chartTypeDialog.setSwitchType(CharsSwitchPopupWindow.SwitchType.TYPE_SHORT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新Tab样式,根据position将其选中的高亮,position所对应tab的高亮
     *
     * @param position 需要选中的tab
     */
    private void highlightTab(int position) {
        // Exactly one tab is colored as selected when position is 0–2. Any other position leaves
        // all three unselected.
        for (int i = 0; i < tabViews.length; i++) {
            if (i == position) {
                tabViews[i].setTextColor(getResources().getColor(R.color.tab_selected));
            } else {
                tabViews[i].setTextColor(getResources().getColor(R.color.tab_unselected));
            }
        }
    }

    @Override
    public void onCharSelected(int index) {
        // Reads the label before shifting the index, because chartTypeList is indexed from the
        // popup's own 0.
        selectedType = chartTypeList.get(index);
        index = index + 3;
        //列表中的类型排在前三个tab之后,所以+3
        highlightTab(index);
        showChartFragment(index);
    }
}
