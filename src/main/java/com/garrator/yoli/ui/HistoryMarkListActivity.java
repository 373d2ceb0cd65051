/*
 * Shows the signed-in user's history of marks as a list, fetched from the server when the screen
 * is created. onCreate sets up the list and adapter, shows a progress dialog, then loadHistory
 * posts the hashed token and user id as JSON. The response callbacks close the dialog, refill the
 * adapter, and set this activity's result. Tapping a row opens DataMarkActivity for that history
 * entry.
 */
package com.garrator.yoli.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.adapter.HistoryMarkAdapter;
import com.garrator.yoli.bean.HistoryMarkBean;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.HistoryGetParser;
import com.garrator.yoli.utils.crypto.Md5Util;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HistoryMarkListActivity extends BaseActivity {

    /**
     * Both fields are assigned in initViews, which onCreate runs before loadHistory, so the
     * response callback always finds the adapter set.
     */
    ListView listView;
    HistoryMarkAdapter adapter;

    /**
     * No view ids are matched, so every click reaches default and does nothing.
     */
    @Override
    void handleClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * The request body has two fields: "token" holds the MD5 of the stored token rather than the
     * raw token, and "userId" holds the user id.
     */
    private void loadHistory() {
        JsonObject reqBody = new JsonObject();
        reqBody.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        reqBody.addProperty("userId", YoliApplication.getInstance().getUId());


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reqBody.toString());
        OkGo.<String>post(HttpURLs.HISTORY_LIST).tag(this).upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                Gson jsonParser = new Gson();
                // Gson returns null for an empty body, which the null check below guards against.
                HistoryGetParser resultBean = jsonParser.fromJson(response.body(), HistoryGetParser.class);
                if (resultBean != null) {
                    if (resultBean.getCode() == EventCodes.successCode) {
                        adapter.clear();//清空老数据
                        // Each Data entry adds its list to the end, so entries holding 3 and 2
                        // items fill the adapter with 5 rows in that order.
                        for (HistoryGetParser.Data data : resultBean.getData()) {
                            adapter.addAll(data.getList());
                        }
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent();
                        // The caller gets RESULT_OK only when the code is SUCCESS. isListEmpty
                        // tells whether the data list is empty.
                        intent.putExtra("isListEmpty",CommonUtils.isListEmpty(resultBean.getData()));
                        setResult(Activity.RESULT_OK, intent);
                    }
                    // This runs whatever the code is, so an empty data list with a failure code
                    // still clears the rows and shows the hint.
                    if (CommonUtils.isListEmpty(resultBean.getData())) {
                        adapter.clear();//清空老数据
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.hint).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new HistoryMarkAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到标记详情页面
                HistoryMarkBean item = adapter.getItemAt(position);

                Intent intent = new Intent(HistoryMarkListActivity.this, DataMarkActivity.class);
                intent.putExtra("historyId", item.getHistoryId());
                // With day "Mon", start "08:00" and end "09:30", the title is "Mon 08:00-09:30".
                intent.putExtra("title", item.getDay() + " " + item.getStart() + "-" + item.getEnd());
                launchIntent(intent);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_mark);
        initViews();
        // The dialog is shown before the request, and both callbacks dismiss it.
        ProgressDialogUtils.show(this);
        loadHistory();
    }
}
