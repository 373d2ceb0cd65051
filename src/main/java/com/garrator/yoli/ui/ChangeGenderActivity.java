/*
 * Shows a two-choice gender picker seeded from the current Account and submits the chosen value to
 * the user-info endpoint. The gender field holds the selected label string. Row taps overwrite it
 * and call initBackButton to move the check icon, and save maps it to a numeric code for
 * submitGender. On a success code the screen closes through customFinish and the Account is
 * updated, saved to the database and set back on the application.
 */
package com.garrator.yoli.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 用户性别修改
 */
public class ChangeGenderActivity extends BaseActivity {

    private TextView cancelView, saveView;
    private RelativeLayout maleLayout, femaleLayout;
    private ImageView maleIcon, femaleIcon;
    /**
     * Holds the localized male or female label, not a code; it is compared by string equality with
     * the R.string.male resource.
     */
    private String gender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_gender);

        cancelView = (TextView) findViewById(R.id.edit_cancel);
        saveView = (TextView) findViewById(R.id.edit_save);
        maleLayout = (RelativeLayout) findViewById(R.id.rl_male);
        femaleLayout = (RelativeLayout) findViewById(R.id.rl_female);
        maleIcon = (ImageView) findViewById(R.id.iv_male);
        femaleIcon = (ImageView) findViewById(R.id.iv_female);
        TextView titleView = (TextView) findViewById(R.id.edit_title);
        titleView.setText(R.string.gender);
        cancelView.setOnClickListener(this);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);
        Account account = YoliApplication.getInstance().getAccount();
        // May be null or any other text; initBackButton and save then both treat it as female.
        gender = account.getGender();
        initBackButton();
    }

    /**
     * 根据当前性别显示选中图标
     */
    private void initBackButton() {
        // Only an exact match with the male label shows the male icon; every other value, null
        // included, shows the female icon.
        if (getResources().getString(R.string.male).equals(gender)) {
            maleIcon.setVisibility(View.VISIBLE);
            femaleIcon.setVisibility(View.INVISIBLE);
        } else {
            femaleIcon.setVisibility(View.VISIBLE);
            maleIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.edit_cancel:
                customFinish();
                break;
            case R.id.edit_save:
                // Any gender other than the male label is saved as female with code 2; for
                // example, a null value from the account becomes the female label and sends 2,
                // while male sends 1.
                if (getResources().getString(R.string.male).equals(gender)) {
                    gender = getResources().getString(R.string.male);
                    submitGender(1);
                } else {
                    gender = getResources().getString(R.string.female);
                    submitGender(2);
                }

                break;
            case R.id.rl_male:
                gender = getResources().getString(R.string.male);
                initBackButton();
                break;

            case R.id.rl_female:
                gender = getResources().getString(R.string.female);
                initBackButton();
                break;
        }
    }

    /**
     * 提交性别选择
     */
    private void submitGender(int genderCode) {
        ProgressDialogUtils.show(this);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        jsonObject.addProperty("userId", YoliApplication.getInstance().getUId());
        // The code goes out as the string "1" or "2", not as a JSON number.
        jsonObject.addProperty("gender", String.valueOf(genderCode));

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.UPDATE_USER_INFO).tag(this);
        // onError only closes the dialog and leaves the picker open for another try.
        request.upRequestBody(requestBody).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();

                BaseParser result = new Gson().fromJson(response.body(), BaseParser.class);
                if (result != null && result.getCode() == EventCodes.successCode) {
                    // No result code is set before finishing, unlike the city screen.
                    customFinish();
                    Account account = YoliApplication.getInstance().getAccount();
                    // Save sets gender to a label before submitting, so the account stores the
                    // label string and not the numeric code.
                    if (!TextUtils.isEmpty(gender)) {
                        account.setGender(gender);
                        DbManager.getDatabase().save(account);
                        YoliApplication.getInstance().setAccount(account);
                    }
                }
            }

        });
    }
}
