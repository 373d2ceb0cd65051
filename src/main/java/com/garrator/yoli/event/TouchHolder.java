/*
 * Keeps the given MotionEvent reference in a public field, storing it as passed.
 */
package com.garrator.yoli.event;

import android.view.MotionEvent;

public class TouchHolder {
    public MotionEvent motionEvent;

    public TouchHolder(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }
}
