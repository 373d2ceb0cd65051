/*
 * Feedback screen. A tap on the commit button sends the typed text together with the user id, the
 * platform, the app version name and the hashed token. On success it clears the field, shows a
 * toast and closes the screen. Empty text is never sent, and a failure only closes the progress
 * dialog.
 */
package com.garrator.yoli.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FeedbackActivity extends BaseActivity {

    TextView commitButton;
    EditText contentEdit;

    /**
     * Posts the feedback from contentEdit, so it needs onCreate to have looked the field up first.
     * A non-success code or an unparsable body leaves the text in place so it can be sent again.
     */
    private void initBackButton() {

        ProgressDialogUtils.show(this);
        JsonObject data = new JsonObject();
        data.addProperty("userId", YoliApplication.getInstance().getUId());
        data.addProperty("content", contentEdit.getText().toString());
        data.addProperty("os", "android");
        data.addProperty("appVersion", AppUtils.getAppVersionName());
        // The token is sent as its MD5 hash here, not in plain form.
        data.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                data.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.FEEDBACK);
        request.tag(this).upRequestBody(requestBody).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // No message is shown on a network error; the text stays in the field for another
                // try.
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                BaseParser parser = new Gson().fromJson(response.body(),
                        BaseParser.class);
                if (parser != null && parser.getCode() == EventCodes.successCode) {

                    contentEdit.setText("");
                    showToast(getResources().getString(R.string.commit_success));
                    customFinish();

                }

            }
        });

    }

    @Override
    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.commit:
                // TextUtils.isEmpty rejects only zero-length text, so text made only of spaces is
                // still sent.
                if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
                    initBackButton();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_layout);
        // Only the commit button gets a click listener, so handleClick sees just this id.
        commitButton = findViewById(R.id.commit);
        contentEdit = findViewById(R.id.edit_text);
        commitButton.setOnClickListener(this);
    }


}
