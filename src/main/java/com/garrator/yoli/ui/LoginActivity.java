/*
 * Hosts the sign-in and sign-up pages and a password-reset panel on one screen. A SegmentTabLayout
 * and a ViewPager drive each other so that the tab and the page always agree. The reset flow runs
 * in order: handleClick checks the phone number and requests an SMS code, then validateInput gates
 * resetPassword, which posts the AES-encrypted phone and password. When an account is already
 * stored, onCreate moves straight on to MainActivity and sets a flag that makes onStop finish this
 * screen.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.umeng.socialize.UMShareAPI;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.NotificationBean;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.ui.fragment.SignInFragment;
import com.garrator.yoli.ui.fragment.SignUpFragment;
import com.garrator.yoli.ui.view.CountDownView;
import com.garrator.yoli.ui.view.LineEditText;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.AesCipher;
import com.garrator.yoli.utils.keyboard.KeyboardHeightProvider;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    SegmentTabLayout segmentTabLayout;
    ViewPager viewPager;
    /**
     * Reset panel: showLoginLayout makes it visible, and a tap on forgetPasswordView or a
     * successful reset hides it.
     */
    LinearLayout loginLayout;
    TextView forgetPasswordView;
    LineEditText accountEdit;
    LineEditText passwordEdit;
    LineEditText confirmPasswordEdit;
    LineEditText verificationCodeEdit;
    CountDownView smsSendView;
    TextView loginButton;
    /**
     * Keyboard height watcher created in shiftForKeyboard and closed in onDestroy.
     */
    KeyboardHeightProvider popupWindow;

    /**
     * Checks run in a fixed order and stop at the first failure with one toast. For example, a
     * valid phone with a 7-character password fails the 8 to 20 length check, and the confirm
     * field is never compared.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(accountEdit.getText())) {
            showToast(getString(R.string.account_empty));
            return false;
        }
        if (!CommonUtils.isPhoneNumber(accountEdit.getText().toString())) {
            showToast(getString(R.string.account_error));
            return false;
        }

        if (TextUtils.isEmpty(passwordEdit.getText())) {
            showToast(getString(R.string.psw_empty));
            return false;
        }
        if (passwordEdit.getText().length() < 8 || passwordEdit.getText().length() > 20) {
            showToast(getString(R.string.invalid_length));
            return false;
        }
        if (TextUtils.isEmpty(confirmPasswordEdit.getText())) {
            showToast(getString(R.string.confirm_psw_empty));
            return false;
        }
        if (!confirmPasswordEdit.getText().toString().equals(passwordEdit.getText().toString())) {
            showToast(getString(R.string.psw_diff));
            return false;
        }
        if (TextUtils.isEmpty(verificationCodeEdit.getText())) {
            showToast(getString(R.string.invalid_code));
            return false;
        }

        return true;
    }

    /**
     * Phone and password are each encrypted with a new AesCipher, while the verification code is
     * sent as typed. Both callbacks dismiss the progress dialog. Only a success code clears the
     * four fields and hides the panel, so any other reply leaves the entries in place.
     */
    private void resetPassword() {
        ProgressDialogUtils.show(this);
        JsonObject user = new JsonObject();
        user.addProperty("mobile", new AesCipher().encrypt(accountEdit.getText().toString()));
        user.addProperty("password", new AesCipher().encrypt(passwordEdit.getText().toString()));
        user.addProperty("verifyCode", verificationCodeEdit.getText().toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), user.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.PASSWORD_RESET).tag(this);
        request = request.upRequestBody(body);
        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                Gson parser = new Gson();
                BaseParser userParser = parser.fromJson(response.body(), BaseParser.class);
                if (userParser != null && userParser.getCode() == EventCodes.successCode) {
                    showToast(getString(R.string.system_success));
                    accountEdit.setText("");
                    passwordEdit.setText("");
                    confirmPasswordEdit.setText("");
                    verificationCodeEdit.setText("");
                    loginLayout.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * Asks for an SMS code of type "find_pwd" for the encrypted phone number. The caller has
     * already made smsSendView unclickable. It becomes clickable again on a network error or a
     * non-success reply, while a success reply calls its start() instead.
     */
    private void sendSmsCode() {
        ProgressDialogUtils.show(this);
        JsonObject user = new JsonObject();
        user.addProperty("mobile", new AesCipher().encrypt(accountEdit.getText().toString()));
        user.addProperty("type", "find_pwd");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), user.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.SMS_SEND).tag(this);
        request = request.upRequestBody(body);
        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
                smsSendView.setClickable(true);
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                Gson parser = new Gson();
                BaseParser userParser = parser.fromJson(response.body(), BaseParser.class);
                if (userParser != null && userParser.getCode() == EventCodes.successCode) {
                    smsSendView.start();
                } else {
                    smsSendView.setClickable(true);
                }
            }
        });
    }

    @Override
    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.f_tv:
                // Tapping forgetPasswordView hides the reset panel.
                initBackButton();
                break;
            case R.id.sms_send:
                // The SMS button checks only the phone field, because a code needs nothing else.
                if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                    showToast(getString(R.string.account_empty));
                    return;
                }
                if (!CommonUtils.isPhoneNumber(accountEdit.getText().toString())) {
                    showToast(getString(R.string.account_error));
                    return;
                }
                // Disabling the button before the request blocks a second send while the first is
                // still pending.
                smsSendView.setClickable(false);
                sendSmsCode();
                break;
            case R.id.login_action:
                if (validateInput())
                    resetPassword();

                break;
        }
    }

    // Moves the views up by half of the keyboard height while it is shown
    void shiftForKeyboard(View rootView) {
        // Each height change moves the three views up by half of it. A height of 600 gives -300;
        // an odd 601 gives -300 too, because int division truncates.
        popupWindow = new KeyboardHeightProvider(this).init().setHeightListener(new KeyboardHeightProvider.HeightListener() {
            @Override
            public void onHeightChanged(int i) {
                rootView.setTranslationY(-i / 2);
                loginLayout.setTranslationY(-i / 2);
                segmentTabLayout.setTranslationY(-i / 2);
            }

        });
    }

    public void showLoginLayout() {
        loginLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to UMShareAPI as well, so the SDK receives results meant for it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        segmentTabLayout = findViewById(R.id.tl);
        // The title order matches LoginPagerAdapter: position 0 is sign in and 1 is sign up.
        String[] mTitles = {getString(R.string.sign_in), getString(R.string.sign_up)};
        segmentTabLayout.setTabData(mTitles);
        viewPager = findViewById(R.id.vp);
        viewPager.setAdapter(new LoginPagerAdapter(getSupportFragmentManager()));

        // This listener and the page listener below keep the tab and the page in sync in both
        // directions.
        segmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {

            }

            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                segmentTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        loginLayout = findViewById(R.id.f_p_layout);
        forgetPasswordView = findViewById(R.id.f_tv);
        // Each click listener is this activity, and the ids registered here are the ones
        // handleClick switches on.
        forgetPasswordView.setOnClickListener(this);
        accountEdit = findViewById(R.id.account_et);
        passwordEdit = findViewById(R.id.psw_et);
        confirmPasswordEdit = findViewById(R.id.confirm_psw_et);
        verificationCodeEdit = findViewById(R.id.verification_code_tv);
        smsSendView = findViewById(R.id.sms_send);
        loginButton = findViewById(R.id.login_action);
        smsSendView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        com.common.network.util.LogUtil.i(TAG, "onCreate");
        // Launchers that pass needShowToast=true get a fixed notice toast when the screen opens.
        if (getIntent().getBooleanExtra("needShowToast", false)) {
            showToast("账号已在别处登录");
        }
        // The ViewPager is the root view that shifts with the keyboard, along with loginLayout and
        // segmentTabLayout.
        shiftForKeyboard(viewPager);
        // A stored account is a signed-in user: go on to the main screen, passing on the "bean" of
        // a tapped notification.
        if (YoliApplication.getInstance().getAccount() != null) {
            startMainActivity((NotificationBean) getIntent().getParcelableExtra("bean"));
        }
    }

    @Override
    public void onDestroy() {
        // Closing the height provider first stops its listener from moving views during teardown.
        // cancel() is then called on smsSendView.
        popupWindow.close();
        super.onDestroy();
        com.common.network.util.LogUtil.i(TAG, "onDestroy" + LoginActivity.class.getSimpleName());
        UMShareAPI.get(this).release();
        smsSendView.cancel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Set by startMainActivity; when it is true, onStop dismisses any dialog and finishes this
     * screen once MainActivity covers it.
     */
    private boolean notificationPending;

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationPending) {
            ProgressDialogUtils.dismiss();
            // Finishing here means going back from MainActivity does not return to this screen.
            customFinish();
        }
    }

    public void initBackButton() {
        loginLayout.setVisibility(View.GONE);
    }

    /**
     * A null notification just leaves the "bean" extra off the intent.
     */
    public void startMainActivity(NotificationBean notification) {
        notificationPending = true;
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        if (notification != null) {
            intent.putExtra("bean", notification);
        }

        launchIntent(intent);
    }

    /**
     * Position 0 gives SignInFragment and any other position gives SignUpFragment, and the count
     * of 2 matches the two tab titles. FragmentPagerAdapter calls getItem only when no fragment
     * exists yet for that position.
     */
    class LoginPagerAdapter extends FragmentPagerAdapter {
        public LoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new SignInFragment();
            } else {
                return new SignUpFragment();
            }

        }

        @Override
        public int getCount() {
            return 2;
        }

    }

}
