/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the result as Base64Codec
 * text, and decrypt runs the same steps in reverse. Each call builds its own Cipher from the
 * shared key and IV. Any failure is printed and becomes an empty string.
 */
package com.garrator.yoli.utils.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密，标准算法AES
 */
public class AesCipher {
	/**
	 * Read once when the class loads, so later changes to the property have no effect. cipher.init
	 * accepts only 16, 24 or 32 key bytes and throws otherwise, which both methods turn into an
	 * empty string.
	 */
	private static final String KEY = System.getProperty("yoli.aes.key", "");
	//向量
	private static final String IV = "1234567812345678";
	private static final String CHARSET = "utf-8";
	static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	static byte[] getIv() {
		return IV.getBytes();
	}

	/** 加密后进行BASE64编码，失败返回空串 */
	public String encrypt(String strText) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			byte[] raw = KEY.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(getIv()));
			// PKCS5 padding fills whole 16-byte blocks: 5 bytes of text become 16, which
			// Base64Codec writes as 24 characters.
			byte[] encrypted = cipher.doFinal(strText.getBytes(CHARSET));
			return Base64Codec.encode(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** BASE64解码后解密，失败返回空串 */
	public String decrypt(String strDes) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			byte[] raw = KEY.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(getIv()));
			byte[] decryptedBytes = cipher.doFinal(Base64Codec.decode(strDes));
			return new String(decryptedBytes, CHARSET);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void main(String[] args) {
		try {
			AesCipher aesCipher = new AesCipher();
			String enString = aesCipher.encrypt("");
			System.out.println(enString);
			String nyString = aesCipher.decrypt("");
			System.out.println(nyString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
