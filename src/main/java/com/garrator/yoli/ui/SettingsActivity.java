/*
 * Settings screen. Each row click stores the row's id in clickedViewId, then either opens a screen
 * directly or shows a CommonDialog. That dialog's confirm and cancel callbacks switch on the
 * stored id, so the id must be set before showDialog. deviceId is refreshed from the account in
 * onResume, and an empty value (no device bound) changes what the unbind and range rows do.
 * Account cancellation and sign-out both log out and post a FlagHolder event. Unbinding clears the
 * device id in the database and in preferences, then posts a LoadEvent.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.Account;
import com.garrator.yoli.chart.AppMarketHelper;
import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.event.FlagHolder;
import com.garrator.yoli.event.LoadEvent;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity {
    private static final String TAG15 = "SettingsActivity";
    /**
     * -1 until the first click. It holds the last clicked row, and the dialog listener reads it
     * later.
     */
    private int clickedViewId = -1;
    /**
     * Replaced by each showDialog call. The account-cancellation dialog is local and does not use
     * it.
     */
    private CommonDialog dialog;
    /**
     * Null until onResume first runs. Null and "" both count as "no device bound" in the
     * TextUtils.isEmpty checks.
     */
    private String deviceId;
    /**
     * Written to the account and the "sp_device_id" preference when a device is unbound.
     */
    public static final String EMPTY = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.tv_untie_equipment).setOnClickListener(this);
        findViewById(R.id.tv_examination_range).setOnClickListener(this);
        findViewById(R.id.tv_evaluation).setOnClickListener(this);
        findViewById(R.id.tv_about_us).setOnClickListener(this);
        findViewById(R.id.tv_new_version_update).setOnClickListener(this);
        findViewById(R.id.tv_cancel_account).setOnClickListener(this);
        findViewById(R.id.tv_common_problem).setOnClickListener(this);
        findViewById(R.id.tv_sign_out).setOnClickListener(this);
        findViewById(R.id.tv_beginner_guide).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reloaded on every return to this screen, so a device bound elsewhere takes effect here.
        // A null account leaves the previous value in place.
        super.onResume();
        Account account = YoliApplication.getInstance().getAccount();
        if(account!=null){
            deviceId = account.getDeviceId();
        }
    }

    /**
     * Posts the account-cancellation request. It is started only from the confirm button of the
     * cancellation dialog. A failed request or a code other than successCode only dismisses the
     * progress dialog.
     */
    private void initBackButton(){
        ProgressDialogUtils.show(this);
        JsonObject params=new JsonObject();
        params.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        params.addProperty("userId",YoliApplication.getInstance().getUId());
        RequestBody requestBody = RequestBody.create(MediaType.parse(
                "application/json; charset=utf-8"),
                params.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.CANCELLATION);
        request.tag(this);
        request.upRequestBody(requestBody);
        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                String resBody = response.body();
                Gson jsonParser = new Gson();
                BaseParser baseParser = jsonParser.fromJson(resBody, BaseParser.class);
                if(baseParser!=null && baseParser.getCode() == EventCodes.successCode) {
                    YoliApplication.getInstance().logout();
                    // Posts a FlagHolder event, as sign-out does, after the local logout.
                    final FlagHolder holder = new FlagHolder();
                    CommonUtils.getInstance().post(holder);
                }
            }
        });
    }

    @Override
    void handleClick(View view) {
        // Stored before the switch, because the dialog listener created in showDialog reads it
        // when the user answers.
        clickedViewId = view.getId();
        switch (clickedViewId) {
            case R.id.tv_untie_equipment:
                // With no device bound, the dialog explains this and its confirm opens the QR
                // scanner. With a device bound, an empty dialog asks to confirm the unbind.
                if(TextUtils.isEmpty(deviceId)){
                    showDialog(getString(R.string.unbound_device),getString(R.string.unbound_device_description),null,null);
                    break;
                }
                // All four arguments are null, so the dialog keeps CommonDialog's own default
                // texts.
                showDialog(null, null, null, null);
                break;
            case R.id.tv_examination_range: {
                // Without a bound device the range screen is not opened. The dialog's confirm goes
                // to the tv_examination_range case, which opens the scanner.
                if(TextUtils.isEmpty(deviceId)){
                    showDialog(getString(R.string.unbound_device),getString(R.string.unbound_device_description),null,null);
                    break;
                }
                Intent intent = new Intent(SettingsActivity.this, MonitoringRangeSettingActivity.class);
                launchIntent(intent);
                break;
            }
            case R.id.tv_evaluation: {
                // The confirm callback opens the app-market rating. The cancel callback opens
                // FeedbackActivity.
                showDialog(getString(R.string.evaluation),getResources().getString(R.string.evaluation_sub),getString(R.string.make_complaints),getString(R.string.praise));
                break;
            }
            case R.id.tv_about_us: {
                Intent intent = new Intent();
                intent.setClass(this, BrowserActivity.class);
                intent.putExtra("url",
                     "https://www.vendor.example/");
                intent.putExtra("title",
                        getResources().getString(R.string.about_us));
                launchIntent(intent);
                break;
            }
            case R.id.tv_new_version_update: {
                Intent intent = new Intent(SettingsActivity.this, VersionActivity.class);
                launchIntent(intent);
                break;
            }
                case R.id.tv_cancel_account:{
                    CommonDialog cancelDialog=new CommonDialog(this);
                    cancelDialog.setTitleText(getString(R.string.cancellation));
                    cancelDialog.setSubtitleText(getString(R.string.cancel_account_hint));
                    // This dialog has its own listener, so the result does not depend on
                    // clickedViewId.
                    cancelDialog.setListener(new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onConfirm() {
                            initBackButton();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    cancelDialog.show();
                    break;
                }
                case R.id.tv_common_problem:{
                    Intent intent = new Intent();
                    intent.setClass(this, BrowserActivity.class);
                    // Only the country code "CN" gets the Chinese help page. Every other country,
                    // including other Chinese-speaking regions, gets the English one.
                    if( getResources().getConfiguration().locale.getCountry().equals("CN")){
                        intent.putExtra("url",
                                "https://www.vendor.example/question.html");
                    }else {
                        //国际化英文版地址
                        intent.putExtra("url",
                                "https://www.vendor.example/en/Help.html");
                    }

                    intent.putExtra("title",
                            getResources().getString(R.string.common_problem));
                    launchIntent(intent);
                    break;
                }
                case R.id.tv_sign_out:{
                    showDialog(getString(R.string.sign_out),getString(R.string.confirm_sign_out),null,null);
                    break;
                }
                case R.id.tv_beginner_guide:{
                    Intent intent = new Intent();
                    intent.setClass(this, BrowserActivity.class);
                    intent.putExtra("url",
                            "https://www.vendor.example/teach-page/teach.html");
                    intent.putExtra("title",
                            getResources().getString(R.string.beginner_guide));
                    launchIntent(intent);
                    break;
                }
            default:
                com.common.network.util.LogUtil.e("SettingsActivity", "没有对应id");
                break;
        }
    }

    private void showDialog(String title,String subTitle,String left,String right){
        // The evaluation dialog is recognised by its title text and built with the two-argument
        // constructor.
        if(TextUtils.equals(title,getString(R.string.evaluation))){
            dialog=new CommonDialog(this,true);
        }else {
            dialog=new CommonDialog(this);
        }
        // Each text is set only when non-empty. Null arguments keep the dialog's default title,
        // subtitle and button labels.
        if(!TextUtils.isEmpty(title)){
            dialog.setTitleText(title);
        }
        if(!TextUtils.isEmpty(subTitle)){
            dialog.setSubtitleText(subTitle);
        }
        if(!TextUtils.isEmpty(left)){
            dialog.setLeftText(left);
        }
        if(!TextUtils.isEmpty(right)){
            dialog.setRightText(right);
        }
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                // Acts on the row that opened this dialog, using the id stored at click time.
                switch (clickedViewId){
                    case R.id.tv_untie_equipment:

                        // deviceId is checked again at confirm time. Unbound opens the scanner,
                        // and a bound device sends the unbind request.
                        if (TextUtils.isEmpty(deviceId)) {
                            Intent intent = new Intent(SettingsActivity.this, ZxingActivity.class);
                            launchIntent(intent);
                            break;
                        }
                        //先发送解绑请求，到服务器,在回调中本地同步删除
                        ProgressDialogUtils.show(SettingsActivity.this);
                        JsonObject params=new JsonObject();
                        params.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
                        params.addProperty("userId",YoliApplication.getInstance().getUId());
                        RequestBody requestBody = RequestBody.create(MediaType.parse(
                                "application/json; charset=utf-8"),
                                params.toString());
                        PostRequest<String> request = OkGo.<String>post(HttpURLs.UNTIE_EQUIPMENT);
                        // Here this is the anonymous CommonDialogListener, so the request is
                        // tagged with that listener object and not with the activity.
                        request.tag(this);
                        request.upRequestBody(requestBody);
                        request.execute(new StringCallback() {
                            @Override
                            public void onError(Response<String> response) {
                                ProgressDialogUtils.dismiss();
                            }

                            @Override
                            public void onSuccess(Response<String> response) {
                                ProgressDialogUtils.dismiss();
                                String resBody = response.body();
                                Gson jsonParser = new Gson();
                                BaseParser baseParser = jsonParser.fromJson(resBody, BaseParser.class);
                                if(baseParser!=null && baseParser.getCode() == EventCodes.successCode) {
                                    showToast(getString(R.string.unbind_success));
                                    // The cached account is changed and then written back, so the
                                    // database, the preference and deviceId all hold "". After
                                    // that, later clicks on the unbind and range rows take the "no
                                    // device bound" path.
                                    Account accountOld= YoliApplication.getInstance().getAccount();
                                    accountOld.setDeviceId(EMPTY);
                                    DbManager.getDatabase().update(accountOld);
                                    PrefsUtils.putString("sp_device_id", EMPTY);
                                    deviceId = accountOld.getDeviceId();
                                    // Posts a LoadEvent on CommonUtils' event channel after the
                                    // local state is cleared.
                                    CommonUtils.getInstance().post(new LoadEvent());
                                }
                            }
                        });
                        break;
                    case R.id.tv_evaluation:
                        AppMarketHelper.rateApp(SettingsActivity.this);
                        break;
                    case R.id.tv_examination_range:
                        Intent intent=new Intent(SettingsActivity.this,ZxingActivity.class);
                        launchIntent(intent);
                        break;
                    case R.id.tv_sign_out:
                        // Same logout and FlagHolder event as account cancellation, but with no
                        // server request.
                        YoliApplication.getInstance().logout();
                        final FlagHolder holder = new FlagHolder();
                        CommonUtils.getInstance().post(holder);
                        break;
                }
            }

            @Override
            public void cancel() {
                // Only the evaluation dialog acts on cancel, by opening the feedback screen.
                // Cancel does nothing for the other rows.
                if(clickedViewId == R.id.tv_evaluation){
                    Intent intent=new Intent(SettingsActivity.this,FeedbackActivity.class);
                    launchIntent(intent);
                }
            }
        });
        dialog.show();
    }
}
