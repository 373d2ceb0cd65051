// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): a marker shown for a
// highlighted value.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {

    /** Offset of the marker from the point it is drawn at. */
    MPPointF getOffset();

    /** Called with the highlighted entry before the marker is drawn. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker at the given position (plus its offset). */
    void draw(Canvas canvas, float posX, float posY);
}
