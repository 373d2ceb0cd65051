// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): a line data set (mode,
// circles, plus the inherited line settings).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends LineRadarDataSet<Entry> {

    public enum Mode {
        LINEAR,
        STEPPED,
        CUBIC_BEZIER,
        HORIZONTAL_BEZIER
    }

    private Mode mMode = Mode.LINEAR;
    private List<Integer> mCircleColors = null;
    private float mCircleRadius = 8f;
    private boolean mDrawCircles = true;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
        mCircleColors = new ArrayList<Integer>();
        mCircleColors.add(Color.rgb(140, 234, 255));
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setCircleRadius(float radius) {
        if (radius >= 1f) {
            mCircleRadius = radius;
        }
    }

    public void setDrawCircles(boolean enabled) {
        this.mDrawCircles = enabled;
    }

    /** Replaces all circle colours with this one. */
    public void setCircleColor(int color) {
        mCircleColors.clear();
        mCircleColors.add(color);
    }
}
