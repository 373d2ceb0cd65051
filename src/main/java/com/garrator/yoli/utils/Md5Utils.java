/*
 * Computes the MD5 of a file's whole contents as 32 lowercase hex characters. It maps the file
 * read-only into memory and feeds that buffer to MessageDigest. Any failure, such as a missing
 * file or a failed mapping, is printed and yields an empty string.
 */
package com.garrator.yoli.utils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class Md5Utils {

    public static String md5Of(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            FileChannel ch = in.getChannel();
            // The mapping covers file.length() bytes, so a file is hashed in one pass without a
            // read loop.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(byteBuffer);
            // Signum 1 keeps the value non-negative. The result is zero-padded to 32 hex
            // characters.
            BigInteger bi = new BigInteger(1, md.digest());
            return String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed on every path; a failure while closing is only printed.
            try {
                if (null != in)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
