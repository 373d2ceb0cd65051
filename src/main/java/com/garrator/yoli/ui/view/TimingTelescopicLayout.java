/*
 * Picker for a playback timer, shown as five checkable SystemHelpSleepTelescopicItem rows. The
 * constructor inflates timing_telescopic_layout_alarm and reads the starting timer code.
 * onFinishInflate finds the rows, checks the one for that code and wires a shared click listener.
 * A row click checks only that row and passes the OnTimingSelectedListener both the timer code and
 * the string resource id of its label. Unlike TelescopicLayout, there is no header or collapse
 * step, and setCurrentSelectedItem applies its value at once.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garrator.yoli.R;
import com.garrator.yoli.utils.PrefsUtils;

import java.util.ArrayList;

public class TimingTelescopicLayout extends FrameLayout {

    private static final String TAG = "SystemHelpSleepTelescop";
    /**
     * Timer codes are ordinals 1 to 5, not minute counts. TIMER_INFINITE is paired with
     * LABEL_INFINITE_LOOP.
     */
    public static final int TIMER_FIFTEEN = 1;
    public static final int TIMER_THIRTY = 2;
    public static final int TIMER_FORTY_FIVE = 3;
    public static final int TIMER_SIXTY = 4;
    public static final int TIMER_INFINITE = 5;

    /**
     * String resource ids sent with each code, so a listener can show the matching text without
     * its own table.
     */
    public static final int LABEL_FIFTEEN_MINUTE = R.string.fifteen_minute;
    public static final int LABEL_THIRTY_MINUTE = R.string.thirty_minute;
    public static final int LABEL_FORTY_FIVE_MINUTE = R.string.forty_five_minute;
    public static final int LABEL_SIXTY_MINUTE = R.string.sixty_minute;
    public static final int LABEL_INFINITE_LOOP = R.string.infinite_loop;




    private Context context;
    private LayoutInflater inflater;
    private int selectedTimer;
    /**
     * Rows map to timers as follows: white noise to 15 minutes, wind to 30, rain to 45, wave to
     * 60, and bird to the infinite loop. The click listener and applySelectedItem both use this
     * mapping.
     */
    private SystemHelpSleepTelescopicItem itemWhiteNoise;
    private SystemHelpSleepTelescopicItem itemWindSound;
    private SystemHelpSleepTelescopicItem itemRainSound;
    private SystemHelpSleepTelescopicItem itemWaveSound;
    private SystemHelpSleepTelescopicItem itemBirdSound;

    /**
     * Filled in onFinishInflate in the same order. selectItem relies on this list to clear every
     * other row.
     */
    private ArrayList<SystemHelpSleepTelescopicItem> items;
    private View.OnClickListener clickListener;

    private OnTimingSelectedListener listener;

    public TimingTelescopicLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemWhiteNoise = (SystemHelpSleepTelescopicItem) this.findViewById(R.id.item_white_noise);
        itemWindSound = (SystemHelpSleepTelescopicItem) this.findViewById(R.id.item_wind_sound);
        itemRainSound = (SystemHelpSleepTelescopicItem) this.findViewById(R.id.item_rain_sound);
        itemWaveSound = (SystemHelpSleepTelescopicItem) this.findViewById(R.id.item_wave_sound);
        itemBirdSound = (SystemHelpSleepTelescopicItem) this.findViewById(R.id.item_bird_sound);
        items.add(itemWhiteNoise);
        items.add(itemWindSound);
        items.add(itemRainSound);
        items.add(itemWaveSound);
        items.add(itemBirdSound);

        // Usually runs before setOnCheckChangeListener, so the starting choice is checked on
        // screen but not reported.
        applySelectedItem();

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int interval = -1;
                int labelId = -1;
                switch (v.getId()) {
                    case R.id.item_white_noise:
                        selectItem(itemWhiteNoise);
                        interval = TIMER_FIFTEEN;
                        labelId = LABEL_FIFTEEN_MINUTE;
                        break;
                    case R.id.item_wind_sound:
                        selectItem(itemWindSound);
                        interval = TIMER_THIRTY;
                        labelId = LABEL_THIRTY_MINUTE;
                        break;
                    case R.id.item_rain_sound:
                        selectItem(itemRainSound);
                        interval = TIMER_FORTY_FIVE;
                        labelId = LABEL_FORTY_FIVE_MINUTE;
                        break;
                    case R.id.item_wave_sound:
                        selectItem(itemWaveSound);
                        interval = TIMER_SIXTY;
                        labelId = LABEL_SIXTY_MINUTE;
                        break;
                    case R.id.item_bird_sound:
                        selectItem(itemBirdSound);
                        interval = TIMER_INFINITE;
                        labelId = LABEL_INFINITE_LOOP;
                        break;
                }
                // -1 means the clicked view matched no row id. Otherwise the listener receives the
                // code and its label.
                if (interval != -1) {
                    if (listener != null) {
                        listener.onItemSelected(interval, labelId);
                    }
                }
            }
        };

        itemWhiteNoise.setOnClickListener(clickListener);
        itemWindSound.setOnClickListener(clickListener);
        itemRainSound.setOnClickListener(clickListener);
        itemWaveSound.setOnClickListener(clickListener);
        itemBirdSound.setOnClickListener(clickListener);
    }

    public void setCurrentSelectedItem(int selectedItem) {
        selectedTimer = selectedItem;
        // Re-applies at once, so the rows update and a registered listener is notified with the
        // new code.
        applySelectedItem();
    }


    public void setOnCheckChangeListener(OnTimingSelectedListener l) {
        listener = l;
    }

    public TimingTelescopicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initialize() {
        // The starting code comes from PrefsUtils under the timing key, with TIMER_FIFTEEN passed
        // as the fallback argument.
        selectedTimer = PrefsUtils.getInt("SP_SYSTEM_HELP_SLEEP_TIMING", TIMER_FIFTEEN);
        inflater = LayoutInflater.from(context);
        // The layout is attached to this view, so the row ids found in onFinishInflate belong to
        // it.
        inflater.inflate(R.layout.timing_telescopic_layout_alarm, this, true);
        items = new ArrayList<SystemHelpSleepTelescopicItem>();
    }

    public TimingTelescopicLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    /**
     * Before onFinishInflate the list is empty, so calling this then checks nothing but may still
     * notify the listener.
     */
    public void applySelectedItem() {
        int selectedItem = 0;
        int labelId = -1;
        // An unknown code, such as 0 or 6, checks no row and reports (0, -1), because the initial
        // values stay in place.
        switch (selectedTimer) {
            case TIMER_FIFTEEN:
                selectItem(itemWhiteNoise);
                selectedItem = TIMER_FIFTEEN;
                labelId = LABEL_FIFTEEN_MINUTE;
                break;
            case TIMER_THIRTY:
                selectItem(itemWindSound);
                selectedItem = TIMER_THIRTY;
                labelId = LABEL_THIRTY_MINUTE;
                break;
            case TIMER_FORTY_FIVE:
                selectItem(itemRainSound);
                selectedItem = TIMER_FORTY_FIVE;
                labelId = LABEL_FORTY_FIVE_MINUTE;
                break;
            case TIMER_SIXTY:
                selectItem(itemWaveSound);
                selectedItem = TIMER_SIXTY;
                labelId = LABEL_SIXTY_MINUTE;
                break;
            case TIMER_INFINITE:
                selectItem(itemBirdSound);
                selectedItem = TIMER_INFINITE;
                labelId = LABEL_INFINITE_LOOP;
                break;
        }

        if (listener != null) {
            listener.onItemSelected(selectedItem, labelId);
        }
    }

    private void selectItem(SystemHelpSleepTelescopicItem item) {
        for (SystemHelpSleepTelescopicItem telescopicItem : items) {
            // Rows are compared by reference, so exactly one row ends up checked when item is in
            // the list, and none when item is null.
            if (telescopicItem == item) {
                telescopicItem.setChecked(true);
            } else {
                telescopicItem.setChecked(false);
            }
        }
    }

    public interface OnTimingSelectedListener {
        void onItemSelected(int interval, int labelId);
    }
}
