/*
 * Wraps one Secure3DES per instance for the first-generation plugin. After encrypt or decrypt, the
 * result is read through getPemCipherText or getPlainText, so calls must come in that order.
 */
package com.quanorex.crypto;

import com.quanorex.security.crypto.EncoderException;
import com.quanorex.security.crypto.Secure3DES;

/**
 * 第一代插件的3DES加解密类，算法与编码同Secure3DES。
 */
public class Pem3Des {

	private final Secure3DES des = new Secure3DES();

	public void encrypt(String plain, String key, String iv) {
		try {
			des.encrypt(plain, key, iv);
		} catch (EncoderException e) {
			// The checked EncoderException becomes an unchecked IllegalStateException here,
			// whereas decrypt below lets it through to the caller.
			throw new IllegalStateException(e);
		}
	}

	public void decrypt(String cipher, String key, String iv) throws EncoderException {
		des.decrypt(cipher, key, iv);
	}

	public String getPemCipherText() {
		// Returns what the wrapped Secure3DES holds after the last encrypt.
		return des.getCipherText();
	}

	public String getPlainText() {
		return des.getPlainText();
	}
}
