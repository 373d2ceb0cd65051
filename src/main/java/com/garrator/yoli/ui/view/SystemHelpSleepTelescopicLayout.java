/*
 * Shows five sound choices as SystemHelpSleepTelescopicItem rows and checks one at a time. The
 * starting choice is the saved preference "SP_SYSTEM_HELP_SLEEP" read in init, with white noise as
 * the default. onFinishInflate collects the rows, marks that choice and attaches one click handler
 * to all five. Both a click and setCurrentSelectedItem check the matching row through selectItem,
 * then report the choice code and its string resource to OnCheckChangeListener.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garrator.yoli.R;
import com.garrator.yoli.utils.PrefsUtils;

import java.util.ArrayList;

/**
 * 助眠伸缩布局
 */
public class SystemHelpSleepTelescopicLayout extends FrameLayout {

    private static final String TAG = "SystemHelpSleepTelescop";
    /**
     * 选中白噪音
     **/
    public static final int SELECT_WHITE_NOISE = 0x1;
    /**
     * 选中风声音乐
     **/
    public static final int SELECT_WIND = 0x2;
    /**
     * 选中雨声音乐
     **/
    public static final int SELECT_RAIN = 0x3;
    /**
     * 选中海浪声音乐
     **/
    public static final int SELECT_WAVE = 0x4;
    /**
     * 选中鸟声音乐
     **/
    public static final int SELECT_BIRD = 0x5;

    /**
     * String resources sent as the text argument of onChecked together with the matching SELECT_
     * code: WHITE_NOISE_TEXT with SELECT_WHITE_NOISE, and so on in the same order.
     */
    public static final int WHITE_NOISE_TEXT = R.string.white_noise;
    public static final int WIND_SOUND_TEXT = R.string.wind_sound;
    public static final int RAIN_SOUND_TEXT = R.string.rain_sound;
    public static final int WAVE_SOUND_TEXT = R.string.wave_sound;
    public static final int BIRD_SOUND_TEXT = R.string.bird_sound;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 绑定布局
     */
    private LayoutInflater inflater;

    /**
     * 整个布局
     */
    private RelativeLayout alarmLayout;

    /**
     * 白噪音
     */
    private SystemHelpSleepTelescopicItem whiteNoiseItem;

    /**
     * 风声
     */
    private SystemHelpSleepTelescopicItem windItem;
    /**
     * 雨声
     */
    private SystemHelpSleepTelescopicItem rainItem;
    /**
     * 海浪
     */
    private SystemHelpSleepTelescopicItem waveItem;
    /**
     * 鸟声
     */
    private SystemHelpSleepTelescopicItem birdItem;

    /**
     * 选中项
     */
    private int selected;

    /**
     * 保存Item
     */
    private ArrayList<SystemHelpSleepTelescopicItem> items;

    /**
     * 选择监听
     */
    private OnCheckChangeListener checkChangeListener;

    /**
     * 是否准备完毕
     */
    private boolean ready = false;

    /**
     * 监听点击
     */
    private OnClickListener itemClickListener;


    public SystemHelpSleepTelescopicLayout(Context context) {
        this(context, null);
    }

    public SystemHelpSleepTelescopicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Must run before onFinishInflate, which adds to items and looks up the rows inflated here.
     */
    private void init() {
        selected = PrefsUtils.getInt("SP_SYSTEM_HELP_SLEEP", SELECT_WHITE_NOISE);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.system_help_sleep_telescopic_layout_alarm, this, true);
        items = new ArrayList<>();
    }

    public SystemHelpSleepTelescopicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Checks the row for the current selected code and reports it. For a code outside 1–5, no
     * row's check changes and the listener receives (−1, −1).
     */
    public void updateSelection() {
        int checkType = -1;
        int text = -1;
        switch (selected) {
            case SELECT_WHITE_NOISE:
                selectItem(whiteNoiseItem);
                text = WHITE_NOISE_TEXT;
                checkType = SELECT_WHITE_NOISE;
                break;
            case SELECT_WIND:
                selectItem(windItem);
                text = WIND_SOUND_TEXT;
                checkType = SELECT_WIND;
                break;
            case SELECT_RAIN:
                selectItem(rainItem);
                text = RAIN_SOUND_TEXT;
                checkType = SELECT_RAIN;
                break;
            case SELECT_WAVE:
                selectItem(waveItem);
                text = WAVE_SOUND_TEXT;
                checkType = SELECT_WAVE;
                break;
            case SELECT_BIRD:
                selectItem(birdItem);
                text = BIRD_SOUND_TEXT;
                checkType = SELECT_BIRD;
                break;
        }
        if (null != checkChangeListener) {
            checkChangeListener.onChecked(checkType, text);
        }
    }

    /**
     * Only updates the in-memory code; nothing here writes the preference read in init.
     */
    public void setCurrentSelectedItem(int selected) {
        this.selected = selected;
        updateSelection();
    }

    /**
     * Compares by reference, so only the given row ends up checked and every other row in items is
     * unchecked. A row that is not in items leaves all of them unchecked.
     */
    private void selectItem(SystemHelpSleepTelescopicItem item) {
        for (SystemHelpSleepTelescopicItem i : items) {
            if (i == item) {
                i.setChecked(true);
                continue;
            }
            i.setChecked(false);
        }
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        checkChangeListener = listener;
    }

    /**
     * Runs after this view's own XML inflation; the rows come from the layout inflated in init.
     * The order of items follows the codes 1 to 5, but selection is by reference, not by index.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //白噪音
        whiteNoiseItem = (SystemHelpSleepTelescopicItem) findViewById(R.id.item_white_noise);
        windItem = (SystemHelpSleepTelescopicItem) findViewById(R.id.item_wind_sound);
        rainItem = (SystemHelpSleepTelescopicItem) findViewById(R.id.item_rain_sound);
        waveItem = (SystemHelpSleepTelescopicItem) findViewById(R.id.item_wave_sound);
        birdItem = (SystemHelpSleepTelescopicItem) findViewById(R.id.item_bird_sound);
        items.add(whiteNoiseItem);
        items.add(windItem);
        items.add(rainItem);
        items.add(waveItem);
        items.add(birdItem);
        // Marks the saved choice before any click; the listener is notified only if it is already
        // set.
        updateSelection();
        // A click checks the tapped row and reports its code but leaves selected unchanged. A
        // later updateSelection therefore returns to the code last set by setCurrentSelectedItem
        // or init.
        itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                int checkType = -1;
                int text = -1;
                int id = view.getId();
                switch (id) {
                    case R.id.item_white_noise:
                        selectItem(whiteNoiseItem);
                        text = WHITE_NOISE_TEXT;
                        checkType = SELECT_WHITE_NOISE;
                        break;
                    case R.id.item_wind_sound:
                        selectItem(windItem);
                        text = WIND_SOUND_TEXT;
                        checkType = SELECT_WIND;

                        break;
                    case R.id.item_rain_sound:
                        selectItem(rainItem);
                        text = RAIN_SOUND_TEXT;
                        checkType = SELECT_RAIN;
                        break;
                    case R.id.item_wave_sound:
                        selectItem(waveItem);
                        text = WAVE_SOUND_TEXT;
                        checkType = SELECT_WAVE;
                        break;
                    case R.id.item_bird_sound:
                        selectItem(birdItem);
                        text = BIRD_SOUND_TEXT;
                        checkType = SELECT_BIRD;
                        break;

                }
                // The −1 check skips the listener when the clicked view id matches none of the
                // five rows.
                if (checkType != -1 && null != checkChangeListener) {
                    checkChangeListener.onChecked(checkType, text);
                }
            }
        };
        whiteNoiseItem.setOnClickListener(itemClickListener);
        windItem.setOnClickListener(itemClickListener);
        rainItem.setOnClickListener(itemClickListener);
        waveItem.setOnClickListener(itemClickListener);
        birdItem.setOnClickListener(itemClickListener);
    }

    /**
     * Receives a SELECT_ code and its string resource; when called from updateSelection with an
     * unknown code, both are −1.
     */
    public interface OnCheckChangeListener {
        /**
         * 选择监听
         *
         * @param checkType 选择项
         */
        public void onChecked(int checkType, int text);
    }
}
