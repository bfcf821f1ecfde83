/*
 * Exercises the first-generation SIDPlugin against one SIDServerStub that is started before the
 * class and stopped after it. Each test builds a plugin through plugin(), makes one EK_, SSO_ or
 * query call, and expects 0 for success or 1 for failure. It then reads the results back from that
 * same plugin object: passport, user data, accounts, XML data or error text. The tests do not
 * depend on each other's order. They need only the shared stub to be running.
 */
package com.quanorex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.quanorex.stubs.SIDServerStub;

import java.net.ServerSocket;
import java.util.Arrays;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

/** First-generation calls against the SID server stand-in. */
public class SIDPluginTest {

	/**
	 * Shared by every test in the class. It is set by startStub and closed by stopStub.
	 */
	private static SIDServerStub stub;

	@BeforeClass
	public static void startStub() throws Exception {
		stub = new SIDServerStub();
		// With zero for every argument, no test fixes a port. Each test reads its port back
		// through getters such as stub.getPort().
		stub.start(0, 0, 0, 0, 0);
	}

	@AfterClass
	public static void stopStub() throws Exception {
		stub.stop();
	}

	private static SIDPlugin plugin() {
		// First-generation plugins talk to the port returned by getPort(). The later generations
		// use getHttpPort() or getSocketPort().
		return new SIDPlugin("127.0.0.1", stub.getPort());
	}

	private static void assertAlice(SIDPlugin sid) {
		assertEquals("PASSPORT-ALICE", sid.getPassport());
		assertEquals("1001", sid.getUserData("userId"));
		// List.equals compares order as well as content, so the accounts must come back in exactly
		// this order and with no extra entries.
		assertEquals(Arrays.asList("alice.oa", "alice.crm"), sid.getAccounts());
	}

	@Test
	public void certificateLogin() {
		SIDPlugin sid = plugin();
		// A return of 0 means success. The passport, user data and accounts are then read from
		// this same object.
		assertEquals(0, sid.EK_VerifyCert("app", "MIIBALICECERT", "r1", "c1"));
		assertAlice(sid);
		// The no-argument getUserData() returns the whole map, while getUserData(key) returns one
		// entry.
		assertEquals("张三", sid.getUserData().get("userName"));
	}

	@Test
	public void certificateLoginWritesEncryptedUserIdCookie() throws Exception {
		HttpServletResponse response = mock(HttpServletResponse.class);
		SIDPlugin sid = plugin();
		assertEquals(0, sid.EK_VerifyCertCookie("app", "MIIBBOBCERT", "r9", "c9", response));
		assertEquals("PASSPORT-BOB", sid.getPassport());
		ArgumentCaptor<Cookie> cookie = ArgumentCaptor.forClass(Cookie.class);
		verify(response).addCookie(cookie.capture());
		assertEquals("userId", cookie.getValue().getName());
		// The cookie value is encrypted. MessageRequest built with a null host and port 0 decrypts
		// it without opening a connection, giving the user id 1002 joined by '#' to the random
		// argument r9 that was passed to the call.
		assertEquals("1002#r9", new MessageRequest(null, 0).checkMessage(cookie.getValue().getValue()));
		// Under the servlet API a negative max age makes a session cookie, which is dropped when
		// the browser closes.
		assertEquals(-1, cookie.getValue().getMaxAge());
		// The domain is not passed in by the caller, so it comes from the plugin itself.
		assertEquals(".portal.example", cookie.getValue().getDomain());
	}

	@Test
	public void temporaryAndLdapPasswordLogins() {
		SIDPlugin temp = plugin();
		assertEquals(0, temp.EK_VerifyTempPassword("app", "bob", "bob-pass"));
		assertEquals("PASSPORT-BOB", temp.getPassport());
		assertEquals(Arrays.asList("bob.crm"), temp.getAccounts());
		SIDPlugin ldap = temp; // bob's account must not stay in alice's results
		// The same object is called a second time. assertAlice expects exactly two accounts, which
		// proves the earlier result was replaced and not appended to.
		assertEquals(0, ldap.EK_VerifyLdapPassword("app", "alice", "alice-pass"));
		assertAlice(ldap);
	}

