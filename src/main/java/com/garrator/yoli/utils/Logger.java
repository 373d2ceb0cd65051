/*
 * log accepts a message and discards it.
 */
package com.garrator.yoli.utils;

public class Logger {

    public static void log(String msg) {
    }
}
