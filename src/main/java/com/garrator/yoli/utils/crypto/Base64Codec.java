/*
 * Converts bytes to standard Base64 text with '=' padding, and back. encode works in 3-byte groups
 * and inserts a space after every 15 groups. decodeTo skips characters at or below a space before
 * each 4-character group, so encode output decodes back. decode gathers decodeTo's output in a
 * memory stream and returns it as an array.
 */
package com.garrator.yoli.utils.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * BASE64编码解码器
 */
public class Base64Codec {

    private final static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] bytes) {
        int numGroups = bytes.length / 3;
        int numExtraBytes = bytes.length % 3;
        StringBuffer sbBuffer = new StringBuffer(bytes.length * 3 / 2);
        int lineGroups = 0;
        for (int i = 0; i < 3 * numGroups; i += 3) {
            int j = ((bytes[i] & 0xff) << 16) | ((bytes[i + 1] & 0xff) << 8) | (bytes[i + 2] & 0xff);
            sbBuffer.append(alphabet[(j >> 18) & 0x3f]);
            sbBuffer.append(alphabet[(j >> 12) & 0x3f]);
            sbBuffer.append(alphabet[(j >> 6) & 0x3f]);
            sbBuffer.append(alphabet[j & 0x3f]);
            //每15组编码后输出一个空格
            if (lineGroups++ >= 14) {
                sbBuffer.append(" ");
                lineGroups = 0;
            }
        }
        // Leftover bytes are zero-filled into one last group. One byte gives two characters plus
        // "==": 0xFF gives j = 0xFF0000, indexes 63 and 48, so "/w==".
        switch (numExtraBytes) {
            case 0:
                break;
            case 2: {
                int j = ((bytes[(bytes.length - 2)] & 0xff) << 16) | ((bytes[(bytes.length - 1)] & 0xff) << 8);
                sbBuffer.append(alphabet[(j >> 18) & 0x3f]);
                sbBuffer.append(alphabet[(j >> 12) & 0x3f]);
                sbBuffer.append(alphabet[(j >> 6) & 0x3f]);
                sbBuffer.append("=");
            }

            break;
            case 1: {
                int j = (bytes[(bytes.length - 1)] & 0xff) << 16;
                sbBuffer.append(alphabet[(j >> 18) & 0x3f]);
                sbBuffer.append(alphabet[(j >> 12) & 0x3f]);
                sbBuffer.append("==");
            }

            break;
        }
        return sbBuffer.toString();
    }

    private static int decodeChar(char c) {
        if ((c >= 'A') && (c <= 'Z')) {
            return c - 'A';
        }
        if ((c >= 'a') && (c <= 'z')) {
            return c - 'a' + 26;
        }
        if ((c >= '0') && (c <= '9')) {
            return c - '0' + 26 + 26;
        }
        switch (c) {
            case '+':
                return 62;
            case '/':
                return 63;
            // '=' counts as zero so a padded group still computes; decodeTo then stops on the
            // padding.
            case '=':
                return 0;
        }
        throw new RuntimeException("unexpected code: " + c);
    }

    private static void decodeTo(String s, OutputStream out) throws IOException {
        int i = 0;
        int len = s.length();
        while (true) {
            // Whitespace is skipped only before a group. After that, four characters are read
            // without a length check, so a short trailing group throws
            // StringIndexOutOfBoundsException.
            if (i < len && s.charAt(i) <= ' ') {
                i++;
                continue;
            } else if (i == len) {
                break;
            }
            int tri = (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12) + (decodeChar(s.charAt(i + 2)) << 6) + decodeChar(s.charAt(i + 3));
            out.write((tri >> 16) & 255);
            // A '=' in the third place leaves one byte and in the fourth two. Decoding stops there
            // and ignores any later text.
            if (s.charAt(i + 2) == '=') {
                break;
            }
            out.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=') {
                break;
            }
            out.write(tri & 255);
            i += 4;
        }
    }

    public static byte[] decode(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeTo(s, bos);
        } catch (IOException e) {
            // decodeTo's declared IOException is rethrown unchecked; decodeChar's RuntimeException
            // for an unknown character passes straight through.
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }
}
