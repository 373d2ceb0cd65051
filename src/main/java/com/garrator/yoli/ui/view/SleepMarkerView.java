/*
 * Fills a two-line chart marker for sleep statistics from a shared StatisticsParser.DataBean. The
 * top line shows the date text at the entry's x index in data.xValues. The bottom line picks its
 * value by markType, and for MODE_DURATION and MODE_AHI also by the detail key; it takes either
 * the entry's own y or an element of a per-day list in data. Lists are read at the x index modulo
 * their size, and a 0 in data.flagValid at that position replaces the value with a no-data string.
 * formatTime turns stored values into HH:mm text with a formatter and a Date that are built on
 * first use and then reused.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.garrator.yoli.R;
import com.garrator.yoli.parser.StatisticsParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepMarkerView extends MarkerView {
    /**
     * Values for markType. The switch in refreshContent has one case per code, and any other value
     * leaves the bottom line's text unchanged.
     */
    public static final int MODE_TIME_RANGE = 1;
    public static final int MODE_DURATION = 2;
    public static final int MODE_PF = 3;
    public static final int MODE_XL = 4;
    public static final int MODE_ZB = 5;
    public static final int MODE_AHI = 6;
    public static final int MODE_SK = 7;
    public static final int MODE_MS = 8;
    public static final int MODE_HXL = 9;
    public static final int MODE_XINL = 10;

    /**
     * Keys compared against detail in MODE_DURATION, each selecting one minutes list in data.
     * KEY_QX is also used in MODE_AHI, where it reads the awake-count list instead of the awake
     * minutes.
     */
    public static final String KEY_SM = "SM";
    public static final String KEY_RS = "RS";
    public static final String KEY_REM = "REM";
    public static final String KEY_QS = "QS";
    public static final String KEY_SS = "SS";

    /**
     * Keys compared against detail in MODE_AHI. The *_AHI keys and KEY_AHI show a float AHI value,
     * while KEY_QX, KEY_LC, KEY_FS and KEY_HXZT show an integer count.
     */
    public static final String KEY_REM_AHI = "REMAHI";
    public static final String KEY_QS_AHI = "QSAHI";
    public static final String KEY_SS_AHI = "SSAHI";
    public static final String KEY_QX = "QX";
    public static final String KEY_LC = "LC";
    public static final String KEY_FS = "FS";
    public static final String KEY_AHI = "AHI";
    public static final String KEY_HXZT = "HXZT";
    private static final String TAG = "BaseMarkView";
    /**
     * Created on first use by formatTime and reused afterwards, so repeated marker refreshes
     * allocate no new formatter or Date.
     */
    private SimpleDateFormat timeFormat;
    private Date date;
    private int markType;
    /**
     * Selects the list for MODE_DURATION and MODE_AHI. It is null after the three-argument
     * constructor until setDetail is called. It must be non-null before either of those modes
     * refreshes, because a switch on a null String throws.
     */
    private String detail;
    private StatisticsParser.DataBean data;
    private final TextView xValueView;
    private final TextView yValueView;


    /**
     * Leaves detail null, so it fits modes that read only markType. For the two detail-driven
     * modes, call setDetail or use the four-argument constructor.
     */
    public SleepMarkerView(Context context, int markType, StatisticsParser.DataBean data) {
        super(context, R.layout.custom_marker_view);
        this.markType = markType;
        this.data = data;
        xValueView = (TextView) findViewById(R.id.tv_x_value);
        yValueView = (TextView) findViewById(R.id.tv_y_value);
    }


    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The top text reads xValues at the index from e.getX() without wrapping, so xValues must
        // cover every plotted index.
        if (xValueView != null) {
            xValueView.setText(getContext().getResources().getString(
                    R.string.markview_date,
                    data.xValues.get((int) e.getX())
            ));
        }

        if (yValueView != null) {
            List<Integer> flagValid = data.flagValid;
            // A null or empty flagValid skips the check, and every point is shown. With a
            // flagValid of size 7, x = 9 reads index 2, and a 0 there shows the no-data text.
            if (flagValid != null && flagValid.size() > 0) {
                int sigleflagValid = flagValid.get((int) e.getX() % flagValid.size());
                if (sigleflagValid == 0) {
                    yValueView.setText(getContext().getResources().getString(R.string.markview_sd_null));
                    // MarkerView.refreshContent measures and lays out the view, so it must still
                    // run on this early return; otherwise the marker would keep its previous
                    // measurement.
                    super.refreshContent(e, highlight);
                    return;
                }
            }
            switch (markType) {
                case MODE_TIME_RANGE:
                    // Non-candle entries skip this case, which leaves the previous bottom text in
                    // place.
                    if (e instanceof CandleEntry) {
                        CandleEntry ce = (CandleEntry) e;
                        ce.getHigh();
                        ce.getLow();

                        // Start and end are read from parallel lists at the same x index, each
                        // wrapped by its own size.
                        long start = data.dSlepStaMnt.get((int) ce.getX() % data.dSlepStaMnt.size()).longValue();
                        long end = data.dSlepEndMnt.get((int) ce.getX() % data.dSlepEndMnt.size()).longValue();
                        String startTime = formatTime(start);
                        String endTime = formatTime(end);
                        yValueView.setText(getContext().getResources().getString(R.string.markview_sd, startTime, endTime));
                    }
                    break;
                case MODE_DURATION:
                    // min stays 0 when detail matches none of the six keys, so the text then shows
                    // 0 minutes.
                    int min = 0;
                    switch (detail) {
                        case KEY_SM:
                            min = data.dSlepMin.get((int) e.getX() % data.dSlepMin.size()).intValue();
                            break;
                        case KEY_RS:
                            min = data.dLatnMin.get((int) e.getX() % data.dLatnMin.size()).intValue();
                            break;
                        case KEY_REM:
                            min = data.dREMSMin.get((int) e.getX() % data.dREMSMin.size()).intValue();
                            break;
                        case KEY_QS:
                            min = data.dLightSMin.get((int) e.getX() % data.dLightSMin.size()).intValue();
                            break;
                        case KEY_SS:
                            min = data.dDeepSMin.get((int) e.getX() % data.dDeepSMin.size()).intValue();
                            break;
                        case KEY_QX:
                            min = data.dAwakMin.get((int) e.getX() % data.dAwakMin.size()).intValue();
                            break;
                        default:
                            break;
                    }
                    yValueView.setText(getContext().getResources().getString(R.string.markview_sc, min));
                    break;
                case MODE_PF:
                    // These three modes show the plotted y value itself rather than a list
                    // element.
                    float score = e.getY();
                    yValueView.setText(getContext().getResources().getString(R.string.markview_pf, score));
                    break;
                case MODE_XL:
                    float heartBeat = e.getY();
                    yValueView.setText(getContext().getResources().getString(R.string.markview_xl, heartBeat));
                    break;
                case MODE_ZB:
                    float belowNorm = e.getY();
                    yValueView.setText(getContext().getResources().getString(R.string.markview_zb, belowNorm));
                    break;
                case MODE_AHI:
                    // -100 marks a value as not set. res stays -100 when detail is unknown, and
                    // csi and ahi keep -100 when no list was read for them.
                    int csi = -100;
                    float ahi = -100.00f;
                    int res = -100;
                    switch (detail) {
                        case KEY_REM_AHI:
                            res = R.string.markview_ahi;
                            ahi = data.dREMSAHI.get((int) e.getX() % data.dREMSAHI.size()).floatValue();
                            break;
                        case KEY_QS_AHI:
                            res = R.string.markview_ahi;
                            ahi = data.dLightSAHI.get((int) e.getX() % data.dLightSAHI.size()).floatValue();
                            break;
                        case KEY_SS_AHI:
                            res = R.string.markview_ahi;
                            ahi = data.dDeepSAHI.get((int) e.getX() % data.dDeepSAHI.size()).floatValue();
                            break;
                        case KEY_QX:
                            res = R.string.markview_csi;
                            csi = data.dAwakTims.get((int) e.getX() % data.dAwakTims.size()).intValue();
                            break;
                        case KEY_LC:
                            res = R.string.markview_csi;
                            csi = data.doffBTims.get((int) e.getX() % data.doffBTims.size()).intValue();
                            break;
                        case KEY_FS:
                            res = R.string.markview_csi;
                            csi = data.dDTimsTO.get((int) e.getX() % data.dDTimsTO.size()).intValue();
                            break;
                        case KEY_HXZT:
                            res = R.string.markview_csi;
                            // dSlepAHTim is preferred, and dSlepATims is read only when it is
                            // null. With both lists null, csi stays -100.
                            if (data.dSlepAHTim != null) {
                                csi = data.dSlepAHTim.get((int) e.getX() % data.dSlepAHTim.size()).intValue();
                            } else if (data.dSlepATims != null) {
                                csi = data.dSlepATims.get((int) e.getX() % data.dSlepATims.size()).intValue();
                            }
                            break;
                        case KEY_AHI:
                            res = R.string.markview_ahi;
                            ahi = data.dAHI.get((int) e.getX() % data.dAHI.size()).floatValue();
                            break;

                        default:
                            break;
                    }
                    // Example: detail KEY_HXZT with both lists null leaves res set but csi and ahi
                    // at -100, so the no-data text is shown. Detail KEY_LC with a count of 3 fills
                    // the count string with 3.
                    if (res != -100 && (csi != -100 || ahi != -100f)) {//分别判断AHI csi 为合理范围的数据才显示出来
                        // The resource id chosen above decides whether the int count or the float
                        // AHI fills the format argument.
                        if (res == R.string.markview_csi) {
                            yValueView.setText(getContext().getResources().getString(res, csi));
                        } else {
                            yValueView.setText(getContext().getResources().getString(res, ahi));
                        }
                    } else {
                        yValueView.setText(getContext().getResources().getString(R.string.markview_sd_null));
                    }
                    break;
                case MODE_SK:
                    // As in the time-range case, the stored value goes through formatTime and is
                    // shown as HH:mm.
                    long timeMks = data.dSlepOstMnt.get((int) e.getX() % data.dSlepOstMnt.size()).longValue();
                    String timeMk = formatTime(timeMks);
                    yValueView.setText(getContext().getResources().getString(R.string.markview_sk, timeMk));
                    break;
                case MODE_MS:
                    float ms = data.dDMMinPrct.get((int) e.getX() % data.dDMMinPrct.size()).floatValue();
                    yValueView.setText(getContext().getResources().getString(R.string.markview_ms, ms));
                    break;
                case MODE_HXL:
                    float hxl = Float.parseFloat(formatValue(e.getY()));
                    yValueView.setText(getContext().getResources().getString(R.string.markview_hxl, hxl));
                    break;
                case MODE_XINL:
                    float xinlV = Float.parseFloat(formatValue(e.getY()));
                    yValueView.setText(getContext().getResources().getString(R.string.markview_xinl, xinlV));
                    break;
            }

        }

        // Runs after every branch that sets text, so the marker is re-measured for the new
        // content.
        super.refreshContent(e, highlight);
    }

    public String formatValue(float value) {
        return "";
    }

    @Override
    public MPPointF getOffset() {
        // Same placement as LabelMarkerView: centred on the point and 700 pixels above it.
        return new MPPointF(-(getWidth() / 2), -700);
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Sets detail at construction, which prepares the marker for MODE_DURATION or MODE_AHI without
     * a later setDetail call.
     */
    public SleepMarkerView(Context context, int markType, StatisticsParser.DataBean data, String detail) {
        super(context, R.layout.custom_marker_view);
        this.markType = markType;
        this.data = data;
        this.detail = detail;
        xValueView = (TextView) findViewById(R.id.tv_x_value);
        yValueView = (TextView) findViewById(R.id.tv_y_value);
    }

    /**
     * Date.setTime takes milliseconds since the epoch, so the stored value is read that way. It is
     * printed as 24-hour HH:mm in the fixed CHINA locale rather than the device default.
     */
    private String formatTime(long timestamp) {
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        }
        if (date == null) {
            date = new Date();
        }
        date.setTime(timestamp);
        return timeFormat.format(date);
    }
}
