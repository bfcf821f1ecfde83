/*
 * Checks that Messages.getString maps an error code to its text, and that a RequestException's
 * message is itself such a code. An unknown code comes back wrapped in exclamation marks, as in
 * "!NO_SUCH_CODE!".
 */
package com.quanorex.security.plugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessagesTest {

	@Test
	public void knownAndUnknownCodes() {
		assertEquals("票据格式或内容不正确!", Messages.getString(MessageConstants.ERROR_CODE_TICKET_FORMAT_ERROR));
		assertEquals("连接认证服务器失败或没有正确返回信息!", Messages.getString(new RequestException().getMessage()));
		assertEquals("!NO_SUCH_CODE!", Messages.getString("NO_SUCH_CODE"));
	}
}
