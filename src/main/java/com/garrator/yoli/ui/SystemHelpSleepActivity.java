/*
 * Drives a device's sleep-aid music player over MQTT. It keeps the current play state, music id,
 * timer index and volume, shows them, and turns taps into control commands. On resume it
 * subscribes to the device's result topic, retrying every 2 seconds on failure, and after the
 * first successful subscription it pulls the device status. Commands and status requests are
 * published on the control topic and registered with a TimeoutMonitor under keys 20050 and 20040.
 * The message listener completes the matching key when a reply arrives and updates fields and
 * views from it, and qrCode, read from preferences in onCreate, names both topics.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.common.network.util.LogUtil;
import com.valradex.client.ActionCallback;
import com.valradex.client.MessageListener;
import com.valradex.client.TimeoutListener;
import com.valradex.client.TimeoutMonitor;
import com.garrator.yoli.MqttManager;
import com.garrator.yoli.R;
import com.garrator.yoli.VolumeDialog;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.DeviceSleepHelpBean;
import com.garrator.yoli.bean.device.ChangeDeviceStateEntity;
import com.garrator.yoli.bean.device.GetDeviceInfoEntity;
import com.garrator.yoli.bean.device.MQTTDeviceInfoBean;
import com.garrator.yoli.dialog.ProgressDialog;
import com.garrator.yoli.dialog.SoundTimingDialog;
import com.garrator.yoli.utils.Logger;
import com.garrator.yoli.utils.PrefsUtils;

/**
 * 助睡音乐
 */
public class SystemHelpSleepActivity extends BaseActivity {
    /**
     * Main-thread handler that runs sendControlRunnable and its retries; onDestroy removes any
     * pending post.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tracks outstanding requests by key with a 15-second limit; its listener dismisses the
     * progress dialog on completion or timeout.
     */
    private TimeoutMonitor mqttRequest = new TimeoutMonitor();
    private String qrCode;
    /**
     * Last command sent; a status-change reply is shown using these sent values, not values read
     * from the reply.
     */
    ChangeDeviceStateEntity changeStateEntity;
    final static int REQUEST_SMART_SETTINGS = 1;
    private ImageView musicStateIcon;


    /**
     * 正在播放.
     */
    private boolean isPlaying;
    /**
     * 是否为第一次.
     */
    private boolean initialStatusPending = true;
    private TextView soundEffectText;
    private TextView timingText;
    private TextView volumeText;
    private ProgressDialog progressDialog = null;
    private static final String TAG = "SystemHelpSleepActivity";

    /**
     * Defaults shown until the device reports its status: music 1, timer index 1, volume 60.
     */
    private int musicId = 1;

    private int timingIndex = 1;

    private int volume = 60;


