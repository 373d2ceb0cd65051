/*
 * Shows a non-cancelable hour-and-minute picker dialog and returns the chosen time as strings.
 * setTime seeds hour and minute before the first show. setUpView hands them to the picker, and the
 * picker's listeners then overwrite them as values change. The right button passes the latest pair
 * to onConfirm, and the left button calls cancel.
 */
package com.garrator.yoli.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garrator.yoli.R;
import com.garrator.yoli.ui.view.timepicker.HourMinutePicker;

public class StartTimeDialog extends Dialog {
    private Activity activity;
    private OnTimeSelectedListener listener;
    private HourMinutePicker timePicker;
    /**
     * Together with minute, holds the setTime values until the picker reports a new one; these are
     * what onConfirm receives.
     */
    private String hour;
    private String minute;


    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener neither button dismisses, and setCancelable(false) leaves no
            // other way to close the dialog.
            if (listener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.tvBtnLeft:
                    listener.cancel();
                    dismiss();
                    break;
                case R.id.tvBtnRight:
                    dismiss();
                    listener.onConfirm(hour, minute);
                    break;
            }
        }
    };

    public StartTimeDialog(Activity activity) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpView();
    }

    public void setListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    public void setUpView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.start_time_dialog, null);
        view.findViewById(R.id.tvBtnLeft).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.tvBtnRight).setOnClickListener(buttonClickListener);
        timePicker = (HourMinutePicker) view.findViewById(R.id.time_picker);
        timePicker.setHourListener(new HourMinutePicker.PickerListener() {
            @Override
            public void onValueChanged(String value) {
                // A value that is not all digits is ignored, so hour keeps its previous value.
                if (!TextUtils.isDigitsOnly(value)) {
                    return;
                }
                hour = value;
            }
        });
        timePicker.setMinuteListener(new HourMinutePicker.PickerListener() {
            @Override
            public void onValueChanged(String value) {
                if (!TextUtils.isDigitsOnly(value)) {
                    return;
                }
                minute = value;
            }
        });
        // Seeds the picker from the values setTime stored, or passes null when setTime was not
        // called before the first show.
        timePicker.setTime(hour, minute);
        timePicker.setVisableLabelCount(3);

        setContentView(view);
        // Only the two buttons can close the dialog.
        setCancelable(false);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) activity.getResources().getDimension(R.dimen.size_860);
        window.setAttributes(lp);
    }

    public void setTime(String hour, String minute) {
        // Call before the first show; setUpView reads these once, from onCreate.
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * 自定义按钮回调接口
     */
    public interface OnTimeSelectedListener {
        void onConfirm(String hour, String minute);

        void cancel();
    }
}
