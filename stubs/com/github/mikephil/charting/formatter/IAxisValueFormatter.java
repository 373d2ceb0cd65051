// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): the axis label formatter interface.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    /** Returns the label text for an axis value. */
    String getFormattedValue(float value, AxisBase axis);
}
