/*
 * Checked exception that carries the underlying cause of an encryption or decryption failure.
 */
package com.quanorex.security.crypto;

/** 加解密失败异常类 */
public class EncoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncoderException(Throwable cause) {
		super(cause);
	}
}
