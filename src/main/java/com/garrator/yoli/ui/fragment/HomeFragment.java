/*
 * Drives the home screen: it shows the avatar and name of the own account or a selected region
 * user, the smart-alarm window kept in prefs, and live breath and heart rate received from a
 * device over MQTT. Device data enters through mqttMessageListener, which drops messages whose
 * topic lacks the barcode held in deviceTopic, parses the JSON payload and posts a what-coded
 * Message to the main-looper handler, which renders an offline, updating or real-time state.
 * refreshDeviceState picks the barcode and calls subscribeDevice, which after a successful
 * subscribe schedules a timeout under the id "20010" that each accepted message completes. onPause
 * unsubscribes, and onResume re-registers the listener and resubscribes on every resume after the
 * first, while onEventMainThread callbacks react to bus events and an HTTP request started from
 * initViews refreshes the alarm config.
 */
package com.garrator.yoli.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.LogUtils;
import com.garrator.yoli.utils.ImageLoader;
import com.valradex.client.ActionCallback;
import com.valradex.client.MessageListener;
import com.valradex.client.TimeoutListener;
import com.valradex.client.TimeoutMonitor;
import com.garrator.yoli.MqttManager;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.Account;
import com.garrator.yoli.bean.AlarmGetParserDataBean;
import com.garrator.yoli.bean.DeviceInfoBean;
import com.garrator.yoli.bean.DeviceUpdateBean;
import com.garrator.yoli.bean.RealTimeData;
import com.garrator.yoli.bean.RegionUser;
import com.garrator.yoli.dialog.AccountPopWindow;
import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.dialog.LocationHintDialog;
import com.garrator.yoli.event.ExitEvent;
import com.garrator.yoli.event.IndexHolder;
import com.garrator.yoli.event.IntValueEvent;
import com.garrator.yoli.event.LoadEvent;
import com.garrator.yoli.event.ResetEvent;
import com.garrator.yoli.event.TextEvent;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.AlarmGetParser;
import com.garrator.yoli.ui.AlarmClockActivity;
import com.garrator.yoli.ui.AlbumActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.MyDeviceActivity;
import com.garrator.yoli.ui.SleepRemindActivity;
import com.garrator.yoli.ui.SystemHelpSleepActivity;
import com.garrator.yoli.ui.ZxingActivity;
import com.garrator.yoli.ui.view.CircleImageView;
import com.garrator.yoli.ui.view.EleImageView;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HomeFragment extends BaseFragment {

    private static final String TAG = "HomeFragment";

    /**
     * Request code for the alarm screen; onActivityResult matches it to read the returned start
     * and end times.
     */
    private static final int REQUEST_CODE_ALARM = 17;

    /**
     * Delay after the last positive vital reading before resetVitalsTask restores the
     * placeholders; updateVitals reposts the task on every positive reading, so the timer restarts
     * with each one.
     */
    private static final long RESET_DELAY_MILLIS = 15 * 1000;

    /**
     * Time subscribeDevice gives the monitor under id "20010" before deviceStatusListener can
     * report a timeout for the topic.
     */
    private static final long DATA_TIMEOUT_MILLIS = 15 * 1000;

    /**
     * Set by an ExitEvent and cleared by offlineTask 60 seconds later; while set, the offline and
     * timeout paths show the initialization text in place of the offline text.
     */
    private boolean deviceInitializing;
    /**
     * Set when a what 1 message reaches the handler; offlineTask checks it to decide whether to
     * show the offline text.
     */
    private boolean dataReceived;

    /**
     * Built in onCreate through initMqtt, before any subscription, so onPause, onDestroy and the
     * listener can use it; cancelAll runs on every unsubscribe and in onDestroy.
     */
    private TimeoutMonitor timeoutManager;

    /**
     * Null or empty means no device is subscribed, and the MQTT listener then ignores every
     * message; unsubscribeDevice resets it to an empty string.
     */
    String deviceTopic; // 设备条码

    private TextView alarmTimeTv;
    private Activity activity;
    private CircleImageView avatarImage; //头像
    private TextView nickNameTv; //昵称
    TextView commonTv;// 常用
    RelativeLayout notificationLayout; // 通知
    EleImageView eleImageView; // 相册
    TextView bindingTv, remindTv;//绑定的时候的提示文字
    RelativeLayout statusLayout;// 状态区域
    private ImageView statusImg; //状态图
    private TextView breathNumTv, heartRateTv, // 呼吸，心率 次数
            clockTimeSubTv, distanceTv; // 时钟 ,设备测量与呼吸器官的距离
    TextView actionTv; // 动作信息
    private LinearLayout personalInfoLayout;
    private FrameLayout systemHelpSleepLayout;

    /**
     * Lets the first onResume return before refreshDeviceState; each later resume resubscribes,
     * which onPause's unsubscribe makes necessary.
     */
    private boolean firstResume = true;

    private TextView statusTv;//状态

    // 主线程消息处理
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so views change on the main thread even though the data comes
        // from the MQTT listener. what 1 carries a RealTimeData and marks data as received, what 2
        // carries a DeviceUpdateBean for the updating notice, and what 3 carries no object and
        // shows the initialization or offline text depending on deviceInitializing.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 3:
                    bindingTv.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                    remindTv.setVisibility(View.VISIBLE);
                    if(deviceInitializing){
                        remindTv.setText(R.string.device_initialization);
                    } else {
                        remindTv.setText(StringUtils.getString(R.string.device_offline));
                    }
                    break;
                case 2:
                    DeviceUpdateBean deviceUpdateBean = (DeviceUpdateBean) message.obj;
                    showUpdating(deviceUpdateBean);
                    break;
                case 1:
                    dataReceived = true;
                    RealTimeData data = (RealTimeData) message.obj;
                    updateRealTimeData(data);
                    break;
            }
        }
    };

    /**
     * The context is the topic passed to schedule in subscribeDevice; a timeout whose topic does
     * not contain the current deviceTopic, such as one left from a device switched away from, is
     * ignored.
     */
    private TimeoutListener deviceStatusListener = new TimeoutListener() {
        @Override
        public void onTimeout(String callbackId, @Nullable Object context) {
            String topic = (String) context;
            if (TextUtils.isEmpty(deviceTopic) || topic == null || !topic.contains(deviceTopic)) {
                return;
            }
            statusLayout.setVisibility(View.GONE);
            remindTv.setVisibility(View.VISIBLE);
            if(deviceInitializing){
                remindTv.setText(R.string.device_initialization);
            } else {
                remindTv.setText(StringUtils.getString(R.string.device_offline));
            }
        }

        @Override
        public void onComplete(String callbackId, @Nullable Object context, @Nullable Object response) {
        }
    };

    /**
     * Restores "--" in white at 30sp, the same style updateVitals applies to live readings.
     */
    private Runnable resetVitalsTask = new Runnable() {
        @Override
        public void run() {
            breathNumTv.setText("--");
            breathNumTv.setTextColor(getResources().getColor(R.color.white));
            breathNumTv.setTextSize(30f);
            heartRateTv.setText("--");
            heartRateTv.setTextColor(getResources().getColor(R.color.white));
            heartRateTv.setTextSize(30f);
        }
    };

    /**
     * Builds the topic by formatting the barcode into R.string.mqtt_real_time_info, the same way
     * subscribeDevice does, so the two must stay in step. Pending timeouts are cancelled and
     * deviceTopic is cleared, so late messages and stale timeouts are dropped; it does nothing
     * when no device is subscribed.
     */
    private void unsubscribeDevice() {
        if (!TextUtils.isEmpty(deviceTopic)) {
            String topic = activity.getString(R.string.mqtt_real_time_info, deviceTopic);
            MqttManager.getInstance().unsubscribe(topic, null);
            timeoutManager.cancelAll();
            deviceTopic = "";
        }
    }

    /**
     * Only reloads nickname and avatar while the own account is shown; when a region user is
     * selected, its header from refreshHeaderInfo is kept.
     */
    private void refreshAccountInfo() {
        if (YoliApplication.getInstance().getRegionUser() == null) {
            nickNameTv.setText(YoliApplication.getInstance().getAccount().getNickname());
            ImageLoader.loadImage(
                    getActivity(),
                    YoliApplication.getInstance().getAccount().getAvatar(),
                    avatarImage);
        }
    }

    /**
     * The alarm screen returns startTime and endTime; equal values, e.g. "07:00" and "07:00", use
     * the alarm_time_solid format, others the alarm_time range. updateAlarmHint then replaces the
     * text if the alarm is switched off in prefs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ALARM:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String startTime = data.getStringExtra("startTime");
                    String endTime = data.getStringExtra("endTime");
                    if (TextUtils.equals(startTime, endTime)){
                        alarmTimeTv.setText(YoliApplication.getAppContext().getString(R.string.alarm_time_solid, endTime));
                    } else {
                        alarmTimeTv.setText(YoliApplication.getAppContext().getString(R.string.alarm_time, startTime, endTime));
                    }
                    updateAlarmHint();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Event registration and the MQTT connect happen before the view exists, so timeoutManager is
     * ready by the first onResume.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.getInstance().register(this);// 订阅事件接收器
        initMqtt();
    }

    /**
     * Undoes onCreate and onResume: unregisters from the event bus, drops the pending vitals
     * reset, cancels timeouts and removes the MQTT listener.
     */
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.getInstance().unregister(this);// 取消订阅
        handler.removeCallbacks(resetVitalsTask);
        timeoutManager.cancelAll();
        MqttManager.getInstance().removeMessageListener(mqttMessageListener);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ResetEvent event) {
        new LocationHintDialog(activity, personalInfoLayout).show();
    }

    @Override
    public void onPause() {
        // Unsubscribing here stops device data while the screen is hidden; onResume resubscribes
        // through refreshDeviceState.
        super.onPause();
        unsubscribeDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before adding keeps the listener registered once however often onResume runs.
        // The connection listener is replaced on each resume, and on reconnection it re-registers
        // the listener and calls refreshDeviceState to subscribe again.
        MqttManager.getInstance().removeMessageListener(mqttMessageListener);
        MqttManager.getInstance().addMessageListener(mqttMessageListener);
        MqttManager.getInstance().setConnectionListener(new MqttManager.ConnectionStateListener() {
            @Override
            public void onConnectionChanged(boolean connected) {
                LogUtils.d("-----------------重新获取哈哈哈 》" + connected);
                if (connected) {
                    MqttManager.getInstance().removeMessageListener(mqttMessageListener);
                    MqttManager.getInstance().addMessageListener(mqttMessageListener);
                    refreshDeviceState();
                }
            }
        });
        // 首次进入该Fragment时不刷新设备状态
        if (firstResume) {
            firstResume = false;
            return;
        }
        refreshDeviceState();
    }

    /**
     * 初始化用户信息
     */
    private void initUserInfo() {
        // A null account leaves the header as laid out. Alarm text is set before the hint, because
        // the hint only overwrites the text when the alarm is off.
        Account account = YoliApplication.getInstance().getAccount();
        if (account != null) {
            nickNameTv.setText(account.getNickname());
            ImageLoader.loadImage(getActivity(), account.getAvatar(), avatarImage);
        }
        updateAlarmTimeText();
        updateAlarmHint();
    }

    private void initMqtt() {
        // The monitor and its listener are wired before connect, so timeouts scheduled after any
        // later subscribe reach deviceStatusListener.
        timeoutManager = new TimeoutMonitor();
        timeoutManager.setListener(deviceStatusListener);
        MqttManager.getInstance().connect();
    }

    /**
     * 更新首页的闹钟时间
     */
    private void updateAlarmTimeText() {
        // Reads the end time from prefs and subtracts the selected minutes for the start. With
        // defaults "07", "00" and 30 the text is the range 06:30 to 07:00; at 00:10 with 30
        // minutes the Calendar rolls back to 23:40. A selection of 0 or less shows only the end
        // time in the alarm_time_fixed format. A non-numeric hour or minute pref makes
        // Integer.parseInt throw.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(PrefsUtils.getString("sp_is_smart_alarm_hour", "07")));
        cal.set(Calendar.MINUTE, Integer.parseInt(PrefsUtils.getString("sp_is_smart_alarm_minute", "00")));
        String endTime = format.format(cal.getTime());
        final int alarmMinutes = PrefsUtils.getInt("sp_smart_alarm_selected", 30);
        cal.add(Calendar.MINUTE, -alarmMinutes);
        String startTime = format.format(cal.getTime());
        if (alarmMinutes <= 0) {
            alarmTimeTv.setText(YoliApplication.getAppContext().getString(R.string.alarm_time_fixed, endTime));
        } else {
            alarmTimeTv.setText(YoliApplication.getAppContext().getString(R.string.alarm_time, startTime, endTime));
        }
    }

    /**
     * 显示闹钟时间
     */
    private void showAlarmTime() {
        // Returns early if already visible; otherwise shows the alarm text and pushes the sub text
        // down by size_24, which hideAlarmTime resets to zero.
        if (alarmTimeTv.getVisibility() == View.VISIBLE) {
            return;
        }
        alarmTimeTv.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) clockTimeSubTv.getLayoutParams();
        params.topMargin = (int) activity.getResources().getDimension(R.dimen.size_24);
        clockTimeSubTv.setLayoutParams(params);
    }

    /**
     * 根据绑定情况刷新设备状态并订阅设备数据
     */
    private void refreshDeviceState() {
        // Own account: with no stored device id the binding prompt shows; otherwise the waiting
        // text shows and the barcode pref is subscribed. Region user: a device id of 0 shows the
        // unbound text with no subscription; otherwise its barcode is subscribed. Each branch
        // hides the status area until data arrives.
        if (YoliApplication.getInstance().getRegionUser() == null) {
            // 自己的设备：没有绑定时显示绑定入口，已绑定时订阅设备数据
            if (TextUtils.isEmpty(PrefsUtils.getPrefs().getString("sp_device_id", ""))) {
                bindingTv.setVisibility(View.VISIBLE);
                remindTv.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
            } else {
                bindingTv.setVisibility(View.GONE);
                remindTv.setVisibility(View.VISIBLE);
                if(deviceInitializing){
                    remindTv.setText(R.string.device_initialization);
                } else {
                    remindTv.setText(StringUtils.getString(R.string.data_getting));
                }
                statusLayout.setVisibility(View.GONE);
                // 本页面进行设备订阅状态的管理
                subscribeDevice(PrefsUtils.getString("barCode", ""));
            }
        } else {
            bindingTv.setVisibility(View.GONE);
            RegionUser regionUser = YoliApplication.getInstance().getRegionUser();
            if (regionUser.getDeviceId() == 0) {
                statusLayout.setVisibility(View.GONE);
                remindTv.setVisibility(View.VISIBLE);
                remindTv.setText(getText(R.string.unbound_device));
            } else {
                statusLayout.setVisibility(View.GONE);
                remindTv.setVisibility(View.VISIBLE);
                remindTv.setText(getText(R.string.data_getting));
                subscribeDevice(regionUser.getBarcode());
            }
        }
    }

    /**
     * 更新闹钟提示，闹钟未打开时显示关闭提示
     */
    private void updateAlarmHint() {
        // Only overwrites the text when the alarm is off and never restores it, so callers set the
        // time text first.
        if (!PrefsUtils.getBoolean("sp_is_smart_alarm_open", false)) {
            alarmTimeTv.setText(R.string.n_z_g_b);
        }
    }

    /**
     * 根据当前用户设置头像、昵称和布局
     */
    private void refreshHeaderInfo() {
        // A region user hides the notification and sleep-help entries and shows its remark name
        // and avatar; the own account shows them again with its nickname. The bitmap is cleared
        // before loading so the previous person's avatar does not stay on screen while the new one
        // loads.
        if (YoliApplication.getInstance().getRegionUser() != null) {
            notificationLayout.setVisibility(View.GONE);
            systemHelpSleepLayout.setVisibility(View.GONE);
            nickNameTv.setText(YoliApplication.getInstance().getRegionUser().getRemarkName());
            avatarImage.setImageBitmap(null);
            ImageLoader.loadImage(
                    getActivity(),
                    YoliApplication.getInstance().getRegionUser().getAvatar(),
                    avatarImage);
        } else {
            notificationLayout.setVisibility(View.VISIBLE);
            systemHelpSleepLayout.setVisibility(View.VISIBLE);
            nickNameTv.setText(YoliApplication.getInstance().getAccount().getNickname());
            avatarImage.setImageBitmap(null);
            ImageLoader.loadImage(
                    getActivity(),
                    YoliApplication.getInstance().getAccount().getAvatar(),
                    avatarImage);
        }
    }

    /**
     * 初始化页面控件.
     **/
    @Override
    protected void initViews(View view) {
        // Binds views and click listeners, then starts the alarm request and shows the prefs-based
        // alarm at once; the server response later rewrites prefs and text through
        // applyAlarmConfig.
        view.findViewById(R.id.notification_rl).setOnClickListener(this);
        alarmTimeTv = (TextView) view.findViewById(R.id.clock_time_tv); //闹钟提示信息
        personalInfoLayout = (LinearLayout) view.findViewById(R.id.ll_personal_info);
        commonTv = (TextView) view.findViewById(R.id.common_tv);
        commonTv.setOnClickListener(this);

        avatarImage = (CircleImageView) view.findViewById(R.id.icon_image);
        nickNameTv = (TextView) view.findViewById(R.id.nick_name);
        ((View) nickNameTv.getParent()).setOnClickListener(this);
        notificationLayout = (RelativeLayout) view.findViewById(R.id.notification_rl);
        eleImageView = (EleImageView) view.findViewById(R.id.image_view);
        systemHelpSleepLayout = (FrameLayout) view.findViewById(R.id.image_system_help_sleep); //助眠
        eleImageView.setOnClickListener(this);
        systemHelpSleepLayout.setOnClickListener(this);

        bindingTv = (TextView) view.findViewById(R.id.binding_tv); //绑定
        remindTv = (TextView) view.findViewById(R.id.remind_tv); //提示文字
        statusLayout = (RelativeLayout) view.findViewById(R.id.status_layout);
        ((View) bindingTv.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt's parent opens the scanner only while the binding prompt is visible,
                // so taps there in other states do nothing.
                if (bindingTv.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(activity, ZxingActivity.class);
                    launchIntent(intent);
                }
            }
        });
        statusImg = (ImageView) view.findViewById(R.id.status_img);
        statusTv = (TextView) view.findViewById(R.id.tv_status);
        breathNumTv = (TextView) view.findViewById(R.id.huxi_num);
        distanceTv = (TextView) view.findViewById(R.id.tv_device_distance);
        heartRateTv = (TextView) view.findViewById(R.id.xinlv_num);
        actionTv = (TextView) view.findViewById(R.id.action);
        clockTimeSubTv = (TextView) view.findViewById(R.id.clock_time_sub);
        requestAlarmConfig();
        initUserInfo();
    }

    /**
     * 刷新
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(IntValueEvent event) {
        // A value of 0 switches the shown person: the old device is unsubscribed before the header
        // and device state are rebuilt. Any other value only reloads the own account's header.
        if(event == null){
            return;
        }
        if (event.value == 0) {
            unsubscribeDevice();
            refreshHeaderInfo();
            refreshDeviceState();
        } else {
            refreshAccountInfo();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Caches the host activity, which subscribeDevice, unsubscribeDevice and the intents use.
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    private MessageListener mqttMessageListener = new MessageListener() {

        @Override
        public void onMessage(String topic, byte[] payload) {
            try {
                LogUtils.d("topic------ " + topic + " payload==  " + payload + " ======== " + new String(payload));
                if (!TextUtils.isEmpty(deviceTopic)) { // 检查到topic类型是本设备
                    if (!topic.contains(deviceTopic)) {
                        return;
                    }
                    if (!TextUtils.isEmpty(new String(payload))) {
                        DeviceInfoBean deviceInfoBean = GsonUtils.fromJson(new String(payload), DeviceInfoBean.class);
                        if (deviceInfoBean == null) {
                            Log.e("device", "MQTT ------> 返回数据转Bean出现问题");
                            return;
                        }
                        timeoutManager.complete("20010", payload);
                        if (deviceInfoBean.getOnline() == 1) {
                            final DeviceUpdateBean deviceUpdateBean = new DeviceUpdateBean();
                            Message message = new Message();
                            message.what = 2;
                            message.obj = deviceUpdateBean;
                            handler.sendMessage(message);
                        } else if (deviceInfoBean.getOnline() == -1) {
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                        } else {
                            // Splits the first 14 bytes into 2, 4, 4, 4 and 2 byte segments; a
                            // payload shorter than 14 bytes throws here and the message is dropped
                            // by the catch.
                            byte[] code = new byte[2];//动作信息断
                            byte[] breathRate = new byte[4]; //呼吸次数段
                            byte[] heartbeatRate = new byte[4];//心率段
                            byte[] distance = new byte[4]; //距离
                            byte[] reverse = new byte[2]; //预留

                            System.arraycopy(payload, 0, code, 0, 2);
                            System.arraycopy(payload, code.length, breathRate, 0, breathRate.length);
                            System.arraycopy(payload, code.length + breathRate.length, heartbeatRate, 0, heartbeatRate.length);
                            System.arraycopy(payload, code.length + breathRate.length + heartbeatRate.length, distance, 0, distance.length);
                            System.arraycopy(payload, code.length + breathRate.length + heartbeatRate.length + distance.length, reverse, 0, reverse.length);

                            // Readings are taken from the parsed JSON bean and handed to the
                            // handler, which calls updateRealTimeData on the main thread.
                            final RealTimeData realTimeData = new RealTimeData();
                            realTimeData.setOnline(deviceInfoBean.getOnline());
                            realTimeData.setBreath_rate(deviceInfoBean.getBreathRate());
                            realTimeData.setHeartbeat_rate(deviceInfoBean.getHeartbeatRate());
                            realTimeData.setDistance(deviceInfoBean.getDistance());

                            realTimeData.setStatus(deviceInfoBean.getStatus());
                            realTimeData.setAction(deviceInfoBean.getAction());
                            realTimeData.setExist_person(deviceInfoBean.getExistPerson());

                            Message message = new Message();
                            message.what = 1;
                            message.obj = realTimeData;
                            handler.sendMessage(message);
                        }
                    } else {
                        Log.e("device", "MQTT ------> 获取到设备的数据为空");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Unsubscribes first, so at most one device topic is active, then stores the barcode even when
     * it is empty. The timeout starts only after the broker confirms the subscription; on error
     * nothing is scheduled, so the waiting text set by refreshDeviceState stays.
     */
    private void subscribeDevice(String barcode) {
        unsubscribeDevice();
        deviceTopic = barcode;
        if (!TextUtils.isEmpty(barcode)) {
            final String topic = activity.getString(R.string.mqtt_real_time_info, barcode);
            MqttManager.getInstance().subscribe(topic, new ActionCallback() {
                @Override
                public void onSuccess() {
                    timeoutManager.schedule("20010", topic, DATA_TIMEOUT_MILLIS);
                }

                @Override
                public void onError(String exception) {
                }
            });
        }
    }

    /**
     * Posts userId, the MD5 of the token and type "2" as JSON; the request is tagged with this
     * fragment.
     */
    private void requestAlarmConfig() {
        com.google.gson.JsonObject params = new com.google.gson.JsonObject();
        params.addProperty("userId", YoliApplication.getInstance().getUId());
        params.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        params.addProperty("type", "2");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        com.lzy.okgo.OkGo
                .<String>post(HttpURLs.GET_ALARM)
                .tag(this).upRequestBody(body)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        AlarmGetParser parser = new com.google.gson.Gson().fromJson(response.body(), AlarmGetParser.class);
                        // The response is ignored unless the code equals EventCodes.successCode
                        // and at least one alarm is present. On failure or an empty list the
                        // stored config and prefs are kept.
                        if (parser.getCode() != EventCodes.successCode ||
                                parser.getData() == null ||
                                parser.getData().getAlarmList().isEmpty()) {
                            return;
                        }
                        // Stored alarm beans are replaced rather than merged, so the database
                        // holds only the latest server config.
                        DbManager.getDatabase().deleteAll(AlarmGetParserDataBean.class);
                        DbManager.getDatabase().save(parser.getData());
                        applyAlarmConfig(parser);
                    }
                });
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TextEvent event) {
        openMyDeviceDelayed(event.getText());
        refreshDeviceState();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ExitEvent event) {
        handler.removeCallbacks(offlineTask);
        deviceInitializing = true;
        dataReceived = false;
        handler.postDelayed(offlineTask, 60 * 1000);
    }

    /**
     * Runs 60 seconds after an ExitEvent; the offline text appears only if no what 1 message
     * arrived in that window, and initialization mode ends either way.
     */
    private Runnable offlineTask = new Runnable() {
        @Override
        public void run() {
            if (!dataReceived){
                remindTv.setText(StringUtils.getString(R.string.device_offline));
            }
            deviceInitializing = false;
        }
    };

    @SuppressWarnings("unused")
    public void onEventMainThread(LoadEvent event) {
        refreshDeviceState();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(IndexHolder out) {
        if(out == null){
            return;
        }
        if (out.index==0){
            FragmentActivity fragmentActivity = requireActivity();
            if(fragmentActivity instanceof MainActivity){
                ((MainActivity) fragmentActivity).initBackButton();
            }
        }
    }

    /**
     * Uses only the first alarm. alarmAt is minutes after midnight, e.g. "450" gives hour 7 and
     * minute 30, stored as "07" and "30" so updateAlarmTimeText parses them like its defaults. The
     * open flag is the inverse of disabled, and the duration becomes the window subtracted from
     * the end time.
     */
    private void applyAlarmConfig(AlarmGetParser parser) {
        AlarmGetParserDataBean alarm = parser.getData().getAlarmList().get(0);
        int t = Integer.parseInt(alarm.alarmAt);
        int hour = t / 60;
        String sHour = hour < 10 ? "0" + hour : String.valueOf(hour);
        int minute = t - hour * 60;
        String sMinute = minute < 10 ? "0" + minute : String.valueOf(minute);
        PrefsUtils.putBoolean("sp_is_smart_alarm_open", !alarm.isDisabled());
        PrefsUtils.putInt("sp_smart_alarm_selected", alarm.alarmDuration);
        PrefsUtils.putString("sp_is_smart_alarm_hour", sHour);
        PrefsUtils.putString("sp_is_smart_alarm_minute", sMinute);
        updateAlarmTimeText();
        updateAlarmHint();
    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()) {
            case R.id.binding_tv://绑定
                launchIntent(new Intent(activity, ZxingActivity.class));
                break;
            case R.id.common_tv://常用
                launchIntent(new Intent(activity, SleepRemindActivity.class));
                break;
            case R.id.image_system_help_sleep://助眠系统
                Account account = YoliApplication.getInstance().getAccount();
                if (account != null && !TextUtils.isEmpty(account.getDeviceId())) {
                    launchIntent(new Intent(activity, SystemHelpSleepActivity.class));
                } else {
                    final CommonDialog commonDialog = new CommonDialog(getActivity());
                    commonDialog.setTitleText(YoliApplication.getAppContext().getString(R.string.unbound_device));
                    commonDialog.setSubtitleText(YoliApplication.getAppContext().getString(R.string.unbound_device_description));
                    commonDialog.setLeftText(YoliApplication.getAppContext().getString(R.string.cancel));
                    commonDialog.setRightText(YoliApplication.getAppContext().getString(R.string.determine));
                    commonDialog.setListener(new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(activity, ZxingActivity.class);
                            launchIntent(intent);
                        }

                        @Override
                        public void cancel() {
                            commonDialog.dismiss();
                        }
                    });
                    commonDialog.show();
                }
                break;
            case R.id.image_view:
                launchIntent(new Intent(activity, AlbumActivity.class));
                break;
            case R.id.ll_personal_info:
                new AccountPopWindow(getContext(), 0).show(nickNameTv);
                break;
            case R.id.notification_rl: //闹钟
                launchIntentForResult(
                        new Intent(activity, AlarmClockActivity.class),
                        REQUEST_CODE_ALARM
                );
                break;
            default:
                LogUtils.d("HomeFragment", "没有对应id");
        }
    }

    /**
     * 隐藏闹钟时间
     */
    private void hideAlarmTime() {
        if (alarmTimeTv.getVisibility() == View.GONE) {
            return;
        }
        alarmTimeTv.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) clockTimeSubTv.getLayoutParams();
        params.topMargin = 0;
        clockTimeSubTv.setLayoutParams(params);
    }

    private void openMyDeviceDelayed(final String sleepTime) {
        // Opens the device screen one second later through the main-looper handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getActivity(), MyDeviceActivity.class));
            }
        }, 1000);
    }

    /**
     * 更新实时数据显示
     *
     * @param data 数据
     */
    private void updateRealTimeData(RealTimeData data) {
        // Returns when detached. Null data shows an empty status area if MQTT is connected, else
        // the unbound text. Code -1 shows offline, and exist_person 0 shows the no person text.
        // Action 0 shows vitals with action_description only when neither vital is positive. Other
        // actions show jcdtd, replaced by device_msg_check for action 2. Status 0 shows
        // status_sleep; any other value shows status_xing.
        if (isDetached()) {
            return;
        }
        if (data == null) {
            if (MqttManager.getInstance().isConnected()) {
                bindingTv.setVisibility(View.GONE);
                remindTv.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                breathNumTv.setText("--");
                heartRateTv.setText("--");
                actionTv.setVisibility(View.GONE);
                distanceTv.setVisibility(View.GONE);
                statusTv.setVisibility(View.GONE);
            } else {
                bindingTv.setVisibility(View.GONE);
                remindTv.setVisibility(View.VISIBLE);
                remindTv.setText("未绑定设备");
                statusLayout.setVisibility(View.GONE);
            }
        } else {
            if (data.getCode() == -1) {
                bindingTv.setVisibility(View.GONE);
                remindTv.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
                remindTv.setText(getText(R.string.device_offline));
                return;
            }
            distanceTv.setVisibility(View.VISIBLE);
            statusTv.setVisibility(View.VISIBLE);
            if (data.getExist_person() == 0) {
                bindingTv.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
                remindTv.setVisibility(View.VISIBLE);
                remindTv.setText(getText(R.string.no_person));
            } else {
                distanceTv.setText(YoliApplication.getAppContext().getString(R.string.device_distance, data.getDistance()));
                if (data.getAction() == 0) {
                    bindingTv.setVisibility(View.GONE);
                    remindTv.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    if(data.getBreath_rate() > 0 || data.getHeartbeat_rate() > 0) {
                        actionTv.setVisibility(View.GONE);
                    } else {
                        actionTv.setVisibility(View.VISIBLE);
                        actionTv.setText(YoliApplication.getAppContext().getString(R.string.action_description));
                    }
                    updateVitals(data);

                    if (data.getStatus() == 0) {
                        statusTv.setText(R.string.status_sleep);
                    } else {
                        statusTv.setText(R.string.status_xing);
                    }
                } else {
                    bindingTv.setVisibility(View.GONE);
                    remindTv.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    updateVitals(data);

                    actionTv.setVisibility(View.VISIBLE);
                    actionTv.setText(R.string.jcdtd);
                    if (data.getStatus() == 0) {
                        statusTv.setText(R.string.status_sleep);
                    } else {
                        statusTv.setText(R.string.status_xing);
                    }
                    if (data.getAction() == 2) {
                        actionTv.setText(R.string.device_msg_check);
                    }
                }
            }
        }
    }

    /**
     * 显示设备更新
     *
     * @param data 数据
     */
    private void showUpdating(DeviceUpdateBean data) {
        // Shows only the updating notice; the bean's contents are not read.
        bindingTv.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        remindTv.setVisibility(View.VISIBLE);
        remindTv.setText(getText(R.string.device_is_updating));
    }

    private void updateVitals(RealTimeData data){
        // A value of 0 or less shows "--". With breath 16 and heart rate 0 the views show "16" and
        // "--", the reset task is rescheduled 15 seconds out, and both use white 30sp, greyed to
        // dark_4 when online is 2.
        breathNumTv.setText(data.getBreath_rate() > 0 ? String.valueOf(data.getBreath_rate()) : "--");
        heartRateTv.setText(data.getHeartbeat_rate() > 0 ? String.valueOf(data.getHeartbeat_rate()) : "--");
        if(data.getBreath_rate() > 0 || data.getHeartbeat_rate() > 0){
            handler.removeCallbacks(resetVitalsTask);
            handler.postDelayed(resetVitalsTask, RESET_DELAY_MILLIS);
            breathNumTv.setTextColor(getResources().getColor(R.color.white));
            breathNumTv.setTextSize(30f);
            heartRateTv.setTextColor(getResources().getColor(R.color.white));
            heartRateTv.setTextSize(30f);
            if(data.getOnline() == 2){
                breathNumTv.setTextColor(getResources().getColor(R.color.dark_4));
                heartRateTv.setTextColor(getResources().getColor(R.color.dark_4));
            }
        } else {
            if(!breathNumTv.getText().toString().equals("--") && !heartRateTv.getText().toString().equals("--")) {
                breathNumTv.setTextColor(getResources().getColor(R.color.dark_4));
                breathNumTv.setTextSize(18f);
                heartRateTv.setTextColor(getResources().getColor(R.color.dark_4));
                heartRateTv.setTextSize(18f);
            }
        }
    }
}
