package com.garrator.yoli.chart;

import com.github.mikephil.charting.data.LineDataSet;
import com.garrator.yoli.R;
import com.garrator.yoli.bean.HistortData;

/**
 * Draws the body-movement values (HistortData.action, per sample) as bars. The y axis has six labels
 * from 0 in steps of max / 5 + 1 (truncated max), so the top label is above the largest value.
 *
 * A singleton like the *Chart2 classes, for DataMarkActivity.
 */
public class BodyMoveChartRenderer extends HistoryChartRenderer {
    private static BodyMoveChartRenderer instance;

    private int step = 10;

    private BodyMoveChartRenderer() {
        super(new String[]{"0", "10", "20", "30", "40", "50"}, R.string.body_dynamic_density, LineDataSet.Mode.LINEAR, true);
    }

    public static BodyMoveChartRenderer getInstance() {
        if (instance == null) {
            synchronized (BodyMoveChartRenderer.class) {
                if (instance == null) {
                    instance = new BodyMoveChartRenderer();
                }
            }
        }
        return instance;
    }

    @Override
    protected float toUnits(float value) {
        return value / step;
    }

    @Override
    protected Object readSamples(HistortData data) {
        int[] samples = data.getAction();
        int max = 0;
        for (int i = 0; samples != null && i < samples.length; i++) {
            max = Math.max(max, samples[i]);
        }
        step = max / 5 + 1;
        for (int i = 0; i < yLabels.length; i++) {
            yLabels[i] = String.valueOf(i * step);
        }
        return samples;
    }
}
