/*
 * Shows one linked user passed in as the "user" parcelable extra, and lets the viewer rename that
 * link, open one of three views of the user's data, or remove the link. Rename and unlink each
 * post a JSON body holding the viewer's id, an MD5 of the session token and the linked user's id.
 * On a success code they write the change to the local database and to the application-wide
 * region-user state. The user object goes back to the caller as a result: code 101 when the screen
 * is left by back, code 100 after a successful unlink, so the caller can tell an edit from a
 * removal.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.umeng.analytics.MobclickAgent;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.RegionUser;
import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.dialog.ModifyRemarkDialog;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ImageLoader;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AssociatedListDetailActivity extends BaseActivity {
    TextView userNameView;
    TextView nickNameView;
    ImageView avatarView;
    /**
     * Linked user read from the launching intent; it is null when the extra is absent, in which
     * case onCreate leaves the header views unfilled.
     */
    RegionUser user;
    /**
     * Remark typed in the rename dialog, kept here so the asynchronous success callback can apply
     * the same text; it is reset to empty when the server answers with a failure code.
     */
    String remarkName;
    /**
     * Shared by the system back key and the back text view: it returns the possibly renamed user
     * with result code 101 before finishing, so the caller can refresh its entry.
     */
    private void initBackButton() {
        Intent intent = new Intent();
        intent.putExtra("user", user);
        setResult(101, intent);
        customFinish();
    }

    private void loadUserFromIntent() {
       user = (RegionUser) getIntent().getParcelableExtra("user");
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back always leaves through initBackButton and its result.
        initBackButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associated_list_detail);
        loadUserFromIntent();
        // Each of these five ids has a case in handleClick.
        findViewById(R.id.tv_modify_note).setOnClickListener(this);
        findViewById(R.id.tv_real_time_data).setOnClickListener(this);
        findViewById(R.id.tv_daily_report).setOnClickListener(this);
        findViewById(R.id.tv_statistical_analysis).setOnClickListener(this);
        findViewById(R.id.tv_unlink).setOnClickListener(this);
        userNameView = findViewById(R.id.tv_user_name);
        nickNameView = findViewById(R.id.tv_nick_name);
        avatarView = findViewById(R.id.icon_image);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               initBackButton();
            }
        });
        if (user != null) {
            // The remark name is the main title, and the nickname is shown through a formatted
            // string below it.
            userNameView.setText(user.getRemarkName());
            nickNameView.setText(getString(R.string.user_nick_name_2, user.getNickname()));
            ImageLoader.loadImage(this, user.getAvatar(), avatarView);
        }
    }

    @Override
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modify_note:
                showRemarkDialog();
                break;
            case R.id.tv_real_time_data:
                // The three data buttons differ only in the analytics label and in the "type"
                // extra, 0, 1 or 2, passed to MainActivity.
                Map<String, String> realEventMap = new HashMap<String, String>();
                realEventMap.put("type", "实时");
               MobclickAgent.onEvent(this, EventCodes.EVENT_10015, realEventMap);
                // Stored before launchIntent, so the shared application state already names this
                // user when MainActivity starts.
                YoliApplication.getInstance().setRegionUser(user);
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("isFromListDetailActivity", true);
                intent.putExtra("type", 0);
                launchIntent(intent);
                break;
            case R.id.tv_daily_report:
                Map<String, String> reportEventMap = new HashMap<String, String>();
                reportEventMap.put("type", "每日报告");
               MobclickAgent.onEvent(this, EventCodes.EVENT_10015, reportEventMap);
                YoliApplication.getInstance().setRegionUser(user);
                Intent intent2 = new Intent(this, MainActivity.class);
                intent2.putExtra("isFromListDetailActivity", true);
                intent2.putExtra("type", 1);
                launchIntent(intent2);
                break;
            case R.id.tv_statistical_analysis:
                Map<String, String> analyseEventMap = new HashMap<String, String>();
                analyseEventMap.put("type", "统计分析");
               MobclickAgent.onEvent(this, EventCodes.EVENT_10015, analyseEventMap);
                YoliApplication.getInstance().setRegionUser(user);
                Intent intent3 = new Intent(this, MainActivity.class);
                intent3.putExtra("isFromListDetailActivity", true);
                intent3.putExtra("type", 2);
                launchIntent(intent3);
                break;
            case R.id.tv_unlink:
                showUnlinkDialog();
                break;
        }
    }

    /**
     * The dialog's confirm sends the new remark to the link-update endpoint; cancel does nothing.
     * The local copy, database row, shared state and title change only after a success code, so a
     * failed request leaves them as they were.
     */
    private void showRemarkDialog() {
        ModifyRemarkDialog dialog = new ModifyRemarkDialog(this);
        dialog.setListener(new ModifyRemarkDialog.ModifyRemarkListener() {
            @Override
            public void onConfirm(String remarkName) {
                ProgressDialogUtils.show(AssociatedListDetailActivity.this);
                // Stored before the request because the success callback reads this field rather
                // than the listener parameter.
                AssociatedListDetailActivity.this.remarkName = remarkName;
                JsonObject param = new JsonObject();
                param.addProperty("userId", YoliApplication.getInstance().getUId());
                // The token is sent as its MD5 hash, not in plain form.
                param.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
                param.addProperty("associateUserId", user.getUserId());
                param.addProperty("remarkName", remarkName);
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(mediaType, param.toString());
                // The body goes out with the JSON media type. Both callbacks close the progress
                // dialog, but only onSuccess reads the reply.
                OkGo.<String>post(HttpURLs.LINK_UPDATE)
                        .tag(this)
                        .upRequestBody(requestBody).execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        BaseParser parser = new Gson().fromJson(response.body(), BaseParser.class);
                        // A null parser, as Gson returns for an empty body, and any non-success
                        // code both take the else branch.
                        if (parser != null && parser.getCode() == EventCodes.successCode) {
                            user.setRemarkName(AssociatedListDetailActivity.this.remarkName);
                            // Order: the database row, then the application's copy, then the
                            // visible title, all from the same field value.
                            DbManager.getDatabase().update(user);
                            YoliApplication.getInstance().updateRegionUser(user);
                            userNameView.setText(AssociatedListDetailActivity.this.remarkName);
                        } else {
                            // Only a reply with a failure code clears the field; onError leaves
                            // the typed remark in place.
                            AssociatedListDetailActivity.this.remarkName = "";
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
     * Unlink flow: a confirm dialog, then a post to the link-delete endpoint with the same
     * identity fields as rename but no remark. On success the user is deleted from the local
     * database, removed from the shared state and returned with result code 100 as the screen
     * closes. On error or a failure code, only the progress dialog closes and the screen stays
     * open.
     */
    private void showUnlinkDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitleText(getResources().getString(R.string.unlink_title));
        dialog.setSubtitleText(getResources().getString(R.string.unlink_subtitle));
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                ProgressDialogUtils.show(AssociatedListDetailActivity.this);
                JsonObject param = new JsonObject();
                param.addProperty("userId", YoliApplication.getInstance().getUId());
                param.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
                param.addProperty("associateUserId", user.getUserId());
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(mediaType, param.toString());
                OkGo.<String>post(HttpURLs.LINK_DELETE)
                        .tag(this)
                        .upRequestBody(requestBody).execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        BaseParser parser = new Gson().fromJson(response.body(), BaseParser.class);
                        if (parser != null && parser.getCode() == EventCodes.successCode) {
                            DbManager.getDatabase().delete(user);
                            YoliApplication.getInstance().clearRegionUser(user);
                            Intent intent = new Intent();
                            // The removed user still goes back in the result so the caller can
                            // find the matching entry.
                            intent.putExtra("user", user);
                            setResult(100, intent);
                            customFinish();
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
}
