/*
 * Converts number strings between radixes, and integers to and from hex text and byte arrays. Each
 * convertTo method chains parseRadix, which turns a digit string into a long, with toRadixString,
 * which writes it back out. Radix 16 digits go through the digits table; other radixes append each
 * digit value as a decimal number. The write, read and toBytes helpers put the most significant
 * byte first.
 */
package com.garrator.yoli.utils.crypto;

import java.util.Arrays;

/**
 *   进制转换工具类
 */
public class NumberCodec {
	private static String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7",
					"8", "9", "", "", "", "", "", ""};

	/**
	 * 将指定进制的数字字符串转换为八进制字符串
	 * @param dec 数字字符串
	 * @param radix 原进制
	 * @return 八进制字符串
	 * @throws Exception
	 */
	public static String convertToOctal(String dec, int radix) throws Exception {
		return toRadixString(parseRadix(dec, radix), 8);
	}

	/**
	 * 将指定进制的数字字符串转换为二进制字符串
	 * @param hex 数字字符串
	 * @param radix 原进制
	 * @return 二进制字符串
	 * @throws Exception
	 */
	public static String convertToBinary(String hex, int radix) throws Exception {
		return toRadixString(parseRadix(hex, radix), 2);
	}

	/**
	 * 将指定进制的数字字符串转换为十六进制字符串
	 * @param hex 数字字符串
	 * @param radix 原进制
	 * @return 十六进制字符串
	 * @throws Exception
	 */
	public static String convertToHex(String hex, int radix) throws Exception {
		return toRadixString(parseRadix(hex, radix), 16);
	}

	public static long parseRadix(String number, int radix) throws Exception {
		long a = 0;
		int j;
		double k = 0;
		// Walks from the last character, with k as the power of radix. For "1A" in radix 16, 'A'
		// adds 10·16^0, then '1' adds 1·16^1, giving 26.
		for (int i = number.length() - 1; i >= 0; i--) {
			if (radix == 16) {
				j = number.charAt(i);
				if (((byte) j >= 97) && ((byte) j <= 102)) {
					j = j - 97 + 10;    //a~f对应10~15
				} else if (((byte) j >= 65) && ((byte) j <= 70)) {
					j = j - 65 + 10;   //A~F对应10~15
				} else {
					j = Integer.parseInt(String.valueOf((char) j));
				}
			} else {
				// Outside radix 16 every character goes through Integer.parseInt, so a non-digit
				// throws NumberFormatException.
				j = Integer.parseInt(String.valueOf(number.charAt(i)));
			}
			// Math.pow returns a double, and += narrows the sum back to long.
			a += j * Math.pow(radix, k++);
		}
		return a;
	}

	public static String toRadixString(long number, int radix) throws Exception {
		StringBuffer sf = new StringBuffer();
		// Divides repeatedly, appending each remainder and finally the last quotient, then
		// reverses. For 26 in radix 8: remainder 2, quotient 3, so "32".
		if (number >= radix) {
			while (true) {
				long fold = number / radix;
				long remainder = number % radix;
				if (radix == 16) {
					sf.append(digits[(int) remainder]);
				} else {
					sf.append(remainder);
				}
				if (fold < radix) {
					if (radix == 16) {
						sf.append(digits[(int) fold]);
					} else {
						sf.append(fold);
					}
					break;
				}
				number = fold;
			}
		} else {
			int r = ((int) number) % radix;
			// 十六进制通过字符表取数码
			if (radix == 16) {
				sf.append(digits[r]);
			} else {
				sf.append(r);
			}
		}
		return sf.reverse().toString();
	}

	/** 十六进制字符串转换为字节数组，支持全角字符，忽略其它字符 */
	public static byte[] hexToBytes(String hex) {
		char[] cc = hex.toCharArray();
		byte[] bb = new byte[hex.length() / 2];

		int result = 0;
		int j = 0;
		int index = 0;

		int i = 0;
		for (i = 0; i < cc.length; ) {
			int c = cc[(i++)];

			// Accepts ASCII 0-9, a-f and A-F plus their fullwidth forms. Anything else is skipped
			// by continue, so "1g2" decodes to the single byte 0x12.
			if ((c >= 48) && (c <= 57))
				c -= 48;
			else if ((c >= 97) && (c <= 102)) {
				c -= 97;
				c += 10;
			} else if ((c >= 65) && (c <= 70)) {
				c -= 65;
				c += 10;
			} else if ((c >= 65296) && (c <= 65305))
				c -= 65296;
			else if ((c >= 65345) && (c <= 65350)) {
				c -= 65345;
				c += 10;
			} else if ((c >= 65313) && (c <= 65318)) {
				c -= 65313;
				c += 10;
			} else {
				continue;
			}

			// The first nibble is stored at once and the second shifts it up: '1' then '2' gives
			// 1*16+2 = 18.
			if (j == 0) {
				j++;
				bb[index] = (byte) c;
				result = c;
			} else {
				j = 0;
				result = result * 16 + c;
				bb[index] = (byte) result;
				index++;
				// The first nibble of the next pair is written to bb[index] before the pair
				// completes, so the array grows here. "123" sizes bb to 1 and fills it with 0x12,
				// then needs bb[1] for '3'.
				if (index >= bb.length) {
					bb = Arrays.copyOf(bb, bb.length + 64);
				}
			}
		}
		// Trims to complete bytes, dropping a trailing lone nibble such as that '3'.
		return Arrays.copyOf(bb, index);
	}

	/** 字节数组转换成十六进制字符串 */
	public static String bytesToHex(byte[] bytes) {
		char[] buf = new char[bytes.length * 2];
		int index = 0;
		for (int i = 0; i < bytes.length; ++i) {

			int n = bytes[i];
			// Adding 256 maps the signed byte into 0..255: -1 becomes 255, written as "ff" with
			// lowercase letters.
			if (n < 0) {
				n = 256 + n;
			}

			int d = (n & 0xF0) >> 4;  //高4位
			if (d > 9) {
				buf[(index++)] = (char) (d - 10 + 97);
			} else {
				buf[(index++)] = (char) (d + 48);
			}

			d = n & 0xF;  //低4位
			if (d > 9) {
				buf[(index++)] = (char) (d - 10 + 97);
			} else {
				buf[(index++)] = (char) (d + 48);
			}
		}
		return new String(buf, 0, index);
	}

	/**
	 * 字节转换成两位十六进制字符串
	 */
	public static String byteToHex(byte b) {
		int n = b;
		if (n < 0) {
			n = 256 + n;
		}
		// Uses the digits table for both nibbles, unlike bytesToHex: byte 37 gives 2 and 5, so
		// "25".
		int d1 = n / 16;
		int d2 = n % 16;
		return digits[d1] + digits[d2];
	}

	/**
	 * 把一个短整数的字节存入指定的一个字节数组中。
	 */
	public static void writeShort(int number, byte[] bytes, int offset) {
		// Keeps only the low 16 bits of number, high byte first.
		bytes[offset + 0] = (byte) (number >> (1 * 8));
		bytes[offset + 1] = (byte) (number >> (0 * 8));
	}

	/**
	 * 将4个字节的字节数组转换为整数，不够4个字节抛异常
	 */
	public static int bytesToInt(byte[] bytes) {
		// Masking with 0xFF stops sign extension: {0,0,1,-1} gives 256 + 255 = 511.
		return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF) << 0;
	}

	/** 把一个整数的字节存入指定的一个字节数组中。 */
	public static void writeInt(int value, byte[] bytes, int offset) {
		bytes[offset + 0] = (byte) (value >> (3 * 8));
		bytes[offset + 1] = (byte) (value >> (2 * 8));
		bytes[offset + 2] = (byte) (value >> (1 * 8));
		bytes[offset + 3] = (byte) (value >> (0 * 8));
	}

	/**
	 * 从指定位置读取4个字节转换为整数，BigEndian（高字节到低字节）
	 * @param bytes
	 * @param offset
	 * @return
	 */
	public static int bytesToIntAt(byte[] bytes, int offset) {
		return (bytes[offset + 0] & 0xFF) << 24 | (bytes[offset + 1] & 0xFF) << 16 | (bytes[offset + 2] & 0xFF) << 8 | (bytes[offset + 3] & 0xFF) << 0;
	}

	/** 把一个长整数的字节存入指定的一个字节数组中。 */
	public static void writeLong(long value, byte[] bytes, int offset) {
		bytes[offset + 0] = (byte) (value >> (7 * 8));
		bytes[offset + 1] = (byte) (value >> (6 * 8));
		bytes[offset + 2] = (byte) (value >> (5 * 8));
		bytes[offset + 3] = (byte) (value >> (4 * 8));
		bytes[offset + 4] = (byte) (value >> (3 * 8));
		bytes[offset + 5] = (byte) (value >> (2 * 8));
		bytes[offset + 6] = (byte) (value >> (1 * 8));
		bytes[offset + 7] = (byte) (value >> (0 * 8));
	}

	/**
	 * 将8个字节的字节数组转换成长整数，不足抛异常
	 * @param bytes
	 * @return
	 */
	public static long bytesToLong(byte[] bytes) {
		long value = 0;
		// & binds tighter than |, so each byte is masked before it is ORed into the low 8 bits.
		value = (value << 8) | bytes[0] & 0xFF;
		value = (value << 8) | bytes[1] & 0xFF;
		value = (value << 8) | bytes[2] & 0xFF;
		value = (value << 8) | bytes[3] & 0xFF;
		value = (value << 8) | bytes[4] & 0xFF;
		value = (value << 8) | bytes[5] & 0xFF;
		value = (value << 8) | bytes[6] & 0xFF;
		value = (value << 8) | bytes[7] & 0xFF;
		return value;
	}

	/**
	 * 从指定位置读取8个字节转换成长整数，不足抛异常
	 * @param bytes
	 * @param offset
	 * @return
	 */
	public static long bytesToLongAt(byte[] bytes, int offset) {
		// Each byte is widened to long before shifting, since an int shift by 32 or more uses only
		// the low five bits of the distance.
		long value = (long) (bytes[offset + 0] & 0xFF) << 56 | (long) (bytes[offset + 1] & 0xFF) << 48
						| (long) (bytes[offset + 2] & 0xFF) << 40 | (long) (bytes[offset + 3] & 0xFF) << 32
						| (long) (bytes[offset + 4] & 0xFF) << 24 | (long) (bytes[offset + 5] & 0xFF) << 16
						| (long) (bytes[offset + 6] & 0xFF) << 8 | (long) (bytes[offset + 7] & 0xFF) << 0;
		return value;
	}

	/**
	 * 整形转换为字节数组
	 * @param value
	 * @return 4个字节
	 */
	public static byte[] intToBytes(int value) {
		byte[] bt = new byte[4];
		bt[0] = (byte) (value >> 24);
		bt[1] = (byte) (value >> 16);
		bt[2] = (byte) (value >> 8);
		bt[3] = (byte) value;

		return bt;
	}

	/**
	 * 长整形转换为字节数组
	 * @param value
	 * @return 8个字节
	 */
	public static byte[] longToBytes(long value) {
		byte[] bt = new byte[8];
		writeLong(value, bt, 0);
		return bt;
	}

	/**
	 * 短整形转换为字节数组<br>
	 * 整形时也能用短形。
	 * @param value short或int
	 * @return 2个字节
	 */
	public static byte[] shortToBytes(int value) {
		byte[] bt = new byte[2];
		bt[0] = (byte) (value >> 8);
		bt[1] = (byte) value;
		return bt;
	}
}
