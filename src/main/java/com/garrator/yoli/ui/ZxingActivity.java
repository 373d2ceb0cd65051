/*
 * Scanner screen that binds a scanned barcode to the signed-in account. onScanResult first checks
 * the network, then takes the text after the last barCode= marker. bindDevice posts the token's
 * MD5, the user id and that barcode as JSON to the device-binding URL, tagged with this activity
 * so onDestroy can cancel the request. On a success code, the new device id is saved to the
 * account database and to preferences, a TextEvent carrying the barcode is posted, and
 * MainActivity opens with the device's rounded min and max values. Other outcomes clear the stored
 * barcode and either finish the screen or restart scanning.
 */
package com.garrator.yoli.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import barcode.scanner.core.ui.ScanActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.Account;
import com.garrator.yoli.event.TextEvent;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BindDeviceParser;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ZxingActivity extends ScanActivity {

    protected Activity activity;
    String barcode = "";

    @Override
    public void onCreate(final Bundle bundle) {
        activity = this;
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        // Cancels any binding request tagged with this activity, so its callback does not run
        // against a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    protected void onScanResult(String result) {
        // Without a network, the scan result is dropped and the scanner is not restarted.
        boolean networkAvailable = CommonUtils.isNetworkAvailable(this);
        if (!networkAvailable) {
            ToastUtils.showShort("当前网络不可用，请检查网络设置");
            return;
        }

        if (TextUtils.isEmpty(result)) {
            ToastUtils.showShort(getResources().getString(R.string.scan_failed));
            restartScan();
        } else {
            // Keeps only the text after the last barCode= marker, so x?barCode=AB12 yields AB12;
            // text without the marker is used whole.
            String[] split = result.split("barCode=");
            bindDevice(split[split.length - 1]);
        }
    }

    private void bindDevice(final String barcode) {
        // Stored so the success callback can put it in the TextEvent; each failure path resets it
        // to empty.
        this.barcode = barcode;
        ProgressDialogUtils.show(this);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        jsonObject.addProperty("userId", YoliApplication.getInstance().getUId());
        jsonObject.addProperty("barcode", barcode);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        OkGo.<String>post(HttpURLs.DEVICE_BINDING)
                .tag(this)
                .upRequestBody(requestBody)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> stringResponse) {
                        ProgressDialogUtils.dismiss();
                        // If parsing gives null, a message is shown and the scan is restarted.
                        BindDeviceParser bindDeviceParser = new Gson().fromJson(stringResponse.body(), BindDeviceParser.class);
                        if (bindDeviceParser != null) {
                            // Success means the response code equals EventCodes.successCode.
                            if (bindDeviceParser.getCode() == EventCodes.successCode) {
                                ToastUtils.showShort(getString(R.string.bind_success));
                                Account a = YoliApplication.getInstance().getAccount();
                                // The device id is saved both on the account record in the
                                // database and under sp_device_id in preferences, along with the
                                // barcode the server returned.
                                a.setDeviceId(String.valueOf(bindDeviceParser.data.deviceId));
                                DbManager.getDatabase().save(a);

                                PrefsUtils.putString("sp_device_id", String.valueOf(bindDeviceParser.data.deviceId));
                                PrefsUtils.putString("barCode", bindDeviceParser.data.barcode);
                                TextEvent textEvent = new TextEvent();
                                textEvent.setText(ZxingActivity.this.barcode);
                                CommonUtils.getInstance().post(textEvent);
                                Intent intent = new Intent(ZxingActivity.this, MainActivity.class);
                                intent.putExtra("type", 0);
                                intent.putExtra("dialog", 1);
                                // Each bound is rounded to two decimals: 0.456 times 100 is 45.6,
                                // which rounds to 46 and gives 0.46.
                                float min = ((float) Math.round(bindDeviceParser.data.getMinInstance() * 100.0f)) / 100.0f;
                                float max = ((float) Math.round(bindDeviceParser.data.getMaxInstance() * 100.0f)) / 100.0f;
                                intent.putExtra("min_instance", min);
                                intent.putExtra("max_instance", max);
                                // When both values are zero or below, the message shows 0.49 to
                                // 2.03, the default range. The intent still carries the values as received.
                                if (min <= 0f && max <= 0f) {
                                    ToastUtils.showShort(getString(R.string.current_device_range, 0.49f, 2.03f));
                                } else {
                                    ToastUtils.showShort(getString(R.string.current_device_range, min, max));
                                }
                                startActivity(intent);
                            } else {
                                // A rejection from the server shows its message and closes the
                                // scanner, while an unparseable reply or a transport error
                                // restarts scanning instead.
                                ToastUtils.showShort(bindDeviceParser.getMsg());
                                ZxingActivity.this.barcode = "";
                                finish();
                            }
                        } else {
                            ToastUtils.showShort(getString(R.string.scan_failed));
                            ZxingActivity.this.barcode = "";
                            ZxingActivity.this.restartScan();
                        }
                    }

                    @Override
                    public void onError(Response<String> stringResponse) {
                        // Transport errors close the progress dialog and restart scanning without
                        // showing any message.
                        ProgressDialogUtils.dismiss();
                        ZxingActivity.this.barcode = "";
                        ZxingActivity.this.restartScan();
                    }
                });
    }
}
