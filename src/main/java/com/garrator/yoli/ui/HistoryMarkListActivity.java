package com.garrator.yoli.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.f.a.o;
import com.j.a.f.e_2;
import com.j.a.m.f_2;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.adapter.HistoryMarkAdapter;
import com.garrator.yoli.bean.HistoryMarkBean;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.HistoryGetParser;
import com.garrator.yoli.utils.crypto.CryptoUtils;
import com.garrator.yoli.utils.DialogUtils;
import com.garrator.yoli.utils.ListUtils;
import com.garrator.yoli.utils.ResultCode;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Shows the user's history marks loaded from HISTORY_LIST. Tapping an entry opens DataMarkActivity
 * for that mark.
 */
public class HistoryMarkListActivity extends BaseActivity {

    ListView listView;
    HistoryMarkAdapter adapter;

    @Override
    void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    private void loadHistory() {
        o reqBody = new o();
        // The token is encrypted before sending. The userId is sent as is.
        reqBody.a("token", CryptoUtils.encrypt(YoliApplication.getInstance().getToken()));
        reqBody.a("userId", YoliApplication.getInstance().getUserId());


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reqBody.toString());
        com.j.a.b_2.f(HttpURLs.HISTORY_LIST).a(this).a(body).a(new e_2() {
            @Override
            public void a(f_2<String> response) {
                // Both callbacks dismiss the loading dialog that onCreate shows before the
                // request.
                DialogUtils.dismissLoading();
            }

            @Override
            public void b(f_2<String> response) {
                DialogUtils.dismissLoading();
                com.f.a.f_2 jsonParser = new com.f.a.f_2();
                HistoryGetParser resultBean = jsonParser.a(response.a(), HistoryGetParser.class);
                if (resultBean != null) {
                    if (resultBean.getCode() == ResultCode.SUCCESS) {
                        // Old rows are cleared first so that a reload replaces the list instead of
                        // appending to it.
                        adapter.clearData();//清空老数据
                        for (HistoryGetParser.Data data : resultBean.getData()) {
                            // Each Data contributes its whole list, so the adapter holds one flat
                            // list of rows.
                            adapter.addData(data.getList());
                        }
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent();
                        // The caller gets RESULT_OK with isListEmpty false only when the code is
                        // SUCCESS.
                        intent.putExtra("isListEmpty",false);
                        setResult(Activity.RESULT_OK, intent);
                    }
                    // This check runs whatever the result code is. An empty data list clears the
                    // rows and shows the hint.
                    if (ListUtils.isEmpty(resultBean.getData())) {
                        adapter.clearData();//清空老数据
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
                HistoryMarkBean item = adapter.getItemBean(position);

                Intent intent = new Intent(HistoryMarkListActivity.this, DataMarkActivity.class);
                intent.putExtra("historyId", item.getHistoryId());
                // Builds the title as day, a space, then start-end. For example "Mon 22:00-06:30".
                intent.putExtra("title", item.getDay() + " " + item.getStart() + "-" + item.getEnd());
                openActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_mark);
        // The views must exist before loadHistory, because its callback writes into adapter.
        initViews();
        DialogUtils.showLoading(this);
        loadHistory();
    }
}
