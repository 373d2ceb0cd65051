/*
 * Lets the user edit their nickname, prefilled from an optional Intent extra, and submits it to
 * the user-info endpoint. handleClick trims and checks the text, stores it in the nickName field
 * and passes it to submitNickName. On a success code the callback closes the screen, copies that
 * field into the Account, saves it and sets it on the application.
 */
package com.garrator.yoli.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.request.PostRequest;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.Account;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 用户修改昵称
 */
public class ChangeNickNameActivity extends BaseActivity {

    private final String TAG6 = "ChangeNickNameActivity";

    private TextView cancelView, saveView;
    private EditText nameEdit;
    /**
     * Set on each save tap before the request; the success callback reads this field rather than
     * the str parameter.
     */
    private String nickName;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nickname);
        cancelView = (TextView) findViewById(R.id.edit_cancel);
        saveView = (TextView) findViewById(R.id.edit_save);
        nameEdit = (EditText) findViewById(R.id.et_name);
        TextView titleView = (TextView) findViewById(R.id.edit_title);
        titleView.setText(R.string.user_nick_name);
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        // An empty or missing extra leaves the field blank.
        String nameFromGuide = getIntent().getStringExtra("nickName");
        if(!TextUtils.isEmpty(nameFromGuide)){
            nameEdit.setText(nameFromGuide);
        }
    }

    @Override
    void handleClick(View v) {
        switch (v.getId()){
            case R.id.edit_cancel:
                customFinish();
                break;
            case R.id.edit_save:
                // Trimming means input made only of spaces counts as empty and is rejected.
                nickName = nameEdit.getText().toString().trim();
                if(TextUtils.isEmpty(nickName)){
                    showToast(getString(R.string.nickName_no_null));
                    return;
                }

                // CommonUtils decides which characters count as special; a match stops with a
                // toast and sends no request.
                if (CommonUtils.containsSpecialChars(nickName)){
                    showToast(getString(R.string.nick_error));
                    return;
                }
                // Reached only after both checks pass, so the server never receives an empty
                // nickname.
                submitNickName(nickName);
                break;
        }
    }

    /**
     * 提交昵称
     * @param str nickName
     */
    private void submitNickName(final String str){
        ProgressDialogUtils.show(this);

        JsonObject jsonObject = new JsonObject();
        // The token is hashed with MD5 before sending, as in the other edit screens.
        jsonObject.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        jsonObject.addProperty("userId",YoliApplication.getInstance().getUId());
        // Sent as entered after trimming, under the key nickname.
        jsonObject.addProperty("nickname",str);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.UPDATE_USER_INFO).tag(this);
        // onError only closes the dialog, so the typed name stays in place for another try.
        request.upRequestBody(requestBody).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();

                BaseParser result = new Gson().fromJson(response.body(), BaseParser.class);
                // The local account keeps its old nickname unless the server returns EventCodes.successCode.
                if(result != null && result.getCode() == EventCodes.successCode){
                    customFinish();
                    Account account = YoliApplication.getInstance().getAccount();
                    if (!TextUtils.isEmpty(nickName)) {
                        account.setNickname(nickName);
                        DbManager.getDatabase().save(account);
                        YoliApplication.getInstance().setAccount(account);
                    }
                }
            }

        });
    }


}
