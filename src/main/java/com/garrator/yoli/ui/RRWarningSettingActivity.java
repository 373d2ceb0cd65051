/*
 * Edits the lower and upper bounds of a respiratory-rate warning range with two vertical seek
 * bars. The same logic serves the HRWarningSettingActivity subclass, which picks the second server
 * entry, the type "h_rate" and a FlagEvent instead of a PauseEvent. On create the bars start at
 * their extremes and the saved range is requested from the server. Values travel to and from the
 * server as tenths, as integer strings. A successful save broadcasts the matching event and closes
 * the screen.
 */
package com.garrator.yoli.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.RRHRWarningBean;
import com.garrator.yoli.event.FlagEvent;
import com.garrator.yoli.event.PauseEvent;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.parser.RRHRWarningParser;
import com.garrator.yoli.ui.view.widget.VerticalRangeSeekBar;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RRWarningSettingActivity extends BaseActivity {

    /**
     * Each bar holds one bound, read from and written to its left thumb: upperSeekBar for rangeEnd
     * and lowerSeekBar for rangeStart.
     */
    VerticalRangeSeekBar upperSeekBar;
    VerticalRangeSeekBar lowerSeekBar;

    TextView saveView;
    TextView hint1View;
    TextView hint2View;


    /**
     * Loads the saved range. It must run after both seek bars are bound in onCreate, because the
     * response callback writes to them.
     */
    private void initBackButton() {

        ProgressDialogUtils.show(RRWarningSettingActivity.this);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", YoliApplication.getInstance().getUId());
        jsonObject.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.GET_RR_HR_WARNING).tag(this);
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
                RRHRWarningParser baseParser = parser.fromJson(response.body(), RRHRWarningParser.class);
                if (baseParser != null
                        && baseParser.getCode() == EventCodes.successCode
                        && baseParser.getData() != null
                        && !baseParser.getData().getWarnSettingRrHrList().isEmpty()) {
                    // The server list holds respiration at index 0 and heart rate at index 1, so
                    // the subclass check picks the matching entry. A list shorter than the needed
                    // index is not checked here.
                    RRHRWarningBean bean = baseParser.getData().getWarnSettingRrHrList().get(RRWarningSettingActivity.this instanceof HRWarningSettingActivity ? 1 : 0);
                    // server values are tenths of a breath per minute
                    lowerSeekBar.setProgress(Float.valueOf(bean.rangeStart) / 10);
                    upperSeekBar.setProgress(Float.valueOf(bean.rangeEnd) / 10);
                }
            }
        });
    }

    /**
     * Formatting with "0.0" under Locale.ROOT always uses '.' as the separator, so removing it
     * yields tenths. For example, 12.5 becomes "12.5" and then "125", and 8 becomes "8.0" and then
     * "80".
     */
    private void saveSettings() {
        ProgressDialogUtils.show(this);

        JsonObject json = new JsonObject();
        json.addProperty("userId", YoliApplication.getInstance().getUId());
        json.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        json.addProperty("type", this instanceof HRWarningSettingActivity ? "h_rate" : "r_rate");
        json.addProperty("rangeStart", new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(lowerSeekBar.getLeftSeekBar().getProgress()).replace(".", ""));
        json.addProperty("rangeEnd", new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(upperSeekBar.getLeftSeekBar().getProgress()).replace(".", ""));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.UPDATE_RR_HR_WARNING).tag(this);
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
                BaseParser updateParser = parser.fromJson(response.body(), BaseParser.class);
                if (updateParser != null
                        && updateParser.getCode() == EventCodes.successCode) {
                    // Only a successful save posts PauseEvent (FlagEvent for heart rate) and closes the screen.
                    CommonUtils.getInstance().post(RRWarningSettingActivity.this instanceof HRWarningSettingActivity ? new FlagEvent() : new PauseEvent());
                    customFinish();
                } else {
                    ProgressDialogUtils.dismiss();
                }
            }
        });
    }


    @Override
    void handleClick(View v) {
        // Only the save text view acts; other clicks are ignored.
        switch (v.getId()) {
            case R.id.op_text_view:
                saveSettings();
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rr_setting);

        hint1View = (TextView) findViewById(R.id.hint1);
        hint2View = (TextView) findViewById(R.id.hint2);
        // hint2's HTML has the thumb drawable's resource id formatted into its image source, so
        // the image getter parses that source back into an id and sizes the drawable to a 17dp
        // square.
        hint1View.setText(Html.fromHtml(getString(R.string.rr_setting_hint)));
        // the image source in the html is a drawable resource id
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                drawable = getResources().getDrawable((Integer.parseInt(source)));
                drawable.setBounds(0, 0, SizeUtils.dp2px(17), SizeUtils.dp2px(17));
                return drawable;
            }
        };
        hint2View.setText(Html.fromHtml(getString(R.string.setting_rr_range, R.drawable.rsb_default_thumb), imgGetter, null));

        saveView = (TextView) findViewById(R.id.op_text_view);
        saveView.setText(getResources().getText(R.string.save));
        saveView.setVisibility(View.VISIBLE);
        saveView.setOnClickListener(this);

        // Before the server values arrive, the upper bound starts at the bar's maximum and the
        // lower at its minimum, so the default range spans the whole scale.
        upperSeekBar = (VerticalRangeSeekBar) findViewById(R.id.vsb_top);
        upperSeekBar.setIndicatorTextDecimalFormat("0.0bpm");
        upperSeekBar.getLeftSeekBar().setProgress(upperSeekBar.getMaxProgress());
        lowerSeekBar = (VerticalRangeSeekBar) findViewById(R.id.vsb_bottom);
        lowerSeekBar.setIndicatorTextDecimalFormat("0.0bpm");
        lowerSeekBar.getLeftSeekBar().setProgress(lowerSeekBar.getMinProgress());

        // Called last, once both bars exist, so the response can overwrite their starting
        // positions.
        initBackButton();

    }
}
