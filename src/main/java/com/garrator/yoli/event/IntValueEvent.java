/*
 * Event carrying one public int value, which is zero until a caller assigns it.
 */
package com.garrator.yoli.event;

public class IntValueEvent extends Event {
    public int value;
}
