// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): what every chart component
// keeps (enabled, offsets, text size and colour).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public ComponentBase() {
    }

    public void setXOffset(float xOffset) {
        mXOffset = xOffset;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    /** Text size in dp; as in the library it is kept within 6 .. 24. */
    public void setTextSize(float size) {
        if (size > 24f) size = 24f;
        if (size < 6f) size = 6f;
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
