// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): a data set holding its
// entries and their x/y range.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> extends BaseDataSet<T> {

    protected List<T> mValues = null;
    protected float mYMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;
    protected float mXMax = -Float.MAX_VALUE;
    protected float mXMin = Float.MAX_VALUE;

    public DataSet(List<T> values, String label) {
        super(label);
        this.mValues = values;
        if (mValues == null) {
            mValues = new ArrayList<T>();
        }
        calcMinMax();
    }

    @Override
    public void calcMinMax() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        for (T e : mValues) {
            calcMinMax(e);
        }
    }

    protected void calcMinMax(T e) {
        if (e == null) {
            return;
        }
        if (e.getX() < mXMin) mXMin = e.getX();
        if (e.getX() > mXMax) mXMax = e.getX();
        if (e.getY() < mYMin) mYMin = e.getY();
        if (e.getY() > mYMax) mYMax = e.getY();
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    /** Returns the entry whose x is closest to xValue (the first of equals), or null when empty. */
    public T getEntryForXValue(float xValue) {
        // This stub scans every entry, so unsorted entries still work, while the library's lookup
        // uses a binary search that expects the entries sorted by x.
        T closest = null;
        float best = Float.MAX_VALUE;
        for (T e : mValues) {
            float d = Math.abs(e.getX() - xValue);
            if (d < best) {
                best = d;
                closest = e;
            }
        }
        return closest;
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    @Override
    public float getXMax() {
        return mXMax;
    }

    @Override
    public String toString() {
        return "DataSet, label: " + getLabel() + ", entries: " + mValues.size();
    }
}
