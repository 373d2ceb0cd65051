/*
 * Bottom sheet for choosing a start hour and minute with a HourMinutePicker2, reporting the result
 * to a StartTimePickerListener. The hour and minute live in two string fields. setTime presets
 * them, the picker's listeners overwrite them with each digit-only value, and confirm passes them
 * on. With the two-int constructor, setupViews also gives the initial hour and minute to
 * setHourRange. Back and outside touches do not close the sheet. Its close, cancel and confirm
 * buttons are the ways out, and all of them need a listener.
 */
package com.garrator.yoli.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garrator.yoli.R;
import com.garrator.yoli.ui.view.timepicker.HourMinutePicker2;

public class StartTimePickerDialog extends BottomSheetDialog {
    private Activity activity;
    private StartTimePickerListener listener;
    private HourMinutePicker2 picker;
    private String hour;
    private String minute;
    /**
     * -1 means unset. The one-argument constructor keeps both at -1.
     */
    private int initialHour = -1;
    private int initialMinute = -1;

    public StartTimePickerDialog(Activity activity) {
        super(activity, R.style.BottomSheetDialog);
        this.activity = activity;
    }

    public void setupViews() {

        View contentView = LayoutInflater.from(activity).inflate(R.layout.pickerview_start_time, null);
        contentView.findViewById(R.id.iv_delete).setOnClickListener(clickListener);
        contentView.findViewById(R.id.tvBtnLeft).setOnClickListener(clickListener);
        contentView.findViewById(R.id.tvBtnRight).setOnClickListener(clickListener);
        picker = (HourMinutePicker2) contentView.findViewById(R.id.time_picker);
        picker.setHourListener(new HourMinutePicker2.PickerListener() {
            @Override
            public void onValueChanged(String hour) {
                // A value with any non-digit character is dropped, so the field keeps its previous
                // value.
                if (!TextUtils.isDigitsOnly(hour))
                    return;
                StartTimePickerDialog.this.hour = hour;
            }
        });
        picker.setMinuteListener(new HourMinutePicker2.PickerListener() {
            @Override
            public void onValueChanged(String minute) {
                if (!TextUtils.isDigitsOnly(minute))
                    return;
                StartTimePickerDialog.this.minute = minute;
            }
        });
        // Skipped unless both were supplied. For example, (8, 30) is passed on, while (8, -1) is
        // not.
        if (initialHour != -1 && initialMinute != -1)
            picker.setHourRange(initialHour, initialMinute);
        // setupViews runs once from onCreate on first show. setTime must therefore be called
        // before show() for the picker to display the preset. Null fields are passed through as
        // they are.
        picker.setTime(hour, minute);
        setContentView(contentView);
        setCancelable(false);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    public void setListener(StartTimePickerListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener, no button reacts, not even the close icon.
            if (listener == null)
                return;
            switch (v.getId()) {
                // The close icon dismisses silently, with no cancel callback.
                case R.id.iv_delete:
                    dismiss();
                    break;
                case R.id.tvBtnLeft:
                    listener.cancel();
                    dismiss();
                    break;
                case R.id.tvBtnRight:
                    // The listener gets the fields after dismiss is requested. Either field may be
                    // null if setTime was never called and the picker reported no value.
                    dismiss();
                    listener.onTimeSelected(hour, minute);
                    break;
            }
        }
    };

    public void setTime(String hour, String minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public StartTimePickerDialog(Activity activity, int initialHour, int initialMinute) {
        super(activity, R.style.BottomSheetDialog);
        this.activity = activity;
        this.initialHour = initialHour;
        this.initialMinute = initialMinute;
    }

    public interface StartTimePickerListener {
        void cancel();
        void onTimeSelected(String hour, String minute);
    }
}
