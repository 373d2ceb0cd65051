/*
 * Event carrying one public int count, which is zero until assigned.
 */
package com.garrator.yoli.event;

public class CountEvent extends Event {
    public int count;
}
