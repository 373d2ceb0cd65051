/*
 * Shows and toggles three server-side alarm settings (out of bed, respiration rate, heart rate)
 * and tracks whether any notification contact exists. onCreate opens a progress dialog and starts
 * three requests: the contact list, the bed-out setting and the rr/hr settings. Each callback
 * clears its loading flag and calls refreshSwitches, which closes the dialog and draws the
 * switches only once all three flags are false. A switch tap posts the opposite state and, on
 * success, reloads that setting so the switch is redrawn from the server's answer. Turning an
 * alarm on needs a contact; without one, a prompt leads through NoDeviceDialogListener and
 * ContactPickListener to addNotice, which then taps the matching switch itself.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.BedOutWarningBean;
import com.garrator.yoli.bean.RRHRWarningBean;
import com.garrator.yoli.bean.WarningBean;
import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.event.DataEvent;
import com.garrator.yoli.event.FlagEvent;
import com.garrator.yoli.event.PauseEvent;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.parser.BedOutWarningParser;
import com.garrator.yoli.parser.NoticeaddParser;
import com.garrator.yoli.parser.NoticegetParser;
import com.garrator.yoli.parser.RRHRWarningParser;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.AesCipher;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class EarlyWarningSettingActivity extends BaseActivity {

    private static final int DEFAULT_TIMEOUT = 1000;
    public static final String SHOW_ADD_DIALOG = "showAddDialog";
    public static final String IS_ALARM_OPEN = "isAlarmOpen";
    public static final String IS_LIST_EMPTY = "isListEmpty";
    private static final int ALARM_CODE = 927;
    private RelativeLayout outOfBedLayout;
    private RelativeLayout rrLayout;
    private RelativeLayout hrLayout;
    /**
     * Switch states as last read from the server, where a state of 1 means on. Taps never flip
     * these directly; only a successful reload through the apply methods does.
     */
    private boolean alarmOn = false;
    private boolean rrOn = false;
    private boolean hrOn = false;
    private ImageView alarmSwitch;
    private ImageView rrSwitch;
    private ImageView hrSwitch;
    private TextView settingText;
    /**
     * Alarm window as two-digit hour and minute strings; these defaults hold until
     * applyBedOutWarning reads a bed-out setting from the server.
     */
    private String startHour = "22";
    private String startMinute = "00";

    private TextView alarmTimeText;
    private String endHour = "06";
    private String endMinute = "00";

    /**
     * Set by ContactPickListener just before addNotice, so showNotifyDialog can retry with the
     * same name and number; cleared when the retry prompt is cancelled.
     */
    WarningBean contact;
    /**
     * The three loading flags start true and are only ever set to false. Switch taps and
     * refreshSwitches therefore wait for the first round of loading only; later reloads pass those
     * checks at once.
     */
    private boolean noticeLoading = true;
    /**
     * Stays true until the contact list comes back non-empty or addNotice succeeds, and is never
     * set back to true here. While it is true, turning an alarm on opens the add-contact prompt
     * instead of sending a request.
     */
    private boolean listEmpty = true;
    private boolean bedOutLoading = true;
    private boolean rrHrLoading = true;

    /**
     * Out-of-bed threshold shown in the alarm time text; overwritten by the server's value in
     * applyBedOutWarning.
     */
    private int threshold = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_early_warning_setting);
        outOfBedLayout = findViewById(R.id.rl_switch);
        rrLayout = findViewById(R.id.rl_rr_switch);
        hrLayout = findViewById(R.id.rl_hr_switch);
        settingText = findViewById(R.id.tv_setting);
        alarmSwitch = findViewById(R.id.alarm_switch);
        rrSwitch = findViewById(R.id.rr_switch);
        hrSwitch = findViewById(R.id.hr_switch);
        alarmTimeText = findViewById(R.id.tv_alarm_time);

        outOfBedLayout.setOnClickListener(this);
        rrLayout.setOnClickListener(this);
        hrLayout.setOnClickListener(this);
        settingText.setOnClickListener(this);
        alarmSwitch.setOnClickListener(this);
        rrSwitch.setOnClickListener(this);
        hrSwitch.setOnClickListener(this);

        // Closed by refreshSwitches only after all three requests below have answered, whether
        // with success or with an error.
        ProgressDialogUtils.show(this);
        initBackButton();
        // The two setting loads and the contact-list request run without waiting on each other;
        // the order in which they finish does not matter, since refreshSwitches checks all three
        // flags.
        loadBedOutWarning();
        loadRrHrWarning();
    }

    /**
     * With no contact, opens the add-contact prompt for the bed-out alarm. With the alarm off,
     * taps its switch so handleClick sends the turn-on request. With the alarm already on, only
     * reloads the bed-out setting.
     */
    public void onEventMainThread(DataEvent dataEvent) {

        if (listEmpty) {
            showNoDeviceDialog("BO");
        } else if (!alarmOn) {
            alarmSwitch.performClick();
        } else {
            loadBedOutWarning();
        }

    }

    /**
     * Posts the flipped bed-out state without changing alarmOn. On success, loadBedOutWarning
     * reads the new state back, and its refreshSwitches closes the progress dialog opened here;
     * handleClick only gets here after the first loads, so the loading flags are already false.
     */
    private void updateBedOutWarning() {
        ProgressDialogUtils.show(this);
        JsonObject data = new JsonObject();
        data.addProperty("userId", YoliApplication.getInstance().getUId());
        data.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        data.addProperty("type", "off_bed");
        // The requested state is the opposite of the current one
        data.addProperty("state", String.valueOf(alarmOn ? 0 : 1));

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                data.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.UPDATE_BED_OUT_WARNING);
        request.tag(this).upRequestBody(requestBody).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                BaseParser parser = new Gson().fromJson(response.body(),
                        BaseParser.class);
                // A response counts as success only when its code equals EventCodes.successCode.
                // Any other code, or a body that fails to parse, just closes the progress dialog.
                if (parser != null && parser.getCode() == EventCodes.successCode) {
                    loadBedOutWarning();
                } else {
                    ProgressDialogUtils.dismiss();
                }
            }
        });
    }

    /**
     * Same flow as updateBedOutWarning, sent as type h_rate to the rr/hr endpoint; on success
     * loadRrHrWarning reloads both rate settings, not just heart rate.
     */
    private void updateHrWarning() {
        ProgressDialogUtils.show(this);
        JsonObject data = new JsonObject();
        data.addProperty("userId", YoliApplication.getInstance().getUId());
        data.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        data.addProperty("type", "h_rate");
        // Sends 0 when hrOn is true and 1 when it is false.
        data.addProperty("state", String.valueOf(hrOn ? 0 : 1));

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                data.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.UPDATE_RR_HR_WARNING);
        request.tag(this).upRequestBody(requestBody).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                BaseParser parser = new Gson().fromJson(response.body(),
                        BaseParser.class);
                if (parser != null && parser.getCode() == EventCodes.successCode) {
                    loadRrHrWarning();
                } else {
                    ProgressDialogUtils.dismiss();
                }
            }
        });
    }

    /**
     * Respiration-rate counterpart of updateHrWarning, using type r_rate and rrOn, with the same
     * reload of both rate settings on success.
     */
    private void updateRrWarning() {
        ProgressDialogUtils.show(this);
        JsonObject data = new JsonObject();
        data.addProperty("userId", YoliApplication.getInstance().getUId());
        data.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        data.addProperty("type", "r_rate");
        data.addProperty("state", String.valueOf(rrOn ? 0 : 1));

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                data.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.UPDATE_RR_HR_WARNING);
        request.tag(this).upRequestBody(requestBody).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                BaseParser parser = new Gson().fromJson(response.body(),
                        BaseParser.class);
                if (parser != null && parser.getCode() == EventCodes.successCode) {
                    loadRrHrWarning();
                } else {
                    ProgressDialogUtils.dismiss();
                }
            }
        });
    }

    // Updates the switch icons once all three initial requests have finished
    private void refreshSwitches() {

        // Runs after every load callback and inside each apply method. Because the flags never
        // return to true, every call after the first round passes this check; that is how the
        // progress dialog opened by an update method is closed after its reload.
        if (!bedOutLoading && !noticeLoading && !rrHrLoading) {
            ProgressDialogUtils.dismiss();
            alarmSwitch.setImageResource(alarmOn ? R.drawable.turn_on : R.drawable.turn_off);
            rrSwitch.setImageResource(rrOn ? R.drawable.turn_on : R.drawable.turn_off);
            hrSwitch.setImageResource(hrOn ? R.drawable.turn_on : R.drawable.turn_off);
        }
    }

    /**
     * Fetches the notification contact list from NOTICE_GET and uses it only to decide listEmpty,
     * which stays true on error, on a non-success code or on an empty list.
     */
    private void initBackButton() {
        JsonObject data = new JsonObject();
        data.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        data.addProperty("userId", YoliApplication.getInstance().getUId());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                data.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.NOTICE_GET);
        request.tag(this).upRequestBody(requestBody).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // The flag is cleared on error as well, so a failed request still lets the first
                // round finish and close the progress dialog.
                noticeLoading = false;
                refreshSwitches();
            }

            @Override
            public void onSuccess(Response<String> response) {
                noticeLoading = false;
                NoticegetParser parser = new Gson().fromJson(response.body(),
                        NoticegetParser.class);
                if (parser != null && parser.getCode() == EventCodes.successCode) {
                    // A non-empty warnSettingList means at least one contact is stored.
                    if (!CommonUtils.isListEmpty(parser.getData().getWarnSettingList())) {
                        listEmpty = false;
                    }
                }
                refreshSwitches();
            }
        });
    }

    /**
     * Reads both rate settings at once. The switches and range texts change only on a success code
     * with a non-empty list; otherwise rrOn and hrOn keep their previous values.
     */
    private void loadRrHrWarning() {
        JsonObject data = new JsonObject();
        data.addProperty("userId", YoliApplication.getInstance().getUId());
        data.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                data.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.GET_RR_HR_WARNING);
        request.tag(this).upRequestBody(requestBody).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                rrHrLoading = false;
                refreshSwitches();
            }

            @Override
            public void onSuccess(Response<String> response) {
                rrHrLoading = false;
                RRHRWarningParser parser = new Gson().fromJson(response.body(),
                        RRHRWarningParser.class);
                if (parser != null && parser.getCode() == EventCodes.successCode) {
                    if (parser.getData() != null && !parser.getData().getWarnSettingRrHrList().isEmpty()) {
                        applyRrHrWarning(parser);
                    }
                }
                refreshSwitches();
            }
        });
    }

    /**
     * Reads the bed-out setting in the same way; applyBedOutWarning uses only the first entry of
     * the list.
     */
    private void loadBedOutWarning() {
        JsonObject data = new JsonObject();
        data.addProperty("userId", YoliApplication.getInstance().getUId());
        data.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                data.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.GET_BED_OUT_WARNING);
        request.tag(this).upRequestBody(requestBody).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                bedOutLoading = false;
                refreshSwitches();
            }

            @Override
            public void onSuccess(Response<String> response) {
                bedOutLoading = false;
                BedOutWarningParser parser = new Gson().fromJson(response.body(),
                        BedOutWarningParser.class);
                if (parser != null && parser.getCode() == EventCodes.successCode) {
                    if (parser.getData() != null && !parser.getData().getWarnSettingList().isEmpty()) {
                        applyBedOutWarning(parser);
                    }
                }
                refreshSwitches();
            }
        });
    }

    /**
     * Heart-rate counterpart of the DataEvent handler: it prompts for a contact, turns the alarm
     * on, or reloads the rate settings.
     */
    public void onEventMainThread(FlagEvent flagEvent) {

        if (listEmpty) {
            showNoDeviceDialog("HR");
        } else if (!hrOn) {
            hrSwitch.performClick();
        } else {
            loadRrHrWarning();
        }
    }

    /**
     * Copies the first bed-out entry into alarmOn, the time window and the threshold, then writes
     * the alarm text. A startTime or endTime that is not a decimal integer makes parseInt throw.
     */
    private void applyBedOutWarning(BedOutWarningParser parser) {
        BedOutWarningBean bedOutWarningBean = parser.getData().getWarnSettingList().get(0);
        alarmOn = (bedOutWarningBean.state == 1);
        refreshSwitches();
        // Start and end times are given in minutes since midnight
        int startTime = Integer.parseInt(bedOutWarningBean.startTime);
        // Example: a startTime of "1350" gives hour 1350 / 60 = 22 and minutes 1350 - 22 * 60 =
        // 30, so "22" and "30"; an endTime of "360" gives 6 and 0, padded to "06" and "00".
        int startTimeHour = startTime / 60;
        startHour = startTimeHour < 10 ? "0" + startTimeHour : String.valueOf(startTimeHour);
        int startTimeMinutes = startTime - startTimeHour * 60;
        startMinute = startTimeMinutes < 10 ? "0" + startTimeMinutes : String.valueOf(startTimeMinutes);

        int endTime = Integer.parseInt(bedOutWarningBean.endTime);
        int endTimeHour = endTime / 60;
        endHour = endTimeHour < 10 ? "0" + endTimeHour : String.valueOf(endTimeHour);
        int endTimeMinutes = endTime - endTimeHour * 60;
        endMinute = endTimeMinutes < 10 ? "0" + endTimeMinutes : String.valueOf(endTimeMinutes);

        threshold = bedOutWarningBean.threshold;

        String start = startHour + ":" + startMinute;
        String end = endHour + ":" + endMinute;
        // When start equals end, for example 22:00 to 22:00, the single-time text is used, and it
        // is given only the start time and the threshold.
        if (TextUtils.equals(start, end)) {
            alarmTimeText.setText(getString(R.string.out_of_bed_warning_time_solid,
                    start, threshold));
        } else {
            alarmTimeText.setText(getString(R.string.out_of_bed_warning_time,
                    start, end, threshold));
        }
    }

    /**
     * The type, BO, HR or RR, is carried through NoDeviceDialogListener and ContactPickListener
     * back to addNotice, where it picks which switch to turn on once the contact is added.
     */
    private void showNoDeviceDialog(String type) {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitleText(getString(R.string.no_notification_object_added));
        commonDialog.setSubtitleText(getString(R.string.no_notification_object_added_description));
        commonDialog.setListener(new NoDeviceDialogListener(this, type));
        commonDialog.show();
    }

    /**
     * Respiration-rate counterpart of the DataEvent handler.
     */
    public void onEventMainThread(PauseEvent pauseEvent) {

        if (listEmpty) {
            showNoDeviceDialog("RR");
        } else if (!rrOn) {
            rrSwitch.performClick();
        } else {
            loadRrHrWarning();
        }
    }

    // The first entry holds the respiration rate setting, the second the heart rate setting
    private void applyRrHrWarning(RRHRWarningParser parser) {
        RRHRWarningBean rrHrWarningBeanRr = parser.getData().getWarnSettingRrHrList().get(0);
        rrOn = (rrHrWarningBeanRr.state == 1);

        RRHRWarningBean rrHrWarningBeanHr = parser.getData().getWarnSettingRrHrList().get(1);
        hrOn = (rrHrWarningBeanHr.state == 1);
        refreshSwitches();
        TextView time_text = findViewById(R.id.hr_time);
        // Range bounds are divided by 10 and printed with one decimal in the default locale, so a
        // rangeStart of 725 is shown as 72.5.
        time_text.setText(String.format(getString(R.string.normal_range),
                String.format("%.1f", Float.valueOf(rrHrWarningBeanHr.rangeStart) / 10),
                String.format("%.1f", Float.valueOf(rrHrWarningBeanHr.rangeEnd) / 10)));
        TextView time = findViewById(R.id.rr_time);
        time.setText(String.format(getString(R.string.normal_range),
                String.format("%.1f", Float.valueOf(rrHrWarningBeanRr.rangeStart) / 10),
                String.format("%.1f", Float.valueOf(rrHrWarningBeanRr.rangeEnd) / 10)));

    }

    @Override
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.rl_switch:
                Intent intent = new Intent(this, OutOfBedWarningSettingActivity.class);
                launchIntent(intent);
                break;
            case R.id.rl_hr_switch:
                Intent intentHR = new Intent(this, HRWarningSettingHintActivity.class);
                launchIntent(intentHR);
                break;
            case R.id.rl_rr_switch:
                Intent intentRR = new Intent(this, RRWarningSettingHintActivity.class);
                launchIntent(intentRR);
                break;
            case R.id.alarm_switch:
                if (bedOutLoading || noticeLoading || rrHrLoading) return;
                // Example: with listEmpty true and alarmOn false the prompt opens; with listEmpty
                // true and alarmOn true the turn-off request is still sent.
                if (!listEmpty || alarmOn) {
                    updateBedOutWarning();
                } else {
                    showNoDeviceDialog("BO");
                }
                break;
            case R.id.rr_switch:
                if (bedOutLoading || noticeLoading || rrHrLoading) return;
                if (!listEmpty || rrOn) {
                    updateRrWarning();
                } else {
                    showNoDeviceDialog("RR");
                }
                break;
            case R.id.hr_switch:
                if (bedOutLoading || noticeLoading || rrHrLoading) return;
                if (!listEmpty || hrOn) {
                    updateHrWarning();
                } else {
                    showNoDeviceDialog("HR");
                }
                break;
            default:
                break;
        }
    }


    /**
     * Adds a notification contact: the mobile number is encrypted with AesCipher before sending,
     * and the name is sent as typed. Both callbacks close the progress dialog. Any failure opens
     * showNotifyDialog, whose confirm retries with the stored contact.
     */
    final void addNotice(String username, String number, final String type) {
        ProgressDialogUtils.show(this);
        RequestBody requestBody;
        JsonObject data = new JsonObject();
        data.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        data.addProperty("notifyMobile", new AesCipher().encrypt(number));
        data.addProperty("notifyName", username);
        data.addProperty("userId", YoliApplication.getInstance().getUId());

        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                data.toString());

        PostRequest<String> request = OkGo.<String>post(HttpURLs.NOTICE_ADD);
        request.tag(this).upRequestBody(requestBody).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
                showNotifyDialog(getResources().getString(R.string.string_early_w_add_error), type);
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                NoticeaddParser parser = new Gson().fromJson(response.body(),
                        NoticeaddParser.class);
                if (parser != null && parser.getCode() == EventCodes.successCode) {
                    // Set before the taps below so that handleClick sends the update request
                    // instead of reopening the add-contact prompt.
                    listEmpty = false;
                    // Turn on the switch the contact was added for
                    if (type.equals("BO") && !alarmOn) {
                        alarmSwitch.performClick();
                    }

                    if (type.equals("HR") && !hrOn) {
                        hrSwitch.performClick();
                    }

                    if (type.equals("RR") && !rrOn) {
                        rrSwitch.performClick();
                    }
                } else {
                    // Shows the server's message when the body parsed, otherwise a generic
                    // add-error text.
                    showNotifyDialog(parser != null ? parser.getMsg()
                            : getResources().getString(R.string.string_early_w_add_error), type);
                }

            }
        });
    }

    /**
     * Retry prompt for a failed add. Confirming reads the name and number from contact, so contact
     * must still be set then; cancelling clears it.
     */
    private void showNotifyDialog(String message, String type) {
        CommonDialog commonDialog;
        commonDialog = new CommonDialog(this);
        commonDialog.setTitleText(getResources().getString(R.string.dialog_warning));
        commonDialog.setSubtitleText(message);
        commonDialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                addNotice(contact.getUsername(), contact.getMobile(), type);
            }

            @Override
            public void cancel() {
                contact = null;
            }
        });
        commonDialog.show();
    }

}
