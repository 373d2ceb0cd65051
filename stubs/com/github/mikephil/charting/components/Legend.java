// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): the chart's legend (only
// the component settings).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public Legend() {
        super();
    }
}
