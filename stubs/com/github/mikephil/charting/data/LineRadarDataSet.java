// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): adds line width and fill.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class LineRadarDataSet<T extends Entry> extends LineScatterCandleRadarDataSet<T> {

    private int mFillColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 2.5f;

    public LineRadarDataSet(List<T> yVals, String label) {
        super(yVals, label);
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    /** Line width; as in the library it is kept within 0.2 .. 10. */
    public void setLineWidth(float width) {
        if (width < 0.2f) width = 0.2f;
        if (width > 10.0f) width = 10.0f;
        mLineWidth = width;
    }
}
