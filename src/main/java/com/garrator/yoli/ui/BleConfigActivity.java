/*
 * Sends Wi-Fi credentials to a device over Bluetooth LE and waits for the device to report the
 * outcome. The screen watches the phone's network state and, after checking location permission
 * and location services, fills the SSID field and a hint. Tapping quick config starts a 20-second
 * timeout, then either reuses the connected device or scans for the MAC passed in "deviceMac" and
 * connects. Both paths end in listenAndSend, which subscribes to notifications before writing the
 * command. A notification containing SUCCESSFUL or FAIL2, or the timeout, ends the attempt by
 * disconnecting; FAIL1 makes it write the command again.
 */
package com.garrator.yoli.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.GravityEnum;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.event.ExitEvent;
import com.garrator.yoli.utils.BluetoothUtils;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.ProgressDialogUtils;

import java.util.List;

public class BleConfigActivity extends WifiBaseActivity {
    /**
     * Main-looper handler that carries both the timeout task and the delayed write, so onDestroy
     * can drop both at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    TextView hintView;
    EditText ssidEdit;
    EditText passwordEdit;
    ImageView passwordVisibilityIcon;
    /**
     * Set only once a connection succeeds; read by the timeout, the notify callback and onDestroy
     * to disconnect.
     */
    BleDevice device;
    boolean passwordVisible;
    /**
     * Last status computed by checkWifiState; each step of the check assigns it anew.
     */
    WifiStatus wifiState;
    /**
     * Fires 20 s after quick config is tapped unless a connect failure or a SUCCESSFUL or FAIL2
     * reply removes it first. It treats silence as a wrong password, closing the progress dialog
     * and the link.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            ProgressDialogUtils.dismiss();
            BleManager.getInstance().disconnect(device);
            new MaterialDialog.Builder(BleConfigActivity.this)
                        .content(R.string.check_wifi_psd)
                        .contentGravity(GravityEnum.CENTER)
                        .canceledOnTouchOutside(false)
                        .positiveText(android.R.string.ok)
                        .show();
        }
    };

    /**
     * Builds the state in steps. Without the permission it requests it and returns early, leaving
     * the hint untouched; the answer arrives in onRequestPermissionsResult. With location services
     * off (locationOff) it also returns before any hint text is chosen.
     */
    private WifiStatus checkWifiState() {
        wifiState = getPermissionState();
        if (!wifiState.permissionGranted) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            return wifiState;
        }
        wifiState = getLocationState();
        // wifiState now holds the location check's result, so the granted flag is set again here
        // to keep it; the next step does the same for both earlier flags.
        wifiState.permissionGranted = true;
        if (wifiState.locationOff) {
            return wifiState;
        }
        wifiState = getWifiConnectionState();
        wifiState.permissionGranted = true;
        wifiState.locationOff = false;
        if (wifiState.wifiConnected) {
            // The hint set here is overwritten by refreshWifiInfo when the connected network is 5
            // GHz.
            hintView.setText(getString(R.string.ble_hint));
        } else {
            hintView.setText(getString(R.string.message_wifi_connection));
        }
        return wifiState;
    }

    private void connectDevice() {
        ProgressDialogUtils.show(this);
        // The scan is filtered to this MAC and stops after 15 s; the connect attempt starts from
        // onScanning, so each result the scan reports starts a connection.
        String mac = getIntent().getStringExtra("deviceMac");
        com.clj.fastble.scan.BleScanRuleConfig scanRuleConfig = new com.clj.fastble.scan.BleScanRuleConfig.Builder()
                .setDeviceMac(mac)
                .setScanTimeOut(15000L)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanFinished(List<BleDevice> scanList) {

            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                BleManager.getInstance().connect(bleDevice, new com.clj.fastble.callback.BleGattCallback() {
                    @Override
                    public void onConnectFail(BleDevice bleDevice, com.clj.fastble.exception.BleException exception) {
                        // A connection failure cancels the pending timeout, so the user sees only
                        // the error toast, not the password dialog.
                        handler.removeCallbacks(timeoutTask);
                        ProgressDialogUtils.dismiss();
                        ToastUtils.showShort(R.string.ble_connet_err);
                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        // Kept so later taps can skip the scan through the isConnected check in
                        // handleClick.
                        device = bleDevice;
                        listenAndSend(device);
                    }

                    @Override
                    public void onStartConnect() {

                    }

                    @Override
                    public void onDisConnected(boolean success, BleDevice bleDevice, BluetoothGatt gatt, int status) {

                    }
                });
            }

            @Override
            public void onScanStarted(boolean success) {

            }
        });
    }

    private void observeWifiChanges() {
        YoliApplication.getInstance().observeNetworkState(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // Any network change re-runs the whole check, so the SSID and hint follow the
                // phone as it switches networks.
                refreshWifiInfo();
            }
        });
    }

    private void initViews() {
        passwordVisibilityIcon = (ImageView) findViewById(R.id.iv_pwd_visibility);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        ssidEdit = (EditText) findViewById(R.id.tv_wifi_ssid);
        hintView = (TextView) findViewById(R.id.tv_wifi_hint);
        passwordVisibilityIcon.setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);
        findViewById(R.id.tv_quick_config).setOnClickListener(this);
        findViewById(R.id.tv_tips).setOnClickListener(this);
    }

    /**
     * Runs checkWifiState and copies its SSID into the field; the 5 GHz hint takes precedence over
     * the connected hint set inside the check.
     */
    private void refreshWifiInfo() {
        WifiStatus state = checkWifiState();
        ssidEdit.setText(state.ssid);
        // Both flags must hold; when not connected, the hint chosen by checkWifiState stays.
        if (state.wifiConnected && state.is5GHz) {
            hintView.setText(getString(R.string.wifi_5g_message));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_config);
        initViews();
        observeWifiChanges();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable, so neither the timeout dialog nor a delayed
        // write runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (device != null) {
            BleManager.getInstance().disconnect(device);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1 is the request code used by checkWifiState; other codes go to the superclass.
        if (requestCode == 1) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refreshWifiInfo();
            } else {
                // Without the permission the screen does not continue: the dialog cannot be
                // cancelled and its button finishes the activity.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.location_permission_title)
                        .setMessage(R.string.location_permission_message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 发送 WiFi 配置命令（末尾附异或校验字符），延时 500ms 写入设备
     *
     * @param device 已连接的设备
     */
    private void sendWifiConfig(BleDevice device) {
        // The SSID and password go between double quotes exactly as typed; the checksum covers
        // only this string, not the '*' appended after it.
        String cmd = "$CCNET,AT+CWJAP_DEF=\""+ssidEdit.getText().toString()+"\",\""+passwordEdit.getText().toString()+"\"";
        final byte xor = xorChecksum(cmd.getBytes());
        byte[] body = (cmd+"*").getBytes();
        // The frame is the command bytes, then '*', then one raw checksum byte. For a command of
        // bytes 0x41 0x42, the checksum is 0x41 ^ 0x42 = 0x03 and the frame written is 0x41 0x42
        // 0x2A 0x03.
        final byte[] submit = java.util.Arrays.copyOf(body, body.length + 1);
        submit[body.length] = xor;
        // Posted on the shared handler, so onDestroy cancels the write if the screen closes within
        // the delay.
        handler.postDelayed(new Runnable(){
            public void run() {
                BleManager.getInstance().write(device,
                        "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                        "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                        submit, new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                LogUtils.d("onWriteSuccess:" + new String(justWrite));
                            }

                            @Override
                            public void onWriteFailure(com.clj.fastble.exception.BleException exception) {
                                LogUtils.d("onWriteFailure:");
                            }
                        });
            }
        }, 500);
    }

    @Override
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pwd_visibility:
                // The icon and the transformation switch together, so the icon always matches
                // whether the text is hidden.
                passwordVisible = !passwordVisible;
                passwordVisibilityIcon.setImageResource(passwordVisible ? R.drawable.icon_pwd_visible : R.drawable.icon_pwd_invisible);
                passwordEdit.setTransformationMethod(passwordVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                passwordEdit.setSelection(passwordEdit.getText().length());
                break;
            case R.id.tv_quick_config:
                if (BluetoothUtils.isBluetoothEnabled()) {
                    //开启进度条
                    ProgressDialogUtils.show(this);
                    // Posted before the connection starts, so the 20 s budget covers scanning,
                    // connecting and the device's reply.
                    handler.postDelayed(timeoutTask, 20000);
                    // device is null until a first connection succeeds, so the first tap goes
                    // through connectDevice.
                    if (BleManager.getInstance().isConnected(device)) {
                        listenAndSend(device);
                    } else {
                        connectDevice();
                    }
                } else {
                    // With Bluetooth off, no progress dialog or timeout is started; confirming
                    // only asks the system to enable Bluetooth, and the user must tap quick config
                    // again.
                    CommonDialog dialog = new CommonDialog(this);
                    dialog.setTitleText(getResources().getString(R.string.dialog_warning));
                    dialog.setSubtitleText(getString(R.string.open_ble_hint));
                    dialog.setListener(new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onConfirm() {
                            com.blankj.utilcode.util.ActivityUtils.startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.tv_skip:
                finish();
                break;
            case R.id.tv_tips:
                // The tips entry switches to WifiConfigActivity and closes this screen.
                com.blankj.utilcode.util.ActivityUtils.startActivity(WifiConfigActivity.class);
                finish();
                break;
        }

    }

    public static final String TAG = BleConfigActivity.class.getCanonicalName();
    private static final String SERVICE_UUID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String NOTIFY_UUID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String WRITE_UUID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private static final int REQUEST_LOCATION_PERMISSION_FOR_WIFI = 1;
    /**
     * Subscribes to the notify characteristic first and writes the configuration right after, so
     * the listener is in place before the delayed write goes out. Replies are matched by substring
     * on the decoded bytes.
     */
    private void listenAndSend(final BleDevice device) {
        //开启进度条
        ProgressDialogUtils.show(this);
        BleManager.getInstance().notify(device, SERVICE_UUID, NOTIFY_UUID, new BleNotifyCallback() {
            @Override
            public void onCharacteristicChanged(byte[] data) {
                String res = new String(data);
                // SUCCESSFUL is checked before the two failure markers, so a reply containing more
                // than one takes this branch. ExitEvent is posted through CommonUtils before the
                // dialog appears, so its receivers do not wait for the OK tap.
                if (res.contains("SUCCESSFUL")) {
                    // 配置成功
                    CommonUtils.getInstance().post(new ExitEvent());
                    BleManager.getInstance().disconnect(BleConfigActivity.this.device);
                    handler.removeCallbacks(timeoutTask);
                    ProgressDialogUtils.dismiss();
                    new MaterialDialog.Builder(BleConfigActivity.this)
                            .content(R.string.configure_ble_success)
                            .contentGravity(GravityEnum.CENTER)
                            .canceledOnTouchOutside(false)
                            .positiveText(android.R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                    finish();
                                }
                            })
                            .show();
                } else if (res.contains("FAIL2")) {
                    // 配置失败，提示检查 WiFi 密码
                    BleManager.getInstance().disconnect(BleConfigActivity.this.device);
                    handler.removeCallbacks(timeoutTask);
                    ProgressDialogUtils.dismiss();
                    new MaterialDialog.Builder(BleConfigActivity.this)
                            .content(R.string.check_wifi_psd)
                            .contentGravity(GravityEnum.CENTER)
                            .canceledOnTouchOutside(false)
                            .positiveText(android.R.string.ok)
                            .show();
                } else if (res.contains("FAIL1")) {
                    // 重新发送配置
                    sendWifiConfig(device);
                }
                // Every reply is logged whatever branch ran. A FAIL1 reply keeps the link and the
                // running timeout, so repeated FAIL1 replies keep resending until success, FAIL2
                // or the timeout ends the attempt.
                LogUtils.d("notify:" + new String(data));
            }

            @Override
            public void onNotifyFailure(com.clj.fastble.exception.BleException exception) {

            }

            @Override
            public void onNotifySuccess() {
            }
        });
        sendWifiConfig(device);
    }

    /**
     * XOR of every byte in the array, starting from the first. An empty array throws
     * ArrayIndexOutOfBoundsException at bytes[0]; sendWifiConfig passes a non-empty command.
     */
    public static byte xorChecksum(byte[] bytes) {
        byte result = bytes[0];
        for (int i = 1; i < bytes.length; i++) {
            result ^= bytes[i];
        }
        return result;
    }
}
