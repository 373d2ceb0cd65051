/*
 * Lets the user view and change the monitoring distance range of the bound device, then returns
 * the saved range to the caller. onCreate builds the views, the help popup with its two-page pager
 * and the reusable confirm dialog, puts the bar and label at the defaults, and then asks the
 * server for the stored range. The modify and default clicks fill the dialog, and confirming calls
 * submitRange. On a success code, submitRange updates the label and minRange/maxRange and finishes
 * with RESULT_OK, carrying them as "min" and "max". The useDefaultRange flag is set in each
 * confirm callback before submitRange, and the success handler reads it to pick its branch.
 */
package com.garrator.yoli.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.network.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.dialog.MonitoringRangeDialog;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.DeviceInfoParser;
import com.garrator.yoli.parser.LoginParser;
import com.garrator.yoli.ui.view.seekbar.RangeSeekBar;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.ScreenUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MonitoringRangeSettingActivity extends BaseActivity {
    private static final String TAG = "MonitoringRangeSettingA";
    private TextView tvUsingHelp;
    private TextView tvCurrentRange;
    private TextView tvSetDefaultValue;
    private TextView tvModifyRange;
    private RangeSeekBar rangeSeekBar;
    private MonitoringRangeDialog remindDialog;

    /**
     * Hold the last range the server accepted, or the defaults until then. These are the values
     * put into the result intent.
     */
    private float minRange = DEFAULT_MIN_RANGE;
    private float maxRange = DEFAULT_MAX_RANGE;

    //使用帮助
    private View helpView;
    private PopupWindow helpPopup;
    private TextView unusedTextView;
    private int unusedCode;
    private TextView tvEditCancel;
    private TextView tvEditSave;
    private TextView tvSetDefaultValue2;

    /**
     * These float defaults feed the label and the result intent after a reset, but a default
     * submission sends SCALE_VALUES entries instead.
     */
    public static final float DEFAULT_MIN_RANGE = 0.49f;
    public static final float DEFAULT_MAX_RANGE = 2.03f;

    /**
     * Written by each dialog's onConfirm just before submitRange. It is read only in submitRange's
     * success handler, so it must be set before the request goes out.
     */
    private boolean useDefaultRange;//是否使用默认值

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring_range_setting);
        // Records an analytics event each time the screen is created.
        MobclickAgent.onEvent(this, EventCodes.EVENT_10016);

        tvUsingHelp = findViewById(R.id.tv_using_help);
        tvCurrentRange = findViewById(R.id.tv_current_range);
        tvSetDefaultValue = findViewById(R.id.tv_set_default_value);
        tvModifyRange = findViewById(R.id.tv_modify_range);
        rangeSeekBar = findViewById(R.id.range_seek_bar);

        tvEditCancel = findViewById(R.id.edit_cancel);
        tvEditSave = findViewById(R.id.edit_save);
        tvEditCancel.setOnClickListener(this);
        tvEditSave.setOnClickListener(this);
        TextView editTitle = findViewById(R.id.edit_title);
        editTitle.setText(R.string.monitoring_range_setting);
        tvSetDefaultValue2 = findViewById(R.id.tv_set_default_value_2);
        tvSetDefaultValue2.setOnClickListener(this);
        // OR-ing UNDERLINE_TEXT_FLAG into the current paint flags keeps the existing flags and
        // adds the underline.
        tvSetDefaultValue2.getPaint().setFlags(
                tvSetDefaultValue2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tvUsingHelp.getPaint().setFlags(
                tvUsingHelp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tvUsingHelp.setOnClickListener(this);
        tvSetDefaultValue.setOnClickListener(this);
        tvModifyRange.setOnClickListener(this);

        // The content view is passed only so the root gets layout params. attachToRoot is false
        // because the PopupWindow holds this view.
        helpView = LayoutInflater.from(this).inflate(R.layout.using_help,
                (ViewGroup) findViewById(android.R.id.content), false);
        ViewPager viewPager = helpView.findViewById(R.id.view_pager);
        viewPager.setAdapter(new RangePagerAdapter(this));
        // 切换指示灯
        final ImageView ivPage1 = helpView.findViewById(R.id.iv_page_1);
        final ImageView ivPage2 = helpView.findViewById(R.id.iv_page_2);
        // The lit dot follows the selected page. Only positions 0 and 1 are handled, which matches
        // the adapter's count of two.
        ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    ivPage1.setImageResource(R.drawable.slider_light);
                    ivPage2.setImageResource(R.drawable.slider_dark);
                } else if (position == 1) {
                    ivPage1.setImageResource(R.drawable.slider_dark);
                    ivPage2.setImageResource(R.drawable.slider_light);
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Called by hand so the indicator is right for the first page, because adding a listener
        // does not report the page already shown.
        pageChangeListener.onPageSelected(0);
        // 初始化PopupWindow
        int popupWidth = (int) getResources().getDimension(R.dimen.size_982);
        int popupHeight = (int) getResources().getDimension(R.dimen.size_732);
        helpPopup = new PopupWindow(helpView, popupWidth, popupHeight);
        // The transparent background together with focusable and outside-touchable lets a touch
        // outside or the back key dismiss the popup.
        helpPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        helpPopup.setFocusable(true);
        helpPopup.setOutsideTouchable(true);
        helpPopup.update();
        // 初始化提醒dialog
        remindDialog = new MonitoringRangeDialog(this);
        //范围条默认位置
        rangeSeekBar.resetToDefault();
        tvCurrentRange.setText(getResources().getString(R.string.monitoring_range_setting_current_range, DEFAULT_MIN_RANGE, DEFAULT_MAX_RANGE));
        minRange = DEFAULT_MIN_RANGE;
        maxRange = DEFAULT_MAX_RANGE;

        // Starts the asynchronous fetch. Its callback replaces the defaults only when the code
        // matches EventCodes.successCode.
        initBackButton();
    }

    /**
     * Loads the stored range for this user's device and moves the bar to it. Only a response code
     * equal to EventCodes.successCode changes the bar, the label or minRange/maxRange.
     */
    private void initBackButton() {
        JsonObject commonParams = new JsonObject();
        commonParams.addProperty("userId", YoliApplication.getInstance().getUId());
        // The token is sent as its MD5 hash, not as the stored value.
        commonParams.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody postBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                commonParams.toString());
        OkGo.<String>post(HttpURLs.DEVICE_INFO).tag(this).upRequestBody(postBody)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        String jsonString = response.body();
                        Gson gson = new Gson();
                        DeviceInfoParser infoParser = gson.fromJson(jsonString, DeviceInfoParser.class);
                        if (infoParser != null && infoParser.getCode() == EventCodes.successCode) {
                            // The label and fields are read back from the bar after the server
                            // values are applied. The shown numbers are therefore whatever
                            // getFormatCurrentRange reports for that position, which can differ
                            // from the raw minInstance/maxInstance.
                            rangeSeekBar.setCurrentRange(
                                    infoParser.data.getMinInstance(),
                                    infoParser.data.getMaxInstance()
                            );
                            float[] currentRange = rangeSeekBar.getFormatCurrentRange();
                            tvCurrentRange.setText(getResources().
                                    getString(R.string.monitoring_range_setting_current_range,
                                            currentRange[0], currentRange[1]));
                            minRange = currentRange[0];
                            maxRange = currentRange[1];
                        }
                    }
                });
    }

    @Override
    void handleClick(View view) {
        // op_text_view, edit_save and tv_modify_range share one branch, and each opens the confirm
        // dialog for the bar's current position.
        switch (view.getId()) {
            case R.id.op_text_view:
            case R.id.edit_save:
            case R.id.tv_modify_range: {
                MobclickAgent.onEvent(this, EventCodes.EVENT_10018);
                // One dialog instance is reused, so it is closed before its subtitle and listener
                // are replaced.
                if (remindDialog.isShowing()) {
                    remindDialog.dismiss();
                }
                // The subtitle uses the formatted range. Submission later uses
                // getHighPrecisionRange, so the sent numbers can carry more digits than the user
                // saw.
                float[] currentRange = rangeSeekBar.getFormatCurrentRange();
                remindDialog.setSubtitle(
                        getString(R.string.monitoring_range_remind_dialog_range,
                                currentRange[0], currentRange[1])
                );
                remindDialog.setListener(new MonitoringRangeDialog.MonitoringRangeListener() {
                    @Override
                    public void onConfirm() {
                        // do change
                        double[] highPrecisionRange = rangeSeekBar.getHighPrecisionRange();
                        // Cleared so the success handler shows the bar's own range instead of the
                        // defaults.
                        useDefaultRange = false;
                        submitRange(highPrecisionRange[0], highPrecisionRange[1]);
                    }

                    @Override
                    public void cancel() {
                    }
                });
                remindDialog.show();
                break;
            }
            // 使用帮助
            case R.id.tv_using_help: {
                // location[1] is the label's top y in the window. With BOTTOM gravity, the y
                // offset counts up from the bottom edge, so screen height minus that y puts the
                // popup's bottom at the label's top. For example, with a screen height of 1920 and
                // the label at 1500, the offset is 420, when the window spans the screen.
                int[] location = new int[2];
                tvUsingHelp.getLocationInWindow(location);
                // A second tap on the help label hides the popup instead of showing it again.
                if (helpPopup.isShowing()) {
                    helpPopup.dismiss();
                } else {
                    helpPopup.showAtLocation(
                            tvUsingHelp,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                            0,
                            ScreenUtils.getScreenHeight() - location[1]
                    );
                }
                break;
            }
            // 设置默认值
            case R.id.tv_set_default_value:
            case R.id.tv_set_default_value_2: {
                // The bar moves to default before the dialog is confirmed. If the dialog is
                // cancelled, the bar stays at default while the label and minRange/maxRange keep
                // the earlier range.
                rangeSeekBar.resetToDefault();
                MobclickAgent.onEvent(this, EventCodes.EVENT_10017);
                if (remindDialog.isShowing()) {
                    remindDialog.dismiss();
                }
                remindDialog.setSubtitle(
                        getString(R.string.monitoring_range_remind_dialog_range,
                                DEFAULT_MIN_RANGE, DEFAULT_MAX_RANGE)
                );
                remindDialog.setListener(new MonitoringRangeDialog.MonitoringRangeListener() {
                    @Override
                    public void onConfirm() {
                        // do change
                        useDefaultRange = true;
                        // The default request sends the bar's SCALE_VALUES entries at indices 2
                        // and 32. The label and result after success use
                        // DEFAULT_MIN_RANGE/DEFAULT_MAX_RANGE.
                        submitRange(
                                RangeSeekBar.SCALE_VALUES[2],
                                RangeSeekBar.SCALE_VALUES[32]
                        );
                    }

                    @Override
                    public void cancel() {
                    }
                });
                remindDialog.show();
                break;
            }
            case R.id.edit_cancel: {
                // 取消逻辑
                customFinish();
                break;
            }
            default:
                // Logs any click id not handled above.
                LogUtil.log(TAG, "没有对应id");
                break;
        }
    }

    /**
     * Posts min and max as strings under minDistance/maxDistance, together with the user id and
     * hashed token. The progress dialog is closed on both paths. An error shows a failure toast. A
     * response with any other code is silently ignored and the screen stays open.
     */
    private void submitRange(double min, double max) {
        ProgressDialogUtils.show(this);
        JsonObject commonParams = new JsonObject();
        commonParams.addProperty("userId", YoliApplication.getInstance().getUId());
        commonParams.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        commonParams.addProperty("minDistance", String.valueOf(min));
        commonParams.addProperty("maxDistance", String.valueOf(max));
        RequestBody postBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                commonParams.toString());
        OkGo.<String>post(HttpURLs.MONITORING_RANGE_ADD).tag(this).upRequestBody(postBody)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        showToast(getString(R.string.change_monitor_range_fail));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        ProgressDialogUtils.dismiss();
                        String jsonString = response.body();
                        Gson gson = new Gson();
                        LoginParser loginParser = gson.fromJson(jsonString, LoginParser.class);
                        if (loginParser != null && loginParser.getCode() == EventCodes.successCode) {
                            // On a default save the bar is reset again, and the float defaults
                            // become the shown and returned range.
                            if (useDefaultRange) {
                                rangeSeekBar.resetToDefault();
                                tvCurrentRange.setText(getResources().
                                        getString(R.string.monitoring_range_setting_current_range,
                                                DEFAULT_MIN_RANGE, DEFAULT_MAX_RANGE));
                                minRange = DEFAULT_MIN_RANGE;
                                maxRange = DEFAULT_MAX_RANGE;
                            } else {
                                // On a custom save, the formatted bar range becomes the shown and
                                // returned range, matching what the dialog subtitle displayed.
                                float[] currentRange = rangeSeekBar.getFormatCurrentRange();
                                tvCurrentRange.setText(getResources().
                                        getString(R.string.monitoring_range_setting_current_range,
                                                currentRange[0], currentRange[1]));
                                minRange = currentRange[0];
                                maxRange = currentRange[1];
                            }
                            // The caller receives the range as float extras "min" and "max", and
                            // only after a success code.
                            Intent intent = new Intent();
                            intent.putExtra("min", minRange);
                            intent.putExtra("max", maxRange);
                            setResult(RESULT_OK, intent);
                            customFinish();
                        }
                    }
                });
    }

    // ---- page adapter
    public class RangePagerAdapter extends PagerAdapter {
        private Context context;

        public RangePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Must stay at two to match the indicator handling of positions 0 and 1.
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout;
            // Page 0 shows the single-range image and any other position shows the double-range
            // image.
            if (position == 0) {
                layout = new ImageView(context);
                ((ImageView) layout).setImageResource(R.drawable.monitor_range_setting_single);
            } else {
                layout = new ImageView(context);
                ((ImageView) layout).setImageResource(R.drawable.monitor_range_setting_double);
            }
            container.addView(layout);
            return layout;
        }
    }
}
