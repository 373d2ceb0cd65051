// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): a y axis (left or right).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private AxisDependency mAxisDependency;

    public YAxis() {
        super();
        this.mAxisDependency = AxisDependency.LEFT;
    }

    public YAxis(AxisDependency position) {
        super();
        this.mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }
}
