package com.garrator.yoli.ui;

import android.os.Bundle;
import android.support.annotation.g0;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.d_2;
import com.f.a.o;
import com.j.a.f.e_2;
import com.j.a.m.f_2;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Sends free-text feedback together with the platform and an app version.
 */
public class FeedbackActivity extends BaseActivity {

    TextView commitButton;
    EditText contentEdit;

    /**
     * Submits the feedback. Only a success response clears the text, shows a toast and closes the
     * screen. A failure or any other code just closes the progress dialog, so the text stays and
     * can be resubmitted.
     */
    private void initBackButton() {

        ProgressDialogUtils.show(this);
        o data = new o();
        data.a("userId", YoliApplication.getInstance().getUId());
        data.a("content", contentEdit.getText().toString());
        data.a("os", "android");
        data.a("appVersion", d_2.n());
        data.a("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                data.toString());
        com.j.a.n.f_2 request = com.j.a.b_2.f(HttpURLs.FEEDBACK);
        ((com.j.a.n.f_2) ((com.j.a.n.f_2) request.a(this)).a(requestBody)).a(new e_2() {
            @Override
            public void a(f_2<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void b(f_2<String> response) {
                ProgressDialogUtils.dismiss();
                BaseParser parser = new com.f.a.f_2().a(response.a(),
                        BaseParser.class);
                if (parser != null && parser.getCode() == EventCodes.eventCounter) {

                    // Cleared before closing so that the text does not linger if the screen is
                    // shown again.
                    contentEdit.setText("");
                    showToast(getResources().getString(R.string.commit_success));
                    customFinish();

                }

            }
        });

    }

    @Override
    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.commit:
                // Only empty text is blocked. Whitespace-only text is still sent, because
                // TextUtils.isEmpty checks length alone.
                if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
                    initBackButton();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@g0 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_layout);
        commitButton = findViewById(R.id.commit);
        contentEdit = findViewById(R.id.edit_text);
        commitButton.setOnClickListener(this);
    }


}
