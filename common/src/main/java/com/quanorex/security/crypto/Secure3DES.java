/*
 * Encrypts or decrypts one string per call through a shared crypt step and stores the result in a
 * field that the matching getter returns, so each call overwrites the previous result of its kind.
 * Every failure in the cipher or in Base64 decoding is rethrown as EncoderException.
 */
package com.quanorex.security.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加解密类：DESede/CBC/PKCS5Padding。
 * 密钥取UTF-8字节补零或截断到24字节，向量到8字节；明文按UTF-8编码；密文为单行Base64。
 */
public class Secure3DES {

	private String cipherText;

	private String plainText;

	public void encrypt(String plain, String key, String iv) throws EncoderException {
		// A null plain text fails with NullPointerException before crypt, not with
		// EncoderException.
		byte[] cipher = crypt(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), key, iv);
		this.cipherText = Base64.getEncoder().encodeToString(cipher);
	}

	public void decrypt(String cipher, String key, String iv) throws EncoderException {
		try {
			byte[] plain = crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(cipher), key, iv);
			this.plainText = new String(plain, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new EncoderException(e);
		}
	}

	private static byte[] crypt(int mode, byte[] input, String key, String iv) throws EncoderException {
		try {
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(fit(key, 24), "DESede"), new IvParameterSpec(fit(iv, 8)));
			return cipher.doFinal(input);
		} catch (Exception e) {
			throw new EncoderException(e);
		}
	}

	/**
	 * Pads with zero bytes or cuts at length: key "abc" becomes 3 bytes plus 21 zeros, and any two
	 * keys sharing their first 24 UTF-8 bytes act as the same key.
	 */
	private static byte[] fit(String text, int length) {
		return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), length);
	}

	public String getCipherText() {
		return cipherText;
	}

	public String getPlainText() {
		return plainText;
	}
}