	@Test
	public void failureReplyReachesCaller() {
		SIDPlugin sid = plugin();
		// A wrong password yields 1. The error text comes from the server's reply, and the
		// passport stays null.
		assertEquals(1, sid.EK_VerifyLdapPassword("app", "alice", "wrong"));
		assertEquals("用户认证失败!", sid.getError());
		assertEquals(null, sid.getPassport());
	}

	@Test
	public void ssoTicketCheck() throws Exception {
		// A raw MessageRequest login obtains an ssoToken. SyncManage.parseValue then extracts it
		// from the reply XML.
		String login = new MessageRequest("127.0.0.1", stub.getPort()).sendMessage("<sid-auth><auth-type>ldapPassword</auth-type>"
				+ "<auth-token><token-loginName>alice</token-loginName><token-password>alice-pass</token-password></auth-token></sid-auth>");
		SIDPlugin sid = plugin();
		assertEquals(0, sid.SSO_VerifyTicket("app", SyncManage.parseValue(login, "ssoToken")));
		assertEquals("PASSPORT-ALICE", sid.getPassport());
		assertEquals("1001", sid.getUserData("userId"));
		SIDPlugin unknown = plugin();
		// An unknown ticket fails with 1 and carries the server's expired-or-invalid text.
		assertEquals(1, unknown.SSO_VerifyTicket("app", "ST-unknown"));
		assertEquals("票据无效或已过期!", unknown.getError());
	}

	@Test
	public void signatureCheck() {
		assertEquals(0, plugin().EK_VerifySign("app", "MIIBALICECERT", "plain", "sig"));
		// With the same plain text and signature, only the certificate differs, so the certificate
		// alone decides the outcome here.
		assertEquals(1, plugin().EK_VerifySign("app", "MIIBOTHER", "plain", "sig"));
	}

	@Test
	public void permissionQueries() {
		SIDPlugin apps = plugin();
		assertEquals(0, apps.QueryUserAccessApps("app", "bob"));
		assertTrue(apps.getXMLData().contains("<apps><app><appCode>CRM</appCode><appName>客户管理</appName></app></apps>"));
		SIDPlugin privileges = plugin();
		assertEquals(0, privileges.GetUserAllPrivileges("app", "alice", "CRM"));
		assertTrue(privileges.getXMLData().contains("<privileges><privilege>crm.read</privilege></privileges>"));
		SIDPlugin none = plugin();
		// A null fourth argument behaves like the three-argument form: a user with no privileges
		// in the app gets 1.
		assertEquals(1, none.GetUserAllPrivileges("app", "bob", "CRM", null));
		assertEquals("用户在该应用中没有权限!", none.getError());
		SIDPlugin forced = plugin();
		// Passing true makes the same query succeed, returning an empty privileges element instead
		// of an error.
		assertEquals(0, forced.GetUserAllPrivileges("app", "bob", "CRM", true));
		assertTrue(forced.getXMLData().contains("<privileges/>"));
		assertEquals(0, plugin().CheckUserPrivilege("app", "alice", "OA", "oa.write"));
		assertEquals(1, plugin().CheckUserPrivilege("app", "bob", "OA", "oa.write"));
	}

	@Test
	public void emptyAddressEmptyArgumentsAndNothingListening() throws Exception {
		// An empty IP fails at the connection stage. Only the message prefix is checked because
		// the rest of the text varies.
		SIDPlugin noIp = new SIDPlugin("", 5556);
		assertEquals(1, noIp.EK_VerifyCert("app", "MIIBALICECERT", "r1", "c1"));
		assertTrue(noIp.getError().startsWith("连接远程服务器失败"));
		SIDPlugin noArgs = plugin();
		// A blank " " argument counts as empty, so the call is refused before anything is sent.
		assertEquals(1, noArgs.EK_VerifyCert("app", "MIIBALICECERT", " ", "c1"));
		assertEquals("接口调用参数不正确.", noArgs.getError());
		// Binding port 0 and closing it at once yields a port with most likely nothing listening.
		// That produces a different error from the empty-IP case.
		ServerSocket free = new ServerSocket(0);
		free.close();
		SIDPlugin nothing = new SIDPlugin("127.0.0.1", free.getLocalPort());
		assertEquals(1, nothing.EK_VerifyCert("app", "MIIBALICECERT", "r1", "c1"));
		assertEquals("连接认证服务器失败或没有正确返回信息!", nothing.getError());
	}
}
