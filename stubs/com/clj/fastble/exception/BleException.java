// Stand-in for FastBle 2.3 (com.clj.fastble, not served): a BLE device stand-in with only the members this app calls; it finds no device unless a test hands it one.
package com.clj.fastble.exception;

import java.io.Serializable;

/**
 * A BLE failure: code and description.
 */
public abstract class BleException implements Serializable {
    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_OTHER = 102;

    private int code;
    private String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
