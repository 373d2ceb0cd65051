package com.garrator.yoli.chart;

import com.github.mikephil.charting.data.LineDataSet;
import com.garrator.yoli.R;
import com.garrator.yoli.bean.HistortData;

/**
 * Draws the respiratory rate (HistortData.rRate, breaths per minute per sample) as a line; as in
 * RespiratoryRateChart2, each 6 breaths is one axis unit and unit 0 has a blank label.
 *
 * A singleton like the *Chart2 classes, for DataMarkActivity.
 */
public class RespiratoryRateChartRenderer extends HistoryChartRenderer {
    private static RespiratoryRateChartRenderer instance;

    private RespiratoryRateChartRenderer() {
        super(new String[]{"", "6", "12", "18", "24", "30", "36"}, R.string.hu_xi, LineDataSet.Mode.LINEAR, false);
    }

    public static RespiratoryRateChartRenderer getInstance() {
        if (instance == null) {
            synchronized (RespiratoryRateChartRenderer.class) {
                if (instance == null) {
                    instance = new RespiratoryRateChartRenderer();
                }
            }
        }
        return instance;
    }

    @Override
    protected float toUnits(float value) {
        return value / 6;
    }

    @Override
    protected Object readSamples(HistortData data) {
        return data.getrRate();
    }
}
