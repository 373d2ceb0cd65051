/*
 * An HourMinutePicker whose one change is that getLayout returns R.layout.simple_time_picker; the
 * three constructors only pass their arguments on.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.garrator.yoli.R;
import com.garrator.yoli.ui.view.timepicker.HourMinutePicker;

public class SimpleTimePicker extends HourMinutePicker {
    public SimpleTimePicker(Context context) {
        super(context);
    }

    public SimpleTimePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleTimePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Overrides getLayout so that this picker uses the simple_time_picker layout resource.
     */
    @Override
    public int getLayout() {
        return R.layout.simple_time_picker;
    }
}
