/*
 * Shows one day's sleep report in a three-page ViewPager, with a collapsible month calendar for
 * picking the day and a header showing whose data is viewed. loadLastReport and loadReport post
 * JSON carrying userId, the MD5 of the token and, when a region user is set, associateUserId; a
 * report that comes back is cached in the database, kept in the report field, followed by
 * loadReportWord, and announced with a StartEvent, while the word response posts a StopEvent.
 * Opening the calendar calls loadReportScores, which caches that month's scores and colours the
 * days by score band. Several methods share two pieces of state: dateText, whose yyyy-MM-dd text
 * is split and parsed again, and startDay/endDay, which must be set before loadReportScores runs.
 * Event-bus callbacks for IntValueEvent, IndexHolder and TouchHolder trigger reloads, resets and
 * closing the calendar.
 */
package com.garrator.yoli.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.garrator.yoli.utils.ImageLoader;
import com.common.network.http.callback.ResultCallback;
import com.common.network.util.LogUtil;
import com.flyco.tablayout.SegmentTabLayout;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.umeng.analytics.MobclickAgent;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.ReportBean;
import com.garrator.yoli.bean.ReportScore;
import com.garrator.yoli.bean.ReportScoreDb;
import com.garrator.yoli.bean.ReportWordDataBean;
import com.garrator.yoli.dialog.AccountPopWindow;
import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.dialog.ProgressDialog;
import com.garrator.yoli.event.IndexHolder;
import com.garrator.yoli.event.IntValueEvent;
import com.garrator.yoli.event.StartEvent;
import com.garrator.yoli.event.StopEvent;
import com.garrator.yoli.event.TouchHolder;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.ReportScoresParser;
import com.garrator.yoli.parser.ReportWordParser;
import com.garrator.yoli.parser.SleepCreateCheckParser;
import com.garrator.yoli.parser.SleepReportParser;
import com.garrator.yoli.ui.view.CircleImageView;
import com.garrator.yoli.ui.view.PlaceHolderView;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.HttpUtils;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 报告
 */
