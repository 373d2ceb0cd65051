/*
 * Runs a mobile-number sign-up screen hosted by LoginActivity. initViews binds the fields, routes
 * both buttons to handleClick and turns the tail of the agreement text into a link. The SMS button
 * is checked in handleClick and then requestSmsCode posts the number; the submit button goes
 * through checkInput and then submitRegister. A successful registration response is saved as an
 * Account in the local database, its device id goes to preferences when present, and the host
 * activity opens the main screen. Each request shows a progress dialog that both of its callbacks
 * dismiss.
 */
package com.garrator.yoli.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrator.yoli.R;
import com.garrator.yoli.bean.Account;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.parser.LoginParser;
import com.garrator.yoli.ui.BrowserActivity;
import com.garrator.yoli.ui.LoginActivity;
import com.garrator.yoli.ui.view.CountDownView;
import com.garrator.yoli.ui.view.LineEditText;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.AesCipher;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SignUpFragment extends BaseFragment {

    LineEditText accountEt;
    LineEditText pswEt;
    LineEditText confirmPswEt;
    LineEditText verificationCodeEt;
    /**
     * Made unclickable in handleClick before each SMS request; only requestSmsCode's callbacks
     * make it clickable again, and only on error or a non-success code, while success calls
     * start() instead.
     */
    CountDownView smsSendButton;
    /**
     * Despite its name this submits the registration: handleClick sends its clicks through
     * checkInput to submitRegister.
     */
    public TextView loginButton;
    /**
     * Set in onAttach and used after a successful registration to open the main screen.
     */
    LoginActivity loginActivity;
    TextView agreementView;
    CheckBox protocolCheckBox;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_sign_up, container, false);

    }

    @Override
    protected void initViews(View view) {
        accountEt = (LineEditText) view.findViewById(R.id.account_et);
        pswEt = (LineEditText) view.findViewById(R.id.psw_et);
        confirmPswEt = (LineEditText) view.findViewById(R.id.confirm_psw_et);
        verificationCodeEt = (LineEditText) view.findViewById(R.id.verification_code_tv);
        smsSendButton = (CountDownView) view.findViewById(R.id.sms_send);
        loginButton = (TextView) view.findViewById(R.id.login_action);

        smsSendButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        agreementView = (TextView) view.findViewById(R.id.agreement);
        protocolCheckBox = (CheckBox) view.findViewById(R.id.protocolCb);
        // Both spans cover index 12 to the end of the string, so R.string.agreement must be at
        // least 12 characters long or setSpan throws.
        SpannableString spannableString = new SpannableString(getString(R.string.agreement));

        // Tapping the span opens BrowserActivity with "url" and "title" extras, the title taken
        // from R.string.user_agreement.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BrowserActivity.class);
                intent.putExtra("url", "https://www.privacy-page.example/privacy.html");
                intent.putExtra("title", getString(R.string.user_agreement));
                launchIntent(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        }, 12, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#b2befd")), 12, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment may only be attached to a LoginActivity; any other host
        // throws ClassCastException here.
        loginActivity = (LoginActivity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        smsSendButton.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void requestSmsCode() {
        ProgressDialogUtils.show(requireActivity());
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        // The number is AES-encrypted with AesCipher before it is sent, together with type
        // "register".
        jsonObject.addProperty("mobile", new AesCipher().encrypt(accountEt.getText().toString()));
        jsonObject.addProperty("type", "register");

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
        com.lzy.okgo.OkGo
                .<String>post(HttpURLs.SMS_SEND)
                .tag(this)
                .upRequestBody(body)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        // On a network failure this is the only path that re-enables the button
                        // disabled in handleClick.
                        smsSendButton.setClickable(true);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        BaseParser baseParser = new com.google.gson.Gson().fromJson(response.body(), BaseParser.class);
                        // Only a parsed body whose code equals EventCodes.successCode starts the
                        // countdown. A null result or any other code lets the user tap again.
                        if (baseParser != null && baseParser.getCode() == EventCodes.successCode) {
                            smsSendButton.start();
                        } else {
                            smsSendButton.setClickable(true);
                        }
                    }
                });
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.sms_send:
                // Both failures return before setClickable(false), so a rejected number leaves the
                // button tappable.
                if (TextUtils.isEmpty(accountEt.getText().toString())) {
                    showToast(getString(R.string.account_empty));
                    return;
                }
                if (!CommonUtils.isPhoneNumber(accountEt.getText().toString())) {
                    showToast(getString(R.string.account_error));
                    return;
                }
                // Disabled before the request so repeated taps cannot send more SMS requests until
                // a callback runs.
                smsSendButton.setClickable(false);
                requestSmsCode();
                break;
            case R.id.login_action:
                if(checkInput()) {
                    submitRegister();
                }
                break;
            default:
                break;
        }
    }

    private boolean checkInput() {
        // Checks run in a fixed order and stop at the first failure, so an unticked agreement box
        // is reported before any empty field.
        if (!protocolCheckBox.isChecked()) {
            showToast(getString(R.string.protocol_hint));
            return false;
        }

        if (TextUtils.isEmpty(accountEt.getText())) {
            showToast(getString(R.string.account_empty));
            return false;
        }
        if (!CommonUtils.isPhoneNumber(accountEt.getText().toString())) {
            showToast(getString(R.string.account_error));
            return false;
        }

        if (TextUtils.isEmpty(pswEt.getText())) {
            showToast(getString(R.string.psw_empty));
            return false;
        }
        // Length must be 8 to 20 characters inclusive: 7 is rejected, 8 and 20 pass, 21 is
        // rejected.
        if (pswEt.getText().length() < 8 || pswEt.getText().length() > 20) {
            showToast(getString(R.string.invalid_length));
            return false;
        }

        if (TextUtils.isEmpty(confirmPswEt.getText())) {
            showToast(getString(R.string.confirm_psw_empty));
            return false;
        }

        // Exact, case-sensitive string comparison; "Abc12345" and "abc12345" count as different.
        if (!confirmPswEt.getText().toString().equals(pswEt.getText().toString())) {
            showToast(getString(R.string.psw_diff));
            return false;
        }

        // The code is only checked for emptiness here.
        if (TextUtils.isEmpty(verificationCodeEt.getText())) {
            showToast(getString(R.string.invalid_code));
            return false;
        }

        return true;
    }

    private void submitRegister() {
        ProgressDialogUtils.show(requireActivity());
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        // Mobile and password are AES-encrypted, while verifyCode is sent as typed.
        jsonObject.addProperty("mobile", new AesCipher().encrypt(accountEt.getText().toString()));
        jsonObject.addProperty("password", new AesCipher().encrypt(pswEt.getText().toString()));
        jsonObject.addProperty("verifyCode", verificationCodeEt.getText().toString());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
        com.lzy.okgo.OkGo
                .<String>post(HttpURLs.REGISTER_MOBILE)
                .tag(this)
                .upRequestBody(body)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        // On failure the dialog is closed without any message, and the user stays
                        // on this screen.
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        LoginParser loginParser = new com.google.gson.Gson().fromJson(response.body(), LoginParser.class);
                        // A missing body, missing data or any non-success code ends here with no
                        // message and nothing stored.
                        if (loginParser == null || null == loginParser.getData() || loginParser.getCode() != EventCodes.successCode) {
                            return;
                        }
                        Account account = loginParser.getData();
                        // Copies userId into the uId field before the account is saved.
                        account.setuId(account.getUserId());

                        // The stored device id is replaced only when the response carries a
                        // non-empty one; otherwise the earlier value stays.
                        if (!TextUtils.isEmpty(account.getDeviceId())) {
                            PrefsUtils.putString("sp_device_id", account.getDeviceId());
                        }
                        DbManager.getDatabase().save(account);
                        loginActivity.startMainActivity(null);
                    }
                });
    }
}
