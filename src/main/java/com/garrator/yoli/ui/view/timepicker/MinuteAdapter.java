package com.garrator.yoli.ui.view.timepicker;

import java.util.Locale;

/**
 * Wheel items for the minutes min..max, shown with two digits (05).
 */
public class MinuteAdapter extends RangeAdapter {

    public MinuteAdapter(int min, int max) {
        super(min, max);
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.format(Locale.US, "%02d", min + index);
    }
}
