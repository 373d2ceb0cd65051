/*
 * Text helpers for the info fields: playing time as mm:ss, byte sizes with a unit suffix, and a
 * lowercased extension.
 */
package com.media.audio.info.util;

import java.text.DecimalFormat;

public class FormatUtils {

    public static String formatTime(int totalMillis) {
        int totalSec = totalMillis / 1000;
        // hours holds total minutes and min keeps their remainder mod 60, so 3725000 ms gives
        // "02:05".
        int hours = totalSec / 60;
        int sec = totalSec % 60;
        int min = hours % 60;
        return String.format("%02d:%02d", new Object[]{Integer.valueOf(min), Integer.valueOf(sec)});
    }

    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String stringSize;
        // The thresholds are 1 KiB, 1 MiB and 1 GiB; with "#.00", 1536 gives "1.50K".
        if (size < 1024L)
            stringSize = df.format(size) + "B";
        else
        if (size < 0x100000L)
            stringSize = df.format((double) size / 1024D) + "K";
        else
        if (size < 0x40000000L)
            stringSize = df.format((double) size / 1048576D) + "M";
        else
            stringSize = df.format((double) size / 1073741824D) + "G";
        return stringSize;
    }

    public static String extensionOf(String path) {
        int position = path.lastIndexOf(".");
        if (position == -1)
            return "";
        else
            return path.substring(position + 1).toLowerCase();
    }
}
