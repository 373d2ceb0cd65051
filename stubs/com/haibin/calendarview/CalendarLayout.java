// Stand-in for haibin CalendarView 3.x (com.haibin.calendarview, not served): the vertical layout that holds
// a CalendarView (no expand/collapse).
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }
}
