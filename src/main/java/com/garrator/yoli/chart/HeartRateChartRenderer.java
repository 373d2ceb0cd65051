package com.garrator.yoli.chart;

import com.github.mikephil.charting.data.LineDataSet;
import com.garrator.yoli.R;
import com.garrator.yoli.bean.HistortData;

/**
 * Draws the heart rate (HistortData.hRate, beats per minute per sample) as a line; as in
 * HeartRateChart2, from 45 up each 15 beats is one axis unit and lower rates fall in the blank band
 * below unit 1.
 *
 * A singleton like the *Chart2 classes, for DataMarkActivity.
 */
public class HeartRateChartRenderer extends HistoryChartRenderer {
    private static HeartRateChartRenderer instance;

    private HeartRateChartRenderer() {
        super(new String[]{"", "45", "60", "75", "90", "105", "120"}, R.string.xin_lv, LineDataSet.Mode.LINEAR, false);
    }

    public static HeartRateChartRenderer getInstance() {
        if (instance == null) {
            synchronized (HeartRateChartRenderer.class) {
                if (instance == null) {
                    instance = new HeartRateChartRenderer();
                }
            }
        }
        return instance;
    }

    @Override
    protected float toUnits(float value) {
        return value >= 45 ? (value - 30) / 15 : value / 45;
    }

    @Override
    protected Object readSamples(HistortData data) {
        return data.gethRate();
    }
}
