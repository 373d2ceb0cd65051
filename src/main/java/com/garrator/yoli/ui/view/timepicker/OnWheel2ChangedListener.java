package com.garrator.yoli.ui.view.timepicker;

/**
 * Told when the current item of a WheelView2 changes.
 */
public interface OnWheel2ChangedListener {
    void onChanged(WheelView2 wheel, int oldValue, int newValue);
}
