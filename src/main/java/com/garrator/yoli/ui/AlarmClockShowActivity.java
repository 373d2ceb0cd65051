/*
 * Shows a full-window alarm screen that closes itself once the user slides its SlipOnLayout open.
 */
package com.garrator.yoli.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garrator.yoli.R;
import com.garrator.yoli.ui.view.SlipOnLayout;

public class AlarmClockShowActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock_show);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        SlipOnLayout slipOnLayout = (SlipOnLayout) findViewById(R.id.slip_on_layout);
        slipOnLayout.setOnStateChangeListener(new SlipOnLayout.OnStateChangeListener() {
            @Override
            public void onSlideOpened() {
                // Finishing here dismisses the alarm screen as soon as the slide completes.
                AlarmClockShowActivity.this.finish();
            }
        });
    }

    @Override
    void handleClick(View v) {}
}
