/*
 * Read-only pair of a name and a boolean flag. The false initializer is always overwritten by the
 * constructor argument.
 */
package com.garrator.yoli.event;

public class NamedFlag {
    private boolean enabled = false;
    private String name;

    public NamedFlag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
