// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): the data of a line chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends BarLineScatterCandleBubbleData<LineDataSet> {

    public LineData() {
        super();
    }

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }

    public LineData(List<LineDataSet> dataSets) {
        super(dataSets);
    }
}
