/*
 * Exercises the third-generation SIDPlugin against a SIDServerStub shared by the class. Here a
 * login itself issues an "ST-" ssoToken, and several calls take an extra client-IP argument. The
 * tests cover certificate, password and SMS logins, ticket and token checks, and the permission
 * queries whose app list is parsed into maps. They also cover socket, HTTP and HTTPS transports
 * and the literal error codes for empty input and no server.
 */
package com.quanorex.security.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanorex.stubs.SIDServerStub;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Third-generation calls against the SID server stand-in. */
public class SIDPluginTest {

	private static SIDServerStub stub;

	@BeforeClass
	public static void startStub() throws Exception {
		stub = new SIDServerStub();
		stub.start(0, 0, 0, 0, 0);
	}

	@AfterClass
	public static void stopStub() throws Exception {
		stub.stop();
	}

	private static SIDPlugin plugin() {
		return new SIDPlugin("127.0.0.1", stub.getHttpPort());
	}

	private static void assertAlice(SIDPlugin sid) {
		assertEquals("PASSPORT-ALICE", sid.getPassport());
		assertEquals("张三", sid.getUserData("userName"));
		assertEquals(Arrays.asList("alice.oa", "alice.crm"), sid.getAccounts());
	}

	/** An ssoToken of a fresh login of alice. */
	private static String ssoToken() {
		SIDPlugin sid = plugin();
		// In this generation the token comes from an LDAP login rather than from
		// Security_GetSSOToken.
		assertEquals(0, sid.Auth_VerifyLdapPassword("app", "alice", "alice-pass"));
		return sid.getSSOToken();
	}

	@Test
	public void certificateLoginWithAndWithoutClientIp() {
		SIDPlugin sid = plugin();
		assertEquals(0, sid.Auth_VerifyCert("app", "MIIBALICECERT", "r1", "c1"));
		assertAlice(sid);
		// A successful certificate login also leaves an ssoToken starting with "ST-".
		assertTrue(sid.getSSOToken().startsWith("ST-"));
		SIDPlugin withIp = sid; // alice's accounts must not stay in bob's results
		// The fifth argument is the client IP. Reusing the same object shows the results are
		// replaced, with bob's single account and no leftover from alice.
		assertEquals(0, withIp.Auth_VerifyCert("app", "MIIBBOBCERT", "r1", "c1", "10.0.0.7"));
		assertEquals("PASSPORT-BOB", withIp.getPassport());
		assertEquals(Arrays.asList("bob.crm"), withIp.getAccounts());
	}

	@Test
	public void v3CertificateLogin() {
		SIDPlugin sid = plugin();
		// V3 certificate login here takes the client IP as its fourth argument.
		assertEquals(0, sid.Auth_VerifyV3Cert("app", "V3:MIIBALICECERT", "r1", "10.0.0.7"));
		assertAlice(sid);
	}

	@Test
	public void passwordLogins() {
		SIDPlugin sid = plugin();
		assertEquals(0, sid.Auth_VerifyUserPassword("app", "alice", "alice-pass"));
		assertEquals("PASSPORT-ALICE", sid.getPassport());
		assertEquals(Arrays.asList("alice.oa", "alice.crm"), sid.getAccounts());
		SIDPlugin temp = plugin();
		assertEquals(0, temp.Auth_VerifyTempPassword("app", "bob", "bob-pass"));
		assertEquals("PASSPORT-BOB", temp.getPassport());
		SIDPlugin ldap = plugin();
		assertEquals(0, ldap.Auth_VerifyLdapPassword("app", "alice", "alice-pass"));
		assertAlice(ldap);
	}

	@Test
	public void failureReplyReachesCaller() {
		SIDPlugin sid = plugin();
		assertEquals(1, sid.Auth_VerifyUserPassword("app", "alice", "wrong"));
		assertEquals("AUTH_FAILURE", sid.getErrorCode());
		assertEquals("用户认证失败!", sid.getErrorMsg());
		// A failed login leaves the passport null.
		assertEquals(null, sid.getPassport());
	}

	@Test
	public void updatePin() {
		assertEquals(0, plugin().Security_UpdatePIN("app", "5A01"));
		SIDPlugin sid = plugin();
		assertEquals(1, sid.Security_UpdatePIN("app", "FFFF"));
		assertEquals("CERT_NOT_FOUND", sid.getErrorCode());
	}

	@Test
	public void smsCodeLoginInAllThreeForms() {
		SIDPlugin sid = plugin();
		// Unlike the second generation, there is no sequence ID: the code is verified with the
		// phone number alone.
		assertEquals(0, sid.Security_SendSMSCode("app", "phone", "13800000001"));
		String code = stub.getSmsCode("alice");
		assertEquals(0, sid.Auth_VerifySMSCode("app", "phone", "13800000001", code));
		assertAlice(sid);
		// The five-argument form adds the client IP. The seven-argument form at 611 adds the
		// password flag, the password and a null client IP.
		assertEquals(0, plugin().Auth_VerifySMSCode("app", "phone", "13800000001", code, "10.0.0.7"));
		assertEquals(0, plugin().Auth_VerifySMSCode("app", "phone", "13800000001", code, true, "alice-pass", null));
		SIDPlugin wrongPassword = plugin();
		assertEquals(1, wrongPassword.Auth_VerifySMSCode("app", "phone", "13800000001", code, true, "wrong", null));
		// This picks a code that is certain to differ from the real one: "000001" if the real code
		// is "000000", otherwise "000000".
		assertEquals(1, plugin().Auth_VerifySMSCode("app", "phone", "13800000001", code.equals("000000") ? "000001" : "000000"));
	}

