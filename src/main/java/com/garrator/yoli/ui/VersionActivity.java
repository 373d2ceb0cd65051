/*
 * Shows the app name and version and offers an introduction page, an update check and a user
 * agreement page. The update check posts the user id and an MD5 of the token to the download
 * endpoint and compares the Android version in the reply with the installed one through
 * isNewerVersion. A newer version opens a confirm dialog whose chain of UpdateDialogListener,
 * StoragePermissionCallback and UpdateDownloadCallback requests storage permission, downloads the
 * APK and installs it.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.DownloadBean;
import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.DownloadParser;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class VersionActivity extends BaseActivity {
    TextView versionText;
    TextView introductionView;
    TextView checkUpgradeView;
    TextView agreementView;

    /**
     * Performs the update check; the progress dialog shown here is dismissed in onFinish for both
     * successful and failed requests.
     */
    private void initBackButton() {
        ProgressDialogUtils.show(this);
        JsonObject info = new JsonObject();

        info.addProperty("userId", YoliApplication.getInstance().getUId());
        info.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), info.toString());
        PostRequest<String> stringRequest = OkGo.<String>post(HttpURLs.DOWNLOAD).tag(this);
        stringRequest = stringRequest.upRequestBody(body);
        stringRequest.execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                Gson jsonParser = new Gson();
                DownloadParser downloadParser = jsonParser.fromJson(response.body(), DownloadParser.class);
                // A null parse result or a code other than the success code ends silently, with no
                // toast.
                if (downloadParser != null &&
                        downloadParser.getCode() == EventCodes.successCode) {
                    DownloadBean bean = downloadParser.getData().getAndroid();
                    // A missing Android entry, or a remote version that is equal or older, shows
                    // the no-update toast.
                    if (bean != null && isNewerVersion(bean.getVersion(), AppUtils.getAppVersionName())) {
                        showUpdateDialog(bean);
                    } else {
                        showToast(getString(R.string.no_update));
                    }
                }
            }

            @Override
            public void onFinish() {
                ProgressDialogUtils.dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        versionText = (TextView) findViewById(R.id.version_tx);
        introductionView = (TextView) findViewById(R.id.tv_introduction);
        checkUpgradeView = (TextView) findViewById(R.id.tv_check_upgrade);
        agreementView = (TextView) findViewById(R.id.version_agreement);
        agreementView.getPaint().setAntiAlias(true);//抗锯齿
        //添加下划线
        agreementView.getPaint().setFlags(agreementView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        //设置监听
        introductionView.setOnClickListener(this);
        checkUpgradeView.setOnClickListener(this);
        agreementView.setOnClickListener(this);

        // If the package lookup throws, the exception is swallowed and the label keeps its layout
        // text.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            versionText.setText(getResources().getText(R.string.app_name) + version);

        } catch (Exception e) {

        }
    }

    @Override
    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.tv_introduction:

                Intent op = new Intent();
                op.setClass(this, BrowserActivity.class);
                String country = this.getResources().getConfiguration().locale.getCountry();
                // Only the country code CN selects the Chinese page; every other locale gets the
                // English page.
                if (country.equals("CN")) {
                    op.putExtra("url", "file:///android_asset/xml/op.html");
                } else {
                    op.putExtra("url", "file:///android_asset/xml/op_en.html");
                }
                op.putExtra("title", this.getString(R.string.string_introduction));
                launchIntent(op);
                break;

            case R.id.tv_check_upgrade:
                initBackButton();
                break;

            case R.id.version_agreement:
                Intent user = new Intent();
                user.setClass(this, BrowserActivity.class);
                user.putExtra("url", "https://www.app-vendor.example/privacy.html");
                user.putExtra("title", this.getString(R.string.user_agreement));
                launchIntent(user);
                break;

            default:

                break;
        }
    }

    private void showUpdateDialog(DownloadBean bean) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitleText("提示");
        dialog.setSubtitleText("下载新版本");
        // The listener holds this activity and the bean so the permission and download callbacks
        // can later reach the download URL and a context for installing.
        dialog.setListener(new UpdateDialogListener(this, bean));
        dialog.show();
    }

    /**
     * Compares dot-separated numeric versions segment by segment, treating a missing segment on
     * the shorter side as 0, and returns true only when the remote version is strictly greater. An
     * empty, null or literal "null" remote version gives false.
     */
    public static boolean isNewerVersion(String remoteVersion, String localVersion) {
        if (!"".equals(remoteVersion) && remoteVersion != null && !"null".equals(remoteVersion)) {
            String remoteArray[] = remoteVersion.split("\\.");
            String localArray[] = localVersion.split("\\.");
            // Remote longer, e.g. "1.2.3" against "1.2": 1=1, 2=2, then 3 against a padded 0
            // returns true.
            if (remoteArray.length > localArray.length) {
                for (int i = 0; i < remoteArray.length; i++) {
                    int a = 0;
                    // A non-numeric segment such as "1-beta" makes parseInt throw
                    // NumberFormatException, which is not caught here.
                    int b = Integer.parseInt(remoteArray[i]);
                    if (i < localArray.length) {
                        a = Integer.parseInt(localArray[i]);
                    }
                    if (b > a) {
                        return true;
                    } else if (b == a) {
                        continue;
                    }
                    return false;
                }
            } else if (remoteArray.length <= localArray.length) {
                for (int i = 0; i < localArray.length; i++) {
                    int a = 0;
                    int b = Integer.parseInt(localArray[i]);
                    if (i < remoteArray.length) {
                        a = Integer.parseInt(remoteArray[i]);
                    }
                    if (a > b) {
                        return true;
                    } else if (a == b) {
                        continue;
                    }
                    return false;
                }
            }
        }
        return false;
    }
}
