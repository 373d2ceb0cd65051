package com.garrator.yoli.ui;

import android.os.Bundle;

/**
 * Heart-rate counterpart of RRWarningSettingActivity: the same screen for type "h_rate", reading
 * the second entry of the warning list and posting FlagEvent after a save.
 */
public class HRWarningSettingActivity extends RRWarningSettingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's ranges are breaths per minute; heart-rate limits get their own bpm ranges.
        // The bars start at the same ends as on the breathing-rate screen until the load arrives.
        upperSeekBar.setRange(80, 180);
        upperSeekBar.getLeftSeekBar().setProgress(upperSeekBar.getMaxProgress());
        lowerSeekBar.setRange(30, 80);
    }
}
