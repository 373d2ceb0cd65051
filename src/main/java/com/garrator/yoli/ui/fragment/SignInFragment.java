/*
 * Runs the sign-in screen: a phone-number and password login, plus three third-party logins
 * through UMShareAPI. The phone path validates the inputs, shows a progress dialog and posts
 * AesCipher-encrypted fields with request id 3. The third-party path fetches platform info twice
 * and posts the user data with request id 5. Both requests return to loginCallback, which
 * dismisses the dialog and, on the success code, uploads the push client id and asks LoginActivity
 * to open the main screen.
 */
package com.garrator.yoli.ui.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.common.network.http.callback.ResultCallback;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.parser.LoginParser;
import com.garrator.yoli.ui.LoginActivity;
import com.garrator.yoli.ui.view.LineEditText;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.HttpUtils;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.AesCipher;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SignInFragment extends BaseFragment {
    LoginActivity loginActivity;
    LineEditText accountInput;
    LineEditText passwordInput;
    TextView loginButton;
    TextView forgotPasswordText;

    /**
     * Receives the first getPlatformInfo result started in handleClick and ignores its map; it
     * then issues a second getPlatformInfo, whose result goes to platformInfoListener. Errors and
     * cancels end the flow with nothing shown.
     */
    UMAuthListener authorizeListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            UMShareAPI mShareAPI = UMShareAPI.get(getActivity());

            mShareAPI.getPlatformInfo(getActivity(), share_media, platformInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
        }
    };

    private UMAuthListener platformInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> pStringStringMap) {
            // A null map ends the flow before the progress dialog is shown.
            if (pStringStringMap == null) return;
            ProgressDialogUtils.show(getActivity());
            // Any key missing from the map becomes a null value in params, which HashMap accepts.
            String uid = pStringStringMap.get("uid");
            String name = pStringStringMap.get("name");
            String gender = pStringStringMap.get("gender");
            String iconUrl = pStringStringMap.get("iconurl");

            Map<String, String> params = new HashMap<>();

            params.put("openid", uid);
            params.put("name", name);
            params.put("gender", gender);
            params.put("photo", iconUrl);
            // Any platform other than SHARE_MEDIA.WEIXIN and SHARE_MEDIA.SINA is labelled "qq",
            // and the analytics sign-in is recorded before the request is sent.
            if (share_media == SHARE_MEDIA.WEIXIN) {
                params.put("type", "wechat");
                MobclickAgent.onProfileSignIn("wechat", uid);
            } else if (share_media == SHARE_MEDIA.SINA) {
                params.put("type", "weibo");
                MobclickAgent.onProfileSignIn("weibo", uid);
            } else {
                params.put("type", "qq");
                MobclickAgent.onProfileSignIn("qq", uid);
            }
            params.put("expire", EventCodes.loginExpire + "");
            params.put("platform", "yoli_app");
            // thirdType and thirdId repeat the values already sent as type and openid.
            params.put("thirdType", params.get("type")); // 第三方登录类型
            params.put("thirdId", pStringStringMap.get("uid")); // 第三方ID
            // Looks up "accessToken" first and falls back to "access_token" when that is null or
            // empty; if both are absent, the second lookup's value is sent as it is.
            String accessToken = pStringStringMap.get("accessToken");
            if (TextUtils.isEmpty(accessToken)) {
                accessToken = pStringStringMap.get("access_token");
            }
            params.put("accessToken", accessToken); // 授权token

            // loginCallback accepts the reply because of request id 5.
            HttpUtils.requestUnsigned(getActivity(), HttpURLs.LOGIN_THIRD, 5, params, loginCallback);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
        }
    };

    /*登录成功后上传cid*/
    private void uploadClientId() {
        // Reset to false before trying, so an earlier true does not survive a skipped or failed
        // upload; only a reply carrying the success code sets it back to true.
        PrefsUtils.putBoolean("sp_is_upload_cid", false); // 默认没上传cid成功
        String cid = PushManager.getInstance().getClientid(requireContext());
        if (!TextUtils.isEmpty(cid)) {
            // GET_CID records whether the push SDK had a client id at login time; an empty id
            // skips the upload entirely.
            PrefsUtils.putBoolean("GET_CID",true);
            // Posts the application's token together with the client id, tagged with this
            // fragment; the reply is parsed as a BaseParser only to read its code.
            com.lzy.okgo.OkGo.<String>post(HttpURLs.BIND_CLIENT_ID)
                    .tag(this)
                    .params("token", YoliApplication.getInstance().getToken())
                    .params("cid", cid)
                    .execute(new com.lzy.okgo.callback.StringCallback() {
                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                            String res = response.body();
                            // Success is a response code equal to EventCodes.successCode. Any
                            // other code leaves sp_is_upload_cid false.
                            if (new com.google.gson.Gson().fromJson(res, BaseParser.class).getCode() == EventCodes.successCode) {
                                LogUtils.d(new Object[]{"上传cid成功"});
                                PrefsUtils.putBoolean("sp_is_upload_cid", true);
                            }
                        }
                    });
        } else {
            PrefsUtils.putBoolean("GET_CID",false);
        }
    }

    /**
     * Shared by both login paths; pI carries the request id that tells them apart.
     */
    ResultCallback loginCallback = new ResultCallback() {
        @Override
        public void onError(Call pCall, Exception pE, int pI) {
            // Network errors only close the dialog; no message is shown.
            ProgressDialogUtils.dismiss();
        }

        @Override
        public void onResponse(Object pO, int pI) {
            // Replies with ids other than 3 and 5 are ignored entirely, and the dialog stays open
            // for them.
            if (pI == 3 || pI == 5) {
                ProgressDialogUtils.dismiss();
                if (pO != null) {
                    // The reply is cast to LoginParser; any other object type would throw
                    // ClassCastException here.
                    LoginParser parser = (LoginParser) pO;

                    if (parser.getCode() == EventCodes.successCode) {
                        // The client id upload only starts here and finishes in its own callback,
                        // so navigation does not wait for it.
                        uploadClientId();
                        loginActivity.startMainActivity(null);
                    } else {
                        showToast(parser.getMsg());
                    }
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not LoginActivity; navigation calls depend on
        // it.
        loginActivity = (LoginActivity) context;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    @Override
    protected void initViews(View contentView) {
        ImageView weixinButton = (ImageView) contentView.findViewById(R.id.weixin_login);
        ImageView sinaButton = (ImageView) contentView.findViewById(R.id.sina_login);
        ImageView qqButton = (ImageView) contentView.findViewById(R.id.qq_login);
        forgotPasswordText = (TextView) contentView.findViewById(R.id.f_psw_tv);

        weixinButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);

        // OR keeps the view's existing paint flags while adding the underline.
        forgotPasswordText.getPaint().setFlags(forgotPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordText.setOnClickListener(this);

        accountInput = (LineEditText) contentView.findViewById(R.id.account_et);
        passwordInput = (LineEditText) contentView.findViewById(R.id.psw_et);
        loginButton = (TextView) contentView.findViewById(R.id.login_action);
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.weixin_login:
                // Only SHARE_MEDIA.WEIXIN is checked for installation first; the other two buttons
                // start the platform request directly.
                if (UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
                    UMShareAPI mShareAPI = UMShareAPI.get(getActivity());

                    mShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authorizeListener);
                } else {
                    ToastUtils.showShort("未安装微信应用");
                }
                break;
            case R.id.sina_login:
                UMShareAPI mShareAPI1 = UMShareAPI.get(getActivity());

                mShareAPI1.getPlatformInfo(getActivity(), SHARE_MEDIA.SINA, authorizeListener);
                break;
            case R.id.qq_login:
                UMShareAPI mShareAPI2 = UMShareAPI.get(getActivity());

                mShareAPI2.getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, authorizeListener);
                break;
            case R.id.login_action:
                // The progress dialog is shown only after validation passes; loginCallback
                // dismisses it.
                if (validateInput()) {
                    ProgressDialogUtils.show(getActivity());
                    loginByMobile();
                }
                break;
            case R.id.f_psw_tv:
                loginActivity.showLoginLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Checks in order and stops at the first failure with its own toast: empty account, account
     * rejected by CommonUtils.isPhoneNumber, empty password. The password gets no format check.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(accountInput.getText())) {
            showToast(getString(R.string.account_empty));
            return false;
        } else if (!CommonUtils.isPhoneNumber(accountInput.getText().toString())) {
            showToast(getString(R.string.account_error));
            return false;
        } else if (TextUtils.isEmpty(passwordInput.getText())) {
            showToast(getString(R.string.psw_empty));
            return false;
        } else {
            return true;
        }
    }

    private void loginByMobile() {
        // Analytics receives the encrypted account, the same value sent as mobile, not the plain
        // number.
        MobclickAgent.onProfileSignIn(new AesCipher().encrypt(accountInput.getText().toString()));

        Map<String, String> params = new HashMap<>();

        // Each field is encrypted with a new AesCipher instance before it is put in the map.
        params.put("mobile", new AesCipher().encrypt(accountInput.getText().toString()));
        params.put("password", new AesCipher().encrypt(passwordInput.getText().toString()));
        params.put("expire", EventCodes.loginExpire + "");
        params.put("platform", "yoli_app");
        // lang is added as en_US only when the app locale's country is not "CN"; otherwise the key
        // is left out.
        if (!YoliApplication.getAppContext().getResources().getConfiguration().locale.getCountry().equals("CN")) {
            params.put("lang", "en_US");
        }

        // Request id 3 is one of the two ids loginCallback accepts.
        HttpUtils.requestUnsigned(getActivity(), HttpURLs.LOGIN_MOBILE, 3, params, loginCallback);
    }
}
