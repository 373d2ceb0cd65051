/*
 * Wraps one public int index, set through the constructor and changeable afterwards.
 */
package com.garrator.yoli.event;

public class IndexHolder {
    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