	@Test
	public void ticketAndTokenChecks() {
		SIDPlugin ticket = plugin();
		assertEquals(0, ticket.Security_VerifyTicket("app", ssoToken()));
		assertEquals("PASSPORT-ALICE", ticket.getPassport());
		SIDPlugin clientTicket = plugin();
		assertEquals(0, clientTicket.Security_VerifyClientTicket("app", ssoToken()));
		assertEquals(Arrays.asList("alice.oa", "alice.crm"), clientTicket.getAccounts());
		SIDPlugin webToken = plugin();
		assertEquals(0, webToken.Security_VerifyWebToken("app", ssoToken()));
		assertEquals("PASSPORT-ALICE", webToken.getPassport());
		SIDPlugin clientToken = plugin();
		assertEquals(0, clientToken.Security_VerifyClientToken("app", ssoToken()));
		assertEquals("PASSPORT-ALICE", clientToken.getPassport());
		SIDPlugin unknown = plugin();
		assertEquals(1, unknown.Security_VerifyTicket("app", "ST-unknown"));
		assertEquals("TICKET_INVALID", unknown.getErrorCode());
	}

	@Test
	public void signatureCheck() {
		assertEquals(0, plugin().Security_VerifySign("app", "MIIBBOBCERT", "plain", "sig"));
		SIDPlugin sid = plugin();
		assertEquals(1, sid.Security_VerifySign("app", "MIIBOTHER", "plain", "sig"));
		assertEquals("SIGNATURE_INVALID", sid.getErrorCode());
	}

	@Test
	public void permissionQueries() {
		SIDPlugin apps = plugin();
		assertEquals(0, apps.Permission_QueryUserAccessApps("app", "alice"));
		assertTrue(apps.getXMLData().contains("<appCode>OA</appCode><appName>办公系统</appName>"));
		// getAppList returns one map per app, in reply order, keyed by appCode and appName.
		assertEquals(2, apps.getAppList().size());
		assertEquals("OA", apps.getAppList().get(0).get("appCode"));
		assertEquals("办公系统", apps.getAppList().get(0).get("appName"));
		assertEquals("CRM", apps.getAppList().get(1).get("appCode"));
		assertEquals("客户管理", apps.getAppList().get(1).get("appName"));
		assertEquals(0, apps.Permission_QueryUserAccessApps("app", "bob"));
		// The second query on the same object replaces the list, so bob's single app leaves a size
		// of 1.
		assertEquals(1, apps.getAppList().size());
		SIDPlugin privileges = plugin();
		assertEquals(0, privileges.Permission_GetUserAllPrivileges("app", "alice", "OA"));
		assertTrue(privileges.getXMLData().contains("<privilege>oa.read</privilege><privilege>oa.write</privilege>"));
		SIDPlugin none = plugin();
		assertEquals(1, none.Permission_GetUserAllPrivileges("app", "bob", "CRM"));
		assertEquals("PRIVILEGE_NOT_FOUND", none.getErrorCode());
		// Passing true lets bob's query succeed where the three-argument form at 660 failed.
		assertEquals(0, plugin().Permission_GetUserAllPrivileges("app", "bob", "CRM", true));
		assertEquals(0, plugin().Permission_CheckUserPrivilege("app", "alice", "CRM", "crm.read"));
		SIDPlugin denied = plugin();
		assertEquals(1, denied.Permission_CheckUserPrivilege("app", "alice", "CRM", "crm.write"));
		assertEquals("PRIVILEGE_DENIED", denied.getErrorCode());
	}

	@Test
	public void transports() {
		SIDPlugin socket = new SIDPlugin("127.0.0.1", stub.getSocketPort());
		socket.setCommunicationProtocol("socket");
		socket.setCharset("UTF-8");
		assertEquals(0, socket.Auth_VerifyLdapPassword("app", "alice", "alice-pass"));
		assertAlice(socket);
		SIDPlugin named = plugin();
		named.setServerName("sid");
		assertEquals(0, named.Auth_VerifyUserPassword("app", "alice", "alice-pass"));
		assertEquals("/sid/communication/secureMessage", stub.getLastPath());
		// HTTPS needs both the protocol setting and the stub's HTTPS port.
		SIDPlugin https = new SIDPlugin("127.0.0.1", stub.getHttpsPort());
		https.setCommunicationProtocol("https");
		assertEquals(0, https.Auth_VerifyLdapPassword("app", "alice", "alice-pass"));
		assertAlice(https);
		// With no server name set, the path has no prefix segment.
		assertEquals("/communication/secureMessage", stub.getLastPath());
	}

	@Test
	public void emptyAddressEmptyArgumentsAndNothingListening() throws Exception {
		// A blank " " IP counts as empty, just like null. Here the error codes are the literal
		// strings.
		SIDPlugin noIp = new SIDPlugin(" ", 80);
		assertEquals(1, noIp.Auth_VerifyUserPassword("app", "alice", "alice-pass"));
		assertEquals("ERROR_CODE_EMPTY_IP", noIp.getErrorCode());
		SIDPlugin noArgs = plugin();
		// An empty password gives ERROR_CODE_EMPTY_PARAMS.
		assertEquals(1, noArgs.Auth_VerifyUserPassword("app", "alice", ""));
		assertEquals("ERROR_CODE_EMPTY_PARAMS", noArgs.getErrorCode());
		ServerSocket free = new ServerSocket(0);
		free.close();
		SIDPlugin nothing = new SIDPlugin("127.0.0.1", free.getLocalPort());
		// The default HTTP transport to a closed port yields the request-exception code and its
		// fixed message.
		assertEquals(1, nothing.Auth_VerifyUserPassword("app", "alice", "alice-pass"));
		assertEquals("ERROR_CODE_REQUEST_EXCEPTION", nothing.getErrorCode());
		assertEquals("连接认证服务器失败或没有正确返回信息!", nothing.getErrorMsg());
	}
}
