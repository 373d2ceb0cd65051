/*
 * Builds a non-cancelable, fixed-width dialog that shows one of two pick lists: sound effects or a
 * timer, chosen by the constructor flag. Callers set the title and initial selection before the
 * dialog is first shown, because onCreate runs setUpView once and reads them only there. The
 * inflated layout reports each pick into selectedPosition and selectedLabelRes. The right button
 * passes those two values to the listener's onConfirm, and the left button calls cancel. Static
 * helpers convert between list positions, timer minutes and string resources.
 */
package com.garrator.yoli.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrator.yoli.R;
import com.garrator.yoli.ui.view.SystemHelpSleepTelescopicLayout;
import com.garrator.yoli.ui.view.TimingTelescopicLayout;

public class SoundTimingDialog extends Dialog {
    private Activity activity;
    //自定义选择回调监听器
    private OnSelectListener listener;
    String title;
    private int currentSelection;
    TextView titleView;
    /**
     * True inflates the sound-effect layout and false the timer layout; it is fixed at
     * construction.
     */
    private boolean soundEffect;
    /**
     * Together with selectedPosition, holds the last pick the layout's callback reported. Both
     * stay 0 until a callback runs, and both are exactly what onConfirm receives.
     */
    private int selectedLabelRes;
    private int selectedPosition;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, neither button does anything. Because the dialog is not
            // cancelable, setListener is needed for either button to close it.
            if (listener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.tvBtnLeft: {
                    listener.cancel();
                    dismiss();
                    break;
                }
                case R.id.tvBtnRight: {
                    // Dismisses first, then reports the stored position and label resource.
                    dismiss();
                    listener.onConfirm(selectedPosition, selectedLabelRes);
                    break;
                }
            }
        }
    };

    public SoundTimingDialog(Activity activity, boolean bool) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
        this.soundEffect = bool;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpView();
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setUpView() {
        View view;
        //音效
        if (soundEffect) {
            view = LayoutInflater.from(activity).inflate(R.layout.sound_effect_dialog, null);
            titleView = (TextView) view.findViewById(R.id.dialog_title);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            view.findViewById(R.id.tvBtnLeft).setOnClickListener(buttonClickListener);
            view.findViewById(R.id.tvBtnRight).setOnClickListener(buttonClickListener);
            SystemHelpSleepTelescopicLayout telescopicLayout = (SystemHelpSleepTelescopicLayout) view.findViewById(R.id.telescopic_layout);
            telescopicLayout.setOnCheckChangeListener(new SystemHelpSleepTelescopicLayout.OnCheckChangeListener() {
                @Override
                public void onChecked(int position, int labelRes) {
                    selectedLabelRes = labelRes;
                    selectedPosition = position;
                }
            });
            // Uses whatever setCurrentSelection stored before the first show, or 0 if it was never
            // called.
            telescopicLayout.setCurrentSelectedItem(currentSelection);
        }

        //定时
        else {
            view = LayoutInflater.from(activity).inflate(R.layout.timing_dialog, null);
            titleView = (TextView) view.findViewById(R.id.dialog_title);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            view.findViewById(R.id.tvBtnLeft).setOnClickListener(buttonClickListener);
            view.findViewById(R.id.tvBtnRight).setOnClickListener(buttonClickListener);
            TimingTelescopicLayout telescopicLayout = (TimingTelescopicLayout) view.findViewById(R.id.telescopic_layout);
            telescopicLayout.setOnCheckChangeListener(new TimingTelescopicLayout.OnTimingSelectedListener() {
                @Override
                public void onItemSelected(int position, int labelRes) {
                    selectedLabelRes = labelRes;
                    selectedPosition = position;
                }
            });
            telescopicLayout.setCurrentSelectedItem(currentSelection);
        }

        setContentView(view);
        // Back presses and outside touches won't close it, so only the two buttons can dismiss it.
        setCancelable(false);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // getDimension returns pixels as a float; the cast drops any fraction.
        lp.width = (int) activity.getResources().getDimension(R.dimen.size_860);

        window.setAttributes(lp);
    }

    /**
     * @param type 根据音效或定时不同
     */
    public void setCurrentSelection(int type) {
        // Read only in setUpView, so a change made after the first show does not move the layout's
        // selection.
        this.currentSelection = type;
    }

    /**
     * @param title 这是音效和定时哪个
     */
    public void setDialogTitle(String title) {
        // A null or empty title leaves the layout's own title text in place. Like the selection,
        // it must be set before the first show.
        this.title = title;
    }

    /**
     * 自定义按钮回调接口
     */
    public interface OnSelectListener {
        void onConfirm(int position, int labelRes);

        void cancel();
    }


    /**
     * 获得音效应显示的名称
     */
    public static int getSoundEffectNameRes(int soundEffectValue) {
        // Any value outside 1 to 5, including 0, falls back to white_noise, the same result as
        // value 1.
        int value = R.string.white_noise;
        switch (soundEffectValue) {
            case 1:
                value = R.string.white_noise;
                break;
            case 2:
                value = R.string.wind_sound;
                break;
            case 3:
                value = R.string.rain_sound;
                break;
            case 4:
                value = R.string.wave_sound;
                break;
            case 5:
                value = R.string.bird_sound;
                break;
        }
        return value;
    }

    //根据选择项的位置来返回定时分钟数
    public static int getMinutesFromPosition(int position) {
        // Positions outside 1 to 5 return -1. For example, position 2 gives 30 minutes and
        // position 5 gives 0.
        int minutes = -1;
        switch (position) {
            case 1:
                minutes = 15;
                break;
            case 2:
                minutes = 30;
                break;
            case 3:
                minutes = 45;
                break;
            case 4:
                minutes = 60;
                break;
            case 5:
                minutes = 0;
                break;
        }
        return minutes;
    }

    /**
     * 根据定时分钟数来返回定时下拉列表项的位置position
     */
    public static int getPositionFromMinutes(int minutes) {
        // Inverse of getMinutesFromPosition: 45 gives 3, 0 gives 5, and any other count gives -1.
        // A round trip therefore holds only for 0, 15, 30, 45 and 60.
        int position = -1;
        switch (minutes) {
            case 15:
                position = 1;
                break;
            case 30:
                position = 2;
                break;
            case 45:
                position = 3;
                break;
            case 60:
                position = 4;
                break;
            case 0:
                position = 5;
                break;
        }
        return position;
    }

    //根据选择项的位置返回定时时长的文字资源
    public static int getMinutesLabelRes(int value) {
        // Uses the same position scale as getMinutesFromPosition. Position 5 pairs the 0-minute
        // entry with infinite_loop, and any other unlisted value returns -1.
        int res = -1;
        switch (value) {
            case 1:
                res = R.string.fifteen_minute;
                break;
            case 2:
                res = R.string.thirty_minute;
                break;
            case 3:
                res = R.string.forty_five_minute;
                break;
            case 4:
                res = R.string.sixty_minute;
                break;
            case 5:
                res = R.string.infinite_loop;
                break;
        }
        return res;
    }
}
