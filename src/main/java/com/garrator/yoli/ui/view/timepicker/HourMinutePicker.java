/*
 * Shows a cyclic hour wheel (0 to 23) and a cyclic minute wheel (0 to 59), inflated from the
 * layout that getLayout returns. The constructor inflates it and calls setTime(0, 0), which fills
 * the wheels and attaches change listeners once. Each change is passed to an optional
 * PickerListener as the new wheel index in text form, which equals the hour or minute because both
 * ranges start at 0.
 */
package com.garrator.yoli.ui.view.timepicker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.garrator.yoli.R;

public class HourMinutePicker extends FrameLayout {
    private static final String TAG = "HourMinutePicker";
    private LayoutInflater inflater;
    private Context context;

    /**
     * A no-op base for callers to subclass. Both callbacks fire on every change, and the first one
     * also carries this picker's id and the wheel's id.
     */
    public static class PickerListener implements PickerCallback {
        @Override
        public void onValueChanged(int pid, int index, String value) {
        }

        @Override
        public void onValueChanged(String value) {
        }
    }

    private interface PickerCallback {
        void onValueChanged(int pid, int index, String value);
        void onValueChanged(String value);
    }

    private WheelView hourWheel;
    private WheelView minuteWheel;

    public void setHourListener(PickerListener hourListener) {
        this.hourListener = hourListener;
    }

    public void setMinuteListener(PickerListener minuteListener) {
        this.minuteListener = minuteListener;
    }

    private PickerListener hourListener;
    private PickerListener minuteListener;
    /**
     * Stops later setTime calls from attaching a second pair of listeners, which would deliver
     * each change twice.
     */
    private boolean listenersAdded;

    public HourMinutePicker(Context context) {
        this(context, null);
    }
    
    /**
     * setTime resets the count to 5, so call this after it.
     */
    public void setVisableLabelCount(int nums){
    	hourWheel.setVisibleItems(nums);
    	minuteWheel.setVisibleItems(nums);
    }

    public HourMinutePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void initViews() {
        inflater.inflate(getLayout(), this, true);
        // The layout from getLayout must contain WheelView children with these ids.
        hourWheel = (WheelView) findViewById(R.id.wv_hour);
        minuteWheel = (WheelView) findViewById(R.id.wv_minute);
        setTime(0, 0);
    }

    public HourMinutePicker(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initViews();
    }
    
    public void setTime(int hour, int minutes){
        hourWheel.setAdapter(new RangeAdapter(0, 23));
        hourWheel.setCyclic(true);
        hourWheel.setVisibleItems(5);
        hourWheel.setCurrentItem(hour);
        
        minuteWheel.setAdapter(new MinuteAdapter(0, 59));
        minuteWheel.setCyclic(true);
        minuteWheel.setVisibleItems(5);
        minuteWheel.setCurrentItem(minutes);
        
        OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, final int oldValue, int newValue) {
            	// The listener field is read when each change arrives, so a listener set after
            	// construction still receives events.
            	if(hourListener!=null){
            		hourListener.onValueChanged(getId(), hourWheel.getId(), String.valueOf(newValue));
            		hourListener.onValueChanged(String.valueOf(newValue));
            	}
            }
        };
        
        OnWheelChangedListener wheelListener_minute = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, final int oldValue, int newValue) {
            	if(minuteListener!=null){
            		minuteListener.onValueChanged(getId(), minuteWheel.getId(), String.valueOf(newValue));
            		minuteListener.onValueChanged(String.valueOf(newValue));
            	}
            }
        };
        
		// Listeners are created on every call, but only the first pair is attached.
		if (!listenersAdded) {
			hourWheel.addChangingListener(wheelListener_hour);
			minuteWheel.addChangingListener(wheelListener_minute);
			listenersAdded = true;
		}
		int textSize = (int) getResources().getDimension(R.dimen.font_130);
		hourWheel.textSize = textSize;
		minuteWheel.textSize = textSize;
    }

    public void setTime(String hour, String minutes) {
    	// Moves the wheels only when both strings are non-empty digit strings, so 7 and 05 select
    	// hour 7 and minute 5. Anything else, including a sign, is ignored.
    	if(!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minutes)
    			&& TextUtils.isDigitsOnly(hour) && TextUtils.isDigitsOnly(minutes)){
    		hourWheel.setCurrentItem(Integer.parseInt(hour));
    		minuteWheel.setCurrentItem(Integer.parseInt(minutes));
    	}
    }

    /**
     * initViews inflates whatever this returns, and initViews runs from the constructor.
     */
    public int getLayout() {
       return R.layout.hour_minute_picker;
    }

}
