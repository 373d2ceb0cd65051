// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): a candle-stick chart (CandleData).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CandleData;

/**
 * Sets up no candle renderer or x-axis spacing, unlike the library's CandleStickChart, whose init
 * does both.
 */
public class CandleStickChart extends BarLineChartBase<CandleData> {

    public CandleStickChart(Context context) {
        super(context);
    }

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandleStickChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CandleData getCandleData() {
        return mData;
    }
}
