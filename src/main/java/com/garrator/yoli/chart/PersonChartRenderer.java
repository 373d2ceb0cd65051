package com.garrator.yoli.chart;

import com.github.mikephil.charting.data.LineDataSet;
import com.garrator.yoli.bean.HistortData;

/**
 * Draws the people-present curve (HistortData.existPerson, the number of people detected per
 * sample) as a stepped line; the y axis reads 0 to 3 people.
 *
 * A singleton like the *Chart2 classes, for DataMarkActivity.
 */
public class PersonChartRenderer extends HistoryChartRenderer {
    private static PersonChartRenderer instance;

    private PersonChartRenderer() {
        super(new String[]{"0", "1", "2", "3"}, 0, LineDataSet.Mode.STEPPED, false);
    }

    public static PersonChartRenderer getInstance() {
        if (instance == null) {
            synchronized (PersonChartRenderer.class) {
                if (instance == null) {
                    instance = new PersonChartRenderer();
                }
            }
        }
        return instance;
    }

    @Override
    protected Object readSamples(HistortData data) {
        return data.getExistPerson();
    }
}
