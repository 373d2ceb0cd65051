package com.garrator.yoli.ui.view.timepicker;

/**
 * Wheel items for the whole numbers min..max, shown as plain numbers.
 */
public class RangeAdapter {

    protected int min;
    protected int max;

    public RangeAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getItemsCount() {
        return max - min + 1;
    }

    /**
     * Text of the item at index, or null when index is outside 0..getItemsCount()-1.
     */
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.valueOf(min + index);
    }
}
