/*
 * Shows a dialog that cannot be cancelled, with a seek bar for choosing a volume and two buttons.
 * setVolume stores the starting value, and initView applies it to the bar when the dialog is first
 * created. Moving the bar updates the same field. The right button dismisses the dialog and hands
 * that value to the VolumeSelectionListener, while the left button reports cancel. With no
 * listener set, neither button closes the dialog.
 */
package com.garrator.yoli;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garrator.yoli.ui.view.widget.OnRangeChangedListener;
import com.garrator.yoli.ui.view.widget.RangeSeekBar;

public class VolumeDialog extends Dialog {

    private Activity activity;
    private RangeSeekBar seekBar;
    /**
     * Holds the starting value first, then the latest left-thumb value; the right value is
     * ignored.
     */
    private float volume;
    public VolumeDialog(Activity context) {
        super(context, R.style.CommonDialogStyle);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.volume_dialog, null);
        view.findViewById(R.id.tvBtnLeft).setOnClickListener(clickListener);
        view.findViewById(R.id.tvBtnRight).setOnClickListener(clickListener);
        seekBar = (RangeSeekBar) view.findViewById(R.id.volume_seekbar);
        seekBar.setIndicatorTextDecimalFormat("0");
        seekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                volume = leftValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        // Applied only here, and onCreate runs once, so setVolume must come before the first show;
        // later calls change only the value reported on confirm.
        seekBar.setProgress(volume);
        setContentView(view);
        // Back presses and outside taps do not close the dialog, so only the buttons can close it.
        setCancelable(false);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Only the width is set, from a dimension resource; the height keeps the window's current
        // setting.
        lp.width =  (int )activity.getResources().getDimension(R.dimen.size_860);

        dialogWindow.setAttributes(lp);
    }
    public void setVolume(float volume) {
        this.volume = volume;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectionListener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.tvBtnLeft:
                    // Reports cancel before dismissing, while the right button does the reverse.
                    selectionListener.cancel();
                    dismiss();
                    break;
                case R.id.tvBtnRight:
                    // volume is a field, so dismissing first does not change the value passed to
                    // the listener.
                    dismiss();
                    selectionListener.onVolumeSelected(volume);
                    break;
            }
        }
    };

    private VolumeSelectionListener selectionListener;

    public void setVolumeSelectionListener(VolumeSelectionListener logoutListener) {
        selectionListener = logoutListener;
    }

    public interface VolumeSelectionListener {
        void onVolumeSelected(float volume);
        void cancel();
    }
}
