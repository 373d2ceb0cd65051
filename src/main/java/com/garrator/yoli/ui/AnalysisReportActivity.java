/*
 * Shows a report passed as JSON in the "reportBean" intent extra. Gson decodes it; the score and a
 * 0 to 5 star rating go at the top, and eight analysis items are listed in a RecyclerView.
 * onCreate sets the layout and calls initViews. initViews finds the score views before bindReport
 * writes to them, and bindReport fills analysisList before the adapter is attached. Each row's
 * title holds a metric label with its value, and its result text is green or red depending on the
 * sign of the result code.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.adapter.BaseRecyclerAdapter;
import com.garrator.yoli.adapter.RecyclerViewHolder;
import com.garrator.yoli.bean.AnalysisObj;
import com.garrator.yoli.bean.ReportBean;
import com.garrator.yoli.bean.SlepScoreAnalysisObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import com.google.gson.Gson;

public class AnalysisReportActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Backs analysisAdapter; it is filled once by bindReport, and its order is the on-screen row
     * order.
     */
    private List<AnalysisObj> analysisList = new ArrayList<>();
    private TextView scoreText;
    private RatingBar ratingBar;

    /**
     * Formats a minute count as "head:HHhMMm", or with 小时/分钟 units when the default locale's
     * language is zh. One day (1440) is subtracted once for values of 1440 or more. For example,
     * 1535 becomes 95, so m = 35 and h = 1, giving "head:01h35m"; 2900 becomes 1460, giving
     * "head:24h20m".
     */
    private String formatTime(String head,int time){
        if(time>=1440){
            time = time - 1440;
        }
        int h,m;
        m = time%60;
        // Both branches give the whole-hour count; 120 gives m = 0 and h = 2, and 95 gives m = 35
        // and h = (95 - 35) / 60 = 1.
        if(m==0){
            h = time/60;
            m=0;
        }else{
            h = (time-m)/60;
        }
        Log.i("语言","语言1："+YoliApplication.getAppContext().getResources().getConfiguration().locale.getCountry());
        Locale locale = YoliApplication.getAppContext().getResources().getConfiguration().locale;//获取设备系统语音类型，返回如：zh_CN
        Log.i("语言","语言2："+Locale.getDefault().getLanguage());
        locale = YoliApplication.getAppContext().getResources().getConfiguration().locale;
        if(Locale.getDefault().getLanguage().equals("zh")){
            // Hours and minutes under 10 get a leading zero; hours of 100 or more print every
            // digit.
            return head +":"+(h<10?("0"+h):h) +"小时"+ (m<10? ("0"+m):m)  +"分钟";
        }else{
            return head + ":"+(h<10?("0"+h):h) +"h"+ (m<10? ("0"+m):m)  +"m";
        }
    }

    /**
     * Binds one analysis row. The title is white, and the result text is green when the result
     * code is 0 or more and red when it is negative. The score effect is shown as plain number
     * text, and the item background's alpha is set to 10 out of 255.
     */
    private BaseRecyclerAdapter<AnalysisObj> analysisAdapter = new BaseRecyclerAdapter<>(analysisList, new BaseRecyclerAdapter.ItemBinder<AnalysisObj>() {
        @Override
        public void bindItem(AnalysisObj analysisObj, RecyclerViewHolder holder, int viewType, int position) {
            holder.setText(R.id.tv_title, analysisObj.getType());
            holder.setTextColor(R.id.tv_title, Color.argb(255, 255, 255, 255));
            holder.setText(R.id.tv_resultText, analysisObj.getResultText());
            if (analysisObj.getResultCode() >= 0) {
                holder.setTextColor(R.id.tv_resultText, Color.rgb(55, 219, 99));
            } else {
                holder.setTextColor(R.id.tv_resultText, Color.rgb(238, 94, 71));
            }
            // 最后一项不显示分隔线
            if(position==7){
                // Index 7 is the last row only because bindReport adds exactly eight items.
                holder.getView(R.id.bottom_line).setVisibility(View.INVISIBLE);
            }
            holder.setText(R.id.tv_suggestion, analysisObj.getSuggestion());
            holder.setText(R.id.tv_scoreEffect, String.valueOf(analysisObj.getScoreEffect()));
            ((LinearLayout)holder.getView(R.id.ll_item_bg)).getBackground().setAlpha(10);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.layout_item_anaylsis;
        }
    });

    /**
     * The order of steps matters: bindReport needs scoreText and ratingBar found first and must
     * fill analysisList before the adapter is set.
     */
    private void initViews() {
        scoreText = findViewById(R.id.tv_score);
        recyclerView = findViewById(R.id.mRecyclerView);
        ratingBar = findViewById(R.id.rb_rating);

        // 显示或隐藏单位
        TextView unitText = findViewById(R.id.tv_unit);
        Locale locale = YoliApplication.getAppContext().getResources().getConfiguration().locale;//获取设备系统语音类型，返回如：zh_CN
        // The unit label shows only for a zh default language, the same test formatTime uses to
        // pick its units.
        if(!Locale.getDefault().getLanguage().equals("zh")){
            unitText.setVisibility(View.GONE);
        }else{
            unitText.setVisibility(View.VISIBLE);
        }

        bindReport();  // 绑定报告数据

        Intent intent = getIntent();

        String analysisMessage = intent.getStringExtra("reportBean");
        ReportBean reportBean = new Gson().fromJson(analysisMessage, ReportBean.class);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // analysisList already holds its eight items here, so attaching the adapter displays them
        // without a notify call.
        recyclerView.setAdapter(analysisAdapter);

        NestedScrollView nestedScrollView = findViewById(R.id.ll_analysis);
        recyclerView.setFocusable(false);
    }

    /**
     * Maps a score to stars: 90 and up gives 5, 80 to 89 gives 4, 70 to 79 gives 3, 60 to 69 gives
     * 2, 40 to 59 gives 1, and anything lower gives 0. For example, 75 gives 3.
     */
    private int scoreToRating(int score) {
        if (score >= 90) {
            return 5;
        } else if (score >= 80 && score < 90) {
            return 4;
        } else if (score >= 70 && score < 80) {
            return 3;
        } else if (score >= 60 && score < 70) {
            return 2;
        } else if (score >= 40 && score < 60) {
            return 1;
        } else {
            return 0;
        }
    }

    private void bindReport() {
        // With no zone given, SimpleDateFormat uses the device's default time zone, so the onset
        // time shown depends on it.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String reportMessage = getIntent().getStringExtra("reportBean");
        ReportBean reportBean = new Gson().fromJson(reportMessage, ReportBean.class);

        // Requires the decoded report to hold a sleep analysis with a score analysis; each of the
        // eight items below is changed in place.
        SlepScoreAnalysisObj scoreObj = reportBean.getSlepAnalysis().getSlepScoreAnalysis();
        scoreText.setText(String.valueOf(reportBean.getSlepScore()));
        ratingBar.setRating(scoreToRating(reportBean.getSlepScore()));

        // Minute values pass through formatTime, so sleep and latency of a full day or more wrap
        // once.
        scoreObj.getSlepMinAnalysis().setType(formatTime(getString(R.string.string_smsc), reportBean.getSlepMin()));

        // The onset value is wrapped in a Date, which takes epoch milliseconds, and shown as
        // HH:mm.
        scoreObj.getSlepOstMntAnalysis().setType(getString(R.string.string_rssk) + ":" + sdf.format(new Date(reportBean.getSlepOstMnt())));
        scoreObj.getLatnMinAnalysis().setType(formatTime(getString(R.string.string_rssc), reportBean.getLatnMin()));

        scoreObj.getAwakOffBTimsAnalysis().setType(getString(R.string.wakeTimes) + ":" + reportBean.getOffBTims() + getString(R.string.report_times));
        // Percentages are rounded to one decimal: 87.46 × 10 = 874.6, which rounds to 875, and 875
        // / 10 gives 87.5.
        scoreObj.getSlepEfficAnalysis().setType(getString(R.string.string_smxl) + ":" + Math.round(reportBean.getSlepEffic()*10)/(float)10 + "%");
        scoreObj.getDeepSPrctAnalysis().setType(getString(R.string.string_sszb) + ":" + Math.round(reportBean.getDeepSPrct()*10)/(float)10 + "%");
        scoreObj.getRemSPrctAnalysis().setType(getString(R.string.string_remsc) + ":" + Math.round(reportBean.getREMSPrct()*10)/(float)10 + "%");
        scoreObj.getAhiAnalysis().setType("AHI:" + Math.round(reportBean.getAHI()*10)/(float)10);

        // The add order here sets the row order and places the AHI item at index 7, which the
        // binder treats as last.
        analysisList.add(scoreObj.getSlepMinAnalysis());
        analysisList.add(scoreObj.getSlepOstMntAnalysis());
        analysisList.add(scoreObj.getLatnMinAnalysis());
        analysisList.add(scoreObj.getAwakOffBTimsAnalysis());
        analysisList.add(scoreObj.getSlepEfficAnalysis());
        analysisList.add(scoreObj.getDeepSPrctAnalysis());
        analysisList.add(scoreObj.getRemSPrctAnalysis());
        analysisList.add(scoreObj.getAhiAnalysis());
    }


    @Override
    void handleClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up views in it.
        setContentView(R.layout.activity_analysis_report);

        initViews();
    }
}
