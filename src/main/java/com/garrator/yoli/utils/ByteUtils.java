/*
 * Static helpers that convert numbers to and from byte arrays, mostly low byte first, format and
 * parse hex strings, and compute a CRC32. The methods share no state; crc32Of is the only one that
 * calls another, passing its checksum to intToBytesLE.
 */
package com.garrator.yoli.utils;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class ByteUtils {

    /**
     * Always returns 32 characters, leading zeros included; the unsigned shift lets negative
     * numbers finish too. Example: 5 gives 29 zeros then 101.
     */
    public static String toBinaryString(int n) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(n & 1);
            n = n >>> 1;
        }
        return sb.reverse().toString();
    }

    public static String stringToHex(String str) {
        final char[] HEX_CHAR = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        // Bytes come from the platform default charset; masking before the shift keeps negative
        // bytes in 0..15 per digit.
        byte[] bs = str.getBytes();
        // 将字符串转换为十六进制字符串
        for (int i = 0; i < bs.length; i++) {
            sb.append(HEX_CHAR[(bs[i] & 0xf0) >> 4]);
            sb.append(HEX_CHAR[bs[i] & 0x0f]);
        }
        return sb.toString().trim();
    }

    /**
     * 将字符串转换为十六进制
     */
    public static String charsToHexString(String s) {
        String buffer = "";
        for (int i = 0; i < s.length(); i++) {
            buffer += Integer.toHexString(s.charAt(i));
        }
        return buffer;
    }

    /**
     * 字节数组转换为大写16进制字符串
     */
    public static final String bytesToHexUpper(final byte[] bArr) {
        StringBuffer sb = new StringBuffer(bArr.length);
        String sTmp;

        for (int i = 0; i < bArr.length; i++) {
            sTmp = Integer.toHexString(0xFF & bArr[i]);
            // Pads one-digit values with 0. Example: 5 gives "05", −1 gives "FF".
            if (sTmp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTmp.toUpperCase());
        }

        return sb.toString();
    }

    /**
     * Calculate CRC32 checksum and return a byte array representing it in LE  int-form
     * @param bytes input data
     * @return the CRC32 checksum of the data
     */
    public static byte[] crc32Of(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        // getValue is a long in 0..2^32−1; the int cast keeps its low 32 bits.
        return intToBytesLE((int)crc.getValue());
    }

    /**
     * Reads an unsigned short into an int
     */
    public static int readUnsignedShortLE(ByteBuffer bb)
    {
        // Consumes two bytes, the first as low byte, giving 0..65535; BufferUnderflowException if
        // fewer remain. Example: 0x34, 0x12 gives 4660.
        int ret = ((int)bb.get()&0xff);
        ret |= (((int)bb.get()&0xff) << 8);
        return ret&0xffff;
    }
    public static String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    public static float readFloatLE(final byte[] bytes, int offset) {
        // The top byte needs no mask because shifting it by 24 pushes its sign bits out of the
        // int.
        return Float.intBitsToFloat((int) ((bytes[offset++] & 0xFF)
                | ((bytes[offset++] & 0xFF) << 8)
                | ((bytes[offset++] & 0xFF) << 16)
                | (bytes[offset] << 24)));
    }
    public static String stringToHexCodes(String s) {
        String buffer = "";
        for (int i = 0; i < s.length(); i++) {
            buffer += Integer.toHexString(s.charAt(i));
        }
        return buffer;
    }

    public static short readShortLE(byte[] input) {
        // The short cast makes values from 0x8000 up negative. Example: 0xFF, 0xFF gives −1.
        short ret = (short)(input[0]&0xff);
        ret |= (short)((input[1]&0xff) << 8);
        return ret;
    }

    public static byte[] hexToBytes(String hexNumber) {
        //合法性判断
        if (hexNumber == null || hexNumber.equals("")) {
            return null;
        }
        //取出hexNumber的大小
        //每两个字符(ASCII) 对用一个字节
        int lenOfByte = hexNumber.length() / 2;
        //把hexNumber放入字符数组中
        char[] hexNumberChar = hexNumber.toCharArray();
        byte[] bytes_value = new byte[lenOfByte];
        //将每两个字节(ASCII）对应为一个字节
        for (int i = 0; i < lenOfByte; i++) {
            int positionTemp = i * 2;
            // Only uppercase digits are found; "0a" returns null.
            int byteHigh = "0123456789ABCDEF".indexOf(hexNumberChar[positionTemp]);
            int byteLow = "0123456789ABCDEF".indexOf(hexNumberChar[positionTemp + 1]);
            if (byteHigh == -1 || byteLow == -1)
                return null;
            bytes_value[i] = (byte) (byteHigh << 4 | byteLow);
        }
        return bytes_value;
    }

    public static short packShortLE(int[] data) {
        // Expects each element in 0..255, since nothing is masked.
        return (short)((data[0]) | ((data[1]) << 8));
    }
    public static int readShortAt(byte[] data, int i)
    {
        // Unlike readShortLE this stays unsigned, 0..65535.
        return ((data[i] & 0xff) | ((data[i+1] << 8)&0xff00));
    }
    public static int readIntLE(byte[] data, int i)
    {
        int v;
        v = data[i++]&0xff;
        v |= (data[i++]&0xff) << 8;
        v |= (data[i++]&0xff) << 16;
        v |= (data[i++]&0xff) << 24;
        return v;
    }


    public static String intsToHex(int[] data) {
        StringBuilder sb = new StringBuilder();
        for (int aDataBuf : data) {
            // Pads to at least two digits; larger values give more. Example: {5, 255, 4096} gives
            // "05FF1000".
            if (Integer.toHexString(aDataBuf).toUpperCase().length() < 2) {
                sb.append("0" + Integer.toHexString(aDataBuf).toUpperCase());
            } else {
                sb.append(Integer.toHexString(aDataBuf).toUpperCase());
            }
        }
        return sb.toString();
    }

    public static String integersToHex(Integer[] data) {
        StringBuilder sb = new StringBuilder();
        // Unboxing a null element throws NullPointerException.
        for (int aDataBuf : data) {
            if (Integer.toHexString(aDataBuf).toUpperCase().length() < 2) {
                sb.append("0" + Integer.toHexString(aDataBuf).toUpperCase());
            } else {
                sb.append(Integer.toHexString(aDataBuf).toUpperCase());
            }
        }
        return sb.toString();
    }

    /**
     * 将short 转换为byte数组,
     * @return byte[]
     */
    public static byte[] shortToBytes(short value) {
        byte[] ret = new byte[2];
        int len = ret.length;
        for (int i = 0; i < len; i++) {
            // Writes the low byte first. Example: 0x1234 gives {0x34, 0x12}.
            ret[i] = new Integer(value & 0xff).byteValue();
            value = (short) (value >> 8);
        }
        return ret;
    }
    /**
     * 将long 转换为byte数组,
     * @return byte[]
     */
    public static byte[] longToBytes(long value) {
        byte[] ret = new byte[8];
        int len = ret.length;
        for (int i = 0; i < len; i++) {
            ret[i] = new Long(value & 0xff).byteValue();
            value = (long) (value >> 8);
        }
        return ret;
    }
    /**
     * 将float 转换为byte数组,
     * @return byte[]
     */
    public static byte[] floatToBytes(float x) {
        int len = 4;
        int l = Float.floatToIntBits(x);
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            // Builds big-endian bytes, then reverses the copy, so the result is low byte first.
            // Example: 1.0f, bits 0x3F800000, gives {00, 00, 80, 3F}.
            b[i] = (byte) (l >> 8 * (4 - 1 - i));
        }
        byte[] f = new byte[b.length];
        System.arraycopy(b, 0, f, 0, b.length);
        int len1 = f.length;
        for (int i = 0; i < len1 / 2; i++) {
            byte temp = f[i];
            f[i] = f[len1 - i - 1];
            f[len1 - i - 1] = temp;
        }
        return f;
    }

    /**
     * 将字节数组转换为64位整型
     */
    public static long bytesToLongLE(byte[] bytes) {
        int i = 0;
        // Reads exactly the first eight bytes; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        long value = (long)(0xff & bytes[i++]);
        value |= (long)(0xff & bytes[i++]) << 8;
        value |= (long)(0xff & bytes[i++]) << 16;
        value |= (long)(0xff & bytes[i++]) << 24;
        value |= (long)(0xff & bytes[i++]) << 32;
        value |= (long)(0xff & bytes[i++]) << 40;
        value |= (long)(0xff & bytes[i++]) << 48;
        value |= (long)(0xff & bytes[i]) << 56;
        return value;
    }

    public static byte[] intToBytesLE(int value) {
        return new byte[]{(byte)(value & 0xff), (byte) ((value >> 8) & 0xff), (byte) ((value >> 16) & 0xff), (byte) (value >>> 24)};
    }


    public static byte[] intToBytesBE(int value) {
        return new byte[]{(byte) ((value >> 24) & 0xff), (byte) ((value >> 16) & 0xff), (byte) ((value >> 8) & 0xff), (byte) (value & 0xff)};
    }
}
