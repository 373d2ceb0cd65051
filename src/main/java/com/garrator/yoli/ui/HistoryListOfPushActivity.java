/*
 * Fetches the user's messages once, when the screen is created, and lists them. The request posts
 * the user id and hashed token as JSON, and on a success code the adapter is refilled with
 * contacts, then feedback. The item click listener passes the adapter's entry at the tapped
 * position to ReplyActivity, so what it sends depends on the list that loadMessages built. Nothing
 * reloads the list after onCreate.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.adapter.HistoryListOfPushAdapter;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.PushParser;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Message history: the system notices and feedback replies from MSG_GET. Tapping an entry opens
 * ReplyActivity with that entry as the Parcelable "bean".
 */
public class HistoryListOfPushActivity extends BaseActivity {

    ListView listView;
    HistoryListOfPushAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list_of_push);
        listView = findViewById(R.id.list_view);
        adapter = new HistoryListOfPushAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HistoryListOfPushActivity.this, ReplyActivity.class);
                // getItemAt returns the entry in the order built in onSuccess, contacts before
                // feedback.
                intent.putExtra("bean", adapter.getItemAt(position));
                launchIntent(intent);
            }
        });
        loadMessages();
    }

    /**
     * Same request as ReplyActivity's: userId and the MD5 of the token. Contacts are listed first,
     * then feedback; the hint shows when both lists are empty.
     */
    private void loadMessages() {
        // The dialog is dismissed first thing in both onError and onSuccess, so a finished request
        // always closes it.
        ProgressDialogUtils.show(this);
        JsonObject params = new JsonObject();
        params.addProperty("userId", YoliApplication.getInstance().getUId());
        // The server receives the MD5 of the token, not the token itself.
        params.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        // The tag ties the request to this activity, so it can be cancelled by tag.
        OkGo.<String>post(HttpURLs.MSG_GET).tag(this).upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // On failure only the dialog closes; the list keeps its old content and no message
                // is shown.
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                PushParser parser = new Gson().fromJson(response.body(), PushParser.class);
                // Any other code, a null parse result or a missing data leaves the list and the
                // hint untouched.
                if (parser != null && parser.getCode() == EventCodes.successCode && parser.getData() != null) {
                    // Clearing first means a repeated load replaces the entries rather than
                    // appending to them.
                    adapter.clear();
                    if (parser.getData().getContactList() != null) {
                        adapter.addAll(parser.getData().getContactList());
                    }
                    if (parser.getData().getFeedbackList() != null) {
                        adapter.addAll(parser.getData().getFeedbackList());
                    }
                    adapter.notifyDataSetChanged();
                    findViewById(R.id.hint).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    void handleClick(View v) {
    }
}
