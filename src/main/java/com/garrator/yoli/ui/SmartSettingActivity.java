/*
 * Edits the automatic music playback settings: auto-play toggle, start time, end timing, sound
 * effect and volume. The fields hold the current values; refreshViews writes them all to the
 * screen, and each row's dialog updates one field and its label on confirm. On create the defaults
 * are shown at once, then a fetch overwrites the fields from the server and refreshes again. Save
 * turns the start time into minutes since midnight and the timing position into minutes, posts
 * everything, and finishes on the success code.
 */
package com.garrator.yoli.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.garrator.yoli.R;
import com.garrator.yoli.VolumeDialog;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.dialog.SoundTimingDialog;
import com.garrator.yoli.dialog.StartTimeDialog;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.parser.MusicSettingGetParser;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SmartSettingActivity extends BaseActivity {
    private final static String TAG = "SmartSettingActivity";
    private ImageView alarmSwitch;//自动播放开关
    private TextView startTimeView, timingEndView, soundEffectView, volumeView, cancelView, saveView;
    /**
     * Defaults shown until the fetch reply replaces them. timingEnd is a position in
     * SoundTimingDialog's timing list, not minutes; soundEffectId is sent as musicId.
     */
    private boolean autoPlay = false;
    private String startHour = "23";
    private String startMinute = "00";
    private int timingEnd = 1;
    private int soundEffectId = 1;
    private int volume = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_setting);
        initViews();
        initBackButton();
        // The request in initBackButton is asynchronous, so this first refresh shows the defaults;
        // applyParsedSettings refreshes again when the reply arrives.
        refreshViews();
    }

    /**
     * timingEnd and soundEffectId are mapped to string resources through SoundTimingDialog's
     * static helpers, so they must be values those helpers accept.
     */
    private void refreshViews() {
        alarmSwitch.setImageResource(autoPlay ? R.drawable.turn_on : R.drawable.turn_off);
        startTimeView.setText(startHour+":"+startMinute);
        timingEndView.setText(SoundTimingDialog.getMinutesLabelRes(timingEnd));
        soundEffectView.setText(SoundTimingDialog.getSoundEffectNameRes(soundEffectId));
        volumeView.setText(String.valueOf(volume));
    }

    private void initViews() {
        cancelView = findViewById(R.id.edit_cancel);
        saveView = findViewById(R.id.edit_save);
        ((TextView)findViewById(R.id.edit_title)).setText(R.string.smart_settings);
        findViewById(R.id.rl_timing_start).setOnClickListener(this);
        findViewById(R.id.rl_start_time).setOnClickListener(this);
        findViewById(R.id.rl_timing_end).setOnClickListener(this);
        findViewById(R.id.rl_sound_effect_select).setOnClickListener(this);
        findViewById(R.id.rl_volume_select).setOnClickListener(this);
        alarmSwitch = findViewById(R.id.alarm_switch);
        startTimeView = findViewById(R.id.tv_start_time);
        timingEndView = findViewById(R.id.tv_timing_end);
        soundEffectView = findViewById(R.id.tv_sound_effect);
        volumeView = findViewById(R.id.tv_volume_select);
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    /**
     * The saved music settings are fetched here; the progress dialog is dismissed in both
     * callbacks.
     */
    public void initBackButton() {
        ProgressDialogUtils.show(this);
        JsonObject params = new JsonObject();
        params.addProperty("userId", YoliApplication.getInstance().getUId());
        params.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        PostRequest<String> postRequest = OkGo.<String>post(HttpURLs.MUSIC_TIMING_SETTING_GET).tag(this);
        postRequest.upRequestBody(body);
        postRequest.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // On failure the fields and views keep their defaults.
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                MusicSettingGetParser getParser = new Gson().fromJson(response.body(),MusicSettingGetParser.class);
                // Gson gives null for an empty body, and this check stops at that case.
                if (null == getParser){
                    return;
                }
                if(com.garrator.yoli.utils.EventCodes.successCode==getParser.getCode()) {
                    applyParsedSettings(getParser);
                }
            }
        });
    }

    /**
     * duration is in minutes and startOffset in minutes since midnight. Every value goes out as a
     * string, with autoPlay as "1" or "0".
     */
    public void saveMusicSetting(int musicId, int duration, int volume, boolean autoPlay,int startOffset) {
        ProgressDialogUtils.show(this);
        JsonObject params = new JsonObject();
        params.addProperty("userId", YoliApplication.getInstance().getUId());
        params.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        params.addProperty("autoPlay", autoPlay?"1":"0");
        params.addProperty("startOffset",String.valueOf(startOffset));
        params.addProperty("musicId", String.valueOf(musicId));
        params.addProperty("duration",String.valueOf(duration));
        params.addProperty("volume", String.valueOf(volume));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        PostRequest<String> postRequest = OkGo.<String>post(HttpURLs.MUSIC_TIMING_SETTING).tag(this);
        postRequest.upRequestBody(body);
        postRequest.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                BaseParser parser = new Gson().fromJson(response.body(),BaseParser.class);
                if (null == parser){
                    return;
                }
                if (com.garrator.yoli.utils.EventCodes.successCode == parser.getCode()) {
                    // The screen closes only after a success code; on any other code it stays open
                    // with the dialog dismissed.
                    showToast(getResources().getString(R.string.save_success));
                    finish();
                }
            }
        });
    }

    /**
     * autoPlay is on only when the server sends exactly 1. The start offset is split into
     * zero-padded parts: 1380 gives h = 23, "23", and m = 0, "00". The duration in minutes is
     * turned back into a list position before refreshViews redraws every view.
     */
    private void applyParsedSettings(MusicSettingGetParser getParser) {
        autoPlay = getParser.data.autoPlay == 1;
        int startOffset = getParser.data.startOffset;
        int h = startOffset/60;
        startHour = h < 10? "0"+h : String.valueOf(h);
        int m = startOffset - h*60;
        startMinute = m < 10? "0"+m : String.valueOf(m);
        timingEnd = SoundTimingDialog.getPositionFromMinutes(getParser.data.duration);
        soundEffectId = getParser.data.musicId;
        volume = getParser.data.volume;
        refreshViews();
    }

    @Override
    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.rl_timing_start:
                // The image is picked from the old value before the flip, so it shows the new
                // state.
                alarmSwitch.setImageResource(autoPlay ? R.drawable.turn_off : R.drawable.turn_on);
                autoPlay = !autoPlay;
                break;
            case R.id.rl_start_time:
                // The dialog opens on the stored start time.
                StartTimeDialog startTimeDialog = new StartTimeDialog(this);
                startTimeDialog.setTime(startHour,startMinute);
                startTimeDialog.setListener(new StartTimeDialog.OnTimeSelectedListener() {
                    @Override
                    public void onConfirm(String hour, String minute) {
                        // Dialog values are re-padded to two digits, for example "7" becomes "07",
                        // matching the format applyParsedSettings produces.
                        startHour = String.format("%02d",Integer.parseInt(hour));
                        startMinute = String.format("%02d",Integer.parseInt(minute));
                        startTimeView.setText(startHour+":"+startMinute);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                startTimeDialog.show();
                break;
            case R.id.rl_timing_end:
                // false opens the end-timing list; the sound-effect row passes true. The label
                // helpers in refreshViews follow the same split.
                SoundTimingDialog timingDialog = new SoundTimingDialog(this, false);
                timingDialog.setDialogTitle(getResources().getString(R.string.timing_end));
                // The current position is preselected, and confirm returns the chosen position
                // with its label resource, stored as timingEnd.
                timingDialog.setCurrentSelection(timingEnd);
                timingDialog.setListener(new SoundTimingDialog.OnSelectListener() {
                    @Override
                    public void onConfirm(int id, int labelRes) {
                        timingEnd = id;
                        timingEndView.setText(labelRes);
                    }

                    @Override
                    public void cancel() {
                    }
                });
                timingDialog.show();
                break;
            case R.id.rl_sound_effect_select:
                SoundTimingDialog soundDialog = new SoundTimingDialog(this, true);
                soundDialog.setDialogTitle(getResources().getString(R.string.sound_effect_select));
                // The stored sound effect id is preselected; confirm replaces it and the label.
                soundDialog.setCurrentSelection(soundEffectId);
                soundDialog.setListener(new SoundTimingDialog.OnSelectListener() {
                    @Override
                    public void onConfirm(int id, int labelRes) {
                        soundEffectId = id;
                        soundEffectView.setText(labelRes);
                    }

                    @Override
                    public void cancel() {
                    }
                });
                soundDialog.show();
                break;
            case R.id.rl_volume_select:
                VolumeDialog volumeDialog = new VolumeDialog(this);
                // The dialog starts at the stored volume.
                volumeDialog.setVolume(volume);
                volumeDialog.setVolumeSelectionListener(new VolumeDialog.VolumeSelectionListener() {
                    @Override
                    public void onVolumeSelected(float value) {
                        // The dialog reports a float, which is rounded to the nearest integer, for
                        // example 59.6 becomes 60.
                        volume = Math.round(value);
                        volumeView.setText(String.valueOf(volume));
                    }

                    @Override
                    public void cancel() {

                    }
                });
                volumeDialog.show();
                break;
            case R.id.edit_cancel:
                customFinish();
                break;
            case R.id.edit_save:
                // Two conversions happen here: the timing position becomes minutes through
                // SoundTimingDialog, and the start time becomes minutes since midnight, so "23"
                // and "00" send 1380.
                saveMusicSetting(soundEffectId,
                        SoundTimingDialog.getMinutesFromPosition(timingEnd),
                        volume,
                        autoPlay,
                        Integer.parseInt(startHour) * 60 + Integer.parseInt(startMinute));
                // The screen closes once the reply reports success.
                break;
            default:
                // Any other registered view only logs an error.
                com.common.network.util.LogUtil.e(TAG, "没有对应id");
                break;
        }

    }

}
