/*
 * Shows and edits the out-of-bed warning: a time window (start and end as hour and minute) plus a
 * threshold of 15, 30, 45 or 60 minutes. On create it binds the views, shows defaults at once (30
 * minutes, 22:00 to 06:00), and asks the server for the saved setting, which overwrites those
 * defaults when it arrives. The hour and minute wheels write strings into shared fields through
 * one listener, and the threshold items write the threshold field through the click handler.
 * Saving converts the fields to minutes since midnight, posts them, and on success broadcasts a
 * DataEvent and closes the screen.
 */
package com.garrator.yoli.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.BedOutWarningBean;
import com.garrator.yoli.event.DataEvent;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.parser.BedOutWarningParser;
import com.garrator.yoli.ui.view.SimpleTimePicker;
import com.garrator.yoli.ui.view.TelescopicItem;
import com.garrator.yoli.ui.view.timepicker.HourMinutePicker;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OutOfBedWarningSettingActivity extends BaseActivity {
    public static final String KEY_START_TIME = "startTime";
    public static final String KEY_END_TIME = "endTime";
    public static final String KEY_CURRENT_SELECTED = "current_selected";

    private static final String TAG13 = "OutOfBedWarningSettingA";

    /**
     * The four allowed thresholds in minutes; selectThreshold and handleClick only recognise these
     * values.
     */
    public static final int FIFTEEN_MINUTES = 15;
    public static final int THIRTY_MINUTES = 30;
    public static final int FORTY_FIVE_MINUTES = 45;
    public static final int SIXTY_MINUTES = 60;
    private TelescopicItem fifteenItem;
    private TelescopicItem thirtyItem;
    private TelescopicItem fortyFiveItem;
    private TelescopicItem sixtyItem;
    private SimpleTimePicker startTimePicker;
    private SimpleTimePicker endTimePicker;
    private TextView cancelView;
    private TextView saveView;

    /**
     * Not read or written anywhere in this class.
     */
    private boolean loaded;
    /**
     * Holds the four threshold items in display order so selectItem can uncheck every item except
     * one; it is filled in initBackButton.
     */
    private List<TelescopicItem> telescopicItems = new ArrayList<>();

    /**
     * These fields hold the current selection; they start as the defaults shown before the server
     * responds. Times are kept as two-digit strings so they can go straight to
     * SimpleTimePicker.setTime.
     */
    private int threshold = THIRTY_MINUTES;
    private String startHour =  "22";
    private String startMinute = "00";

    private String endHour = "06";
    private String endMinute = "00";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initBackButton must run right after the layout is set, because the loader callback,
        // selectThreshold and applyTimes all use the views it looks up.
        setContentView(R.layout.activity_out_of_bed_warning_setting);
        initBackButton();
        ProgressDialogUtils.show(this);

        JsonObject json = new JsonObject();
        json.addProperty("userId", YoliApplication.getInstance().getUId());
        json.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.GET_BED_OUT_WARNING).tag(this);
        request = request.upRequestBody(body);
        // The request is asynchronous, so the two calls after it run first and show the defaults;
        // a successful response replaces them later through applyWarningSetting.
        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                Gson parser = new Gson();
                BedOutWarningParser bedOutWarningParser = parser.fromJson(response.body(), BedOutWarningParser.class);
                // Only a success code with at least one entry in the list applies the response;
                // otherwise, including on error, the defaults stay on screen.
                if(bedOutWarningParser != null
                        && bedOutWarningParser.getCode() == EventCodes.successCode
                        && bedOutWarningParser.getData() != null
                        && !bedOutWarningParser.getData().getWarnSettingList().isEmpty()) {
                    applyWarningSetting(bedOutWarningParser);
                }
            }
        });
        selectThreshold();
        applyTimes();
    }

    /**
     * One listener serves both pickers and both wheels: id tells the start picker from the end
     * picker, and wheelId tells the hour wheel from the minute wheel.
     */
    private HourMinutePicker.PickerListener timeChangeListener = new HourMinutePicker.PickerListener() {
        @Override
        public void onValueChanged(int id, int wheelId, String text) {
            // Non-numeric wheel text is ignored, so the stored hour and minute strings are always
            // digits and the Integer.parseInt calls on save can read them.
            if(!TextUtils.isDigitsOnly(text)) {
                return;
            }

            switch (id) {
                case R.id.time_picker_start:
                    switch (wheelId) {
                        case R.id.wv_hour:
                            startHour = text;
                            break;
                        case R.id.wv_minute:
                            startMinute = text;
                            break;
                    }
                    break;
                case R.id.time_picker_end:
                    switch (wheelId) {
                        case R.id.wv_hour:
                            endHour = text;
                            break;
                        case R.id.wv_minute:
                            endMinute = text;
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Binds the pickers, the threshold items and the cancel and save buttons, and registers the
     * activity as the click listener for all of them, so each tap reaches handleClick.
     */
    private void initBackButton() {
        startTimePicker = (SimpleTimePicker) findViewById(R.id.time_picker_start);
        endTimePicker = (SimpleTimePicker) findViewById(R.id.time_picker_end);

        // Each picker wheel is set to show three labels at a time.
        startTimePicker.setVisableLabelCount(3);
        endTimePicker.setVisableLabelCount(3);


        fifteenItem = (TelescopicItem) findViewById(R.id.item_fifteen);
        thirtyItem = (TelescopicItem) findViewById(R.id.item_thirty);
        fortyFiveItem = (TelescopicItem) findViewById(R.id.item_forty_five);
        sixtyItem = (TelescopicItem) findViewById(R.id.item_sixty);

        cancelView = (TextView) findViewById(R.id.edit_cancel);
        saveView = (TextView) findViewById(R.id.edit_save);

        telescopicItems.add(fifteenItem);
        telescopicItems.add(thirtyItem);
        telescopicItems.add(fortyFiveItem);
        telescopicItems.add(sixtyItem);

        fifteenItem.setOnClickListener(this);
        thirtyItem.setOnClickListener(this);
        fortyFiveItem.setOnClickListener(this);
        sixtyItem.setOnClickListener(this);
        saveView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        startTimePicker.setHourListener(timeChangeListener);
        startTimePicker.setMinuteListener(timeChangeListener);
        endTimePicker.setHourListener(timeChangeListener);
        endTimePicker.setMinuteListener(timeChangeListener);
    }

    /**
     * performClick fires the activity's own click listener, so the item is checked and threshold
     * is reassigned in the same way as a user tap. A threshold outside 15, 30, 45 and 60 matches
     * no case, and then no item changes.
     */
    private void selectThreshold() {
        switch (threshold) {
            case SIXTY_MINUTES:
                sixtyItem.performClick();
                break;
            case FORTY_FIVE_MINUTES:
                fortyFiveItem.performClick();
                break;
            case THIRTY_MINUTES:
                thirtyItem.performClick();
                break;
            case FIFTEEN_MINUTES:
                fifteenItem.performClick();
                break;
        }
    }

    private void applyTimes() {
        startTimePicker.setTime(startHour, startMinute);
        endTimePicker.setTime(endHour, endMinute);
    }

    @Override
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.item_fifteen:
                selectItem(fifteenItem);
                threshold = FIFTEEN_MINUTES;
                break;
            case R.id.item_thirty:
                selectItem(thirtyItem);
                threshold = THIRTY_MINUTES;
                break;
            case R.id.item_forty_five:
                selectItem(fortyFiveItem);
                threshold = FORTY_FIVE_MINUTES;
                break;
            case R.id.item_sixty:
                selectItem(sixtyItem);
                threshold = SIXTY_MINUTES;
                break;
            case R.id.edit_cancel:
                customFinish();
                break;
            // Times are encoded as minutes since midnight. For example, 22:00 gives 22*60+0 = 1320
            // and 06:30 gives 6*60+30 = 390. The start may be later than the end, which is how a
            // window that crosses midnight is expressed.
            case R.id.edit_save:
                ProgressDialogUtils.show(this);

                JsonObject json = new JsonObject();
                json.addProperty("userId", YoliApplication.getInstance().getUId());
                json.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
                json.addProperty("type", "off_bed");
                // times are sent as minutes since midnight
                json.addProperty("startTime", String.valueOf(Integer.parseInt(startHour)*60+Integer.parseInt(startMinute)));
                json.addProperty("endTime", String.valueOf(Integer.parseInt(endHour)*60+Integer.parseInt(endMinute)));
                json.addProperty("threshold", String.valueOf(threshold));
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
                PostRequest<String> request = OkGo.<String>post(HttpURLs.UPDATE_BED_OUT_WARNING).tag(this);
                request = request.upRequestBody(body);
                request.execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        Gson parser = new Gson();
                        BaseParser updateParser = parser.fromJson(response.body(), BaseParser.class);
                        // Only a success code posts the DataEvent and closes the screen. On any
                        // other code the dialog is dismissed and the user stays on the screen with
                        // their edits.
                        if(updateParser != null
                                && updateParser.getCode() == EventCodes.successCode) {

                            CommonUtils.getInstance().post(new DataEvent());
                            customFinish();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Acts like a radio group: the given item is checked and the other three are unchecked.
     */
    private void selectItem(TelescopicItem item) {
        for (TelescopicItem telescopicItem : telescopicItems) {
            if (telescopicItem == item) {
                telescopicItem.setChecked(true);
            } else {
                telescopicItem.setChecked(false);
            }
        }
    }

    /**
     * Only the first entry of the server's list is used. Minutes since midnight are split back
     * into hour and minute. For example, 1350 gives hour 1350/60 = 22 and minute 1350-1320 = 30,
     * so "22" and "30". A value of 360 gives "06" and "00", because values below 10 are
     * zero-padded.
     */
    private void applyWarningSetting(BedOutWarningParser bedOutWarningParser) {
        BedOutWarningBean bedOutWarningBean = bedOutWarningParser.getData().getWarnSettingList().get(0);

        // server times are minutes since midnight
        int start = Integer.parseInt(bedOutWarningBean.startTime);
        int hour = start / 60;
        startHour = hour < 10 ? "0" + hour : String.valueOf(hour);
        int minute = start - hour*60;
        startMinute = minute < 10 ? "0" + minute : String.valueOf(minute);

        int end = Integer.parseInt(bedOutWarningBean.endTime);
        hour = end / 60;
        endHour = hour < 10 ? "0" + hour : String.valueOf(hour);
        minute = end - hour*60;
        endMinute = minute < 10 ? "0" + minute : String.valueOf(minute);

        // The threshold from the server is applied first and then the times are pushed to the
        // pickers, so the screen reflects the loaded setting.
        threshold = bedOutWarningBean.threshold;
        selectThreshold();
        applyTimes();
    }
}
