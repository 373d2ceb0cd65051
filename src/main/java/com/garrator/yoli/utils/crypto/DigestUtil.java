/*
 * Produces hexadecimal digests of strings, byte arrays, files and streams. The string path runs
 * hash(String) to hashHex to digest, which gets a fresh MessageDigest per call, and formats with
 * NumberCodec.bytesToHex. The file and stream paths feed the one static messageDigest made in the
 * static block and format with toHex through HEX_DIGITS. digest() resets that shared instance, so
 * each file or stream hash starts clean.
 */
package com.garrator.yoli.utils.crypto;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class DigestUtil {
	private static final String algorithm = "";
	protected static char[] HEX_DIGITS = {};
	protected static MessageDigest messageDigest = null;

	static {
		try {
			messageDigest = MessageDigest.getInstance(algorithm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 字符串摘要，返回十六进制字符串，空串返回空串
	 * @param str
	 * @return
	 */
	public static String hash(String str) {
		// TextUtils.isEmpty treats null as empty too, so null also returns an empty string without
		// digesting.
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		// getBytes() uses the platform default charset.
		byte[] byteArray = str.getBytes();
		return hashHex(byteArray);
	}

	/**
	 * 计算摘要
	 * @param bytes 数据
	 * @return 摘要
	 */
	public static byte[] digest(byte[] bytes) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("");
		} catch (Exception e) {
		}
		return md.digest(bytes);
	}

	/**
	 * 计算摘要并转换为十六进制字符串
	 * @param data 数据
	 * @return 十六进制摘要
	 */
	public static String hashHex(byte[] data) {
		return NumberCodec.bytesToHex(digest(data));
	}

	private static String toHex(byte[] array) {
		return toHex(array, 0, array.length);
	}

	private static String toHex(byte[] array, int fromIndex, int length) {
		StringBuffer buffer = new StringBuffer(length * 2);
		int to = fromIndex + length;
		for (int i = fromIndex; i < to; i++) {
			appendHex(array[i], buffer);
		}
		return buffer.toString();
	}

	private static void appendHex(byte paramByte, StringBuffer paramStringBuffer) {
		// Shift first, then mask: for byte 0xAB the shift gives -6, and & 0xF turns it into index
		// 10, then 11 for the low nibble.
		paramStringBuffer.append(HEX_DIGITS[(paramByte >> 4 & 0xF)]).append(HEX_DIGITS[(paramByte & 0xF)]);
	}

	/**
	 * 文件摘要
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static String hash(File file) throws IOException {
		InputStream input = new FileInputStream(file);
		byte[] buffer = new byte[1024];
		int n = 0;
		while ((n = input.read(buffer)) > 0) {
			messageDigest.update(buffer, 0, n);
		}
		input.close();
		return toHex(messageDigest.digest());
	}

	public static String hash(InputStream paramInputStream) throws IOException {
		byte[] arrayOfByte = new byte[1024];
		int i = 0;
		while ((i = paramInputStream.read(arrayOfByte)) > 0) {
			messageDigest.update(arrayOfByte, 0, i);
		}
		// The caller's stream is closed here.
		paramInputStream.close();
		return toHex(messageDigest.digest());
	}

	public static void main(String[] args) {
		System.out.println(hash(""));
	}
}
