// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): a bar data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends BarLineScatterCandleBubbleDataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
