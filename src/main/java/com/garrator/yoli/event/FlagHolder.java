/*
 * Mutable holder for one boolean; the no-argument constructor leaves it false.
 */
package com.garrator.yoli.event;

public class FlagHolder {
    public boolean enabled;

    public FlagHolder() {
    }

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
