/*
 * Exercises MessageRequest's encrypt and check helpers as a pair, so one of them alone cannot
 * satisfy the assertions.
 */
package com.quanorex.security.plugin;

import static org.junit.Assert.assertEquals;

import com.quanorex.security.crypto.EncoderException;

import org.junit.Test;

public class MessageRequestTest {

	private final MessageRequest request = new MessageRequest("127.0.0.1", 80, null, "http", "GBK");

	@Test
	public void encryptsAndDecryptsItsOwnMessage() throws Exception {
		String cipher = request.encryptMessage("<sid-auth>认证</sid-auth>");
		assertEquals(-1, cipher.indexOf('\n'));
		// Whitespace inserted at index 10 must be ignored by checkMessage, as with a reply split
		// over lines.
		assertEquals("<sid-auth>认证</sid-auth>", request.checkMessage(cipher.substring(0, 10) + " \r\n\t" + cipher.substring(10)));
	}

	@Test(expected = EncoderException.class)
	public void undecryptableReplyThrowsEncoderException() throws Exception {
		// A well-formed Base64 reply that does not decrypt must raise EncoderException rather than
		// return text.
		request.checkMessage("bm90IGNpcGhlcg==");
	}
}