    /**
     * 是否修改了设置.
     */
    private boolean settingsChanged;
    /**
     * Registers the listeners, then subscribes to the result topic; on failure it posts itself
     * again after 2 seconds, repeating until a subscription succeeds or onDestroy removes the
     * pending post.
     */
    private Runnable sendControlRunnable = new Runnable() {
        @Override
        public void run() {
            initMqttRequest();
            String topic = getString(R.string.mqtt_device_control_result, qrCode);
            Logger.log("订阅--123------》 " + topic);
            MqttManager.getInstance().subscribe(topic, new ActionCallback() {
                @Override
                public void onSuccess() {
                    // The flag limits the device pull to the first successful subscription of this
                    // activity instance; resubscriptions after onPause skip it.
                    if (initialStatusPending) {
                        // 订阅成功后主动从设备拉取信息
                        requestDeviceInfo(true);
                        initialStatusPending = false;
                    }
                }

                @Override
                public void onError(String msg) {
                    // 失败重试
                    handler.postDelayed(sendControlRunnable, 2000);
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SMART_SETTINGS) {
            settingsChanged = true;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_help_sleep);

        progressDialog = ProgressDialog.LoadingDialogFactory.create(this);
        progressDialog.setCancelable(true);

        initViews();
        initBackButton();
    }

    @Override
    protected void onDestroy() {
        // Pending posts are removed first so a queued retry cannot resubscribe after teardown.
        handler.removeCallbacks(sendControlRunnable);
        mqttRequest.cancelAll();
        MqttManager.getInstance().removeMessageListener(mqttMessageListener);

        String topic = getString(R.string.mqtt_device_control_result, qrCode);
        MqttManager.getInstance().unsubscribe(topic, null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen drops the subscription, and onResume subscribes again after 200 ms;
        // the message listener itself stays registered until onDestroy.
        String topic = getString(R.string.mqtt_device_control_result, qrCode);
        MqttManager.getInstance().unsubscribe(topic, null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        handler.postDelayed(sendControlRunnable, 200);
        super.onResume();
    }

    private TimeoutListener requestResultListener = new TimeoutListener() {
        @Override
        public void onTimeout(String key, @Nullable Object reqObj) {
            progressDialog.dismiss();
            // Keys match those passed to schedule: 20050 for play commands and 20040 for status
            // requests, each with its own failure toast.
            if (key.equals("20050")) {
                showToast(getString(R.string.operate_failt));
            } else if (key.equals("20040")) {
                showToast(getResources().getString(R.string.devices_error));
            }

        }

        @Override
        public void onComplete(String key, @Nullable Object reqObj, @Nullable Object respObj) {
            progressDialog.dismiss();
        }
    };

    private void initMqttRequest() {
        mqttRequest.setListener(requestResultListener);
        MqttManager.getInstance().addMessageListener(mqttMessageListener);

    }

    private MessageListener mqttMessageListener = new MessageListener() {
        @Override
        public void onMessage(final String topic, final byte[] message) {
            Logger.log("------返回值----3333---> " + topic + " ========= " + new String(message));
            if (TextUtils.isEmpty(topic)) {
                // 数据有误
                return;
            }
            // The payload is decoded with the platform default charset.
            String jsonStr = new String(message);
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            // A payload that parses to null is dropped without completing any pending key.
            MQTTDeviceInfoBean deviceInfo = GsonUtils.fromJson(jsonStr, MQTTDeviceInfoBean.class);
            if (deviceInfo == null) {
                // 数据有误
                return;
            }
            // The reply type chooses which pending key is completed; a play-end notice triggers a
            // fresh status pull and leaves the key empty.
            String respId = "";
            if (TextUtils.equals("cmd_music_status_get", deviceInfo.getType())) {
                //拉取设备信息的
                respId = "20040";
                applyDeviceInfo(deviceInfo);

            } else if (TextUtils.equals("cmd_music_status_change", deviceInfo.getType())) {
                //更改设备状态的
                respId = "20050";
                Logger.log("------重新获取---->");
                // The status-change reply is applied from the values last sent in
                // changeStateEntity, so the UI shows the requested state once the device answers;
                // if nothing was sent yet, only the key is completed.
                if (changeStateEntity != null) {
                    DeviceSleepHelpBean.ContentBean contentBean = new DeviceSleepHelpBean.ContentBean();
                    contentBean.playState = changeStateEntity.getStatus();
                    contentBean.musicId = changeStateEntity.getMusicId();
                    contentBean.playLen = changeStateEntity.getDuration();
                    contentBean.vol = changeStateEntity.getVolume();
                    applyContent(contentBean);
                }

            } else if (TextUtils.equals("msg_music_status_end", deviceInfo.getType())) {
                //播放结束的
                requestDeviceInfo(true);
            }
            mqttRequest.complete(respId, message);
        }
    };

    private void initViews() {
        findViewById(R.id.rl_sound_effect).setOnClickListener(this);
        findViewById(R.id.rl_timing).setOnClickListener(this);
        findViewById(R.id.rl_volume).setOnClickListener(this);
        findViewById(R.id.rl_smart_settings).setOnClickListener(this);

        soundEffectText = (TextView) findViewById(R.id.tv_sound_effect);
        timingText = (TextView) findViewById(R.id.tv_timing);
        volumeText = (TextView) findViewById(R.id.tv_volume);

        musicStateIcon = (ImageView) findViewById(R.id.iv_music_state);
        musicStateIcon.setOnClickListener(this);
        musicStateIcon.setImageResource(isPlaying ? R.drawable.system_help_sleep_pause : R.drawable.system_help_sleep_play);


        soundEffectText.setText(SoundTimingDialog.getSoundEffectNameRes(musicId));
        timingText.setText(SoundTimingDialog.getMinutesLabelRes(timingIndex));
        volumeText.setText(String.valueOf(volume));
    }

    /**
     * 是否开启智能设置.
     */
    private boolean openingSmartSettings;

    void initBackButton() {
        qrCode = PrefsUtils.getString("barCode", "");
    }

    /**
     * Copies the reply's status, music id, duration and volume into a ContentBean so both reply
     * types share applyContent.
     */
    void applyDeviceInfo(MQTTDeviceInfoBean deviceInfo) {
        if (deviceInfo == null) {
            // 数据有误
            Log.e(TAG, "GSON解析报错");
            return;
        }
        DeviceSleepHelpBean.ContentBean contentBean = new DeviceSleepHelpBean.ContentBean();
        contentBean.playState = deviceInfo.getStatus();
        contentBean.musicId = deviceInfo.getMusicId();
        contentBean.playLen = deviceInfo.getDuration();
        contentBean.vol = deviceInfo.getVolume();
        applyContent(contentBean);
    }

    @Override
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sound_effect: {
                final SoundTimingDialog dialog = new SoundTimingDialog(SystemHelpSleepActivity.this, true);
                dialog.setCurrentSelection(musicId);
                dialog.setDialogTitle(getResources().getString(R.string.sound_effect_select));
                dialog.setListener(new SoundTimingDialog.OnSelectListener() {
                    @Override
                    public void onConfirm(int selected, int selectedSystem) {
                        // The chosen sound is sent but musicId is not set here; it changes only
                        // when the status-change reply applies changeStateEntity.
                        sendPlayCommand(1, selected, SoundTimingDialog.getMinutesFromPosition(timingIndex), volume);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                dialog.show();

                break;
            }

            case R.id.rl_timing: {
                final SoundTimingDialog dialog = new SoundTimingDialog(SystemHelpSleepActivity.this, false);
                dialog.setCurrentSelection(timingIndex);
                dialog.setDialogTitle(getResources().getString(R.string.timing_end));
                dialog.setListener(new SoundTimingDialog.OnSelectListener() {
                    @Override
                    public void onConfirm(int selectTimingIndex, int selectedSystem) {
                        // Unlike the sound choice, the timer index is stored before sending and
                        // converted to minutes for the command.
                        timingIndex = selectTimingIndex;
                        sendPlayCommand(1, musicId, SoundTimingDialog.getMinutesFromPosition(timingIndex), volume);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                dialog.show();
                break;
            }

            case R.id.rl_volume: {

                final VolumeDialog dialog = new VolumeDialog(SystemHelpSleepActivity.this);
                dialog.setVolume(volume);
                dialog.setVolumeSelectionListener(new VolumeDialog.VolumeSelectionListener() {
                    @Override
                    public void onVolumeSelected(float selectedValue) {
                        // The slider value is rounded to the nearest integer, e.g. 42.6 becomes
                        // 43.
                        int volumeSelected = Math.round(selectedValue);
                        volume = volumeSelected;
                        sendPlayCommand(1, musicId, SoundTimingDialog.getMinutesFromPosition(timingIndex), volume);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                dialog.show();
                break;
            }

            // Sends 0 when playing and 1 otherwise, matching how applyContent reads playState;
            // isPlaying itself changes only when a reply is applied.
            case R.id.iv_music_state: {
                if (isPlaying) {
                    sendPlayCommand(0, musicId, SoundTimingDialog.getMinutesFromPosition(timingIndex), volume);
                } else {
                    sendPlayCommand(1, musicId, SoundTimingDialog.getMinutesFromPosition(timingIndex), volume);
                }
                break;
            }

            case R.id.rl_smart_settings:
                openingSmartSettings = true;
                Intent intent = new Intent(this, SmartSettingActivity.class);
                launchIntentForResult(intent, REQUEST_SMART_SETTINGS);
                break;

            default:
                LogUtil.log(TAG, "没有对应id");

                break;
        }
    }

    /**
     * Builds a ChangeDeviceStateEntity from the arguments, keeps it for the reply handler,
     * registers key 20050 for 15 seconds and publishes its JSON on the control topic. The
     * isPlaying parameter shadows the field. Scheduling happens before publishing so the key is
     * registered before a reply can arrive.
     */
    public void sendPlayCommand(int isPlaying, int Id, int PlayLen, int Vol) {
        progressDialog.show();
        String topic = getString(R.string.mqtt_device_control_cmd, qrCode);
        int code = 20050;
        changeStateEntity = new ChangeDeviceStateEntity();
        changeStateEntity.setDeviceId(YoliApplication.getInstance().getCurrentDeviceId());
        changeStateEntity.setQrCode(qrCode);
        changeStateEntity.setDuration(PlayLen);
        changeStateEntity.setMusicId(Id);
        changeStateEntity.setStatus(isPlaying);
        changeStateEntity.setVolume(Vol);

        String message = GsonUtils.toJson(changeStateEntity);

        byte[] byteMessage = message.getBytes();
        mqttRequest.schedule(String.valueOf(code), byteMessage, 15000L);
        Logger.log(topic + " ----发送的值---123----> " + message);
        MqttManager.getInstance().publish(topic, byteMessage, null);
    }

    /**
     * Only playState 1 counts as playing. A music id of 0 falls back to 1 for the field, while the
     * label uses the raw id. playLen minutes are mapped back to a timer index for later commands.
     */
    private void applyContent(DeviceSleepHelpBean.ContentBean contentBean) {
        if (contentBean == null) {
            // 数据有误
            return;
        }

        //播放状态
        isPlaying = contentBean.playState == 1;
        //声音ID
        musicId = contentBean.musicId;
        if (musicId == 0) {
            musicId = 1;
        }

        //自动停放时间
        timingIndex = SoundTimingDialog.getPositionFromMinutes(contentBean.playLen);

        //音量
        volume = contentBean.vol;

        // playState 0 shows the play icon; any other value, including 1, shows the pause icon.
        musicStateIcon.setImageResource(contentBean.playState == 0 ? R.drawable.system_help_sleep_play : R.drawable.system_help_sleep_pause);
        soundEffectText.setText(SoundTimingDialog.getSoundEffectNameRes(contentBean.musicId));
        // A playLen of 0 shows the 'nothing' text; otherwise e.g. 30 is shown followed by the
        // minutes suffix.
        if (contentBean.playLen == 0) {
            timingText.setText(getString(R.string.nothing));
        } else {
            timingText.setText(contentBean.playLen + getString(R.string.music_min));
        }

        volumeText.setText(String.valueOf(this.volume));
    }

    /**
     * 获取设备信息.
     */
    public void requestDeviceInfo(boolean forceUpdate) {
        // forceUpdate only decides whether the progress dialog appears; the request is always sent
        // and registered under key 20040 for 15 seconds.
        if (forceUpdate) {
            progressDialog.show();
        }
        String topic = getString(R.string.mqtt_device_control_cmd, qrCode);
        int code = 20040;
        GetDeviceInfoEntity getDeviceInfoEntity = new GetDeviceInfoEntity();
        getDeviceInfoEntity.setQrCode(qrCode);
        getDeviceInfoEntity.setDeviceId(YoliApplication.getInstance().getCurrentDeviceId());
        String message = GsonUtils.toJson(getDeviceInfoEntity);
        byte[] byteMessage = message.getBytes();
        mqttRequest.schedule(String.valueOf(code), byteMessage, 15000L);
        MqttManager.getInstance().publish(topic, byteMessage, null);
    }
}
