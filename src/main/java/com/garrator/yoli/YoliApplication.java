/*
 * Holds the signed-in session in static fields and sets up process-wide services when the app
 * starts. onCreate records the context and instance and registers a receiver that forwards Wi-Fi
 * and location-provider changes to a LiveData. It then configures the HTTP clients, the push
 * service, the BLE manager and Hawk storage. Token and user id are filled lazily from the first
 * Account row in the database. Account and region-user changes are announced by posting an
 * IntValueEvent through CommonUtils, with value 1 for the account and 0 for the region user.
 * logout clears this state together with preferences and the database.
 */
package com.garrator.yoli;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.igexin.sdk.PushManager;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garrator.yoli.bean.Account;
import com.garrator.yoli.bean.RegionUser;
import com.garrator.yoli.event.IntValueEvent;
import com.garrator.yoli.network.intercepter.ResponseHandleIntercepter;
import com.garrator.yoli.service.YoliIntentService;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.DisplayUtil;
import com.garrator.yoli.utils.PrefsUtils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class YoliApplication extends android.support.multidex.MultiDexApplication {
    private static YoliApplication instance;
    /**
     * An empty string, not null, marks a value as not yet loaded for getToken and getUId.
     */
    private static String token = "";
    private static String userId = "";
    /**
     * Static, so the this.account write in setAccount changes the same field that every getter
     * reads.
     */
    private static Account account;
    private static RegionUser regionUser;
    
    private static Context appContext;
    private Handler mainHandler;

    public static MainActivity mainActivity;

    public static Context getAppContext() {
        return appContext;
    }

    public static YoliApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }

    private void initImageLoader() {
        // Despite the method name, this only configures the BLE manager: 3 reconnect attempts,
        // writes split at 100, and 10000 for both the connect and the operation timeouts.
        com.clj.fastble.BleManager.getInstance().init(this);
        com.clj.fastble.BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(3)
                .setSplitWriteNum(100)
                .setConnectOverTime(10000l)
                .setOperateTimeout(10000);
    }

    public synchronized void logout() {
        // Runs first because it needs the current userId, which the next lines blank out.
        PushManager.getInstance().unBindAlias(appContext, userId, false);
        token = "";
        userId = "";
        account = null;
        regionUser = null;
        PrefsUtils.clearAll();
        // The database is deleted before it is closed. Because account is cleared too, the next
        // getAccount queries the database again.
        DbManager.getDatabase().deleteDatabase();
        DbManager.getDatabase().close();// 关闭
        MobclickAgent.onProfileSignOff();
    }

    public Account getAccount() {
        if (account == null) {
            // Caches the first Account row. While no row exists the field stays null, and every
            // call queries again.
            account = CommonUtils.getFirst(DbManager.getDatabase().query(Account.class));
        }
        return account;
    }

    public String getBarcode() {
        if (regionUser != null) {
            // Prefers the region user's barcode. Without a region user it falls back to the
            // account's device id, and to "" when neither exists.
            return String.valueOf(regionUser.getBarcode());
        }
        getAccount();
        if (account != null) {
            return account.getDeviceId();
        }
        return "";
    }

    public String getCurrentDeviceId() {
        // Same order as getBarcode: the region user first, then the stored account, then "".
        if (regionUser != null) {
            return String.valueOf(regionUser.getDeviceId());
        }
        getAccount();
        if (account != null) {
            return account.getDeviceId();
        }
        return "";
    }

    public String getCurrentUserId() {
        if (regionUser != null) {
            return regionUser.getUserId();
        }
        getAccount();
        if (account != null) {
            return account.getuId();
        }
        return "";
    }

    public String getUId() {
        // Loading either value fills both token and userId from the same account, which keeps
        // getToken and getUId consistent.
        if (TextUtils.isEmpty(userId)) {
            Account account = getAccount();
            if (account != null) {
                token = account.getToken();
                userId = account.getuId();
            }
        }
        return userId;
    }

    private void initExtras() {
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().registerPushIntentService(this, YoliIntentService.class);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Every Resources object handed out passes through DisplayUtil.resetFontScale first.
        DisplayUtil.resetFontScale(res);
        return res;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public RegionUser getRegionUser() {
        return regionUser;
    }

    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            Account account = getAccount();
            if (account != null) {
                token = account.getToken();
                userId = account.getuId();
            }
        }
        return token;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context and instance are set before any other setup so the static getters work for
        // the initialisers that follow.
        appContext = getApplicationContext();
        instance = this;
        // Created before the receiver is registered, because onReceive writes into it.
        networkStateLiveData = new MutableLiveData<>();
        IntentFilter changeFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        // Location-provider changes are listened for only from API 28 on.
        if (Build.VERSION.SDK_INT >= 28) {
            changeFilter.addAction("android.location.PROVIDERS_CHANGED");
        }
        registerReceiver(networkReceiver, changeFilter);
        mainHandler = new Handler(getMainLooper());
        com.common.network.http.OkHttpHelper.getInstance().rebuildClient(new ResponseHandleIntercepter());
        initExtras();
        initNetwork();
        initImageLoader();
        Hawk.init(this).build();
    }

    private void initNetwork() {
        // Builds the OkHttpClient handed to the request library below.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes this interceptor log nothing. It still runs ahead of
        // SignatureInterceptor, because application interceptors run in the order they are added.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(httpLoggingInterceptor);
        builder.addInterceptor(new SignatureInterceptor());
        try {
            // TLS context backed by the platform's default trust managers
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory());
            // This line is inside the try, so if the SSL setup throws, the Stetho network
            // interceptor is left out too and the client keeps its default socket factory.
            builder.addNetworkInterceptor(new StethoInterceptor());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // The request library gets the built client with caching off (NO_CACHE, cache time -1) and
        // a retry count of 3.
        com.lzy.okgo.OkGo.getInstance().init(this).setOkHttpClient(builder.build()).setCacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).setCacheTime(-1L).setRetryCount(3);
    }

    public void updateRegionUser(RegionUser user) {
        // Only a refreshed copy of the current region user is accepted. If none is stored, or the
        // user id differs, the call returns early. Once a region user is stored, user must be
        // non-null.
        if (this.regionUser == null || !this.regionUser.getUserId().equals(user.getUserId())) {
            return;
        }
        // The event is posted only when contentEquals finds a difference.
        if (!this.regionUser.contentEquals(user)) {
            this.regionUser = user;
            IntValueEvent event = new IntValueEvent();
            event.value = 0;
            CommonUtils.getInstance().post(event);
        }
    }

    public void setAccount(Account account) {
        // account must be non-null. Its token and user id replace the cached ones, so getToken and
        // getUId need no database read.
        this.account = account;
        token = this.account.getToken();
        userId = this.account.getuId();
        IntValueEvent event = new IntValueEvent();
        event.value = 1;
        CommonUtils.getInstance().post(event);
    }

    public void notifyAccountChanged() {
        // Posts the account event without changing any stored state.
        IntValueEvent event = new IntValueEvent();
        event.value = 1;
        CommonUtils.getInstance().post(event);
    }

    public void clearRegionUser(RegionUser regionUser) {
        // Clears only when the argument equals the stored region user, so passing any other user
        // leaves the stored one in place.
        if (this.regionUser != null && this.regionUser.equals(regionUser)) {
            this.regionUser = null;
            IntValueEvent event = new IntValueEvent();
            event.value = 0;
            CommonUtils.getInstance().post(event);
        }
    }

    public void setRegionUser(RegionUser regionUser) {
        // Example: if A is stored and the argument equals A, no event is posted, though the new
        // object is still stored. Null over null also posts nothing. Any other pair posts value 0.
        boolean regionUserChaned = true;
        if (regionUser == null) {
            if (this.regionUser == null) {
                regionUserChaned = false;
            } else {
                regionUserChaned = true;
            }
        } else {
            if (regionUser.equals(this.regionUser)) {
                regionUserChaned = false;
            } else {
                regionUserChaned = true;
            }
        }
        this.regionUser = regionUser;
        if (regionUserChaned) {
            IntValueEvent event = new IntValueEvent();
            event.value = 0;
            CommonUtils.getInstance().post(event);
        }
    }

    public void setMainActivity(MainActivity activity) {
        // The field is static, so every instance and static caller shares this one activity
        // reference.
        this.mainActivity = activity;
    }

    private MutableLiveData<String> networkStateLiveData;
    public void observeNetworkState(LifecycleOwner lifecycleOwner,
                                    Observer<String> observer) {
        // networkStateLiveData exists only after onCreate, so observing earlier throws
        // NullPointerException.
        networkStateLiveData.observe(lifecycleOwner, observer);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "android.net.wifi.STATE_CHANGE":
                case "android.location.PROVIDERS_CHANGED":
                    // setValue is allowed here because a receiver registered without a handler
                    // runs onReceive on the main thread. Observers receive the action string
                    // itself.
                    networkStateLiveData.setValue(action);
                    break;
            }
        }
    };
}
