// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): the base of the x/y charts
// (left/right y axes, zoom/scale flags, offsets). The axis ranges follow the data unless fixed on the axis;
// a tap highlights the value closest to the tapped x.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends BarLineScatterCandleBubbleDataSet<? extends Entry>>>
        extends Chart<T> {

    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected boolean mDrawGridBackground = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    private float mExtraBottomOffset = 0f;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    }

    @Override
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.mScaleXEnabled = enabled;
        this.mScaleYEnabled = enabled;
    }

    /** The x value at a horizontal pixel position (the x axis range spread over the view's width). */
    public float getValueForTouchX(float px) {
        float width = getWidth() > 0 ? getWidth() : 1f;
        return mXAxis.getAxisMinimum() + px / width * mXAxis.mAxisRange;
    }

    /** Highlights the entry, over all data sets, whose x is closest to x. */
    public Highlight getHighlightByX(float x) {
        if (mData == null) {
            return null;
        }
        Highlight closest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            Entry e = mData.getDataSetByIndex(i).getEntryForXValue(x);
            if (e != null && Math.abs(e.getX() - x) < best) {
                best = Math.abs(e.getX() - x);
                closest = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return closest;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            highlightValue(getHighlightByX(getValueForTouchX(event.getX())));
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Maps a value to pixels: axis ranges spread over the view's width and height (y grows upwards). */
    @Override
    protected float[] getMarkerPosition(Highlight high) {
        float px = mXAxis.mAxisRange == 0f ? 0f : (high.getX() - mXAxis.getAxisMinimum()) / mXAxis.mAxisRange * getWidth();
        float py = mAxisLeft.mAxisRange == 0f ? 0f
                : getHeight() - (high.getY() - mAxisLeft.getAxisMinimum()) / mAxisLeft.mAxisRange * getHeight();
        return new float[]{px, py};
    }
}
