/*
 * Shows and edits the sleep reminder alarm. On create it fetches the saved alarm of type "1",
 * copies the first entry into the shared hour, minute and alarmOn fields, then pushes them to the
 * picker and the switch image. The picker listener keeps hour and minute in step as the wheels
 * turn, and tapping the warning row flips alarmOn. Save posts those three fields and closes the
 * screen only when the reply carries the success code.
 */
package com.garrator.yoli.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.AlarmGetParserDataBean;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.AlarmGetParser;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.ui.view.timepicker.HourMinutePicker;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SleepRemindActivity extends BaseActivity {
    private final static String TAG = "SleepRemindActivity";
    private ImageView alarmSwitch;
    private HourMinutePicker timePicker;
    /**
     * The fetched alarm replaces these values; they stay as 23:00, off, when the fetch fails or
     * returns no alarm.
     */
    private boolean alarmOn = false;
    private String hour = "23";
    private String minute = "00";
    private RelativeLayout timingWarningLayout;

    private HourMinutePicker.PickerListener pickerListener = new HourMinutePicker.PickerListener() {
        @Override
        public void onValueChanged(int wheelView, int widgetId, String value) {
            // Non-digit wheel values are dropped, so the Integer.parseInt calls on save see only
            // digit strings.
            if (!TextUtils.isDigitsOnly(value)) return;
            switch (widgetId) {
                case R.id.wv_hour:
                    hour = value;
                    break;
                case R.id.wv_minute:
                    minute = value;
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_remind);
        initViews();
        initBackButton();
    }

    private void initViews() {
        TextView title = findViewById(R.id.edit_title);
        TextView sub_title = findViewById(R.id.sub_title);
        alarmSwitch = findViewById(R.id.alarm_switch);
        timePicker = findViewById(R.id.time_picker);
        timingWarningLayout = findViewById(R.id.rl_timing_warning);
        title.setText(R.string.sleep_remind);
        sub_title.setText(R.string.sleep_remind);
        TextView left = findViewById(R.id.edit_cancel);
        TextView right = findViewById(R.id.edit_save);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        timingWarningLayout.setOnClickListener(this);
        // The image shows the default state until the fetch reply redraws it.
        alarmSwitch.setImageResource(alarmOn ? R.drawable.turn_on : R.drawable.turn_off);
        timePicker.setHourListener(pickerListener);
        timePicker.setMinuteListener(pickerListener);
    }

    /**
     * The saved alarm is fetched here; the progress dialog stays up until one of the two callbacks
     * dismisses it.
     */
    private void initBackButton() {
        ProgressDialogUtils.show(this);
        JsonObject params = new JsonObject();
        params.addProperty("userId", YoliApplication.getInstance().getUId());
        // The server gets the MD5 of the stored token, as in the save request.
        params.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        params.addProperty("type","1");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        PostRequest<String> postRequest = OkGo.<String>post(HttpURLs.GET_ALARM).tag(this);
        postRequest.upRequestBody(body);
        postRequest.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
                // On failure the picker still gets a time, the defaults.
                timePicker.setTime(hour, minute);
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                AlarmGetParser getParser = null;
                if (null != response) {
                    getParser = new Gson().fromJson(response.body(), AlarmGetParser.class);
                    // The alarm is applied only when the code matches, data is present and the
                    // list has an entry; otherwise the defaults are kept.
                    if (com.garrator.yoli.utils.EventCodes.successCode == getParser.getCode() && null != getParser.getData() && !getParser
                            .getData().getAlarmList().isEmpty()) {
                        applyAlarm(getParser);
                    }
                }
                // This runs after applyAlarm, so the picker shows the fetched time or the
                // defaults.
                timePicker.setTime(hour, minute);
                alarmSwitch.setImageResource(alarmOn ? R.drawable.turn_on : R.drawable.turn_off);
            }
        });
    }

    @Override
    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.edit_cancel:
                customFinish();
                break;
            case R.id.edit_save:
                ProgressDialogUtils.show(this);
                JsonObject params = new JsonObject();
                params.addProperty("userId", YoliApplication.getInstance().getUId());
                params.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
                // The time is sent as minutes since midnight, for example 07:30 gives 7 * 60 + 30
                // = 450, written as the string "450".
                params.addProperty("alarmAt", Integer.parseInt(hour) * 60 + Integer.parseInt(minute) + "");
                // The server field is the inverse of the switch, so an enabled alarm sends
                // "false".
                params.addProperty("disabled", !alarmOn + "");
                params.addProperty("type", "1");
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
                PostRequest<String> postRequest = OkGo.<String>post(HttpURLs.SET_AN_ALARM).tag(this);
                postRequest.upRequestBody(body);
                postRequest.execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        // A failed save keeps the screen open and puts the picker back on the
                        // stored hour and minute.
                        timePicker.setTime(hour, minute);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        if (null != response) {
                            BaseParser parser = new Gson().fromJson(response.body(), BaseParser.class);
                            if (com.garrator.yoli.utils.EventCodes.successCode == parser.getCode()) {
                                // Any other code leaves the screen open with the dialog dismissed.
                                customFinish();
                            }
                        }
                    }
                });
                break;
            case R.id.rl_timing_warning:
                // The image is chosen from the old value before the flip, so it already shows the
                // new state.
                alarmSwitch.setImageResource(alarmOn ? R.drawable.turn_off : R.drawable.turn_on);
                alarmOn = !alarmOn;
                break;
        }
    }

    /**
     * Only the first alarm in the list is used. Minutes since midnight are split into zero-padded
     * strings: 450 gives h = 7, "07", and m = 450 - 420 = 30, "30".
     */
    private void applyAlarm(AlarmGetParser getParser) {
        AlarmGetParserDataBean alarmGetParserDataBean = getParser.getData().getAlarmList().get(0);
        alarmOn = !alarmGetParserDataBean.isDisabled();
        int allMins = Integer.parseInt(alarmGetParserDataBean.alarmAt);
        int h = allMins / 60;
        hour = h < 10 ? "0" + h : String.valueOf(h);
        int m = allMins - h * 60;
        minute = m < 10 ? "0" + m : String.valueOf(m);
    }

}
