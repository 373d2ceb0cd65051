/*
 * Lets the user edit a smart alarm: an end time picked as hour and minute, a wake-up window length
 * and an on/off switch. On creation it posts a request for the stored alarm. A usable reply is
 * saved to the database and to preferences; otherwise the last values kept in preferences are
 * loaded. Picker, window and reply changes all lead to refreshTimeDisplay, which recomputes the
 * window's start and end text. Saving posts the alarm, and only a reply with the success code
 * returns the window text to the caller and persists the values.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.AlarmGetParserDataBean;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.AlarmGetParser;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.ui.view.TelescopicLayout;
import com.garrator.yoli.ui.view.timepicker.HourMinutePicker;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AlarmClockActivity extends BaseActivity {
    private static final String TAG2 = "AlarmClockActivity";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";

    private boolean smartAlarmOpen = false;
    private TextView cancelButton;
    private TextView saveButton;
    private TextView alarmTimeText;
    private ImageView alarmSwitchImage;
    private SimpleDateFormat timeFormat;
    private Calendar calendar;
    private RelativeLayout timingWarningLayout;
    private HourMinutePicker timePicker;
    private TelescopicLayout telescopicLayout;
    /**
     * Two-digit strings that feed Integer.parseInt in refreshTimeDisplay and in the save request;
     * the defaults match the preference defaults in loadSmartAlarmSettings.
     */
    private String hour="07";
    private String minute= "00";
    /**
     * Formatted as HH:mm by refreshTimeDisplay and returned to the caller under START_TIME and
     * END_TIME after a successful save.
     */
    private String startTimeText;
    private String endTimeText;
    /**
     * Window length in minutes; zero or less shows a single fixed time instead of a range.
     */
    private int selectedDuration =30;
    private boolean hasAlarmData= false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock);
        // Only hours and minutes are formatted, so a window that crosses midnight still reads
        // correctly: 00:10 with 30 minutes gives a start of 23:40.
        timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        calendar = Calendar.getInstance();
        initBackButton();
        initViews();
        // Shows the default 07:00 window until the request started by initBackButton replies.
        refreshTimeDisplay();
    }

    /**
     * Reads the keys that applyAlarmSettings and a successful save write; each default matches its
     * field's initial value.
     */
    private void loadSmartAlarmSettings(){
        smartAlarmOpen= PrefsUtils.getBoolean("sp_is_smart_alarm_open", false);
        selectedDuration = PrefsUtils.getInt("sp_smart_alarm_selected", 30);
        hour = PrefsUtils.getString("sp_is_smart_alarm_hour","07");
        minute = PrefsUtils.getString("sp_is_smart_alarm_minute", "00");
    }
    private void initViews() {
        cancelButton = (TextView) findViewById(R.id.edit_cancel);
        ((TextView) findViewById(R.id.edit_title)).setText(R.string.edit_alarm);
        saveButton = (TextView) findViewById(R.id.edit_save);
        timePicker = (HourMinutePicker) findViewById(R.id.time_picker);
        alarmTimeText = (TextView) findViewById(R.id.tv_alarm_time);
        timingWarningLayout = (RelativeLayout) findViewById(R.id.rl_timing_warning);
        alarmSwitchImage = (ImageView) findViewById(R.id.alarm_switch);
        telescopicLayout = (TelescopicLayout) findViewById(R.id.telescopic_layout);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        timingWarningLayout.setOnClickListener(this);
        // smartAlarmOpen is still false here, so the switch shows off until a successful reply
        // redraws it.
        alarmSwitchImage.setImageResource(smartAlarmOpen?R.drawable.turn_on:R.drawable.turn_off);
        timePicker.setHourListener(new HourMinutePicker.PickerListener() {
            @Override
            public void onValueChanged(String value) {
                // Non-digit picker values are ignored, so refreshTimeDisplay parses the last
                // accepted number.
                if (!TextUtils.isDigitsOnly(value)) {
                    return;
                }
                hour= value;
                refreshTimeDisplay();
            }
        });
        timePicker.setMinuteListener(new HourMinutePicker.PickerListener() {
            @Override
            public void onValueChanged(String value) {
                if (!TextUtils.isDigitsOnly(value)) {
                    return;
                }
                minute= value;
                refreshTimeDisplay();
            }
        });
        timePicker.setVisableLabelCount(3);
        telescopicLayout.setOnCheckChangeListener(new TelescopicLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int number) {
                // The chosen number becomes the window length in minutes.
                selectedDuration = number;
                refreshTimeDisplay();
            }
        });
    }

    /**
     * Builds both times from the one shared calendar: it sets hour and minute, formats the end,
     * then moves back selectedDuration minutes and formats the start. With 07:00 and 30 the text
     * is the range 06:30 to 07:00. Hour and minute are set again on each call, so earlier
     * subtractions do not add up.
     */
    private void refreshTimeDisplay() {
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
        endTimeText = timeFormat.format(calendar.getTime());
        com.common.network.util.LogUtil.i(TAG2, endTimeText);

        calendar.add(Calendar.MINUTE, -selectedDuration);
        startTimeText = timeFormat.format(calendar.getTime());
        com.common.network.util.LogUtil.i(TAG2, startTimeText);

        if (selectedDuration <= 0) {
            alarmTimeText.setText(getString(R.string.alarm_time_fixed, endTimeText));
        } else {
            alarmTimeText.setText(getString(R.string.alarm_time_period, startTimeText, endTimeText));
        }
        // Pushes the values back into the picker so it matches values loaded from preferences or
        // from the reply.
        timePicker.setTime(hour, minute);
    }

    /**
     * Posts the user id, the MD5 of the token and type "2"; an error reply falls back to the
     * values in preferences.
     */
    private void initBackButton() {
        ProgressDialogUtils.show(this);
        JsonObject json = new JsonObject();
        json.addProperty("userId", YoliApplication.getInstance().getUId());
        json.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        json.addProperty("type", "2");
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        OkGo.<String>post(HttpURLs.GET_ALARM).tag(this).upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
                loadSmartAlarmSettings();
                refreshTimeDisplay();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                if(response!=null){
                    AlarmGetParser parser = null;
                    try {
                        parser = new Gson().fromJson(response.body(), AlarmGetParser.class);
                    } catch (JsonSyntaxException e) {
                        // A body that is not JSON leaves parser null, so the local settings are used.
                    }
                    // Server data is applied only when the code equals EventCodes.successCode and
                    // at least one alarm exists; otherwise the locally stored settings are used.
                    if(parser!=null && parser.getCode()== EventCodes.successCode && parser.getData()!= null && !parser.getData().getAlarmList().isEmpty()){
                        // Clears the stored alarm beans before saving, so that table holds only
                        // the latest reply's data.
                        DbManager.getDatabase().deleteAll(AlarmGetParserDataBean.class);
                        DbManager.getDatabase().save(parser.getData());
                        hasAlarmData= true;
                        applyAlarmSettings(parser);
                    }else {
                        loadSmartAlarmSettings();
                    }
                } else {
                    loadSmartAlarmSettings();
                }
                refreshTimeDisplay();
                // Redraws the switch after either branch may have changed smartAlarmOpen.
                alarmSwitchImage.setImageResource(smartAlarmOpen?R.drawable.turn_on:R.drawable.turn_off);
            }
        });
    }

    /**
     * Uses only the first alarm in the list. An alarmAt of 450 gives hours 7 and minutes 30,
     * stored as "07" and "30". All four values are written to preferences so a later
     * loadSmartAlarmSettings returns the same alarm.
     */
    private void applyAlarmSettings(AlarmGetParser parser){
        AlarmGetParserDataBean dataBean = parser.getData().getAlarmList().get(0);
        smartAlarmOpen = !dataBean.isDisabled();
        selectedDuration = dataBean.alarmDuration;
        // alarmAt holds the alarm time as minutes since midnight
        int alarmMinutes = Integer.parseInt(dataBean.alarmAt);
        int hours = alarmMinutes/60;
        hour= hours<10?"0"+hours:String.valueOf(hours);
        int minutes = alarmMinutes- hours*60;
        minute= minutes<10?"0"+minutes:String.valueOf(minutes);
        PrefsUtils.putBoolean("sp_is_smart_alarm_open", smartAlarmOpen);
        PrefsUtils.putInt("sp_smart_alarm_selected", selectedDuration);
        // Moves the window selector to the reply's duration so the visible choice matches
        // selectedDuration.
        telescopicLayout.setCurrentSelectedItem(selectedDuration);
        telescopicLayout.applySelectedItem();
        PrefsUtils.putString("sp_is_smart_alarm_hour", hour);
        PrefsUtils.putString("sp_is_smart_alarm_minute", minute);
    }

    @Override
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.edit_cancel:
                customFinish();
                break;
            case R.id.edit_save:
                ProgressDialogUtils.show(this);
                JsonObject json = new JsonObject();
                json.addProperty("userId", YoliApplication.getInstance().getUId());
                json.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
                // Inverse of the conversion in applyAlarmSettings: 07:30 is sent as alarmAt 450;
                // disabled is the string form of the negated switch.
                json.addProperty("alarmAt", String.valueOf(Integer.parseInt(hour)*60+Integer.parseInt(minute) ));
                json.addProperty("alarmDuration", String.valueOf(selectedDuration));
                json.addProperty("disabled", String.valueOf(!smartAlarmOpen));
                json.addProperty("type", "2");
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
                OkGo.<String>post(HttpURLs.SET_AN_ALARM).tag(this).upRequestBody(body).execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        // A failed request reloads the last saved values, so unsaved picker
                        // changes vanish from the display.
                        loadSmartAlarmSettings();
                        refreshTimeDisplay();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        BaseParser parser = new Gson().fromJson(response.body(), BaseParser.class);
                        // A reply without the success code only closes the progress dialog; the
                        // screen stays open and nothing is persisted.
                        if (parser == null
                                || parser.getCode() != EventCodes.successCode) {
                            return;
                        }
                        hasAlarmData= false;
                        Intent data = new Intent();
                        // The window text from the last refreshTimeDisplay goes back to the
                        // caller.
                        data.putExtra(START_TIME, startTimeText);
                        data.putExtra(END_TIME, endTimeText);
                        setResult(RESULT_OK, data);
                        finish();
                        // Preferences are written only after a confirmed save, so they hold values
                        // the server accepted.
                        PrefsUtils.putString("sp_is_smart_alarm_hour", hour);
                        PrefsUtils.putString("sp_is_smart_alarm_minute", minute);
                        PrefsUtils.putBoolean("sp_is_smart_alarm_open", smartAlarmOpen);
                        PrefsUtils.putInt("sp_smart_alarm_selected", selectedDuration);
                    }
                });

                break;
            case R.id.rl_timing_warning:
                // The image is picked from the old value before the flip, so it shows the new
                // state.
                alarmSwitchImage.setImageResource(smartAlarmOpen?R.drawable.turn_off:R.drawable.turn_on);
                smartAlarmOpen= !smartAlarmOpen;
                break;
        }
    }
}
