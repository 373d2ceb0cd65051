/*
 * Shows the sleep monitoring range fetched from the device info endpoint, and lets the user change
 * its start or end with a time picker, posting the new range and showing it again on success.
 * onCreate loads the current range. showSleepRange splits each "HH:mm" text into hour and minute
 * fields, which preset the pickers and supply the unchanged side of a new range. Back returns the
 * displayed start and end times to the caller as result extras.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.dialog.EndTimePickerDialog;
import com.garrator.yoli.dialog.StartTimePickerDialog;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.parser.DeviceInfoParser;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ChangeSleepRangeActivity extends BaseActivity {

    TextView startRangeView, endRangeView, rangeView;
    /**
     * Hour and minute parts of the displayed range. They are null before the first load and ""
     * when a time has no colon; in either case a pick builds an invalid partner time, and
     * saveSleepRange silently does nothing.
     */
    String startHour, startMinute, endHour, endMinute;

    private void initViews() {
        startRangeView = (TextView) findViewById(R.id.tv_start_range);
        endRangeView = (TextView) findViewById(R.id.tv_end_range);
        rangeView = (TextView) findViewById(R.id.tv_range);
        findViewById(R.id.tv_modify_start_range).setOnClickListener(this);
        findViewById(R.id.tv_modify_end_range).setOnClickListener(this);
        findViewById(R.id.back_text_view).setOnClickListener(this);
    }

    /**
     * Posts the user id and the MD5 of the token; a success code fills the views from parser.data,
     * and any other code leaves them unchanged.
     */
    private void loadDeviceInfo() {
        ProgressDialogUtils.show(this);
        JsonObject formData = new JsonObject();
        formData.addProperty("userId", YoliApplication.getInstance().getUId());
        formData.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody body = RequestBody.create(MediaType
                        .parse("application/json; charset=utf-8")
                , formData.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.DEVICE_INFO).tag(ChangeSleepRangeActivity.this);
        request.upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
                showToast("获取设备信息失败");
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                DeviceInfoParser parser = new Gson().fromJson(response.body(), DeviceInfoParser.class);
                if (parser == null) {
                    return;
                }
                if (parser.getCode() == EventCodes.successCode) {
                    showSleepRange(parser.data.getStartTime(), parser.data.getEndTime());
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_range);
        initViews();
        initBackButton();
    }

    /**
     * Only starts the device info load.
     */
    private void initBackButton() {
        loadDeviceInfo();
    }

    @Override
    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.tv_modify_start_range:
                StartTimePickerDialog startTimePickerDialog;
                // The new start is paired with the stored end, so picking a start changes only one
                // side of the range.
                startTimePickerDialog = new StartTimePickerDialog(ChangeSleepRangeActivity.this, 16, 5);
                startTimePickerDialog.setTime(startHour, startMinute);
                startTimePickerDialog.setListener(new StartTimePickerDialog.StartTimePickerListener() {

                    @Override
                    public void onTimeSelected(String hour, String minute) {
                        String startTime, endTime;
                        // Pads both parts to two digits, so hour "7" and minute "5" give "07:05";
                        // a non-numeric part throws NumberFormatException here.
                        startTime = String.format("%02d", Integer.parseInt(hour)) + ":"
                                + String.format("%02d", Integer.parseInt(minute));
                        endTime = endHour + ":" + endMinute;
                        saveSleepRange(startTime, endTime);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                startTimePickerDialog.show();
                break;
            case R.id.tv_modify_end_range:
                EndTimePickerDialog endTimePickerDialog;
                endTimePickerDialog = new EndTimePickerDialog(ChangeSleepRangeActivity.this, 0, 11);
                endTimePickerDialog.setTime(endHour, endMinute);
                endTimePickerDialog.setListener(new EndTimePickerDialog.EndTimePickerListener() {
                    @Override
                    public void onTimeSelected(String hour, String minute) {
                        String startTime, endTime;
                        endTime = String.format("%02d", Integer.parseInt(hour)) + ":"
                                + String.format("%02d", Integer.parseInt(minute));
                        startTime = startHour + ":" + startMinute;
                        saveSleepRange(startTime, endTime);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                endTimePickerDialog.show();
                break;
            // Returns the texts as displayed, which are the last values that were loaded or saved
            // successfully.
            case R.id.back_text_view:
                Intent intent = new Intent();
                intent.putExtra("startTime", startRangeView.getText().toString());
                intent.putExtra("endTime", endRangeView.getText().toString());
                setResult(RESULT_OK, intent);
                customFinish();
                break;
        }
    }

    /**
     * Expects "HH:mm", so "22:30" sets the fields to "22" and "30". A text without a colon is
     * still displayed as it is, but all four parts become "".
     */
    private void showSleepRange(String startTime, String endTime) {
        String[] startTimes;
        String[] endTimes;
        startTimes = startTime.split(":");
        endTimes = endTime.split(":");
        startHour = startTimes.length > 1 ? startTimes[0] : "";
        startMinute = startTimes.length > 1 ? startTimes[1] : "";
        endHour = endTimes.length > 1 ? endTimes[0] : "";
        endMinute = endTimes.length > 1 ? endTimes[1] : "";
        startRangeView.setText(startTime);
        endRangeView.setText(endTime);
        rangeView.setText(getString(R.string.sleep_monitring) + startTime + "-" + endTime);
    }

    /**
     * Requires digits on both sides of a single colon: "7:5" passes, while "07:05:00" and "7" do
     * not.
     */
    private static boolean isTime(String time) {
        return !TextUtils.isEmpty(time) && time.matches("\\d+:\\d+");
    }

    /**
     * Checks that the range is at least three hours long and that it ends after it starts, then
     * posts it and displays it once the server returns a success code. A failed check shows a
     * toast and sends nothing.
     */
    private void saveSleepRange(final String startTime, final String endTime) {
        // Each time must contain a colon with a number on both sides, otherwise nothing is saved.
        if (!isTime(startTime) || !isTime(endTime)) return;

        String[] startTimes;
        String[] endTimes;
        startTimes = startTime.split(":");
        endTimes = endTime.split(":");
        //判断选择时间
        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimes[0]));
        startTimeCalendar.set(Calendar.MINUTE, Integer.parseInt(startTimes[1]));
        startTimeCalendar.set(Calendar.SECOND, 0);
        // A start hour of 16 or later counts as the previous evening, so 22:00-07:00 runs from
        // yesterday 22:00 to today 07:00, a 9-hour span, and passes.
        if (Integer.parseInt(startTimes[0]) >= 16) { //监测时间为下午时
            startTimeCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // The end always stays on today. For 23:30-01:00 the span is 1.5 hours, under the 3-hour
        // minimum, and is rejected; 10:00-08:00 puts both times on the same day, so the start
        // comes after the end and is rejected.
        Calendar endTimeCalendar = Calendar.getInstance();
        endTimeCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimes[0]));
        endTimeCalendar.set(Calendar.MINUTE, Integer.parseInt(endTimes[1]));
        endTimeCalendar.set(Calendar.SECOND, 0);
        // 时间差以小时计（3600000 毫秒）
        if (Math.abs(TimeUtils.getTimeSpan(startTimeCalendar.getTime(), endTimeCalendar.getTime(), 3600000)) < 3L || startTimeCalendar.after(endTimeCalendar)) {
            ToastUtils.showShort(R.string.sleep_time_more);
            return;
        }

        ProgressDialogUtils.show(this);
        JsonObject formData = new JsonObject();
        formData.addProperty("userId", YoliApplication.getInstance().getUId());
        formData.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        formData.addProperty("startTime", startTime);
        formData.addProperty("endTime", endTime);
        RequestBody body = RequestBody.create(MediaType
                        .parse("application/json; charset=utf-8")
                , formData.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.MONITORING_RANGE_SLEEP).tag(ChangeSleepRangeActivity.this);
        request.upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
                showToast(getString(R.string.change_monitor_range_fail));
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                BaseParser parser = new Gson().fromJson(response.body(), BaseParser.class);
                if (parser == null) {
                    return;
                }
                if (parser.getCode() == EventCodes.successCode) {
                    // Displaying the saved range also refreshes the stored hour and minute fields,
                    // so the next pick pairs with the saved values.
                    showSleepRange(startTime, endTime);
                }
            }
        });
    }
}
