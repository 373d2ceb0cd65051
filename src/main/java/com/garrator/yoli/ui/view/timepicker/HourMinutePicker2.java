/*
 * A three-row hour and minute picker built like HourMinutePicker, except that the hour wheel
 * covers a configurable range from minHour to maxHour that may run past midnight. Hour wheel
 * positions are offsets from minHour. The change listener turns an offset back into a clock hour,
 * setTime(String, String) turns a clock hour into an offset, and setTime(int, int) takes the
 * offset itself. setHourRange replaces only the hour adapter, so the current offset is kept and
 * may now point to a different hour.
 */
package com.garrator.yoli.ui.view.timepicker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.garrator.yoli.R;

public class HourMinutePicker2 extends FrameLayout {
    private static final String TAG = "HourMinutePicker";
    private LayoutInflater inflater;
    private Context context;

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

    private WheelView2 hourWheel;
    private WheelView2 minuteWheel;
    /**
     * Guards against attaching the listeners again when setTime is called more than once.
     */
    private boolean wheelListenersAdded;

    /**
     * The default range is a whole day, so initViews starts the hour wheel on 0.
     */
    private int minHour = 0;
    private int maxHour = 23;

    public WheelView2 getWvHours(){
        return hourWheel;
    }

    public void setHourListener(PickerListener hourListener) {
        this.hourListener = hourListener;
    }

    public void setMinuteListener(PickerListener minuteListener) {
        this.minuteListener = minuteListener;
    }

    private PickerListener hourListener;
    private PickerListener minuteListener;

    public HourMinutePicker2(Context context) {
        this(context, null);
    }
    
    public void setVisableLabelCount(int nums){
    	hourWheel.setVisibleItems(nums);
    	minuteWheel.setVisibleItems(nums);
    }

    public HourMinutePicker2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void initViews() {
        inflater.inflate(getLayout(), this, true);
        hourWheel = (WheelView2) findViewById(R.id.wv_hour);
        minuteWheel = (WheelView2) findViewById(R.id.wv_minute);
        setTime(0, 0);
    }

    /**
     * Both bounds are stored, so a later setTime rebuilds the adapter with this same range.
     */
    public void setHourRange(int min, int max){
        minHour = min;
        maxHour = max;
        hourWheel.setAdapter(new HourAdapter(minHour, maxHour));
    }

    public HourMinutePicker2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initViews();
    }
    
    public void setTime(int hour, int minutes){
        hourWheel.setAdapter(new HourAdapter(minHour, maxHour));
        hourWheel.setCyclic(true);
        hourWheel.setVisibleItems(3);
        // hour here is an offset from minHour, not a clock hour.
        hourWheel.setCurrentItem(hour);
        
        minuteWheel.setAdapter(new MinuteAdapter(0, 59));
        minuteWheel.setCyclic(true);
        minuteWheel.setVisibleItems(3);
        minuteWheel.setCurrentItem(minutes);
        
        OnWheel2ChangedListener wheelListener_hour = new OnWheel2ChangedListener(){
            @Override
            public void onChanged(WheelView2 wheel, final int oldValue, int newValue) {
            	if(hourListener!=null){
            	    // the hour range may wrap past midnight
            	    int hour = (minHour+newValue>=24)?(minHour+newValue-24):(minHour+newValue);
            		// With minHour 22, offset 3 gives 25, which is reported as 1. Minute values
            		// are reported as raw offsets from 0 to 59.
            		hourListener.onValueChanged(getId(), hourWheel.getId(), String.valueOf(hour));
            		hourListener.onValueChanged(String.valueOf(hour));
            	}
            }
        };
        
        OnWheel2ChangedListener wheelListener_minute = new OnWheel2ChangedListener() {
            @Override
            public void onChanged(WheelView2 wheel, final int oldValue, int newValue) {
            	if(minuteListener!=null){
            		minuteListener.onValueChanged(getId(), minuteWheel.getId(), String.valueOf(newValue));
            		minuteListener.onValueChanged(String.valueOf(newValue));
            	}
            }
        };
        
		// Listeners are built on every call, but only the first pair is attached.
		if(!wheelListenersAdded){
			hourWheel.addChangingListener(wheelListener_hour);
			minuteWheel.addChangingListener(wheelListener_minute);
			wheelListenersAdded = true;
		}
		// Both wheels share one text size from a dimension resource, truncated to whole pixels.
		int textSize = (int) getResources().getDimension(R.dimen.font_55);
		hourWheel.textSize = textSize;
		minuteWheel.textSize = textSize;
    }

    public void setTime(String hour, String minutes) {
    	if(!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minutes)
    	        && TextUtils.isDigitsOnly(hour) && TextUtils.isDigitsOnly(minutes)){
    	    int h = Integer.parseInt(hour);
    	    // Hours below minHour count as next-day hours: with minHour 22, hour 1 becomes 25 and
    	    // selects offset 3, while hour 23 selects offset 1.
    	    h = h<minHour?(h+24):h;
    		hourWheel.setCurrentItem(h-minHour);
    		minuteWheel.setCurrentItem(Integer.parseInt(minutes));
    	}
    }

    /**
     * initViews inflates whatever this returns, and that layout must contain WheelView2 children
     * with ids wv_hour and wv_minute.
     */
    public int getLayout() {
       return R.layout.hour_minute_picker2;
    }

}
