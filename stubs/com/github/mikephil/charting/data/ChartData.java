// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): the data of a chart, a list
// of data sets with their joint x/y range.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The per-axis range getters and the highlight lookup differ from the library's ChartData, as
 * noted at each.
 */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

    protected float mYMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;
    protected float mXMax = -Float.MAX_VALUE;
    protected float mXMin = Float.MAX_VALUE;
    protected float mLeftAxisMax = -Float.MAX_VALUE;
    protected float mLeftAxisMin = Float.MAX_VALUE;
    protected float mRightAxisMax = -Float.MAX_VALUE;
    protected float mRightAxisMin = Float.MAX_VALUE;

    protected List<T> mDataSets;

    public ChartData() {
        mDataSets = new ArrayList<T>();
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<T>(Arrays.asList(dataSets));
        notifyDataChanged();
    }

    public ChartData(List<T> sets) {
        this.mDataSets = sets;
        notifyDataChanged();
    }

    /** Recomputes the ranges after the data sets or their entries changed. */
    public void notifyDataChanged() {
        calcMinMax();
    }

    protected void calcMinMax() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        mLeftAxisMax = -Float.MAX_VALUE;
        mLeftAxisMin = Float.MAX_VALUE;
        mRightAxisMax = -Float.MAX_VALUE;
        mRightAxisMin = Float.MAX_VALUE;
        if (mDataSets == null) {
            return;
        }
        for (T set : mDataSets) {
            calcMinMax(set);
        }
    }

    protected void calcMinMax(T d) {
        if (d == null || d.getEntryCount() == 0) {
            return;
        }
        if (mYMax < d.getYMax()) mYMax = d.getYMax();
        if (mYMin > d.getYMin()) mYMin = d.getYMin();
        if (mXMax < d.getXMax()) mXMax = d.getXMax();
        if (mXMin > d.getXMin()) mXMin = d.getXMin();
        if (d.getAxisDependency() == YAxis.AxisDependency.LEFT) {
            if (mLeftAxisMax < d.getYMax()) mLeftAxisMax = d.getYMax();
            if (mLeftAxisMin > d.getYMin()) mLeftAxisMin = d.getYMin();
        } else {
            if (mRightAxisMax < d.getYMax()) mRightAxisMax = d.getYMax();
            if (mRightAxisMin > d.getYMin()) mRightAxisMin = d.getYMin();
        }
    }

    public int getDataSetCount() {
        if (mDataSets == null) {
            return 0;
        }
        return mDataSets.size();
    }

    public float getYMin() {
        return mYMin;
    }

    /**
     * Gives Float.MAX_VALUE when no non-empty set uses the asked axis. In that case the library
     * returns the other axis's minimum instead.
     */
    public float getYMin(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisMin : mRightAxisMin;
    }

    public float getYMax() {
        return mYMax;
    }

    /**
     * Gives -Float.MAX_VALUE for an axis that no non-empty set uses. In that case the library
     * returns the other axis's maximum instead.
     */
    public float getYMax(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisMax : mRightAxisMax;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public T getDataSetByIndex(int index) {
        if (mDataSets == null || index < 0 || index >= mDataSets.size()) {
            return null;
        }
        return mDataSets.get(index);
    }

    public void addDataSet(T d) {
        if (d == null) {
            return;
        }
        calcMinMax(d);
        mDataSets.add(d);
    }

    public Entry getEntryForHighlight(Highlight highlight) {
        T set = getDataSetByIndex(highlight.getDataSetIndex());
        if (set == null) {
            return null;
        }
        // Matches by x alone. The library also passes the highlight's y, which picks between
        // entries that share the same x.
        return set.getEntryForXValue(highlight.getX());
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }
}
