/*
 * Runs the app's main tabbed screen: four fragment pages in a ViewPager are driven by four tab
 * labels, and creation fires a set of JSON POST requests whose results update the database,
 * preferences or shared account, or show dialogs. Each request sends the user id and an MD5 of the
 * token, and parses the reply with Gson into a parser object before acting. An intent either
 * carries a notification bean, which becomes a screen launch or a dialog, or carries a tab index
 * that is stored and applied in onResume. When no tab switch is pending, onResume schedules a
 * clipboard check that recognises code text and offers to link it through the server. The audio
 * service binding and the "updateInfo" receiver span onCreate to onDestroy, and the network
 * receiver spans onResume to onPause.
 */
package com.garrator.yoli.ui;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.common.network.http.OkHttpHelper;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.umeng.analytics.MobclickAgent;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.Account;
import com.garrator.yoli.bean.DownloadBean;
import com.garrator.yoli.bean.ExplanationBean;
import com.garrator.yoli.bean.NotificationBean;
import com.garrator.yoli.bean.RegionUser;
import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.dialog.PromotionDialog;
import com.garrator.yoli.dialog.UpdateDialog;
import com.garrator.yoli.event.IndexHolder;
import com.garrator.yoli.event.LoadEvent;
import com.garrator.yoli.event.ResetEvent;
import com.garrator.yoli.event.TouchHolder;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.parser.DeviceInfoParser;
import com.garrator.yoli.parser.DownloadParser;
import com.garrator.yoli.parser.ExplanationParser;
import com.garrator.yoli.parser.LinkAddParser;
import com.garrator.yoli.parser.LoginParser;
import com.garrator.yoli.parser.PushGetParser;
import com.garrator.yoli.receiver.NetworkChangeReceiver;
import com.garrator.yoli.service.AudioPlayerService;
import com.garrator.yoli.ui.fragment.BaseFragment;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.TabFactory;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MainActivity extends BaseActivity {
    private static final String TAG11 = "MainActivity";
    private Fragment currentFragment;
    private List<BaseFragment> tabItems = new ArrayList<>();
    /**
     * Holds the tab labels in page order, so a label's list index equals its ViewPager page index.
     */
    private List<TextView> tabViews = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Index of the page on screen, from 0 to 3. handleClick and onResume update it together with
     * the labels and the pager.
     */
    private int currentTab = 0;
    private TextView networkStatusView;
    private NetworkChangeReceiver networkReceiver;
    /**
     * maxInstance and minInstance are set from float extras in onNewIntent, and default to 0 when
     * those extras are absent.
     */
    private double maxInstance;
    private double minInstance;
    /**
     * Binder from AudioPlayerService, set once the bind made in onCreate connects. It stays null
     * until then, which is why onDestroy checks it before calling release.
     */
    private AudioPlayerService.PlayerBinder audioBinder;
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only succeeds when the bound service hands back a PlayerBinder; any other
            // binder type throws ClassCastException.
            audioBinder = (AudioPlayerService.PlayerBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            
        }
    };
    /**
     * Set from an intent extra in onNewIntent and consumed once in onResume, where it decides
     * whether the reset event is posted.
     */
    private boolean fromListDetail = false;

    /**
     * Registered in onCreate for the "updateInfo" action and unregistered in onDestroy. Any such
     * broadcast tells the application that the account changed.
     */
    BroadcastReceiver updateInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            YoliApplication.getInstance().notifyAccountChanged();

        }
    };

    /**
     * Posts the user id, the token hash and, when a region user exists, the current user id as
     * associateUserId. On success it keeps the device's software version for the later version
     * check and syncs the bound device id. The id counts only when bindStatus is 1; any other
     * status stands for no device and uses "". Whatever the outcome, onFinish chains into
     * fetchDownloadInfo, so softwareVersion is already set, or still null after a failure, when
     * that comparison runs.
     */
    private void fetchDeviceInfo() {

        JsonObject parameters = new JsonObject();
        parameters.addProperty("userId", YoliApplication.getInstance().getUId());
        parameters.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        if (YoliApplication.getInstance().getRegionUser() != null) {
            //区域id
            parameters.addProperty("associateUserId", YoliApplication.getInstance().getCurrentUserId());
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameters.toString());
        OkGo.<String>post(HttpURLs.DEVICE_INFO).tag(this).upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson jsonParser = new Gson();
                DeviceInfoParser loginParser = jsonParser.fromJson(response.body(), DeviceInfoParser.class);
                if (loginParser != null) {
                    if (loginParser.getData() != null) {
                        softwareVersion = loginParser.getData().getSoftwareVersion();
                        //获取绑定状态
                        String deviceId = "";
                        if (loginParser.getData().getBindStatus() == 1) {
                            deviceId = loginParser.getData().getDeviceId();
                        }
                        // A null stored id is compared as "", so an unbound reply against a null
                        // id counts as unchanged. If the account still holds the "" set in
                        // loadInitialData, any non-empty bound id reads as a change. Only a change
                        // writes the account, both prefs and the barcode, then posts LoadEvent so
                        // the home page reloads.
                        if (!(YoliApplication.getInstance().getAccount().getDeviceId() != null ? YoliApplication.getInstance().getAccount().getDeviceId() : "").equals(deviceId)) {
                            //设置device
                            Account account = YoliApplication.getInstance().getAccount();
                            account.setDeviceId(deviceId);
                            DbManager.getDatabase().update(account);
                            PrefsUtils.putString("sp_device_id", deviceId);
                            PrefsUtils.putString("barCode", loginParser.data.barcode);
                            //更新首页ui
                            CommonUtils.getInstance().post(new LoadEvent());
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                fetchDownloadInfo();
            }
        });

    }

    /**
     * Refreshes the stored glossary. When the reply carries a glossary list, the ExplanationBean
     * table is wiped and replaced by that list. A missing list leaves the table untouched, while
     * an empty list clears it and saves nothing. No error handler is set, so a failed request
     * keeps the old rows.
     */
    private void fetchExplanations() {

        JsonObject parameters = new JsonObject();
        parameters.addProperty("userId", YoliApplication.getInstance().getUId());
        parameters.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameters.toString());
        OkGo.<String>post(HttpURLs.EXPLANATION).tag(this).upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                ExplanationParser parser = new Gson().fromJson(response.body(), ExplanationParser.class);
                if (parser != null) {
                    if (parser.getData() != null) {
                        if (parser.getData().getGlossaryList() != null) {
                            DbManager.getDatabase().deleteAll(ExplanationBean.class);
                            if (!CommonUtils.isListEmpty(parser.getData().getGlossaryList())) {
                                DbManager.getDatabase().save(parser.getData().getGlossaryList());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows at most one promotion dialog per notification id. The id is remembered under
     * "force_push", so a reply whose nId equals the stored one returns early. For example, after
     * id "7" was shown, a later "7" is skipped, while "8" replaces the stored value and shows its
     * dialog. The id is stored before the dialog appears, so dismissing the dialog still counts as
     * shown.
     */
    private void fetchPushInfo() {

        JsonObject parameters = new JsonObject();
        parameters.addProperty("userId", YoliApplication.getInstance().getUId());
        parameters.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameters.toString());
        OkGo.<String>post(HttpURLs.PUSH_GET).tag(this).upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                PushGetParser parser = new Gson().fromJson(response.body(), PushGetParser.class);
                if (parser != null) {
                    if (parser.getData() != null) {
                        if (TextUtils.equals(parser.getData().getnId(), PrefsUtils.getString("force_push", ""))) {
                            return;
                        }
                        PrefsUtils.putString("force_push", parser.getData().getnId());
                        PromotionDialog dialog = new PromotionDialog(MainActivity.this, parser.getData().getBg_img(), parser.getData().getUrl());
                        dialog.setListener(new PromotionDialog.PromotionListener() {
                            @Override
                            public void onDetailClick() {
                                // The detail button opens the promotion's URL and title in
                                // BrowserActivity.
                                Intent intent = new Intent(MainActivity.this, BrowserActivity.class);
                                intent.putExtra("url", parser.getData().getUrl());
                                intent.putExtra("title", parser.getData().getTitle());
                                launchIntent(intent);
                            }

                            @Override
                            public void cancel() {
                                //取消
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
    }


    /**
     * Device software version from the last device-info reply. It stays null until that reply
     * arrives, and fetchDownloadInfo skips the device check while it is null.
     */
    private String softwareVersion;

    /**
     * Runs only from fetchDeviceInfo's onFinish. The app update is offered only when
     * isVersionNewer finds the server's Android version newer than the installed version name,
     * e.g. server "1.4.0" against installed "1.3.9". The device check is a plain string
     * inequality, so any different version, older or newer, shows the device update dialog.
     */
    private void fetchDownloadInfo() {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("userId", YoliApplication.getInstance().getUId());
        parameters.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameters.toString());
        OkGo.<String>post(HttpURLs.DOWNLOAD).tag(this).upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson jsonParser = new Gson();
                DownloadParser downloadParser = jsonParser.fromJson(response.body(), DownloadParser.class);
                if (downloadParser != null) {
                    if (downloadParser.getData() != null) {
                        //获取app和设备信息
                        DownloadBean appInfo = downloadParser.getData().getAndroid();
                        if (appInfo != null && MainActivity.isVersionNewer(appInfo.getVersion(), com.blankj.utilcode.util.AppUtils.getAppVersionName())) {
                            showAppUpdateDialog(appInfo);
                        }
                        DownloadBean deviceInfo = downloadParser.getData().getDevice();
                        if (deviceInfo != null && softwareVersion != null) {
                            if (!softwareVersion.equals(deviceInfo.getVersion())) {
                                showDeviceUpdateDialog(deviceInfo);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the progress dialog, then copies the profile fields from the user-info reply onto the
     * shared account, writes the account to the database and sets it back on the application. Both
     * onError and onSuccess dismiss the dialog. A non-success code or missing data leaves the
     * account unchanged.
     */
    private void fetchUserInfo() {
        ProgressDialogUtils.show(MainActivity.this);
        JsonObject parameters = new JsonObject();
        parameters.addProperty("userId", YoliApplication.getInstance().getUId());
        parameters.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        if (YoliApplication.getInstance().getRegionUser() != null) {
            //区域id
            parameters.addProperty("associateUserId", YoliApplication.getInstance().getCurrentUserId());
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameters.toString());
        OkGo.<String>post(HttpURLs.USER_INFO).tag(this).upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                Gson jsonParser = new Gson();
                LoginParser loginParser = jsonParser.fromJson(response.body(), LoginParser.class);
                if (loginParser != null) {
                    if (loginParser.getCode() == EventCodes.successCode) {
                        if (loginParser.getData() != null) {
                            //设置account
                            Account account = YoliApplication.getInstance().getAccount();
                            account.setAvatar(loginParser.getData().getAvatar());
                            account.setNickname(loginParser.getData().getNickname());
                            account.setGender(loginParser.getData().getGender());
                            account.setBirthday(loginParser.getData().getBirthday());
                            account.setProvince(loginParser.getData().getProvince());
                            account.setCity(loginParser.getData().getCity());
                            DbManager.getDatabase().update(account);
                            YoliApplication.getInstance().setAccount(account);
                        }
                    }
                }

            }
        });
    }

    /**
     * Needs bindViews to have found viewPager and filled tabViews. An offscreen limit of 4 with
     * only 4 pages keeps every page's fragment alive across tab switches. The selection of index 0
     * is forced because currentTab already starts at 0 and would otherwise return early.
     */
    private void setupViewPager() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(4);
        updateTabSelection(0, true);
    }

    /**
     * Builds each page from TabFactory by index. The count of 4 must match the four labels in
     * tabViews and the indices used in handleClick.
     */
    private android.support.v4.view.PagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            return TabFactory.getTab(position);
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    /**
     * The order the labels are added fixes their indices: home 0, report 1, analysis 2, mine 3.
     * updateTabSelection and handleClick rely on this order. The tab frames take this activity as
     * click listener, and handleClick switches on their ids.
     */
    private void bindViews() {
        RelativeLayout reportTab = (RelativeLayout) findViewById(R.id.report_frame);
        RelativeLayout homeTab = (RelativeLayout) findViewById(R.id.home_frame);
        RelativeLayout analysisTab = (RelativeLayout) findViewById(R.id.analysis_frame);
        RelativeLayout mineTab = (RelativeLayout) findViewById(R.id.mine_frame);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        networkStatusView = (TextView) findViewById(R.id.tv_network_status);

        homeTab.setOnClickListener(this);
        reportTab.setOnClickListener(this);
        analysisTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);

        TextView homeTab_tv = (TextView) findViewById(R.id.home_tv);
        TextView reportTab_tv = (TextView) findViewById(R.id.report_tv);
        TextView analysisTab_tv = (TextView) findViewById(R.id.analysis_tv);
        TextView mineTab_tv = (TextView) findViewById(R.id.mine_tv);

        tabViews.add(homeTab_tv);
        tabViews.add(reportTab_tv);
        tabViews.add(analysisTab_tv);
        tabViews.add(mineTab_tv);
    }

    /**
     * Shows the progress dialog and clears the cached device id, both on the in-memory account and
     * in the "sp_device_id" pref, so fetchDeviceInfo starts from no bound device. It then starts
     * five independent requests whose callbacks may arrive in any order. fetchDownloadInfo is not
     * started here because it needs fetchDeviceInfo's result, so it is chained after that request
     * instead.
     */
    private void loadInitialData() {
        ProgressDialogUtils.show(MainActivity.this);

        Account result = YoliApplication.getInstance().getAccount();
        if (result != null) {
            result.setDeviceId("");
            PrefsUtils.putString("sp_device_id", "");
        }

        fetchExplanations();
        fetchPushInfo();
        fetchUserInfo();
        fetchDeviceInfo();
        initBackButton();

    }

    /**
     * The null check covers calls made before bindViews has found the banner view.
     */
    public void showNetworkStatus() {
        if (networkStatusView == null) return;
        networkStatusView.setVisibility(View.VISIBLE);
    }

    public void hideNetworkStatus() {
        if (networkStatusView == null) return;
        networkStatusView.setVisibility(View.GONE);
    }

    /**
     * Every touch on this screen is posted wrapped in a TouchHolder before normal dispatch, so
     * subscribers see it even when a child view consumes the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        CommonUtils.getInstance().post(new TouchHolder(ev));
        return super.dispatchTouchEvent(ev);
    }

    /**
     * bindViews must run before setupViewPager, which uses viewPager and tabViews. The activity
     * registers itself on the application and binds the audio service with BIND_AUTO_CREATE, so
     * the service is created if needed and stays up while bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindViews();
        setupViewPager();
        loadInitialData();
        YoliApplication.getInstance().setMainActivity(this);

        //启动播放器Service
        bindService(new Intent(this, AudioPlayerService.class), audioConnection, BIND_AUTO_CREATE);
        //绑定个推
        if (TextUtils.isEmpty(PrefsUtils.getString("SP_GETUI_ALIAS", ""))) {
            // The push alias is bound to the user id only while the alias pref is empty. A
            // successful bind stores the id so later launches skip this step, and a failed bind
            // leaves the pref empty so the next onCreate retries.
            boolean isbind = PushManager.getInstance().bindAlias(getApplicationContext(), YoliApplication.getInstance().getUId());
            if (isbind) {
                PrefsUtils.putString("SP_GETUI_ALIAS", YoliApplication.getInstance().getUId());
                com.common.network.util.LogUtil.e(TAG11, "bindAlias -> " + isbind);
            } else {
                com.common.network.util.LogUtil.e(TAG11, "bindAlias -> " + isbind);
            }
        }

        // A launch intent that carries a "bean" parcel is handled at once. onNewIntent covers the
        // same case when the activity already exists.
        NotificationBean bean = getIntent().getParcelableExtra("bean");
        if (bean != null) {
            handleNotification(bean);
        }
        IntentFilter intentFilter = new IntentFilter("updateInfo");
        registerReceiver(updateInfoReceiver, intentFilter);
    }

    /**
     * Dismisses any progress dialog so it does not outlive the activity, releases the player
     * through the binder if the service connected, then undoes the bind and the "updateInfo"
     * receiver set up in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressDialogUtils.dismiss();
        if (audioBinder != null) {
            audioBinder.release();
        }
        unbindService(audioConnection);
        unregisterReceiver(updateInfoReceiver);
    }

    /**
     * A notification bean is handled at once. Otherwise the navigation extras are only stored here
     * and applied in onResume, which runs after onNewIntent. Without a "type" extra, pendingTab
     * becomes 0, so such an intent returns to the home tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        NotificationBean bean = intent.getParcelableExtra("bean");
        if (bean != null) {
            handleNotification(bean);
        } else {
            pendingTab = intent.getIntExtra("type", 0);
            pendingDialogType = intent.getIntExtra("dialog", -1);
            minInstance = intent.getFloatExtra("min_instance", 0);
            maxInstance = intent.getFloatExtra("max_instance", 0);
            fromListDetail = intent.getBooleanExtra("isFromListDetailActivity", false);
        }

    }

    /**
     * A value of -1 means no tab switch is pending; onResume consumes the value and resets it to
     * -1.
     */
    int pendingTab = -1;
    int pendingDialogType = -1;

    /**
     * Mirrors onResume: it cancels a clipboard check that has not run yet and unregisters the
     * network receiver registered there.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mainHandler.removeCallbacks(this.clipboardChecker);
        unregisterReceiver(networkReceiver);
    }

    /**
     * The network receiver is created once and registered on every resume, matching the unregister
     * in onPause. A pending tab from onNewIntent is applied and cleared, and no clipboard check is
     * scheduled for that resume. Otherwise the clipboard check runs 500 ms later on the main
     * looper.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        if (pendingTab != -1) {
            updateTabSelection(pendingTab, false);
            currentTab = pendingTab;
            selectTab(currentTab);
            pendingTab = -1;
            // The reset event needs an intent whose isFromListDetailActivity extra was true and a
            // "sp_is_show_remind_dialog" pref that is still false. Posting the event sets that
            // pref to true, so the event is not posted again while the pref stays true.
            if (!PrefsUtils.getBoolean("sp_is_show_remind_dialog", false)) {
                if (fromListDetail) {
                    PrefsUtils.putBoolean("sp_is_show_remind_dialog", true);
                    CommonUtils.getInstance().post(new ResetEvent());
                    fromListDetail = false;
                }
            }
            pendingDialogType = -1;
        } else {

            mainHandler.postDelayed(clipboardChecker, 500L);
        }
    }

    /**
     * On confirm, sends a device-update request with the user id and token hash and keeps a
     * progress dialog up until the reply. A toast appears only for a success code; cancel does
     * nothing.
     */
    private void showDeviceUpdateDialog(final DownloadBean deviceInfo) {
        final UpdateDialog dialog = new UpdateDialog(this, deviceInfo.getVersion(), deviceInfo.getNote());
        dialog.setDialogTitle("设备软件更新");
        dialog.setListener(new UpdateDialog.OnUpdateListener() {

            @Override
            public void onUpdate() {
                ProgressDialogUtils.show(MainActivity.this);
                JsonObject parameters = new JsonObject();
                parameters.addProperty("userId", YoliApplication.getInstance().getUId());
                parameters.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameters.toString());
                OkGo.<String>post(HttpURLs.DEVICE_UPDATE).tag(this).upRequestBody(body).execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        Gson jsonParser = new Gson();
                        BaseParser loginParser = jsonParser.fromJson(response.body(), BaseParser.class);
                        if (loginParser != null) {
                            if (loginParser.getCode() == EventCodes.successCode) {
                                //发送成功
                                showToast("发送成功");
                            }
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
     * When the update's mode is 1, both the close button and cancel finish this activity. Confirm
     * asks for the storage permission group, downloads the APK from the update URL, and starts
     * installation once the download succeeds.
     */
    private void showAppUpdateDialog(final DownloadBean appInfo) {
        final UpdateDialog dlg = new UpdateDialog(this, appInfo.getVersion(), appInfo.getNote());
        dlg.setCloseListener(new UpdateDialog.OnCloseListener() {
            @Override
            public void close() {
                if (appInfo.getMode() == 1) MainActivity.this.finish();
            }
        });
        dlg.setListener(new UpdateDialog.OnUpdateListener() {

            @Override
            public void onUpdate() {
                //检查权限，申请WRITE_EXTERNAL_STORAGE权限
                PermissionUtils.permission("STORAGE").callback(new PermissionUtils.SimpleCallback() {
                    /**
                     * 成功回调
                     */
                    @Override
                    public void onGranted() {
                        ProgressDialogUtils.show(MainActivity.this);
                        //并且已经授权，
                        OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
                        okHttpHelper.downloadApk(MainActivity.this, appInfo.getUrl(), new OkHttpHelper.DownloadListener() {
                            @Override
                            public void onSuccess(File apkFile) {
                                //安装apk
                                ProgressDialogUtils.dismiss();
                                OkHttpHelper.installApk(MainActivity.this);
                            }

                            @Override
                            public void onStart() {
                                // The progress dialog covers only the wait until the download
                                // starts: onStart dismisses it, and progress updates are not
                                // shown.
                                ProgressDialogUtils.dismiss();
                            }

                            @Override
                            public void onError() {
                                ProgressDialogUtils.dismiss();
                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        });
                    }

                    /**
                     * 失败回调
                     */
                    @Override
                    public void onDenied() {
                        // Denial stops the flow here; nothing is downloaded.
                        ProgressDialogUtils.dismiss();
                    }
                }).request();


            }

            @Override
            public void cancel() {
                if (appInfo.getMode() == 1) MainActivity.this.finish();
            }
        });
        dlg.show();
    }

    /**
     * Maps the bean type to an action. Type 2 opens ReplyActivity with the type and id, and 3
     * opens the URL in BrowserActivity. Type 4 shows a dialog whose confirm opens ReplyActivity.
     * Type 5 shows a dialog whose confirm downloads and installs an APK from the bean URL once the
     * storage permission is granted. Type 6 only shows the dialog, and any other type is ignored.
     * Title and content are set on a dialog only when non-empty; otherwise they stay as the dialog
     * sets them.
     */
    private void handleNotification(final NotificationBean bean) {
        final int type = bean.getType();
        switch (type) {
            case 2:
                Intent i2 = new Intent();
                i2.setClass(this, ReplyActivity.class);
                i2.putExtra("type", type);
                i2.putExtra("id", bean.getnId());

                launchIntent(i2);
                break;
            case 3:
                //            goto H5
                Intent i3 = new Intent();
                i3.setClass(this, BrowserActivity.class);
                i3.putExtra("url", bean.getUrl());
                i3.putExtra("title", bean.getTitle());
                launchIntent(i3);
                break;
            case 4:
                final CommonDialog dialog = new CommonDialog(this);
                if (!TextUtils.isEmpty(bean.getTitle())) dialog.setTitleText(bean.getTitle());
                if (!TextUtils.isEmpty(bean.getContent())) dialog.setSubtitleText(bean.getContent());
                dialog.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        Intent i4 = new Intent();
                        i4.setClass(MainActivity.this, ReplyActivity.class);
                        i4.putExtra("type", type);
                        i4.putExtra("id", bean.getnId());
                        launchIntent(i4);
                    }

                    @Override
                    public void cancel() {
                        //取消

                    }
                });
                dialog.show();

                break;
            case 5:
                CommonDialog dialog3 = new CommonDialog(this);
                if (!TextUtils.isEmpty(bean.getTitle())) dialog3.setTitleText(bean.getTitle());
                if (!TextUtils.isEmpty(bean.getContent())) dialog3.setSubtitleText(bean.getContent());
                dialog3.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        //检查权限，申请WRITE_EXTERNAL_STORAGE权限
                        PermissionUtils.permission("STORAGE").callback(new PermissionUtils.SimpleCallback() {
                            /**
                             * 成功回调
                             */
                            @Override
                            public void onGranted() {
                                ProgressDialogUtils.show(MainActivity.this);
                                //并且已经授权，
                                OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
                                okHttpHelper.downloadApk(MainActivity.this, bean.getUrl(), new OkHttpHelper.DownloadListener() {
                                    @Override
                                    public void onSuccess(File apkFile) {
                                        //安装apk
                                        ProgressDialogUtils.dismiss();
                                        OkHttpHelper.installApk(MainActivity.this);
                                    }

                                    @Override
                                    public void onStart() {
                                        ProgressDialogUtils.dismiss();
                                    }

                                    @Override
                                    public void onError() {
                                        ProgressDialogUtils.dismiss();
                                    }

                                    @Override
                                    public void onProgress(int progress) {

                                    }
                                });
                            }

                            /**
                             * 失败回调
                             */
                            @Override
                            public void onDenied() {
                                ProgressDialogUtils.dismiss();
                            }
                        }).request();
                    }

                    @Override
                    public void cancel() {
                        //取消

                    }
                });
                dialog3.show();
                break;
            case 6:
                //            仅仅弹窗
                final CommonDialog dialog6 = new CommonDialog(this);
                if (!TextUtils.isEmpty(bean.getTitle())) dialog6.setTitleText(bean.getTitle());
                if (!TextUtils.isEmpty(bean.getContent())) dialog6.setSubtitleText(bean.getContent());
                dialog6.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void cancel() {
                        //取消

                    }
                });
                dialog6.show();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the associate user list from the region-user endpoint. Whenever the reply has data,
     * the RegionUser table is cleared, then refilled and pushed into the application one user at a
     * time if the list is non-empty. So data with an empty list leaves no region users stored,
     * while a failed request or a null reply keeps the old table.
     */
    public void initBackButton() {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("userId", YoliApplication.getInstance().getUId());
        parameters.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameters.toString());
        OkGo.<String>post(HttpURLs.REGION_USER).tag(this).upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LinkAddParser parser = new Gson().fromJson(response.body(), LinkAddParser.class);
                if (parser != null) {
                    if (parser.getData() != null) {
                        //如果更新了列表，清空字段，更新ui
                        DbManager.getDatabase().deleteAll(RegionUser.class);
                        //更新数据库
                        if (!CommonUtils.isListEmpty(parser.getData().getAssociate())) {
                            DbManager.getDatabase().save(parser.getData().getAssociate());
                            for (RegionUser user : parser.getData().getAssociate()) {
                                YoliApplication.getInstance().updateRegionUser(user);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs clipboardChecker on the main thread, where the clipboard read and the dialogs happen.
     * onPause removes any post still pending.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Full clipboard text of the last recognised code. The code sent to the server is derived from
     * it by handleClickInvite's split. The field is cleared on cancel and after a successful link.
     */
    private String clipboardText;
    /**
     * Text from the first “ to the last ” of the clipboard, quotes included, shown in the default
     * confirm dialog. It keeps its old value when the new text has no such quotes.
     */
    private String quotedText;
    /**
     * Recognises code text on the clipboard. Pattern.matches must match the whole text, so each
     * regex requires the text to start with the opening resource string and contain the closing
     * one later. Either of the two resource pairs is accepted.
     */
    private Runnable clipboardChecker = new Runnable() {
        @Override
        public void run() {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard.getText() != null && !TextUtils.isEmpty(clipboard.getText().toString())) {
                    String y_q_m_regex1 = getResources().getString(R.string.y_q_m_en) + "[\\s\\S]*" + getResources().getString(R.string.y_q_m_end_en) + "[\\s\\S]*";
                    String y_q_m_regex2 = getResources().getString(R.string.y_q_m_cn) + "[\\s\\S]*" + getResources().getString(R.string.y_q_m_end_cn) + "[\\s\\S]*";

                    final boolean isRegisterCode = Pattern.matches(y_q_m_regex1, clipboard.getText().toString()) || Pattern.matches(y_q_m_regex2, clipboard.getText().toString());

                    if (isRegisterCode) {
                        clipboardText = clipboard.getText().toString();
                        // split treats its argument as a regex, and trailing empty pieces are
                        // dropped. A result longer than 1 therefore means the separator string
                        // occurs with more text after it.
                        String[] split1 = clipboardText.split(getString(R.string.y_q_m_match_cn));
                        String[] split2 = clipboardText.split(getString(R.string.y_q_m_match_en));
                        // The match is greedy. For example, a “x” b “y” gives “x” b “y”.
                        String regex = "“[\\s\\S]*”";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(clipboardText);
                        if (matcher.find()) {
                            quotedText = matcher.group();
                        }


                        // Only here is the clipboard emptied, which keeps the same text from being
                        // offered on the next resume, and the default dialog shown.
                        if (split1.length > 1 || split2.length > 1) {
                            clipboard.setText("");
                            handleClipboardInvite("", "");
                        }


                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing clipboard service, is printed and the check
                // simply ends.
                e.printStackTrace();
            }
        }
    };

    /**
     * The code is the last ':'-separated segment with every "。" removed; for example, "...:AB12。"
     * gives "AB12". Only the ASCII colon splits. If the code equals the "key_invite" pref, a toast
     * replaces the dialog. An empty title builds the default message from quotedText and hides the
     * title bar. A non-empty title, as in the retry after an error, shows that title and content
     * instead.
     */
    private void handleClipboardInvite(final String title, final String content) {
        if (TextUtils.equals(PrefsUtils.getString("key_invite", ""), clipboardText.split(":")[clipboardText.split(":").length - 1].replace("。", ""))

                ) {
            showToast("无需关联");
        } else {
            final CommonDialog dialog = new CommonDialog(this);
            if (TextUtils.isEmpty(title)) {
                dialog.setSubtitleText(getString(R.string.string_link_add, quotedText));
                dialog.hideTitleBar();
            } else {
                dialog.setSubtitleText(content);
                dialog.setTitleText(title);
            }
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    // Recomputes the same code as the check above and posts it as associateCode. A
                    // network error dismisses the progress dialog and calls handleClipboardInvite
                    // again with the warning title and error text. Because clipboardText is
                    // unchanged, the user can retry the same code.
                    ProgressDialogUtils.show(MainActivity.this);
                    final String[] split1 = clipboardText.split(":");
                    JsonObject parameters = new JsonObject();
                    parameters.addProperty("userId", YoliApplication.getInstance().getUId());
                    parameters.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
                    parameters.addProperty("associateCode", split1[split1.length - 1].replace("。", ""));
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameters.toString());
                    OkGo.<String>post(HttpURLs.LINK_ADD).tag(this).upRequestBody(body).execute(new StringCallback() {
                        @Override
                        public void onError(Response<String> response) {
                            ProgressDialogUtils.dismiss();
                            handleClipboardInvite(getResources().getString(R.string.dialog_warning), getResources().getString(R.string.string_link_add_error));
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            ProgressDialogUtils.dismiss();
                            LinkAddParser parser = new Gson().fromJson(response.body(), LinkAddParser.class);
                            if (parser != null) {
                                // A success code replaces the RegionUser table, which is cleared
                                // even when data is null, refreshes the application's region
                                // users, clears both stored texts and opens LinkListActivity. Any
                                // other code leaves clipboardText and quotedText in place and
                                // shows nothing.
                                if (parser.getCode() == EventCodes.successCode) {
                                    //如果更新了列表，清空字段，更新ui
                                    DbManager.getDatabase().deleteAll(RegionUser.class);
                                    //更新数据库
                                    if (parser.getData() != null) {
                                        if (!CommonUtils.isListEmpty(parser.getData().getAssociate())) {
                                            DbManager.getDatabase().save(parser.getData().getAssociate());
                                            for (RegionUser user : parser.getData().getAssociate()) {
                                                com.common.network.util.LogUtil.i(TAG11, "update_region");
                                                YoliApplication.getInstance().updateRegionUser(user);
                                            }
                                        }
                                    }

                                    clipboardText = "";
                                    quotedText = "";
                                    launchIntent(new Intent(MainActivity.this, LinkListActivity.class));
                                }
                            }
                        }
                    });
                }

                @Override
                public void cancel() {
                    //取消
                    clipboardText = "";
                    // Cancel forgets the code. The checker already emptied the clipboard, so the
                    // same text is not offered again.
                    quotedText = "";
                }
            });
            dialog.show();
        }
    }

    /**
     * Posts an IndexHolder with the new index, then jumps the pager there without animation.
     * Callers update the labels and currentTab first.
     */
    protected void selectTab(final int type) {
        CommonUtils.getInstance().post(new IndexHolder(type));
        viewPager.setCurrentItem(type, false);

    }

    /**
     * Marks only the label at position as selected. Without force, choosing the current tab
     * returns early. A position outside 0 to 3 deselects every label.
     */
    private void updateTabSelection(int position, boolean force) {
        if (!force) {
            if (position == currentTab) {
                return;
            }
        }
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tab = tabViews.get(i);
            if (position == i) {
                tab.setSelected(true);
            } else {
                tab.setSelected(false);
            }
        }
    }


    /**
     * Each tab frame id maps to its page index, and a click on the tab already shown does nothing.
     * The report tab also logs an analytics event on every click, repeat clicks included.
     */
    @Override
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.home_frame:
                if (currentTab != 0) {
                    updateTabSelection(0, false);
                    currentTab = 0;
                    selectTab(currentTab);
                }
                break;
            case R.id.analysis_frame:
                if (currentTab != 2) {
                    updateTabSelection(2, false);
                    currentTab = 2;
                    selectTab(currentTab);
                }
                break;
            case R.id.mine_frame:
                if (currentTab != 3) {
                    updateTabSelection(3, false);
                    currentTab = 3;
                    selectTab(currentTab);
                }
                break;
            case R.id.report_frame:
                if (currentTab != 1) {
                    updateTabSelection(1, false);
                    currentTab = 1;
                    selectTab(currentTab);

                }
                MobclickAgent.onEvent(this, EventCodes.EVENT_10019);
                break;
            default:
                break;
        }
    }

    /**
     * 最新版本名是否比旧版本新
     *
     * @param newVersion ：最新版本名
     * @param oldVer     ：旧版本名
     * @return true表示最新版本名  是新版本  ，false不是新版本
     */
    public static boolean isVersionNewer(String newVersion, String oldVer) {
        // null, "" or "null" as the new version means not newer. Both versions are split on dots
        // and compared as integers, segment by segment, over the longer length; a missing segment
        // counts as 0, and the first unequal segment decides. For example, "1.2.10" against
        // "1.2.9" is newer (10 > 9), "1.3" against "1.2.9" is newer at the second segment, and
        // "1.2" against "1.2.0" is equal, so false. A non-numeric segment makes Integer.parseInt
        // throw NumberFormatException.
        String newVer = "";
        if (!"".equals(newVersion) && newVersion != null && !"null".equals(newVersion))
            newVer = newVersion;
        else
            return false;
        boolean isNewer = false;        //标记版本的“x.x.x”格式中的三个值是否在互相对应着且逐个轮询直到比较完所有数值

        String[] addr1 = newVer.split("\\.");
        String[] addr2 = oldVer.split("\\.");
        //下面循环比较

        //如果新版本版本名比旧版本长
        if (addr1.length > addr2.length) {

            for (int i = 0; i < addr1.length; i++) {
                int int2 = 0;
                //和旧版本对应项做比较
                if (i < addr2.length) int2 = Integer.parseInt(addr2[i]);
                if (Integer.parseInt(addr1[i]) > int2) {
                    isNewer = true;
                    break;
                } else if (Integer.parseInt(addr1[i]) == int2) {
                    continue;	//新版本名等于旧版则进入直到比较完所有数值
                } else {
                    isNewer = false;
                    break;
                }
            }

        }
        //如果新版本版本名不比旧版本长
        else if (addr1.length <= addr2.length) {
            isNewer = false;	//先预设新版本名没有旧版本名新
            for (int i = 0; i < addr2.length; i++) {
                int int1 = 0;
                //和旧版本对应项做比较
                if (i < addr1.length) int1 = Integer.parseInt(addr1[i]);
                if (int1 > Integer.parseInt(addr2[i])) {
                    isNewer = true;
                    break;
                } else if (int1 == Integer.parseInt(addr2[i])) {
                    continue;	//新旧版本名对应项相等则进入直到比较完所有数值
                } else {
                    isNewer = false;
                    break;
                }
            }
        }
        return isNewer;
    }
}
