package com.garrator.yoli.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.e.a.a.e.i;
import com.e.a.a.h.d_2;
import com.e.a.a.n.g_2;
import com.e.a.a.n.k;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.garrator.yoli.R;

/**
 * Marker showing a text label for the highlighted entry. Candle entries show a formatted number
 * instead.
 */
public class LabelMarkerView extends i {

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
    public void a(Entry e, d_2 highlight) {

        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            contentView.setText("" + k.a(ce.h(), 0, true));
        } else {

            // The index is e.e() times labelScale, truncated, then wrapped. For example, 5 with
            // scale 0.5 gives 2. labels must be non-empty.
            contentView.setText(labels[(int) (e.e() * labelScale) % labels.length]);
        }

        super.a(e, highlight);
    }

    @Override
    public g_2 getOffset() {
        return new g_2(-(getWidth() / 2), -700);
    }
}
