package com.garrator.yoli.bean;

/**
 * A mounted storage volume that AudioScanner walks.
 */
public class StorageInfo {
    public String path;

    public StorageInfo(String path) {
        this.path = path;
    }
}
