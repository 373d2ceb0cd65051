/*
 * Draws four CombinedCharts from one set of history data and lets the user save the most recent
 * record. onCreate picks the mode from the "historyId" extra. Without one, it loads the most
 * recent data and shows the save and list buttons; with one, it loads that record's detail and
 * hides both. Each request posts JSON holding userId and an MD5 of the account token, and it shows
 * a progress dialog that both callbacks dismiss. saveHistory sends only after loadHistory has set
 * endTime from a successful response.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.github.mikephil.charting.charts.CombinedChart;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.chart.BodyMoveChartRenderer;
import com.garrator.yoli.chart.HeartRateChartRenderer;
import com.garrator.yoli.chart.PersonChartRenderer;
import com.garrator.yoli.chart.RespiratoryRateChartRenderer;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.parser.DataMarkParser;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DataMarkActivity extends BaseActivity {

    /**
     * Each chart is filled by its own renderer singleton from the same history data.
     */
    CombinedChart personChart;//人数

    CombinedChart bodyMoveChart;//体动

    CombinedChart respiratoryRateChart;//呼吸

    CombinedChart heartRateChart;//心跳

    TextView dataButton;

    TextView saveButton;

    //结束时间，用于保存历史记录
    long endTime;

    /**
     * Both buttons registered in onCreate land here: save posts the loaded record, and the data
     * button opens HistoryMarkListActivity.
     */
    @Override
    void handleClick(View v) {
        switch (v.getId()){
            case R.id.save_bt:
                saveHistory();
                break;
            case R.id.data_tv:
                launchIntent(new Intent(this,HistoryMarkListActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_mark);
        personChart = findViewById(R.id.combined_chart_person);
        bodyMoveChart = findViewById(R.id.combined_chart_body_move);
        respiratoryRateChart = findViewById(R.id.combined_chart_respiratory_rate);
        heartRateChart = findViewById(R.id.combined_chart_heart_rate);
        dataButton = findViewById(R.id.data_tv);
        saveButton = findViewById(R.id.save_bt);
        dataButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // A missing or empty title extra keeps the layout's default title.
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            setTitleText(title);
        }
        String historyId = getIntent().getStringExtra("historyId");
        //如果没有historyId，是新的数据
        if(TextUtils.isEmpty(historyId)){
            dataButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            loadHistory();
        }else {
            // In detail mode endTime is never set, so it stays 0 and saveHistory would send
            // nothing.
            dataButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            loadHistoryDetail(historyId);
        }

    }

    //获取最近的一次数据
    private void loadHistory() {
        // Fetches the latest data, records its endTime for saving, and renders the charts.
        ProgressDialogUtils.show(this);
        JsonObject param = new JsonObject();
        param.addProperty("userId", YoliApplication.getInstance().getAccount().getUserId());
        // Only the MD5 hash of the token is sent, never the raw token.
        param.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getAccount().getToken()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                param.toString());

        OkGo.<String>post(HttpURLs.HISTORY_RECENTLY).tag(this).upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                // Gson yields null for an empty body; a null result or a non-success code leaves
                // the screen unchanged with no message.
                DataMarkParser result = new Gson().fromJson(response.body(), DataMarkParser.class);
                if (result != null && result.getCode() == EventCodes.successCode) {
                    if(result.getData()!=null && result.getData().getHistoryData()!=null){
                        // This is the only place endTime is set, and it is what allows saveHistory
                        // to send a request.
                        endTime = result.getData().getEndTime();
                        PersonChartRenderer.getInstance().render(DataMarkActivity.this,personChart,result.getData().getHistoryData());
                        BodyMoveChartRenderer.getInstance().render(DataMarkActivity.this,bodyMoveChart,result.getData().getHistoryData());
                        RespiratoryRateChartRenderer.getInstance().render(DataMarkActivity.this,respiratoryRateChart,result.getData().getHistoryData());
                        HeartRateChartRenderer.getInstance().render(DataMarkActivity.this,heartRateChart,result.getData().getHistoryData());

                    }else {
                        // A successful reply without history data hides the whole chart area
                        // instead of showing empty charts.
                        findViewById(R.id.chart_ll).setVisibility(View.GONE);
                    }

                }

            }

        });
    }

    //通过历史记录id获取历史记录详情
    private void loadHistoryDetail(String historyId) {
        // Sends the same body plus historyId. It sets no endTime and, unlike loadHistory, keeps
        // the chart area visible when no data arrives.
        ProgressDialogUtils.show(this);
        JsonObject param = new JsonObject();
        param.addProperty("userId", YoliApplication.getInstance().getAccount().getUserId());
        param.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getAccount().getToken()));
        param.addProperty("historyId", historyId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                param.toString());

        OkGo.<String>post(HttpURLs.HISTORY_DETAIL).tag(this).upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                DataMarkParser result = new Gson().fromJson(response.body(), DataMarkParser.class);
                if (result != null && result.getCode() == EventCodes.successCode) {
                    if(result.getData()!=null && result.getData().getHistoryData()!=null){
                        PersonChartRenderer.getInstance().render(DataMarkActivity.this,personChart,result.getData().getHistoryData());
                        BodyMoveChartRenderer.getInstance().render(DataMarkActivity.this,bodyMoveChart,result.getData().getHistoryData());
                        RespiratoryRateChartRenderer.getInstance().render(DataMarkActivity.this,respiratoryRateChart,result.getData().getHistoryData());
                        HeartRateChartRenderer.getInstance().render(DataMarkActivity.this,heartRateChart,result.getData().getHistoryData());
                    }

                }

            }

        });
    }

    //保存记录
    private void saveHistory() {
        // While endTime is still 0 (no recent data loaded, or detail mode), no request or dialog
        // is started.
        if(endTime == 0){
            return;
        }
        ProgressDialogUtils.show(this);
        JsonObject param = new JsonObject();
        param.addProperty("userId", YoliApplication.getInstance().getAccount().getUserId());
        param.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getAccount().getToken()));
        // The record to save is identified to the server only by the endTime from the last
        // recent-data load.
        param.addProperty("endTime", endTime);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                param.toString());
        OkGo.<String>post(HttpURLs.HISTORY_SAVE).tag(this).upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                // Only the response code is checked; the body carries no data used here.
                BaseParser result = new Gson().fromJson(response.body(), BaseParser.class);
                if (result != null && result.getCode() == EventCodes.successCode) {
                    // After a successful save the button is hidden, so the same record cannot be
                    // posted again from this screen; on failure it stays for a retry.
                    saveButton.setVisibility(View.GONE);
                }
            }
        });
    }
}
