package com.garrator.yoli.ui.view.widget;

/**
 * Told when the values of a RangeSeekBar change and when the user starts or stops dragging a
 * thumb.
 */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
