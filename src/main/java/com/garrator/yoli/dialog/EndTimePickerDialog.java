/*
 * Bottom sheet that lets the user pick an hour and minute with a HourMinutePicker2 and reports the
 * choice to an EndTimePickerListener. The picker's change listeners copy each digit-only value
 * into the hour and minute fields. setTime can preset those fields before the first show, and
 * confirm hands them to the listener unchanged. The two-int constructor also passes an initial
 * hour and minute to the picker's setHourRange when the views are built. Back and outside touches
 * do not close the sheet; its close icon, cancel and confirm buttons do.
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

public class EndTimePickerDialog extends BottomSheetDialog {
    private Activity activity;
    private EndTimePickerListener listener;
    private HourMinutePicker2 picker;
    private String hour;
    private String minute;
    /**
     * -1 marks a value that was not given. The one-argument constructor leaves both at -1.
     */
    private int initialHour = -1;
    private int initialMinute = -1;

    public EndTimePickerDialog(Activity activity) {
        super(activity, R.style.BottomSheetDialog);
        this.activity = activity;
    }

    public void setupViews() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pickerview_end_time, null);
        contentView.findViewById(R.id.iv_delete).setOnClickListener(clickListener);
        contentView.findViewById(R.id.tvBtnLeft).setOnClickListener(clickListener);
        contentView.findViewById(R.id.tvBtnRight).setOnClickListener(clickListener);
        picker = (HourMinutePicker2) contentView.findViewById(R.id.time_picker);
        picker.setHourListener(new HourMinutePicker2.PickerListener() {
            @Override
            public void onValueChanged(String hour) {
                // Non-digit values are ignored, so the field keeps its last accepted value, the
                // value from setTime, or null if neither happened.
                if (!TextUtils.isDigitsOnly(hour))
                    return;
                EndTimePickerDialog.this.hour = hour;
            }
        });
        picker.setMinuteListener(new HourMinutePicker2.PickerListener() {
            @Override
            public void onValueChanged(String minute) {
                if (!TextUtils.isDigitsOnly(minute))
                    return;
                EndTimePickerDialog.this.minute = minute;
            }
        });
        // setHourRange runs only when both values were supplied, as the two-int constructor does.
        // If either is -1 the call is skipped.
        if (initialHour != -1 && initialMinute != -1)
            picker.setHourRange(initialHour, initialMinute);
        // Views are built only in onCreate on first show, so the picker displays whatever setTime
        // stored before then. A later setTime changes what confirm reports but not what the picker
        // shows.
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

    public void setListener(EndTimePickerListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener, all three controls return here and the sheet stays open.
            if (listener == null)
                return;
            switch (v.getId()) {
                // The close icon dismisses without calling cancel.
                case R.id.iv_delete:
                    dismiss();
                    break;
                case R.id.tvBtnLeft:
                    listener.cancel();
                    dismiss();
                    break;
                case R.id.tvBtnRight:
                    // Dismiss comes first, and then the listener gets the current fields. Either
                    // field may be null if nothing was preset or picked.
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

    public EndTimePickerDialog(Activity activity, int initialHour, int initialMinute) {
        super(activity, R.style.BottomSheetDialog);
        this.activity = activity;
        this.initialHour = initialHour;
        this.initialMinute = initialMinute;
    }

    public interface EndTimePickerListener {
        void cancel();
        void onTimeSelected(String hour, String minute);
    }
}
