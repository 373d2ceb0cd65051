/*
 * A WheelView whose change listeners can take the wheel typed as WheelView2. Each
 * OnWheel2ChangedListener is wrapped in a plain OnWheelChangedListener and registered through the
 * inherited method.
 */
package com.garrator.yoli.ui.view.timepicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of HourMinutePicker2: a WheelView whose listeners receive it as a WheelView2.
 */
public class WheelView2 extends WheelView {

    public WheelView2(Context context) {
        super(context);
    }

    public WheelView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The overload is chosen by the listener's type. The wrapper passes on oldValue and newValue
     * unchanged, with the outer WheelView2 in place of the wheel argument.
     */
    public void addChangingListener(final OnWheel2ChangedListener listener) {
        addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                listener.onChanged(WheelView2.this, oldValue, newValue);
            }
        });
    }
}
