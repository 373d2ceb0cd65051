/*
 * Pairs two PickerViews from an inflated layout: the first lists the 24 two-digit values 00–23 and
 * the second the 60 values 00–59. The setters find a value's position by exact string in the list
 * handed to that picker, then select it. Listeners are passed straight through to each picker.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garrator.yoli.R;

import java.util.ArrayList;
import java.util.List;

public class MinuteAndSecondsPicker extends FrameLayout {

    PickerView minutePicker;
    PickerView secondsPicker;
    private List<String> hours;
    private List<String> minutes;

    public MinuteAndSecondsPicker(Context context) {
        super(context);
        init(context);
    }

    public MinuteAndSecondsPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MinuteAndSecondsPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true, the layout's children join this frame and the returned view is
        // the frame itself.
        View view = LayoutInflater.from(context).inflate(R.layout.minute_seconds, this,true);
        minutePicker = view.findViewById(R.id.minute_picker_view);
        secondsPicker = view.findViewById(R.id.seconds_picker_view);

        hours = new ArrayList<>();
        minutes = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Zero-padding keeps every entry two characters long, so lookups must use the same
            // form: "07" matches, but "7" does not.
            hours.add(i < 10 ? "0" + i : i + "");
        }
        minutePicker.setData(hours);

        for (int i = 0; i < 60; i++) {
            minutes.add(i < 10 ? "0" + i : "" + i);
        }
        secondsPicker.setData(minutes);
    }

    public void setCurrentTime(String hour, String minute) {
        setCurrentHour(hour);
        setCurrentMinute(minute);
    }

    public void setCurrentHour(String hour) {
        // The picker keeps this same list and rotates it as the user drags, so indexOf gives the
        // position in the current order, which is the index setSelected expects. An unknown string
        // leaves the selection unchanged.
        int position = hours.indexOf(hour);
        if (position != -1) {
            minutePicker.setSelected(position);
        }
    }

    public void setCurrentMinute(String minute) {
        int position = minutes.indexOf(minute);
        if (position != -1) {
            secondsPicker.setSelected(position);
        }
    }

    public void setMinutePickerListener(PickerView.SelectListenerAdapter listener) {
        // A null listener is ignored rather than clearing the existing one.
        if (listener == null) {
            return;
        }
        minutePicker.setOnSelectListener(listener);
    }

    public void setSecondsPickerListener(PickerView.SelectListenerAdapter listener) {
        if (listener == null) {
            return;
        }
        secondsPicker.setOnSelectListener(listener);
    }
}
