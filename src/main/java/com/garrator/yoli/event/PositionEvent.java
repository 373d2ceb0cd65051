/*
 * Event carrying a position; the -1 initializer is always replaced by the constructor argument.
 */
package com.garrator.yoli.event;

public class PositionEvent extends Event {
    public int position = -1;

    public PositionEvent(int position) {
        this.position = position;
    }
}
