/*
 * Shows a three-page analysis for a day range given by the "start" and "end" intent extras in
 * yyyyMMdd form. onCreate turns the range into one MM/dd label per day, links the tab strip and
 * the pager in both directions, and keeps the pager hidden. It then calls loadNotes, which sets
 * the pager adapter when the notes request ends and then calls loadStatistics. loadStatistics
 * stores the parsed bean, with the labels as its x values, and posts StateEvent. The pages read
 * the results through getStatisticsData and getDateLabels, and the placeholder view shows the
 * failure states and offers a retry.
 */
package com.garrator.yoli.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.common.network.http.callback.ResultCallback;
import com.google.gson.JsonObject;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.event.PositionEvent;
import com.garrator.yoli.event.StateEvent;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.ui.fragment.ApneaAnalysisFragment;
import com.garrator.yoli.ui.fragment.ParameterAnalysisFragment;
import com.garrator.yoli.ui.fragment.SleepEvaluationFragment2;
import com.garrator.yoli.ui.view.PlaceHolderView;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.HttpUtils;
import com.garrator.yoli.utils.ModuleFactory;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DayAnalysisActivity extends BaseActivity {

    private final static String TAG8 = "DayAnalysisActivity";

    SegmentTabLayout tabLayout;

    ViewPager viewPager;

    String startDay, endDay;

    PlaceHolderView placeHolderView;

    /**
     * Null until a statistics response arrives with the success code, so getStatisticsData returns
     * null before then and after any failed load.
     */
    private StatisticsParser.DataBean statisticsData;

    /**
     * Holds one MM/dd label per day from startDay through endDay and is given to the bean as its
     * xValues; if parsing fails it keeps only the labels added before the failure.
     */
    private ArrayList<String> dateLabels;

    private ImageView maskImage;

    /**
     * Builds a JSON body with userId, the MD5 of the token, associateUserId (only when a region
     * user exists) and the range, then posts it with the activity as request tag. Its progress
     * dialog is dismissed in both callbacks.
     */
    private void loadStatistics() {
        ProgressDialogUtils.show(this);
        JsonObject kvArray = new JsonObject();
        kvArray.addProperty("userId", YoliApplication.getInstance().getUId());
        // Unlike loadNotes, which passes the raw token to HttpUtils.requestSigned, this body
        // carries only the token's MD5 hash.
        kvArray.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        if (YoliApplication.getInstance().getRegionUser() != null) {
            kvArray.addProperty("associateUserId", YoliApplication.getInstance().getCurrentUserId());
        }
        kvArray.addProperty("startDay", startDay);
        kvArray.addProperty("endDay", endDay);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), kvArray.toString());

        PostRequest<String> req = OkGo.<String>post(HttpURLs.USER_STATISTICS)
                .tag(this);
        req.upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
                placeHolderView.showNetError();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                Gson jsonParser = new Gson();
                // A null parse result shows the no-data placeholder, while a parsed response with
                // any other code shows the network-error placeholder.
                StatisticsParser statisticsParser = jsonParser.fromJson(response.body(), StatisticsParser.class);

                if (statisticsParser != null) {
                    // Order matters here: xValues is set before initValidData. StateEvent is
                    // posted only after the bean is prepared, so code reacting to it reads the
                    // finished data through getStatisticsData().
                    if (statisticsParser.getCode() == EventCodes.successCode) {
                        StatisticsParser.DataBean statisticsData = statisticsParser.getData();
                        // onCreate set the pager INVISIBLE, and this is the only place that shows
                        // it, so after any failure it stays hidden behind the placeholder.
                        viewPager.setVisibility(View.VISIBLE);
                        DayAnalysisActivity.this.statisticsData = statisticsData;
                        DayAnalysisActivity.this.statisticsData.getStringChartNumbersHashMap();
                        DayAnalysisActivity.this.statisticsData.xValues = dateLabels;
                        DayAnalysisActivity.this.statisticsData.initValidData();
                        CommonUtils.getInstance().post(new StateEvent());
                    } else {
                        placeHolderView.showNetError();
                    }

                } else {
                    placeHolderView.showNoData();
                }
            }
        });

    }

    /**
     * The pages read the range's notes and knowledge texts (STATISTICS_NOTE, which MRequestParser stores in the
     * *OfAnalysis tables) when they are made, so they are made once the notes have come (or failed); then the
     * statistics load.
     */
    private void loadNotes() {
        Map<String, String> params = new HashMap<>();
        params.put("token", YoliApplication.getInstance().getToken());
        if (YoliApplication.getInstance().getRegionUser() != null) {
            params.put("associateUserId", YoliApplication.getInstance().getCurrentUserId());
        }
        params.put("startDay", startDay);
        params.put("endDay", endDay);
        HttpUtils.requestSigned(this, HttpURLs.STATISTICS_NOTE, HttpURLs.MODE_STATISTICS_NOTE, params, new ResultCallback() {
            @Override
            public void onError(Call call, Exception e, int requestCode) {
                // A failed notes request is passed on as a null response, so the pages are still
                // built and the statistics still load without the notes.
                onResponse(null, requestCode);
            }

            @Override
            public void onResponse(Object response, int requestCode) {
                // Stops here if the activity was destroyed while the request was pending, so no
                // adapter is attached and no statistics request is sent.
                if (isDestroyed()) return;
                viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
                loadStatistics();
            }
        });
    }

    @Override
    void handleClick(View view) {

    }

    /**
     * Changes visibility only when it differs from the current state, and does nothing until
     * onCreate has found the view.
     */
    public void hideMask() {
        if (maskImage != null && maskImage.getVisibility() != View.GONE) {
            maskImage.setVisibility(View.GONE);
        }
    }

    public void showMask() {
        if (maskImage != null && maskImage.getVisibility() != View.VISIBLE) {
            maskImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_analysis);
        // Both extras must be yyyyMMdd strings, because they are parsed below and are also sent
        // unchanged as startDay and endDay in both requests.
        startDay = getIntent().getStringExtra("start");
        endDay = getIntent().getStringExtra("end");
        dateLabels = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // A fixed locale keeps parsing and formatting the same whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

        SimpleDateFormat format2 = new SimpleDateFormat("MM/dd", Locale.CHINA);

        // The start label is added before the loop, and each pass adds one day before it checks
        // whether to stop. For an end two days after the start, the labels are start, start+1 and
        // start+2. If end equals start, the check fails only after start+1 is added, so there are
        // two labels.
        try {
            Date start = format.parse(startDay);
            Date end = format.parse(endDay);
            dateLabels.add(format2.format(start));
            calendar.setTime(start);
            Date curr;
            while (true) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                curr = calendar.getTime();
                String currStr = format.format(curr);
                dateLabels.add(format2.format(curr));
                // The string test stops the loop on the end day itself. The time test stops it
                // once the current day passes end, for example when end is before start.
                if (TextUtils.equals(endDay, currStr) || end.getTime() < curr.getTime()) {
                    break;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        maskImage = findViewById(R.id.iv_mask);
        tabLayout = findViewById(R.id.tl);
        // Tab titles follow the same 0, 1, 2 order as TabPagerAdapter.getItem and getPageTitle.
        String[] title = {getString(R.string.string_sleep_evaluation), getString(R.string.string_parameter), getString(R.string.string_apnea)};
        tabLayout.setTabData(title);
        viewPager = findViewById(R.id.vp);
        //设置tab点击事件相关监听
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {

            }

            @Override
            public void onTabSelect(int position) {
                try {
                    CommonUtils.getInstance().post(new PositionEvent(position));
                    viewPager.setCurrentItem(position);
                    if (position == 0) {
                        MobclickAgent.onEvent(DayAnalysisActivity.this, EventCodes.EVENT_10025);
                    } else if (position == 1) {
                        MobclickAgent.onEvent(DayAnalysisActivity.this, EventCodes.EVENT_10026);
                    } else {
                        MobclickAgent.onEvent(DayAnalysisActivity.this, EventCodes.EVENT_10027);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the user swipes between pages.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        placeHolderView = findViewById(R.id.place);
        placeHolderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only mode 1 retries, and it reloads only the statistics, because loadNotes has
                // already attached the pages.
                if (placeHolderView.getMode() == 1) {
                    placeHolderView.hide();
                    loadStatistics();
                }
            }
        });

        viewPager.setVisibility(View.INVISIBLE);
        loadNotes();
        // Logs the first page's event on open, because showing page 0 at the start does not
        // trigger onTabSelect.
        MobclickAgent.onEvent(this, EventCodes.EVENT_10025);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the ModuleFactory cache each time this activity is destroyed.
        ModuleFactory.clearCache();
    }

    /**
     * Maps positions 0 and 1 to their own fragments; every other position returns the apnea page.
     * getItem builds a new fragment each time it is called.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return new SleepEvaluationFragment2();
            else if (position == 1)
                return new ParameterAnalysisFragment();
            else
                return new ApneaAnalysisFragment();

        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return getString(R.string.string_sleep_evaluation);
            else if (position == 1)
                return getString(R.string.string_parameter);
            else
                return getString(R.string.string_apnea);
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of tab titles set in onCreate.
            return 3;
        }
    }

    public StatisticsParser.DataBean getStatisticsData() {
        return statisticsData;
    }

    /**
     * Returns the live list rather than a copy, the same list that was given to the bean as
     * xValues.
     */
    public ArrayList<String> getDateLabels() {
        return dateLabels;
    }
}
