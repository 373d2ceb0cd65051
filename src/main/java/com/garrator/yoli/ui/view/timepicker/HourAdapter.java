package com.garrator.yoli.ui.view.timepicker;

import java.util.Locale;

/**
 * Wheel items for the hours min..max with two digits. A max below min wraps past midnight, e.g.
 * (22, 2) gives 22, 23, 00, 01, 02.
 */
public class HourAdapter extends RangeAdapter {

    public HourAdapter(int min, int max) {
        super(min, max);
    }

    @Override
    public int getItemsCount() {
        return max >= min ? max - min + 1 : max - min + 25;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.format(Locale.US, "%02d", (min + index) % 24);
    }
}
