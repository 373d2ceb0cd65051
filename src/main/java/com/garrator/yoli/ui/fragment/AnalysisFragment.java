/*
 * Shows a month calendar whose days are colored by sleep score, with shortcuts and two date fields
 * that open a range analysis screen. A month change reaches onCalendarSelect with isClick false.
 * That sets startDay and endDay for the month and either fetches scores from the server or reads
 * that month's cached ReportScoreDb, falling back to the server when the cache is empty. A
 * successful fetch replaces the cached row for that month and user, and showScores turns each
 * score into a colored mark. Account-switch and tab events set needsReload and firstLoad so the
 * next visible moment refetches, while clicking a day fills whichever date field has focus.
 */
package com.garrator.yoli.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrator.yoli.utils.ImageLoader;
import com.haibin.calendarview.CalendarView;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.ReportScore;
import com.garrator.yoli.bean.ReportScoreDb;
import com.garrator.yoli.dialog.AccountPopWindow;
import com.garrator.yoli.event.IndexHolder;
import com.garrator.yoli.event.IntValueEvent;
import com.garrator.yoli.event.StartEvent;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.ReportScoresParser;
import com.garrator.yoli.ui.DayAnalysisActivity;
import com.garrator.yoli.ui.view.CircleImageView;
import com.garrator.yoli.ui.view.LineEditText;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AnalysisFragment extends BaseFragment implements CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener, CalendarView.OnCalendarInterceptListener {

    private static String TAG = "AnalysisFragment";
    TextView titleText;
    ImageView leftArrowImage;
    ImageView rightArrowImage;
    TextView toTodayView;
    CalendarView calendarView;
    private TextView searchButton;
    private LineEditText beginEdit;
    private LineEditText endEdit;
    //NOTE 頭像
    private CircleImageView avatarImage;
    //NOTE 名字
    private TextView nickNameView;
    //NOTE 用來标示是不是有数据已经加载
    private boolean firstLoad = true;

    private com.haibin.calendarview.Calendar selectedDate = null;
    /**
     * These are the yyyyMMdd bounds of the month last handled by onCalendarSelect with isClick
     * false, and fetchReportScores sends them as-is. For example, February 2024 gives 20240201 and
     * 20240229.
     */
    String startDay;
    String endDay;
    /**
     * This mirrors onHiddenChanged. While it is true, month changes still update the title and the
     * bounds but load no scores.
     */
    boolean hidden;
    /**
     * Set on an account switch and consumed by whichever comes first: the fragment becoming
     * visible or an IndexHolder event with index 2. Either one then refetches the current range.
     */
    boolean needsReload = false;

    @Override
    protected void initViews(View rootView) {
        avatarImage = (CircleImageView) rootView.findViewById(R.id.icon_image);
        // Clicks on the name's parent view reach handleClick by that view's id, where
        // ll_personal_info opens the account popup.
        nickNameView = rootView.findViewById(R.id.nick_name);
        ((View) nickNameView.getParent()).setOnClickListener(this);
        updateHeader();
        titleText = (TextView) rootView.findViewById(R.id.c_v_title);
        toTodayView = (TextView) rootView.findViewById(R.id.c_v_to_today);
        toTodayView.setOnClickListener(this);
        leftArrowImage = (ImageView) rootView.findViewById(R.id.c_v_l_img);
        rightArrowImage = (ImageView) rootView.findViewById(R.id.c_v_r_img);
        leftArrowImage.setOnClickListener(this);
        rightArrowImage.setOnClickListener(this);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnYearChangeListener(this);
        calendarView.setOnCalendarInterceptListener(this);
        // The title is year/month with the month zero-padded, e.g. 2024/03.
        titleText.setText(String.valueOf(calendarView.getCurYear()) + "/" + (calendarView.getCurMonth() < 10 ? ("0" + calendarView.getCurMonth()) : calendarView.getCurMonth()));
        rootView.findViewById(R.id.tv_7).setOnClickListener(this);
        rootView.findViewById(R.id.tv_15).setOnClickListener(this);
        rootView.findViewById(R.id.tv_30).setOnClickListener(this);
        beginEdit = rootView.findViewById(R.id.begin_et);
        beginEdit.setOnClickListener(this);
        endEdit = rootView.findViewById(R.id.end_et);
        endEdit.setOnClickListener(this);
        /* ED屏蔽复制黏贴功能*/
        beginEdit.setLongClickable(false);
        // With long-press and text selection off, the fields can only be filled by tapping
        // calendar days.
        endEdit.setLongClickable(false);
        beginEdit.setTextIsSelectable(false);
        endEdit.setTextIsSelectable(false);
        // This shows the hint on press and returns false, so the usual focus and click handling
        // still runs.
        beginEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AnalysisFragment.this.showToast(AnalysisFragment.this.getResources().getString(R.string.analysis_ed_notification));
                }
                return false;
            }
        });
        endEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AnalysisFragment.this.showToast(AnalysisFragment.this.getResources().getString(R.string.analysis_ed_notification));
                }
                return false;
            }
        });
        try {
            //通过反射调用setShowSoftInputOnFocus，获取焦点时不弹出软键盘
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
            // If any reflection step throws, the exception is only printed and the fields keep the
            // default keyboard behavior.
            method.setAccessible(false);
            method.invoke(beginEdit, false);
            method.invoke(endEdit, false);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        TextView beginTv = rootView.findViewById(R.id.begin_tv);
        TextView endTv = rootView.findViewById(R.id.end_tv);
        beginTv.setOnClickListener(this);
        endTv.setOnClickListener(this);
        searchButton = (TextView) rootView.findViewById(R.id.search);
        searchButton.setOnClickListener(this);
        // Giving the begin field focus first means the first tapped day becomes the start date,
        // and focus then alternates between the two fields.
        beginEdit.requestFocus();
        jumpToToday();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in createContentView.
        CommonUtils.getInstance().unregister(this);
    }

    /**
     * Value 0 means the account changed. The header is redrawn and the old score marks are
     * cleared. firstLoad goes back to true so the next visible month selection goes to the server,
     * and needsReload covers the case where the fragment is hidden. Any other value only refreshes
     * the user's own name and avatar.
     */
    public void onEventMainThread(IntValueEvent event) {
        if (event == null) return;
        if (event.value == 0) {
            needsReload = true;
            updateHeader();
            firstLoad = true;
            calendarView.setSchemeDate(new HashMap<String, com.haibin.calendarview.Calendar>());
            //切换账号刷新日历
            calendarView.scrollToCurrent();
        } else {
            updateSelfInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        com.common.network.util.LogUtil.d(TAG, "onHiddenChanged:" + hidden);
        // The refetch uses the startDay and endDay already stored. Clearing firstLoad stops
        // onCalendarSelect from fetching a second time.
        if (needsReload && !hidden) {
            needsReload = false;
            firstLoad = false;
            fetchReportScores(49);
        }
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens when the view is created, so events can arrive until onDestroy
        // unregisters.
        CommonUtils.getInstance().register(this);
        return inflater.inflate(R.layout.fragment_analysis, container, false);
    }

    /**
     * This only acts when no region user is selected; otherwise the header keeps showing the
     * region user.
     */
    private void updateSelfInfo() {
        if (YoliApplication.getInstance().getRegionUser() == null) {
            nickNameView.setText(YoliApplication.getInstance().getAccount().getNickname());
            ImageLoader.loadImage(getActivity(), YoliApplication.getInstance().getAccount().getAvatar(), avatarImage);
        }

    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()) {
            case R.id.c_v_l_img:
                calendarView.scrollToPre();
                break;
            case R.id.c_v_r_img:
                calendarView.scrollToNext();
                break;
            case R.id.c_v_to_today:
                calendarView.scrollToCurrent();
                break;
            // Offsets 0, 1 and 2 give ranges of 7, 15 and 30 days that end today.
            case R.id.tv_7:
                openRangeAnalysis(0);
                break;
            case R.id.tv_15:
                openRangeAnalysis(1);
                break;
            case R.id.tv_30:
                openRangeAnalysis(2);
                break;
            case R.id.ll_personal_info:
                AccountPopWindow accountPopWindow = new AccountPopWindow(getContext(), 2);
                accountPopWindow.show(nickNameView);
                break;
            case R.id.begin_et:
            case R.id.begin_tv:
                showToast(getResources().getString(R.string.analysis_ed_notification));
                // Tapping a filled date field moves the cursor to its start.
                if (beginEdit.getText() != null && !TextUtils.isEmpty(beginEdit.getText().toString()))
                    beginEdit.setSelection(0);
                break;
            case R.id.end_et:
            case R.id.end_tv:
                showToast(getResources().getString(R.string.analysis_ed_notification));
                if (endEdit.getText() != null && !TextUtils.isEmpty(endEdit.getText().toString()))
                    endEdit.setSelection(0);
                break;
            case R.id.search:
                // Checks run in order: both fields filled, begin strictly before end, then a span
                // under 59 days. compareDates must return -1, so an equal date or an unparsable
                // one is rejected. For example, 20240101 to 20240229 is 59 days and is refused,
                // while 20240101 to 20240228 is 58 days and is accepted.
                if (TextUtils.isEmpty(beginEdit.getText().toString())) {
                    showToast(getString(R.string.analysis_start));
                    return;
                }
                if (TextUtils.isEmpty(endEdit.getText().toString())) {
                    showToast(getString(R.string.analysis_end));
                    return;
                }
                if (compareDates(beginEdit.getText().toString(), endEdit.getText().toString()) != -1) {
                    showToast(getString(R.string.analysis_s_x_e));
                    return;
                }
                if (daysBetween(beginEdit.getText().toString(), endEdit.getText().toString()) >= 59) {
                    showToast(getString(R.string.analysis_range));
                    return;
                }
                // Both dates are passed to DayAnalysisActivity as yyyyMMdd strings under the
                // extras "start" and "end".
                Intent intent = new Intent();
                intent.setClass(getActivity(), DayAnalysisActivity.class);
                intent.putExtra("start", beginEdit.getText().toString());
                intent.putExtra("end", endEdit.getText().toString());
                launchIntent(intent);
                break;
        }
    }

    /**
     * end is the calendar's current date as yyyyMMdd, and start is today minus 6, 14 or 29 days,
     * so the range includes both ends. Any offset other than 0 or 1 uses 29. For example, today
     * 20240315 with offset 0 gives start 20240309.
     */
    private void openRangeAnalysis(int offset) {
        String end = String.valueOf(calendarView.getCurYear()) + (calendarView.getCurMonth() < 10 ? "0" + calendarView.getCurMonth() : calendarView.getCurMonth() + "")
                + (calendarView.getCurDay() < 10 ? "0" + calendarView.getCurDay() : calendarView.getCurDay() + "");
        String start;

        if (offset == 0) {
            start = formatDateDaysAgo(6);
        } else if (offset == 1) {
            start = formatDateDaysAgo(14);
        } else {
            start = formatDateDaysAgo(29);
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), DayAnalysisActivity.class);
        intent.putExtra("start", start);
        intent.putExtra("end", end);
        launchIntent(intent);
    }

    /**
     * Calendar is lenient here, so a negative day of month rolls back into the previous month. For
     * example, 20240303 minus 6 sets DATE to -3, which gives 20240226.
     */
    private String formatDateDaysAgo(int amount) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - amount);
        return sdf.format(calendar.getTime());
    }

    /**
     * Only REQUEST falls back to the cache on error. REQUEST_AUTO is used after the cache came
     * back empty, so it has no such fallback.
     */
    private static final int REQUEST = 49;
    private static final int REQUEST_AUTO = 50;

    /**
     * The body carries the user id, an MD5 of the stored token, and startDay and endDay.
     * associateUserId is added only when a region user is selected.
     */
    private void fetchReportScores(final int request) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("userId", YoliApplication.getInstance().getUId());
        body.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        if (YoliApplication.getInstance().getRegionUser() != null)
            body.addProperty("associateUserId", YoliApplication.getInstance().getCurrentUserId());
        body.addProperty("startDay", startDay);
        body.addProperty("endDay", endDay);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
        com.lzy.okgo.OkGo.<String>post(HttpURLs.USER_REPORT_SCORES)
                .tag(this).upRequestBody(requestBody)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    // For REQUEST, this shows the cached row for the calendar's getCurYear and
                    // getCurMonth month rather than startDay. Type 0 keeps an empty cache from
                    // starting another fetch.
                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        if (request == REQUEST) {
                            String monthStr;
                            if (calendarView.getCurMonth() < 10) {
                                monthStr = "0".concat(String.valueOf(calendarView.getCurMonth()));
                            } else {
                                monthStr = String.valueOf(calendarView.getCurMonth());
                            }
                            loadScoresFromDb(String.valueOf(calendarView.getCurYear()) + monthStr, 0);
                        }
                    }

                    // A missing or empty score list returns without touching the calendar. Entries
                    // whose rId is -1 are dropped. The cache key is the yyyyMM prefix of the first
                    // entry in the unfiltered list. Deleting before saving leaves one row per
                    // month and user.
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                        ReportScoresParser scoresParser = jsonParser.fromJson(response.body(), ReportScoresParser.class);
                        if (scoresParser == null || scoresParser.getData() == null || scoresParser.getData().getScoreList() == null || scoresParser.getData().getScoreList().size() <= 0)
                            return;
                        ArrayList<ReportScore> scores = new ArrayList<>();
                        for (int i = 0; i < scoresParser.getData().getScoreList().size(); i++) {
                            ReportScore score = scoresParser.getData().getScoreList().get(i);
                            if (score.getrId() != -1) {
                                scores.add(score);
                            }
                        }
                        if (scores.size() > 0) {
                            ReportScore item = scoresParser.getData().getScoreList().get(0);
                            ReportScoreDb scoreDb = new ReportScoreDb();
                            try {
                                scoreDb.setForSearch(item.getDay().substring(0, 6));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            scoreDb.setuId(YoliApplication.getInstance().getCurrentUserId());
                            scoreDb.setData(scores);
                            DbManager.getDatabase().delete(com.litesuits.orm.db.assit.WhereBuilder.create(ReportScoreDb.class, "forSearch = ? and uId = ?",
                                    new String[]{item.getDay().substring(0, 6), YoliApplication.getInstance().getCurrentUserId()}));
                            DbManager.getDatabase().save(scoreDb);
                            showScores(scoreDb);
                        }
                    }

                });
    }

    /**
     * Index 2 runs the pending reload, the same as the fragment becoming visible does.
     */
    public void onEventMainThread(IndexHolder event) {
        if (event == null) return;
        if (event.index == 2) {
            if (needsReload) {
                needsReload = false;
                firstLoad = false;
                fetchReportScores(49);
            }
        }
    }

    /**
     * Every StartEvent refetches the current month range from the server.
     */
    public void onEventMainThread(StartEvent event) {
        fetchReportScores(49);
    }

    //NOTE 跳转到今天
    private void jumpToToday() {
        calendarView.scrollToCurrent();
    }

    /**
     * Type 0 only shows cached data. Any other type fetches with REQUEST_AUTO when nothing is
     * cached.
     */
    private void loadScoresFromDb(String forSearch, int type) {
        new LoadScoresTask(type).execute(forSearch);
    }

    /**
     * The query runs off the main thread and onPostExecute applies the result on it. Only the
     * first matching row is shown.
     */
    class LoadScoresTask extends AsyncTask<String, Integer, ArrayList<ReportScoreDb>> {
        int _id;

        LoadScoresTask(int _id) {
            this._id = _id;
        }

        @Override
        protected ArrayList<ReportScoreDb> doInBackground(String... strings) {
            ArrayList<ReportScoreDb> data = DbManager.getDatabase().query(new com.litesuits.orm.db.assit.QueryBuilder(ReportScoreDb.class).where("forSearch = ? and uId = ?", new String[]{strings[0], YoliApplication.getInstance().getCurrentUserId()}));
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<ReportScoreDb> reportScoreDbs) {
            if (!CommonUtils.isListEmpty(reportScoreDbs)) {
                showScores(reportScoreDbs.get(0));
            } else {
                if (_id != 0) {
                    fetchReportScores(REQUEST_AUTO);
                }
            }
        }
    }


    /**
     * Score bands map to colors: 90 and up cl_5, 80–89 cl_4, 70–79 cl_2, 60–69 cl_3, and 1–59
     * cl_1. For example, 85 gives cl_4. The whole mark map is replaced, so days missing from
     * scoreDb lose their marks.
     */
    private void showScores(ReportScoreDb scoreDb) {
        ProgressDialogUtils.dismiss();
        try {
            Map<String, com.haibin.calendarview.Calendar> schemeDate = new HashMap<>();
            for (int i = 0; i < scoreDb.getData().size(); i++) {
                ReportScore score = scoreDb.getData().get(i);

                // -1 means no band matched, so a score of zero or below gets no mark.
                int color = -1;
                if (score.getSlepScore() >= 90) {
                    color = getResources().getColor(R.color.cl_5);
                } else if (score.getSlepScore() <= 89 && score.getSlepScore() >= 80) {
                    color = getResources().getColor(R.color.cl_4);
                } else if (score.getSlepScore() <= 79 && score.getSlepScore() >= 70) {
                    color = getResources().getColor(R.color.cl_2);
                } else if (score.getSlepScore() <= 69 && score.getSlepScore() >= 60) {
                    color = getResources().getColor(R.color.cl_3);
                } else if (score.getSlepScore() > 0 && score.getSlepScore() < 60) {
                    color = getResources().getColor(R.color.cl_1);
                }


                com.haibin.calendarview.Calendar calendar = null;
                if (color != -1) {
                    // Year, month and day are all read from the score's own yyyyMMdd string,
                    // e.g. a day ending in 15 gives 15. Any exception skips setSchemeDate, leaving
                    // the previous marks in place.
                    calendar = createScheme(Integer.valueOf(score.getDay().substring(0, 4)), Integer.valueOf(score.getDay().substring(4, 6)), Integer.valueOf(score.getDay().substring(6, 8)), color, "");
                    schemeDate.put(calendar.toString(), calendar);
                }
            }
            calendarView.setSchemeDate(schemeDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returning true blocks any day whose time is later than now.
     */
    @Override
    public boolean onCalendarIntercept(com.haibin.calendarview.Calendar calendar) {
        //屏蔽今天之后的日期
        Calendar c = Calendar.getInstance();

        return calendar.getTimeInMillis() > c.getTimeInMillis();
    }

    /**
     * When isClick is false, the month is loaded and the title is set. When isClick is true, the
     * tapped day fills a date field.
     */
    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        selectedDate = calendar;
        if (titleText != null && !isClick) {
            titleText.setText(String.valueOf(calendar.getYear()) + "/" + (calendar.getMonth() < 10 ? ("0" + calendar.getMonth()) : calendar.getMonth()));
            // Setting day 1 keeps the date inside the target month. If today's day, e.g. 31, were
            // kept with February, the date would roll into March and getActualMaximum would return
            // March's length.
            Calendar aCalendar = Calendar.getInstance();
            aCalendar.set(Calendar.DAY_OF_MONTH, 1);
            aCalendar.set(Calendar.YEAR, calendar.getYear());
            aCalendar.set(Calendar.MONTH, calendar.getMonth() - 1);
            int firstDay = aCalendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            int lastDay = aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            com.common.network.util.LogUtil.d(TAG, "Year:" + calendar.getYear());
            com.common.network.util.LogUtil.d(TAG, "Month:" + calendar.getMonth());
            com.common.network.util.LogUtil.d(TAG, "firstDay:" + firstDay);
            com.common.network.util.LogUtil.d(TAG, "lastDay:" + lastDay);

            // monthStr is zero-padded, e.g. "02". firstDay is always 1 here, so it becomes "01".
            // lastDay is at least 28, so it needs no padding.
            String monthStr = (calendar.getMonth() < 10 ? "0" : "").concat(calendar.getMonth() + "");
            startDay = calendar.getYear() + (monthStr) +
                    (firstDay < 10 ? "0" + firstDay : "" + firstDay);
            endDay = calendar.getYear() + (monthStr) + lastDay;
            if (!hidden) {
                ProgressDialogUtils.show(getActivity());
                // firstLoad is true initially and after an account switch, so that selection goes
                // to the server. Later selections read the cache first, type 1.
                if (firstLoad) {
                    firstLoad = false;
                    fetchReportScores(REQUEST);
                } else {
                    loadScoresFromDb(calendar.getYear() + (monthStr), 1);
                }
            }
        } else {
            // shareStr is the clicked day as yyyyMMdd, e.g. 20240305. If neither field has focus,
            // nothing is filled.
            String shareStr = "".concat(calendar.getYear() + "") +
                    (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) +
                    (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay());
            if (beginEdit.hasFocus()) {
                beginEdit.setText(shareStr);
                endEdit.requestFocus();
            } else if (endEdit.hasFocus()) {
                endEdit.setText(shareStr);
                beginEdit.requestFocus();
            }
        }

    }

    @Override
    public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendar, boolean isClick) {


    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    /**
     * The Calendar built here has only a year and month set. Routing it through the isClick false
     * path makes every visible month load its scores.
     */
    @Override
    public void onMonthChange(int year, int month) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        onCalendarSelect(calendar, false);
    }


    @Override
    public void onYearChange(int year) {

    }

    private com.haibin.calendarview.Calendar createScheme(int year, int month, int day, int color, String text) {
        com.haibin.calendarview.Calendar scheme = new com.haibin.calendarview.Calendar();
        scheme.setYear(year);
        scheme.setMonth(month);
        scheme.setDay(day);
        scheme.setSchemeColor(color);
        scheme.setScheme(text);
        return scheme;
    }

    /**
     * Returns 1 when start is after end, -1 when start is before end, and 0 when they are equal.
     * It also returns 0 when either string fails to parse as yyyyMMdd.
     */
    private int compareDates(String dateStartTime, String dateEndTime) {

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Date dateS = null;
        Date dateE = null;
        try {
            dateS = df.parse(dateStartTime);
            dateE = df.parse(dateEndTime);
            //开始时间在结束时间之后
            if (dateS.getTime() > dateE.getTime()) {
                return 1;
            } else {
                if (dateS.getTime() < dateE.getTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Whole days from smdate to bdate, truncated from the millisecond difference. The result is
     * negative if bdate is earlier and 0 if either string fails to parse.
     */
    private int daysBetween(String smdate, String bdate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int between_days = 0;
        try {
            Date d1 = sdf.parse(smdate);
            Date d2 = sdf.parse(bdate);
            between_days = (int) ((d2.getTime() - d1.getTime()) / (1000 * 3600 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return between_days;
    }

    /**
     * The region user's remark name and avatar are shown when a region user is selected, otherwise
     * the account's. The image is cleared first so the previous avatar does not stay up while the
     * new one loads.
     */
    private void updateHeader() {
        if (YoliApplication.getInstance().getRegionUser() != null) {
            nickNameView.setText(YoliApplication.getInstance().getRegionUser().getRemarkName());
            avatarImage.setImageBitmap(null);
            ImageLoader.loadImage(getActivity(), YoliApplication.getInstance().getRegionUser().getAvatar(), avatarImage);
        } else {
            nickNameView.setText(YoliApplication.getInstance().getAccount().getNickname());
            avatarImage.setImageBitmap(null);
            ImageLoader.loadImage(getActivity(), YoliApplication.getInstance().getAccount().getAvatar(), avatarImage);
        }
    }

}
