/*
 * Shows the bound device's details and opens the screens that change them. onResume reads the
 * device id from the account, switches between the empty and content layouts, paints the cached
 * fields, and refetches device info, which repaints on success. The fields filled by the fetch are
 * shared by refreshViews, the firmware version check and the Wi-Fi click: barcode, type, version,
 * range, sleep times and btMac. Clicks lead to the binding scanner, the range and sleep screens
 * for a result, the unbind confirm, the firmware check, or network setup. Views are bound in
 * onCreate, which runs before the first onResume paints them.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.Account;
import com.garrator.yoli.bean.DownloadBean;
import com.garrator.yoli.bean.WarningBean;
import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.dialog.UpdateDialog;
import com.garrator.yoli.event.LoadEvent;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.parser.DeviceInfoParser;
import com.garrator.yoli.parser.DownloadParser;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MyDeviceActivity extends BaseActivity {

    View emptyView;
    View contentView;
    TextView serialNumberView;
    TextView deviceNameView;
    TextView deviceIdView;
    TextView communicationView;
    TextView monitoringRangeView;
    TextView sleepRangeView;
    TextView firmwareVersionView;
    TextView wifiConfigView;

    // 设备绑定信息
    String deviceId;
    String btMac;
    String barcode;
    String softwareVersion;
    /**
     * Starts empty so the communication label shows nothing until the fetch fills it.
     */
    String deviceType = "";

    private CommonDialog unbindDialog;

    /**
     * Holds the same numbers as MonitoringRangeSettingActivity's defaults, and they are shown
     * until a fetch succeeds. loadDeviceInfo overwrites these elements in place.
     */
    float[] range = {0.49F, 2.03F};
    // 睡眠时间
    String startTime = "";
    /**
     * With empty defaults, the sleep label reads "~" before any data arrives.
     */
    String endTime = "";

    WarningBean warning = null;
    /**
     * Runs on every return to the screen, including after the range, sleep or binding screens. The
     * refetch is how changes made there appear here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        deviceId = YoliApplication.getInstance().getAccount().getDeviceId();
        updateEmptyState();
        refreshViews();
        loadDeviceInfo();
    }

    /**
     * Fetches the device details with a progress dialog, which is closed on both error and
     * success. Fields change only on the EventCodes.successCode code. Otherwise, the earlier values stay on
     * screen.
     */
    private void loadDeviceInfo() {
        ProgressDialogUtils.show(this);

        // device_info
        JsonObject commonParams = new JsonObject();
        commonParams.addProperty("userId", YoliApplication.getInstance().getUId());
        commonParams.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody postBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                commonParams.toString()
        );
        OkGo.<String>post(HttpURLs.DEVICE_INFO).tag(this).upRequestBody(postBody)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        String jsonString = response.body();
                        Gson gson = new Gson();
                        DeviceInfoParser infoParser = gson.fromJson(jsonString, DeviceInfoParser.class);
                        if (infoParser != null && infoParser.getCode() == EventCodes.successCode) {
                            // Server fields are copied as given, so they may be null. refreshViews
                            // checks barcode with isEmpty before testing its prefix.
                            barcode = infoParser.data.barcode;
                            deviceType = infoParser.data.deviceType;
                            softwareVersion = infoParser.data.softwareVersion;
                            range[0] = infoParser.data.minInstance;
                            range[1] = infoParser.data.maxInstance;
                            startTime = infoParser.data.startTime;
                            endTime = infoParser.data.endTime;
                            btMac = infoParser.data.getBtMac();

                            refreshViews();
                        }
                    }
                });
    }

    /**
     * Checks the server for a newer firmware version. The progress dialog is closed in onFinish,
     * which runs after both success and error. A device entry that is missing, has an empty
     * version, or has a version string equal to softwareVersion gives the no-update toast. For
     * example, "1.2.0" against "1.2.0" shows the toast, "1.2.1" opens the dialog, and a null
     * softwareVersion with any non-empty version also opens it.
     */
    private void checkFirmwareUpdate() {
        ProgressDialogUtils.show(this);

        JsonObject commonParams = new JsonObject();
        commonParams.addProperty("userId", YoliApplication.getInstance().getUId());
        commonParams.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody postBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                commonParams.toString()
        );
        OkGo.<String>post(HttpURLs.DOWNLOAD).tag(this).upRequestBody(postBody)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String jsonString = response.body();
                        Gson gson = new Gson();
                        DownloadParser downloadParser = gson.fromJson(jsonString, DownloadParser.class);
                        if (downloadParser != null && downloadParser.getCode() == EventCodes.successCode) {
                            DownloadBean device = downloadParser.getData().getDevice();
                            if (device == null || TextUtils.isEmpty(device.getVersion())
                                    || device.getVersion().equals(softwareVersion)) {
                                showToast(getString(R.string.no_update));
                                return;
                            }

                            // 更新下载内容
                            UpdateDialog updateDialog = new UpdateDialog(MyDeviceActivity.this,
                                    device.getVersion(), device.getNote());
                            updateDialog.setDialogTitle("设备软件更新");
                            updateDialog.setListener(new UpdateDialog.OnUpdateListener() {
                                @Override
                                public void onUpdate() {
                                    // Asks the server to send the update. The only feedback is the
                                    // toast on an EventCodes.successCode code.
                                    JsonObject commonParams = new JsonObject();
                                    commonParams.addProperty("userId", YoliApplication.getInstance().getUId());
                                    commonParams.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
                                    RequestBody postBody = RequestBody.create(
                                            MediaType.parse("application/json; charset=utf-8"),
                                            commonParams.toString()
                                    );
                                    OkGo.<String>post(HttpURLs.DEVICE_UPDATE).tag(this).upRequestBody(postBody)
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onError(Response<String> response) {
                                                    ProgressDialogUtils.dismiss();
                                                }

                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    ProgressDialogUtils.dismiss();
                                                    String jsonString = response.body();
                                                    Gson gson = new Gson();
                                                    BaseParser baseParser = gson.fromJson(jsonString, BaseParser.class);
                                                    if (baseParser != null && baseParser.getCode() == EventCodes.successCode) {
                                                        showToast("发送成功");
                                                    }
                                                }
                                            });
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                            updateDialog.show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        ProgressDialogUtils.dismiss();
                    }
                });
    }

    /**
     * Builds a new confirm dialog on each call. On a success code, the binding is cleared in the
     * account object, the database and the stored preference, and the layout then switches to the
     * empty state.
     */
    private void showUnbindDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                ProgressDialogUtils.show(MyDeviceActivity.this);
                JsonObject commonParams = new JsonObject();
                commonParams.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
                commonParams.addProperty("userId", YoliApplication.getInstance().getUId());
                RequestBody postBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        commonParams.toString());
                OkGo.<String>post(HttpURLs.UNTIE_EQUIPMENT).tag(this).upRequestBody(postBody)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Response<String> response) {
                                ProgressDialogUtils.dismiss();
                            }

                            @Override
                            public void onSuccess(Response<String> response) {
                                ProgressDialogUtils.dismiss();
                                String jsonString = response.body();
                                Gson gson = new Gson();
                                BaseParser baseParser = gson.fromJson(jsonString, BaseParser.class);
                                if (baseParser != null && baseParser.getCode() == EventCodes.successCode) {
                                    showToast(getString(R.string.unbind_success));

                                    Account account = YoliApplication.getInstance().getAccount();
                                    // The empty string is what updateEmptyState treats as unbound,
                                    // and the database and prefs receive the same value so they
                                    // stay in step.
                                    account.setDeviceId("");
                                    DbManager.getDatabase().update(account);
                                    PrefsUtils.putString("sp_device_id", "");

                                    // Reread from the account so the field matches the cleared
                                    // value before the empty state is checked.
                                    deviceId = account.getDeviceId();
                                    // Posts a LoadEvent so other parts of the app that receive it
                                    // can react to the unbinding.
                                    CommonUtils.getInstance().post(new LoadEvent());
                                    updateEmptyState();
                                }
                            }
                        });
            }

            @Override
            public void cancel() {

            }
        });
        dialog.show();


    }


    /**
     * Copies the cached fields into the views. It depends on the views bound in initBackButton.
     * The Wi-Fi entry is shown only for a barcode starting with "01": "01A7" shows it, while null,
     * "" or "02A7" hides it.
     */
    @MainThread
    private void refreshViews() {
        deviceIdView.setText(deviceId);
        monitoringRangeView.setText(getResources().getString(R.string.monitoring_range_setting_current_range, range[0], range[1]));
        sleepRangeView.setText(startTime + "~" + endTime);
        serialNumberView.setText(barcode);
        firmwareVersionView.setText(softwareVersion);
        communicationView.setText(deviceType);
        if (!TextUtils.isEmpty(barcode) && barcode.startsWith("01")){
            wifiConfigView.setVisibility(View.VISIBLE);
        } else {
            wifiConfigView.setVisibility(View.GONE);
        }
    }

    /**
     * Both null and an empty id count as no device bound.
     */
    private void updateEmptyState() {
        if (TextUtils.isEmpty(deviceId)) {
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_layout);

        // Binds views and click listeners here so that onResume, which follows onCreate, can
        // safely call refreshViews.
        initBackButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initBackButton() {
        emptyView = findViewById(R.id.l_empty);
        contentView = findViewById(R.id.l_content);
        serialNumberView = (TextView) findViewById(R.id.tv_serial_number);
        deviceNameView = (TextView) findViewById(R.id.tv_device_name);
        deviceIdView = (TextView) findViewById(R.id.tv_device_id);
        communicationView = (TextView) findViewById(R.id.tv_communication);
        monitoringRangeView = (TextView) findViewById(R.id.tv_monitoring_range);
        sleepRangeView = (TextView) findViewById(R.id.tv_sleep_range);
        firmwareVersionView = (TextView) findViewById(R.id.tv_firmware_version);
        wifiConfigView = (TextView) findViewById(R.id.tv_wifi_config);

        findViewById(R.id.tv_bind).setOnClickListener(this);
        findViewById(R.id.tv_unbind_device).setOnClickListener(this);
        wifiConfigView.setOnClickListener(this);
        findViewById(R.id.tv_modify_monitoring_range).setOnClickListener(this);
        findViewById(R.id.tv_modify_sleep_range).setOnClickListener(this);
        findViewById(R.id.tv_update).setOnClickListener(this);
    }

    @Override
    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bind:
                // Opens the scanner screen for binding a device.
                launchIntent(new Intent(this, ZxingActivity.class));
                break;
            case R.id.tv_modify_monitoring_range:
                // 修改监测范围
                launchIntentForResult(new Intent(this, MonitoringRangeSettingActivity.class), 153);
                break;
            case R.id.tv_modify_sleep_range:
                // 修改睡眠时间
                launchIntentForResult(new Intent(this, ChangeSleepRangeActivity.class), 1001);
                break;
            case R.id.tv_unbind_device:
                // 解绑
                showUnbindDialog();
                break;
            case R.id.tv_update:
                // 检查升级
                checkFirmwareUpdate();
                break;
            case R.id.tv_wifi_config:
                // wifi 配置
                if (TextUtils.isEmpty(btMac)) {
                    launchIntent(new Intent(this, WifiConfigActivity.class));
                } else {
                    // 蓝牙配置网络
                    Intent intent1 = new Intent(this, BleConfigActivity.class);
                    intent1.putExtra("deviceMac", btMac);
                    launchIntent(intent1);
                }
                break;
            default:
                break;
        }
    }
}
