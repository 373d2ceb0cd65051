/*
 * Shows a chart marker popup for a highlighted entry: the date, then a status label, a one-decimal
 * value or nothing more, depending on which indicator string was passed in. The constructor keeps
 * the parallel arrays. refreshContent turns the entry's x into an index by multiplying by xScale,
 * truncating and wrapping modulo dates.length, writes the text, then lets MarkerView lay it out,
 * and getOffset places the popup.
 */
package com.garrator.yoli.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.data.Entry;
import com.garrator.yoli.R;

import java.text.DecimalFormat;

public class ReportMarkerView extends MarkerView {
    private TextView contentView;
    private String[] dates;
    private String[] values;
    private String indicator;
    private String[] statusLabels;
    /**
     * Multiplier from chart x value to array position; x 3 with xScale 0.5 gives 1.5, truncated to
     * index 1.
     */
    private float xScale;
    /**
     * One decimal place, so a value string such as 72.46 shows as 72.5.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    public ReportMarkerView(Context context, String[] dates,String[]values,String[]statusLabels,String indicator,float xScale) {
        super(context, R.layout.report_marker_view);
        this.dates = dates;
        this.values = values;
        this.indicator = indicator;
        this.statusLabels=statusLabels;
        this.xScale=xScale;
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The indicator is matched against localized string resources, so callers must pass text
        // from the same resources or it falls to the date-only branch; in the status branch the
        // label index is (int)y modulo statusLabels.length, so y 3 with two labels picks label 1.
        if (indicator.equals(getContext().getString(R.string.status))) {
            // Index is (int)(e.getX() * xScale) % dates.length, e.g. 2.5 * 2 = 5 and 5 % 4 = 1. dates
            // must not be empty.
            contentView.setText(getContext().getString(R.string.date) +"："+ dates[((int) (e.getX() * xScale)) % dates.length] + "\n" +indicator
                    + "："+ statusLabels[((int)e.getY())%statusLabels.length]);
        }else if (indicator.equals(getContext().getString(R.string.hu_xi))) {
            // values is read at the date index and parsed with Float.valueOf, so it needs at least
            // as many numeric entries as dates.
            contentView.setText(getContext().getString(R.string.date) +"："+ dates[((int) (e.getX() * xScale)) % dates.length] + "\n" +indicator
                    +"："+decimalFormat.format(Float.valueOf(values[((int)(e.getX() * xScale))%dates.length])));
        }else if (indicator.equals(getContext().getString(R.string.xin_lv))) {
            contentView.setText(getContext().getString(R.string.date) +"："+ dates[((int) (e.getX() * xScale)) % dates.length] + "\n" +indicator
                    +"："+decimalFormat.format(Float.valueOf(values[((int)(e.getX() * xScale))%dates.length])));
        }else if (indicator.equals(getContext().getString(R.string.body_dynamic_density))) {
            contentView.setText(getContext().getString(R.string.date) +"："+ dates[((int) (e.getX() * xScale)) % dates.length] + "\n" +indicator
                    +"："+decimalFormat.format(Float.valueOf(values[((int)(e.getX() * xScale))%dates.length])));
        }else if (indicator.equals(getContext().getString(R.string.turn_over))){
            contentView.setText(getContext().getString(R.string.date) +"："+ dates[((int) (e.getX() * xScale)) % dates.length]);
        }else {
            contentView.setText(getContext().getString(R.string.date) +"："+ dates[((int) (e.getX() * xScale))%dates.length]);
        }
        // Called after setText so MarkerView measures and lays out the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the popup horizontally on the point and raises it by a fixed 700 pixels.
        return new MPPointF(-(getWidth() / 2), -700);
    }
}