public class ReportFragment extends BaseFragment implements CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener, CalendarView.OnCalendarInterceptListener {
    /**
     * Static, so one dialog handle is shared by every instance; only showProgressDialog and
     * dismissProgressDialog touch it, apart from the ProgressDialogUtils dialog that the requests
     * use.
     */
    private static ProgressDialog progressDialog;
    //当前用户头像
    private CircleImageView avatarImage;
    //当前用户昵称
    private TextView nickNameText;
    /**
     * Mirrors the latest onHiddenChanged value and starts as false; the IntValueEvent handler
     * reloads the report only while this is false.
     */
    boolean hidden;
    /**
     * Set from the word response in loadReportWord, just before a StopEvent is posted; it stays
     * null until the first successful word request and keeps its old value when a request fails.
     */
    public ReportWordDataBean wordData;
    /**
     * The report currently on screen, replaced by loadLastReport or loadReport after initIndex has
     * been called on it.
     */
    public ReportBean report;
    SegmentTabLayout tabLayout;
    ViewPager viewPager;
    private FragmentActivity activity;
    private RelativeLayout reportNgLayout;
    private TextView dateText;
    private CalendarLayout calendarLayout;
    private LinearLayout calendarContent;
    TextView calendarTitle;
    TextView toTodayText;
    ImageView leftArrow, rightArrow;
    CalendarView calendarView;
    /**
     * Day as yyyyMMdd, built in onCalendarSelect; the placeholder retry reloads this day, and it
     * stays null until the calendar first reports a selection.
     */
    String selectedDay;
    PlaceHolderView placeHolder;
    /**
     * Month bounds as yyyyMMdd, sent by loadReportScores; for February 2024 they are "20240201"
     * and "20240229". computeMonthRange or the non-click branch of onCalendarSelect must set them
     * before a score request.
     */
    String startDay, endDay;
    private String TAG = "ReportFragment";
    // 日历面板是否展开
    private boolean calendarExpanded = false;
    // 首次展开日历时加载当月评分的标志位
    private boolean needsScoreLoad = true;
    // 当前选中的日期
    private com.haibin.calendarview.Calendar selectedCalendar = null;
    // 首次进入Tab时自动加载的标志
    boolean autoLoadPending = true;
    /**
     * Looked up in initViews, so it is null before the view exists; the two mask methods check for
     * null and can be called at any time.
     */
    private ImageView maskImage;
    /*
     * 显示遮罩
     * */
    public void showMaskIcon() {
        // Changes visibility only when it differs from the target, so repeated calls cost nothing.
        if(maskImage!=null && maskImage.getVisibility()!=View.VISIBLE){
            maskImage.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 隐藏遮罩
     * */
    public void hideMaskIcon() {
        if(maskImage!=null && maskImage.getVisibility()!=View.GONE){
            maskImage.setVisibility(View.GONE);
        }
    }
    /**
     * 加载当月报告列表并标记日程
     */
    private void loadReportScores() {
        // Body for the month-score request: user id, the MD5 of the token, the optional associate
        // id and the startDay/endDay range.
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("userId", YoliApplication.getInstance().getUId());
        jsonObject.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));

        // A region user set in the application means another account is being viewed, so its id
        // goes along as associateUserId.
        if (YoliApplication.getInstance().getRegionUser() != null) {
            jsonObject.addProperty("associateUserId", YoliApplication.getInstance().getCurrentUserId());
        }
        jsonObject.addProperty("startDay", startDay);
        jsonObject.addProperty("endDay", endDay);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // The fragment is the request's OkGo tag, so requests can be found or cancelled by this
        // fragment.
        com.lzy.okgo.request.PostRequest<String> object = com.lzy.okgo.OkGo.<String>post(HttpURLs.USER_REPORT_SCORES).tag(this);
        object.upRequestBody(body);
        object.execute(new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                ReportScoresParser parser = gson.fromJson(response.body(), ReportScoresParser.class);
                // An unparsable or empty answer returns early, so the calendar keeps whatever
                // marks it had and nothing is cached.
                if (parser == null || parser.getData() == null || parser.getData().getScoreList() == null || parser.getData().getScoreList().size() <= 0) {
                    return;
                }
                // 将 rId 为 -1 的过滤掉
                ArrayList<ReportScore> scores = new ArrayList<>();
                for(int i = 0; i < parser.getData().getScoreList().size(); i++) {
                    com.garrator.yoli.bean.ReportScore sc = parser.getData().getScoreList().get(i);
                    // Entries whose rId is -1 are left out of the cached list and are never
                    // coloured.
                    if (sc.getrId() != -1) {
                        scores.add(sc);
                    }
                }
                // When every entry had rId -1, nothing is saved or marked.
                if (scores.size() <= 0) {
                    return;
                }
                // The month key comes from the first entry of the unfiltered list: a day
                // "20240307" gives the forSearch key "202403". If the substring fails, the
                // exception is caught and forSearch stays unset.
                com.garrator.yoli.bean.ReportScore first = parser.getData().getScoreList().get(0);
                ReportScoreDb reportScoreDb = new ReportScoreDb();
                try {
                    reportScoreDb.setForSearch(first.getDay().substring(0, 6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reportScoreDb.setuId(YoliApplication.getInstance().getCurrentUserId());
               reportScoreDb.setData(scores);
                // 先删旧数据再插入
                DbManager.getDatabase().delete(com.litesuits.orm.db.assit.WhereBuilder.create(ReportScoreDb.class, "forSearch = ? and uId = ?", new String[]{first.getDay().substring(0, 6), YoliApplication.getInstance().getCurrentUserId()}));
                DbManager.getDatabase().save(reportScoreDb);
                // 标记日历
                markScoresOnCalendar(reportScoreDb);
            }
        });
    }

    /**
     * Does nothing when no dialog is held; clearing the field afterwards lets the next
     * showProgressDialog build a fresh dialog.
     */
    public static void dismissProgressDialog() {
        if (progressDialog == null)
        {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * 顯示當天日期
     */
    private void showToday() {
        //显示占位图片
        placeHolder.showNoData();
        // Until a report arrives the pages stay invisible behind the placeholder, and only the
        // date line shows.
        viewPager.setVisibility(View.INVISIBLE);
        dateText.setVisibility(View.VISIBLE);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        // Today's date must be in dateText before computeMonthRange runs, because that method
        // reads the month back from this text.
        dateText.setText(dateFormat.format(curDate));

        calendarView.scrollToCurrent();
        computeMonthRange();
    }

    /**
     * Expects dateText to hold yyyy-MM-dd: "2024-03-07" splits into 2024, 3 and 7. Other text
     * makes the parse or the array index throw. The calendar jumps to that day first, then
     * loadLastReport fetches the newest report, which can move dateText and the calendar to a
     * different day.
     */
    private void scrollCalendarToDate() {
        String date = dateText.getText().toString().trim();
        String[] dates = date.split("-");
        calendarView.scrollToCalendar(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]), Integer.parseInt(dates[2]));

        //显示占位图片
        placeHolder.showNoData();
        viewPager.setVisibility(View.INVISIBLE);
        dateText.setVisibility(View.VISIBLE);
        loadLastReport();
    }


    /**
     * Turns the month shown in dateText into startDay and endDay. With "2024-02-15": y=2024 and
     * m=2 give month "02", minDay 1 becomes "01" and maxDay is 29, so startDay is "20240201" and
     * endDay is "20240229". maxDay is at least 28, so it needs no zero padding.
     */
    private void computeMonthRange() {
        String date = dateText.getText().toString().trim();
        String[] dates = date.split("-");
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the year and month so the month cannot roll over: if today
        // were the 31st and the target February, a lenient Calendar would normalise to March and
        // give March's last day.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        int y = Integer.parseInt(dates[0]);
        int m = Integer.parseInt(dates[1]);

        calendar.set(Calendar.YEAR, y);
        // java.util.Calendar months count from 0, hence m - 1.
        calendar.set(Calendar.MONTH, m - 1);

        String month = m < 10 ? "0" + m : "" + m;
        int minDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        String minDayStr = minDay < 10 ? "0" + minDay : "" + minDay;
        startDay = y + month + minDayStr;
        endDay = y + month + maxDay;
    }

    /**
     * Shows reportNgLayout, the prompt to generate a report, only when the server reports exists
     * == 0. Every other outcome hides it: a region user is being viewed, the time falls outside
     * the isMorning window, the request fails, or the answer cannot be read.
     */
    private void checkCreateReport() {
        //亲属账号模式下不检测报告是否可生成
        if (YoliApplication.getInstance().getRegionUser() != null) {
            reportNgLayout.setVisibility(View.GONE);
            return;
        }
        // 仅在 06:00-12:00 之间请求检测报告接口
        if (!isMorning()) {
            reportNgLayout.setVisibility(View.GONE);
            return;
        }
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("userId", YoliApplication.getInstance().getUId());
        jsonObject.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        if (YoliApplication.getInstance().getRegionUser() != null) {
            jsonObject.addProperty("associateUserId", YoliApplication.getInstance().getCurrentUserId());
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        com.lzy.okgo.request.PostRequest<String> object = com.lzy.okgo.OkGo.<String>post(HttpURLs.USER_CHECK_REPORT_CREATE).tag(this);
        object.upRequestBody(body);
        object.execute(new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                reportNgLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                SleepCreateCheckParser parser = gson.fromJson(response.body(), SleepCreateCheckParser.class);
                if (parser != null && parser.getData() != null) {
                    // exists == 0 shows the prompt; tapping it opens the confirm dialog in
                    // handleClick that leads to createReport.
                    if (parser.getData().getExists() == 0) {
                        reportNgLayout.setVisibility(View.VISIBLE);
                    } else {
                        reportNgLayout.setVisibility(View.GONE);
                    }
                } else {
                    reportNgLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Shows the viewed region user's remark name and avatar, or the signed-in account's nickname
     * and avatar when there is none, then rechecks the report prompt for that account.
     */
    private void refreshUserInfo() {
        if (YoliApplication.getInstance().getRegionUser() != null) {
            nickNameText.setText(YoliApplication.getInstance().getRegionUser().getRemarkName());
            // 先清空旧头像
            avatarImage.setImageBitmap(null);
            ImageLoader.loadImage(getActivity(), YoliApplication.getInstance().getRegionUser().getAvatar(), avatarImage);
        } else {
            nickNameText.setText(YoliApplication.getInstance().getAccount().getNickname());
            // 先清空旧头像
            avatarImage.setImageBitmap(null);
            ImageLoader.loadImage(getActivity(), YoliApplication.getInstance().getAccount().getAvatar(), avatarImage);
        }
        checkCreateReport();
    }

    /**
     * Updates the header only when the user's own account is being viewed, so a relative's name
     * and avatar on screen are not replaced by the user's own.
     */
    private void refreshSelfUserInfo() {
        if (YoliApplication.getInstance().getRegionUser() == null) {
            nickNameText.setText(YoliApplication.getInstance().getAccount().getNickname());
            ImageLoader.loadImage(getActivity(), YoliApplication.getInstance().getAccount().getAvatar(), avatarImage);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the onEventMainThread handlers
        // receive events for the whole life of the fragment, also while it is hidden or its view
        // is gone.
        CommonUtils.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.getInstance().unregister(this);
    }

    /**
     * A value of 0 resets everything tied to the viewed account; any other value only refreshes
     * the signed-in user's own name and avatar.
     */
    public void onEventMainThread(IntValueEvent event) {
        if (event == null) return;
        if (event.value == 0) {
            // Re-arming autoLoadPending lets the next IndexHolder event with index 1 load the
            // newest report again, and needsScoreLoad makes the next calendar opening refetch
            // scores.
            autoLoadPending = true;
            refreshUserInfo();
            calendarExpanded = false;
            needsScoreLoad = true;
            // 收起日历面板
            calendarContent.setVisibility(View.GONE);
            // An empty scheme map removes the previous account's coloured days.
            calendarView.setSchemeDate(new java.util.HashMap<>());
            calendarView.scrollToCurrent();
            // 页面可见时重新加载报告
            if (!hidden) {
                // Reloads the newest report right away only when the fragment is visible; while
                // hidden, the re-armed autoLoadPending defers it to the next IndexHolder event.
                scrollCalendarToDate();
                CommonUtils.getInstance().post(new StartEvent());
                CommonUtils.getInstance().post(new StopEvent());
            }
        } else {  // 只更新本人昵称和头像
            refreshSelfUserInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored for the IntValueEvent handler, which skips the immediate reload while hidden.
        this.hidden = hidden;
    }

    /**
     * Asks the server to generate a report for the signed-in user; the body has no
     * associateUserId. The progress dialog is closed on both outcomes, and only a success code
     * moves on to loadLastReport to show the new report.
     */
    private void createReport() {
        ProgressDialogUtils.show(requireActivity());
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("userId", YoliApplication.getInstance().getUId());
        jsonObject.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        com.lzy.okgo.request.PostRequest<String> object = com.lzy.okgo.OkGo.<String>post(HttpURLs.USER_REPORT_CREATE).tag(this);
        object.upRequestBody(body);
        object.execute(new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                ProgressDialogUtils.dismiss();
                com.google.gson.Gson gson = new com.google.gson.Gson();
                SleepReportParser result = gson.fromJson(response.body(), SleepReportParser.class);
                if (result != null && result.getCode() == EventCodes.successCode) {
                    loadLastReport();
                }
            }
        });
    }

    /**
     * 獲取最后一個報告日期的報告詳情
     */
    private void loadLastReport() {
        // Fetches the most recent report, the same way for the user's own account and for a viewed
        // one, and moves dateText and the calendar to that report's day.
        ProgressDialogUtils.show(requireActivity());
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("userId", YoliApplication.getInstance().getUId());
        jsonObject.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        if (YoliApplication.getInstance().getRegionUser() != null) {
            jsonObject.addProperty("associateUserId", YoliApplication.getInstance().getCurrentUserId());
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        com.lzy.okgo.request.PostRequest<String> object = com.lzy.okgo.OkGo.<String>post(HttpURLs.USER_LAST_REPORT_DATE_GET).tag(this);
        object.upRequestBody(body);
        object.execute(new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                ProgressDialogUtils.dismiss();
                viewPager.setVisibility(View.INVISIBLE);
                // A null response shows the no-data placeholder, while a response that failed
                // shows the network-error one; in both cases the pages stay hidden.
                if (response == null) {
                    //显示占位图片（断网或者其它），点击重新刷新数据
                    placeHolder.showNoData();
                } else {
                    //显示占位图片（断网或者其它），点击重新刷新数据
                    placeHolder.showNetError();
                }
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                ProgressDialogUtils.dismiss();
                com.google.gson.Gson gson = new com.google.gson.Gson();
                SleepReportParser parser = gson.fromJson(response.body(), SleepReportParser.class);
                // Unlike loadReport, this path also needs the success code before it treats data
                // as a report.
                if (parser != null && parser.getData() != null && parser.getCode() == EventCodes.successCode) {
                    // Each non-null array field is copied into its matching ...Array string with
                    // Arrays.toString before saving, so an array {1, 2, 3} is stored as "[1, 2,
                    // 3]".
                    ReportBean report =parser.getData();
                    // 将数组对象转换为字符串形式存储到数据库中
                    //distribApn,distribAHT,distribTO,slepPhas ，curvHRMin ，curvRRMin ，normMDens
                    if (report .getDistribApn() != null)
                        report .setDistribApnArray("" + Arrays.toString(report .getDistribApn()));

                    if (report .getDistribAHT() != null)
                        report .setDistribAHTArray("" + Arrays.toString(report .getDistribAHT()));

                    if (report .getDistribTO() != null)
                        report .setDistribTOArray("" + Arrays.toString(report .getDistribTO()));

                    if (report .getSlepPhas() != null)
                        report .setSlepPhasArray("" + Arrays.toString(report .getSlepPhas()));

                    if (report .getCurvHRMin() != null)
                        report .setCurvHRMinArray("" + Arrays.toString(report .getCurvHRMin()));

                    if (report .getCurvRRMin() != null)
                        report .setCurvRRMinArray("" + Arrays.toString(report .getCurvRRMin()));

                    if (report .getNormMDens() != null)
                        report .setNormMDensArray("" + Arrays.toString(report .getNormMDens()));

                    // Removing any row with the same day and user first keeps one cached report
                    // per day per user.
                    DbManager.getDatabase().delete(com.litesuits.orm.db.assit.WhereBuilder.create(ReportBean.class,"day = ? and uid =?",new String[]{report .getDay(),YoliApplication.getInstance().getCurrentUserId()}));
                    DbManager.getDatabase().save(report);

                    try {
                        // The report day "20240307" becomes "2024-03-07" for dateText and is then
                        // split so the calendar scrolls to it. A parse failure is caught, and the
                        // report is still shown with the old date text.
                        String str = TimeUtils.date2String(TimeUtils.string2Date(parser.getData().getDay(), "yyyyMMdd"), "yyyy-MM-dd");
                        dateText.setText(str);
                        String[] dates = str.split("-");
                        calendarView.scrollToCalendar(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]), Integer.parseInt(dates[2]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //隐藏占位图片
                    placeHolder.hide();
                    viewPager.setVisibility(View.VISIBLE);

                    // The field is replaced and indexed before loadReportWord and the StartEvent,
                    // so code reacting to those sees the new report.
                    ReportFragment.this.report = report;
                    ReportFragment.this.report.initIndex();
                    loadReportWord(report.getReportId());
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    Date curDate = new Date(System.currentTimeMillis());
                    String curDateStr = dateFormat.format(curDate);

                    // A report for today already exists, so the prompt to generate one is hidden.
                    if (report.getDay().equals(curDateStr)) {
                        reportNgLayout.setVisibility(View.GONE);
                    }

                    // StartEvent is posted once the report is in place; the matching StopEvent
                    // comes later from loadReportWord when the words arrive, and only if that
                    // request succeeds.
                    CommonUtils.getInstance().post(new StartEvent());
                } else {
                    // 没有报告，隐藏ViewPager，显示占位图
                    placeHolder.showNoData();
                    viewPager.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    @Override
    protected void initViews(View rootView) {
        avatarImage = (CircleImageView) rootView.findViewById(R.id.icon_image);
        nickNameText = (TextView) rootView.findViewById(R.id.nick_name);
        maskImage = (ImageView)rootView.findViewById(R.id.iv_mask) ;
        nickNameText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        tabLayout = (SegmentTabLayout) rootView.findViewById(R.id.tl);
        // Title order must match ReportPagerAdapter, whose getItem and getPageTitle use the same
        // order: evaluation, parameters, apnea.
        String[] titles = new String[]{getString(R.string.string_sleep_evaluation), getString(R.string.string_parameter), getString(R.string.string_apnea)};
        tabLayout.setTabData(titles);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp);
        FragmentPagerAdapter pagerAdapter = new ReportPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page alive once created, so switching tabs
        // does not destroy and rebuild them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabReselect(int i) {

            }

            @Override
            public void onTabSelect(int i) {
                // A tab tap drives the pager, and onPageSelected below drives the tab on swipe,
                // which keeps the two in step both ways; analytics events go out only for tabs 1
                // and 2.
                viewPager.setCurrentItem(i);
                if (i == 1) {
                    MobclickAgent.onEvent(getActivity(), EventCodes.EVENT_TAB_PARAMETER);
                } else if (i == 2) {
                    MobclickAgent.onEvent(getActivity(), EventCodes.EVENT_TAB_APNEA);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                tabLayout.setCurrentTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        reportNgLayout = (RelativeLayout) rootView.findViewById(R.id.report_ng_layout);
        reportNgLayout.setOnClickListener(this);

        dateText = (TextView) rootView.findViewById(R.id.calendar_tv);
        dateText.setOnClickListener(this);
        calendarContent = (LinearLayout) rootView.findViewById(R.id.calendarContent);
        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);
        // 全屏触摸消耗，防止穿透；点击空白区域关闭日历由事件总线处理
        calendarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the calendar layout, so touches do not
                // reach views beneath it.
                return true;
            }
        });
        calendarTitle = (TextView) rootView.findViewById(R.id.c_v_title);
        toTodayText = (TextView) rootView.findViewById(R.id.c_v_to_today);
        toTodayText.setOnClickListener(this);
        leftArrow = (ImageView) rootView.findViewById(R.id.c_v_l_img);
        rightArrow = (ImageView) rootView.findViewById(R.id.c_v_r_img);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnYearChangeListener(this);
        calendarView.setOnCalendarInterceptListener(this);

        placeHolder = (PlaceHolderView) rootView.findViewById(R.id.place);
        placeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 模式为 1 时点击重新加载
                if (placeHolder.getMode() == 1) {
                    // A retry in mode 1 reloads selectedDay, the calendar's selected day, not the
                    // newest report.
                    placeHolder.hide();
                    // 重新加载选中日期的报告
                    loadReport(selectedDay);
                }
            }
        });

        // Fills the header, then puts today's date and the placeholder in place; the report itself
        // loads later, from the IndexHolder or IntValueEvent handlers.
        refreshUserInfo();
        showToday();
        System.out.println("日志：initView");
        LogUtil.log(TAG, "ReportFragment init end");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the life of the view.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        return view;
    }

    @Override
    protected void handleClick(View v) {
        // Arrow and today taps only move the calendar's month; the library then calls
        // onMonthChange, which reloads scores when the panel is open.
        switch (v.getId()) {
            case R.id.c_v_to_today:
                calendarView.scrollToCurrent();
                break;
            case R.id.c_v_l_img:
                calendarView.scrollToPre();
                break;
            case R.id.c_v_r_img:
                calendarView.scrollToNext();
                break;
            case R.id.icon_image:
            case R.id.nick_name:
                //新提示框提示用户
                AccountPopWindow popWindow = new AccountPopWindow(getContext(), 1);
                popWindow.show(nickNameText);
                break;
            case R.id.calendar_tv:
                // 点击日期展开/收起日历面板
                if (calendarExpanded) {
                    calendarContent.setVisibility(View.GONE);
                    calendarExpanded = false;
                } else {
                    calendarContent.setVisibility(View.VISIBLE);
                    calendarExpanded = true;
                    if (needsScoreLoad) {
                        needsScoreLoad = false;
                        // 计算当月起止日期并加载评分
                        computeMonthRange();
                        String date = dateText.getText().toString().trim();
                        String[] dates = date.split("-");
                        Calendar calendar = Calendar.getInstance();
                        int y = Integer.parseInt(dates[0]);
                        int m = Integer.parseInt(dates[1]);
                        calendar.set(Calendar.YEAR, y);
                        calendar.set(Calendar.MONTH, m - 1);
                        String month = m < 10 ? "0" + m : "" + m;
                        loadReportScores();
                    }
                }
                // Logged on every tap, whether the panel opens or closes.
                MobclickAgent.onEvent(getActivity(), EventCodes.EVENT_CALENDAR_CLICK);
                break;
            case R.id.report_ng_layout:
                // Generating a report needs a confirm; on confirm, the month range is recomputed
                // from the dateText shown at that moment.
                CommonDialog dialog = new CommonDialog(getActivity());
                dialog.setTitle(R.string.dialog_warning);
                dialog.setSubtitleText(getResources().getString(R.string.dialog_report_notification));
                dialog.hideTitleBar();
                dialog.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        //生成报告
                        createReport();
                        //重新计算当月起止日期
                        computeMonthRange();
                    }

                    @Override
                    public void cancel() {

                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 判断当前时间是否在 06:00 与 12:00 之间
     *
     * @return true 表示当前时间在 06:00 与 12:00 之间
     */
    public boolean isMorning() {
        // Formats the current time as HH:mm and parses it back, so it and the two bounds are all
        // times on the same default day and compare by hour and minute only. At 09:30 the result
        // is true; at exactly 06:00 or 12:00 it is false, because isBetween excludes both ends.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String currentTime = sdf.format(new Date()); // 获取当前时间（HH:mm格式）
        Date nowDate = null;
        Date morningStart = null;
        Date morningEnd = null;

        try {
            nowDate = sdf.parse(currentTime);
            morningStart = sdf.parse("06:00");
            morningEnd = sdf.parse("12:00");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Boolean.valueOf(isBetween(nowDate, morningStart, morningEnd));
    }

    /**
     * Both ends are exclusive: after(begin) and before(end) fail when currentDate equals either
     * bound.
     */
    public static boolean isBetween(Date currentDate, Date startTime, Date endTime) {
        Calendar date = Calendar.getInstance();
        date.setTime(currentDate);
        Calendar begin = Calendar.getInstance();
        begin.setTime(startTime);
        Calendar end = Calendar.getInstance();
        end.setTime(endTime);
        return date.after(begin) && date.before(end);
    }

    /**
     * Fixed at three pages; any index other than 0 or 1 gives the apnea page.
     */
    class ReportPagerAdapter extends FragmentPagerAdapter {
        public ReportPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                return new SleepEvaluationFragment();
            } else if (i == 1) {
                return new AnalysisChartFragment();
            } else {
                return new ApneaFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.string_sleep_evaluation);
            } else if (position == 1) {
                return getString(R.string.string_parameter);
            } else {
                return getString(R.string.string_apnea);
            }
        }
    }

    /**
     * Closes the open calendar when a touch lands above or below the panel and outside the
     * dateText band. With the panel at y=400 and height 600, a touch at rawY 1100 is outside the
     * panel because it is greater than 1000.
     */
    public void onEventMainThread(TouchHolder event) {
        // 日历面板展开时，拦截点击区域外的事件用于关闭
        if (calendarExpanded && calendarContent != null) {
            int[] loc = new int[2];
            calendarContent.getLocationOnScreen(loc);
            int height = calendarContent.getHeight();
            float rawY = event.motionEvent.getRawY();
            if (loc[1] > rawY || rawY > loc[1] + height) {
                // 触摸位置位于日历面板外（上方或下方）
                // 排除 dateText 自身区域
                int[] dateLoc = new int[2];
                int dateH = dateText.getHeight();
                dateText.getLocationOnScreen(dateLoc);
                float rawX = event.motionEvent.getRawX();
                // Touches on dateText are left alone; otherwise a tap on dateText could close the
                // panel here, and the click toggle in handleClick would then open it again.
                if (rawX < dateLoc[0] || rawY < dateLoc[1] || rawY > dateLoc[1] + dateH) {
                    calendarContent.setVisibility(View.GONE);
                    calendarExpanded = false;
                }
            }
        }
    }

    /**
     * 进入Tab后首次自动加载最新报告
     */
    public void onEventMainThread(IndexHolder event) {
        // Loads the newest report only for index 1 and only once until an IntValueEvent with value
        // 0 re-arms autoLoadPending.
        if (event == null) return;
        if (event.index == 1 && autoLoadPending) {
            autoLoadPending = false;
            scrollCalendarToDate();
            CommonUtils.getInstance().post(new StartEvent());
            CommonUtils.getInstance().post(new StopEvent());
        }
    }

    /**
     * A dialog that is already showing is reused; otherwise a new one is created and replaces the
     * held reference.
     */
    public static void showProgressDialog(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = ProgressDialog.LoadingDialogFactory.create(context);
        progressDialog.show();
    }

    /**
     * 获取报告词库（科普、分析文字），到达后通知子页面刷新文字
     */
    private void loadReportWord(String reportId) {
        // Unlike the JSON requests, this signed request sends the raw token in a parameter map,
        // with request code 56 and the report id as its tag. Errors are ignored, so wordData keeps
        // its old value and no StopEvent is posted.
        Map<String, String> params = new HashMap<>();
        params.put("token", YoliApplication.getInstance().getToken());
        params.put("reportId", reportId);
        if (YoliApplication.getInstance().getRegionUser() != null) {
            params.put("associateUserId", YoliApplication.getInstance().getCurrentUserId());
        }
        HttpUtils.requestSignedWithTag(getActivity(), HttpURLs.USER_REPORT_WORD_GET, 56, params, new ResultCallback() {
            @Override
            public void onError(Call call, Exception e, int requestCode) {
            }

            @Override
            public void onResponse(Object response, int requestCode) {
                // The result is cast to ReportWordParser; wordData is set before StopEvent so
                // listeners read the new words.
                wordData = ((ReportWordParser) response).data;
                CommonUtils.getInstance().post(new StopEvent());
            }
        }, reportId);
    }

    /**
     * 根据日期獲取報告內容
     */
    private void loadReport(String day) {
        // Loads the report for one yyyyMMdd day. It does not check the response code and does not
        // touch dateText or the calendar position; onCalendarSelect sets dateText itself.
        ProgressDialogUtils.show(requireActivity());
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("userId", YoliApplication.getInstance().getUId());
        jsonObject.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        if (YoliApplication.getInstance().getRegionUser() != null) {
            jsonObject.addProperty("associateUserId", YoliApplication.getInstance().getCurrentUserId());
        }

        jsonObject.addProperty("day", day);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        com.lzy.okgo.request.PostRequest<String> object = com.lzy.okgo.OkGo.<String>post(HttpURLs.USER_REPORT_GET).tag(this);
        object.upRequestBody(body);
        object.execute(new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                ProgressDialogUtils.dismiss();
                viewPager.setVisibility(View.INVISIBLE);
                if (response == null) {
                    //显示占位图片（断网或者其它），点击重新刷新数据
                    placeHolder.showNoData();
                } else {
                    //显示占位图片（断网或者其它），点击重新刷新数据
                    placeHolder.showNetError();
                }
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                ProgressDialogUtils.dismiss();
                com.google.gson.Gson gson = new com.google.gson.Gson();
                SleepReportParser parser = gson.fromJson(response.body(), SleepReportParser.class);
                if (parser != null && parser.getData() != null) {
                    ReportBean report =parser.getData();
                    // 将数组对象转换为字符串形式存储到数据库中
                    //distribApn,distribAHT,distribTO,slepPhas ，curvHRMin ，curvRRMin ，normMDens
                    if (report .getDistribApn() != null)
                        report .setDistribApnArray("" + Arrays.toString(report .getDistribApn()));

                    if (report .getDistribAHT() != null)
                        report .setDistribAHTArray("" + Arrays.toString(report .getDistribAHT()));

                    if (report .getDistribTO() != null)
                        report .setDistribTOArray("" + Arrays.toString(report .getDistribTO()));

                    if (report .getSlepPhas() != null)
                        report .setSlepPhasArray("" + Arrays.toString(report .getSlepPhas()));

                    if (report .getCurvHRMin() != null)
                        report .setCurvHRMinArray("" + Arrays.toString(report .getCurvHRMin()));

                    if (report .getCurvRRMin() != null)
                        report .setCurvRRMinArray("" + Arrays.toString(report .getCurvRRMin()));

                    if (report .getNormMDens() != null)
                        report .setNormMDensArray("" + Arrays.toString(report .getNormMDens()));

                    // Same per-day, per-user replacement in the cache as in loadLastReport.
                    DbManager.getDatabase().delete(com.litesuits.orm.db.assit.WhereBuilder.create(ReportBean.class,"day = ? and uid =?",new String[]{report .getDay(),YoliApplication.getInstance().getCurrentUserId()}));
                    DbManager.getDatabase().save(report);

                    //隐藏占位图片
                    placeHolder.hide();
                    viewPager.setVisibility(View.VISIBLE);

                    ReportFragment.this.report = report;
                    ReportFragment.this.report.initIndex();
                    loadReportWord(report.getReportId());
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    Date curDate = new Date(System.currentTimeMillis());
                    String curDateStr = dateFormat.format(curDate);

                    if (report.getDay().equals(curDateStr)) {
                        reportNgLayout.setVisibility(View.GONE);
                    }
                    CommonUtils.getInstance().post(new StartEvent());
                } else {
                    // 没有报告，隐藏ViewPager，显示占位图
                    placeHolder.showNoData();
                    viewPager.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    // 月份切换回调
    @Override
    public void onMonthChange(int year, int month) {
        // 构造该月的日历对象，按非点击选择处理
        com.haibin.calendarview.Calendar cal = new com.haibin.calendarview.Calendar();
        // Only year and month are filled in. Treating the change as a non-click selection updates
        // the title and selectedDay, and reloads scores only when the panel is open.
        cal.setYear(year);
        cal.setMonth(month);
        onCalendarSelect(cal, false);
    }

    /**
     * 按睡眠评分在日历上标记不同颜色
     */
    private void markScoresOnCalendar(ReportScoreDb reportsDb) {
        // Gets year and month from forSearch: "202403" parses to 2024 and, since Calendar.MONTH
        // counts from 0, month 2 + 1 = 3. If parsing fails, both stay 0.
        try {
            Map<String, com.haibin.calendarview.Calendar> scheme = new HashMap<>();
            // forSearch 为 yyyyMM，从中解析年月
            int year = 0, month = 0;
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
                c.setTime(df.parse(reportsDb.getForSearch()));
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH) + 1;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < reportsDb.getData().size(); i++) {
                // Score bands: 90 and above cl_5, 80–89 cl_4, 70–79 cl_2, 60–69 cl_3, above 0 and
                // below 60 cl_1; a score of 0 or less matches no band, keeps -1 and gets no mark.
                // A score of 85 gives cl_4.
                int color = -1;
                com.garrator.yoli.bean.ReportScore data = reportsDb.getData().get(i);
                if (data.getSlepScore() >= 90) {
                    color = getResources().getColor(R.color.cl_5);
                } else if (data.getSlepScore() <= 89 && data.getSlepScore() >= 80) {
                    color = getResources().getColor(R.color.cl_4);
                } else if (data.getSlepScore() <= 79 && data.getSlepScore() >= 70) {
                    color = getResources().getColor(R.color.cl_2);
                } else if (data.getSlepScore() <= 69 && data.getSlepScore() >= 60) {
                    color = getResources().getColor(R.color.cl_3);
                } else if (data.getSlepScore() > 0 && data.getSlepScore() < 60) {
                    color = getResources().getColor(R.color.cl_1);
                }
                if (color != -1) {
                    com.haibin.calendarview.Calendar calendar = newScheme(year, month,
                            Integer.valueOf(data.getDay().substring(6, 8)), color, "");
                    // Keyed by the Calendar's toString(), so two scores for the same day keep only
                    // the later one.
                    scheme.put(calendar.toString(), calendar);
                }
            }
            // setSchemeDate swaps in the whole map, so marks from earlier months disappear.
            calendarView.setSchemeDate(scheme);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a mark for one day with the given colour and text; markScoresOnCalendar passes an
     * empty text, so only the colour shows.
     */
    private com.haibin.calendarview.Calendar newScheme(int y, int m, int d, int color, String text) {
        com.haibin.calendarview.Calendar scheme = new com.haibin.calendarview.Calendar();
        scheme.setYear(y);
        scheme.setMonth(m);
        scheme.setDay(d);
        scheme.setSchemeColor(color);
        scheme.setScheme(text);
        return scheme;
    }

    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        selectedCalendar = calendar;
        // As used here, getYear() supplies the year, getMonth() the 1-based month and getDay() the day. Month and
        // day are zero-padded, so selectedDay is always yyyyMMdd: month 3, day 7 ends in "0307".
        String title = calendar.getYear() + "/" + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth());
        calendarTitle.setText(title);
        // 拼接日期字符串
        selectedDay = calendar.getYear() + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : "" + calendar.getMonth())
                + (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay());
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        DateFormat dsf = new SimpleDateFormat("yyyy-MM-dd");
        // A tapped day closes the panel, loads that day's report and shows the day as yyyy-MM-dd:
        // "20240307" becomes "2024-03-07".
        if (isClick) {
            // 用户点击具体日期，加载该日期报告
            calendarContent.setVisibility(View.GONE);
            calendarExpanded = false;
            loadReport(selectedDay);
            try {
                dateText.setText(dsf.format(sdf.parse(selectedDay)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (calendarExpanded) {
            // 月份切换，重新计算月份范围并请求数据
            Calendar mCal = Calendar.getInstance();
            // Day 1 is set before year and month, for the same rollover reason as in
            // computeMonthRange; for month 4 of 2024 this gives startDay "20240401" and endDay
            // "20240430".
            mCal.set(Calendar.DAY_OF_MONTH, 1);
            mCal.set(Calendar.YEAR, calendar.getYear());
            mCal.set(Calendar.MONTH, calendar.getMonth() - 1);
            int minDay = mCal.getActualMinimum(Calendar.DAY_OF_MONTH);
            int maxDay = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
            String month = calendar.getMonth() < 10 ? "0" + calendar.getMonth() : "" + calendar.getMonth();
            String minDayStr = minDay < 10 ? "0" + minDay : "" + minDay;
            startDay = calendar.getYear() + month + minDayStr;
            endDay = calendar.getYear() + month + maxDay;
            System.out.println("日志：" + "startDay=" + startDay + "endDay=" + endDay);
            // Non-click selections fetch scores only while the panel is open, so month changes
            // with the panel closed make no request.
            loadReportScores();
        }
    }

    // 未来日期不可选
    @Override
    public boolean onCalendarIntercept(com.haibin.calendarview.Calendar calendar) {
        Calendar today = Calendar.getInstance();
        // Returning true blocks the date: any calendar whose getTimeInMillis() is past the current instant,
        // compared to the millisecond.
        return calendar.getTimeInMillis() > today.getTimeInMillis();
    }

    // 不需要的其它回调
    @Override
    public void onYearChange(int year) { }
    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) { }
    /**
     * Taps on blocked future dates are ignored, and no feedback is given.
     */
    @Override
    public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendar, boolean isOutside) { }
}
