// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): one chart value (x, y, optional data).
package com.github.mikephil.charting.data;

/**
 * Unlike the library's Entry, this stub does not implement Parcelable.
 */
public class Entry {

    private float x = 0f;
    private float y = 0f;
    private Object mData = null;

    public Entry() {
    }

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Entry(float x, float y, Object data) {
        this(x, y);
        this.mData = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        this.mData = data;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
