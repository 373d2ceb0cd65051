/*
 * Chart marker that shows one line of text for the highlighted entry. Candle entries show their
 * high value, and any other entry shows a string from the labels array, chosen by scaling its x
 * position. The popup is built from my_marker_view and placed by getOffset.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.garrator.yoli.R;

public class LabelMarkerView extends MarkerView {

    private TextView contentView;
    private String[] labels;
    private float labelScale;
    private TextView titleView;

    public LabelMarkerView(Context context, String[] labels, float labelScale) {
        super(context, R.layout.my_marker_view);
        this.labels = labels;
        this.labelScale = labelScale;
        contentView = findViewById(R.id.tvContent);
    }


    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            // Candle entries skip the labels array. The high is formatted with zero decimals and
            // with thousands grouping.
            contentView.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
        } else {

            // The index is e.getX() times labelScale, truncated, then wrapped. For example, 5 with
            // scale 0.5 gives 2. labels must be non-empty.
            contentView.setText(labels[(int) (e.getX() * labelScale) % labels.length]);
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the popup horizontally on the point and lifts it 700 pixels above it.
        return new MPPointF(-(getWidth() / 2), -700);
    }
}
