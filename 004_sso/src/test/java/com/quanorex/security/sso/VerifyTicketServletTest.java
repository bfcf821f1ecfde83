/*
 * Drives VerifyTicketServlet.doGet with mocked requests and responses, capturing the body in a
 * StringWriter. A SIDServerStub is bound to the HTTP port read from sso.properties, and a real
 * SIDPlugin login obtains a valid ticket. The test checks the success, invalid-ticket and
 * missing-ticket JSON messages, and separately checks the escaping done by
 * CommonUtils.responseJsonMsg.
 */
package com.quanorex.security.sso;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.quanorex.security.plugin.SIDPlugin;
import com.quanorex.stubs.SIDServerStub;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** The servlet against the SID server stand-in on the HTTP port that sso.properties names. */
public class VerifyTicketServletTest {

	private static String get(String ticket) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		// The servlet reads the ticket from the "ticket" request parameter.
		when(request.getParameter("ticket")).thenReturn(ticket);
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter body = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(body));
		new VerifyTicketServlet().doGet(request, response);
		// Every reply, whether success or error, must set the JSON content type.
		verify(response).setContentType("application/json;charset=UTF-8");
		return body.toString();
	}

	@Test
	public void verifyTicket() throws Exception {
		SIDServerStub stub = new SIDServerStub();
		int httpPort = Integer.parseInt(CommonUtils.getString("authServerPort"));
		// Only the fourth argument is fixed, to the configured port. The stub must listen exactly
		// there because the servlet is given no address.
		stub.start(0, 0, 0, httpPort, 0);
		try {
			SIDPlugin login = new SIDPlugin(CommonUtils.getString("authServerIp"), httpPort);
			// A real login through the stub supplies a valid ssoToken for the success case.
			assertEquals(0, login.Auth_VerifyUserPassword("portal", "bob", "bob-pass"));
			assertEquals("{\"msg\":\"单点登录成功! 用户唯一标识: PASSPORT-BOB\"}", get(login.getSSOToken()));
			assertEquals("{\"msg\":\"单点登录失败! 错误编码: TICKET_INVALID, 错误信息: 票据无效或已过期!\"}", get("ST-unknown"));
			// A blank ticket is treated as missing.
			assertEquals("{\"msg\":\"单点登录缺少登录票据[ticket]信息!\"}", get(" "));
		} finally {
			stub.stop();
		}
	}

	@Test
	public void jsonMessageEscapesQuotesAndBackslashes() throws Exception {
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter body = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(body));
		CommonUtils.responseJsonMsg(response, "a \"b\" \\c");
		// Quotes become \" and the backslash becomes \\ inside the JSON string.
		assertEquals("{\"msg\":\"a \\\"b\\\" \\\\c\"}", body.toString());
	}
}
