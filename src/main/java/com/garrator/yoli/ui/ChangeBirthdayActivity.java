/*
 * Edits the account's birthday with a date picker and saves it to the server. The picker starts
 * from the stored birthday or, when none is stored, today's date. Save sends the picked value with
 * the user id and an MD5 of the token. Only after a success code does it update the account in the
 * local database and the application state. Cancel closes the screen without a request.
 */
package com.garrator.yoli.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.Account;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.ui.view.timepicker.CustomTimePicker;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ChangeBirthdayActivity extends BaseActivity {
    private static final String TAG = "ChangeBirthdayActivity";
    private String birthday;
    private TextView cancelView;
    private TextView saveView;
    private TextView titleView;
    private CustomTimePicker timePicker;

    /**
     * Posts the birthday field to the user-info update endpoint; on a success code it closes the
     * screen, then writes the birthday into the account. On error or a failure code only the
     * progress dialog closes and the user stays on the screen.
     */
    private void initBackButton() {
        ProgressDialogUtils.show(this);
        JsonObject param = new JsonObject();
        param.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        param.addProperty("userId", YoliApplication.getInstance().getUId());
        param.addProperty("birthday", birthday);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, param.toString());
        OkGo.<String>post(HttpURLs.UPDATE_USER_INFO)
                .tag(this)
                .upRequestBody(requestBody).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                BaseParser parser = new Gson().fromJson(response.body(), BaseParser.class);
                // A null parser or a non-success code leaves the account untouched.
                if (parser != null) {
                    if (parser.getCode() == EventCodes.successCode) {
                        customFinish();
                        Account account = YoliApplication.getInstance().getAccount();
                        // An empty value is still sent to the server but is not stored locally.
                        if (!TextUtils.isEmpty(birthday)) {
                            account.setBirthday(birthday);
                            DbManager.getDatabase().update(account);
                            YoliApplication.getInstance().setAccount(account);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_birthday);
        cancelView = findViewById(R.id.edit_cancel);
        saveView = findViewById(R.id.edit_save);
        titleView = findViewById(R.id.edit_title);
        titleView.setText(R.string.birthday);
        timePicker = findViewById(R.id.time_picker);
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        Account account = YoliApplication.getInstance().getAccount();
        birthday = account.getBirthday();
        // No stored birthday: the picker opens at today's date, formatted year-month-day with '-'
        // so it matches the separator passed to parseDate.
        if (TextUtils.isEmpty(birthday)) {
            String today = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd"));
            timePicker.parseDate(today, "-");
        } else {
            // The stored value picks the separator: ':' if present, otherwise '-'; a value with
            // neither leaves the picker at its default.
            if (birthday.contains(":")) {
                timePicker.parseDate(birthday, ":");
            } else if (birthday.contains("-")) {
                timePicker.parseDate(birthday, "-");
            }
        }
    }

    @Override
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.edit_cancel:
                customFinish();
                break;
            case R.id.edit_save:
                // The field is overwritten with the picker's value before the request, so
                // initBackButton sends what the user picked, not what was loaded.
                birthday = timePicker.getTime().toString();
                initBackButton();
                break;
        }
    }
}
