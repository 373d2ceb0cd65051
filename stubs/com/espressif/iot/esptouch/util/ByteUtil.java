// Stand-in for EspTouch (com.espressif.iot.esptouch, not served): a SmartConfig device stand-in with only the members this app calls; it finds no device unless a test hands it one.
package com.espressif.iot.esptouch.util;

import java.io.UnsupportedEncodingException;

/**
 * Byte helpers.
 */
public class ByteUtil {
    public static final String ESPTOUCH_ENCODING_CHARSET = "UTF-8";

    /** The UTF-8 bytes of a string. */
    public static byte[] getBytesByString(String string) {
        try {
            return string.getBytes(ESPTOUCH_ENCODING_CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("the charset is invalid");
        }
    }
}
