/*
 * Exercises the second-generation SIDPlugin against a SIDServerStub shared by the class. Every
 * call returns 0 or 1 and leaves its results on the plugin object: passport, user data, accounts,
 * SSO token, error code and error message. The six-argument login forms also write an SSO-token
 * cookie from a five-key config map. Further tests cover DT- tickets that carry their own server
 * address, authorized-app lookup, proxy app codes, client IPs, socket and HTTP transports, and the
 * empty-input and no-server error codes.
 */
package com.quanorex.security.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.ArgumentMatchers.any;

import com.quanorex.stubs.SIDServerStub;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

/** Second-generation calls against the SID server stand-in. */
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
		// HTTP is the transport used unless setCommunicationProtocol says otherwise, so the
		// default plugin targets the stub's HTTP port.
		return new SIDPlugin("127.0.0.1", stub.getHttpPort());
	}

	private static void assertAlice(SIDPlugin sid) {
		assertEquals("PASSPORT-ALICE", sid.getPassport());
		assertEquals("alice@example.com", sid.getUserData(MessageConstants.USER_DATA_MAIL));
		assertEquals(Arrays.asList("alice.oa", "alice.crm"), sid.getAccounts());
	}

	/**
	 * All five keys are needed. incompleteCookieConfigIsRefused shows that dropping the domain
	 * makes the whole call fail.
	 */
	private static Map<String, String> cookieConfig() {
		Map<String, String> config = new HashMap<String, String>();
		config.put(MessageConstants.COOKIE_NAME, "SSO_TOKEN");
		config.put(MessageConstants.COOKIE_MAXAGE, "3600");
		config.put(MessageConstants.COOKIE_PATH, "/");
		config.put(MessageConstants.COOKIE_DOMAIN, "portal.example");
		config.put(MessageConstants.COOKIE_SECURE, "true");
		return config;
	}

	/** The SSO-token cookie the call wrote, checked against the plugin's token. */
	private static void assertCookie(HttpServletResponse response, SIDPlugin sid) {
		ArgumentCaptor<Cookie> cookie = ArgumentCaptor.forClass(Cookie.class);
		verify(response).addCookie(cookie.capture());
		assertEquals("SSO_TOKEN", cookie.getValue().getName());
		// The cookie carries the same token that getSSOToken() returns, which begins with "ST-".
		assertEquals(sid.getSSOToken(), cookie.getValue().getValue());
		assertTrue(sid.getSSOToken().startsWith("ST-"));
		// The max age is parsed from the string "3600", and the secure flag at 297 from "true".
		assertEquals(3600, cookie.getValue().getMaxAge());
		assertEquals("/", cookie.getValue().getPath());
		assertEquals("portal.example", cookie.getValue().getDomain());
		assertTrue(cookie.getValue().getSecure());
	}

	private static String ssoToken() {
		// Each call logs in afresh, so no two tests share a token.
		SIDPlugin sid = plugin();
		assertEquals(0, sid.Security_GetSSOToken("app", MessageConstants.UNIQUE_IDENTIFY_LOGIN_NAME, "alice"));
		return sid.getSSOToken();
	}

	@Test
	public void certificateLoginWithAndWithoutCookie() {
		SIDPlugin sid = plugin();
		assertEquals(0, sid.Auth_VerifyCert("app", "MIIBALICECERT", "r1", "c1"));
		assertAlice(sid);
		HttpServletResponse response = mock(HttpServletResponse.class);
		SIDPlugin withCookie = plugin();
		// The six-argument form adds the response and cookie config to the plain certificate
		// login.
		assertEquals(0, withCookie.Auth_VerifyCert("app", "MIIBALICECERT", "r1", "c1", response, cookieConfig()));
		assertCookie(response, withCookie);
	}

	@Test
	public void signatureDataLoginWithAndWithoutCookie() {
		SIDPlugin sid = plugin();
		// This form takes one signed-data string instead of a certificate, random value and
		// signature.
		assertEquals(0, sid.Auth_VerifyCertExt("app", "SIGNED(MIIBALICECERT)"));
		assertAlice(sid);
		HttpServletResponse response = mock(HttpServletResponse.class);
		SIDPlugin withCookie = plugin();
		assertEquals(0, withCookie.Auth_VerifyCertExt("app", "SIGNED(MIIBALICECERT)", response, cookieConfig()));
		assertCookie(response, withCookie);
	}

	@Test
	public void v3CertificateLogin() {
		SIDPlugin sid = plugin();
		// V3 certificate login takes the certificate and a random value, with no third token
		// argument.
		assertEquals(0, sid.Auth_VerifyV3Cert("app", "V3:MIIBALICECERT", "r1"));
		assertAlice(sid);
	}

	@Test
	public void passwordLoginWithAndWithoutCookie() {
		SIDPlugin sid = plugin();
		assertEquals(0, sid.Auth_VerifyUserPassword("app", "alice", "alice-pass"));
		assertAlice(sid);
		HttpServletResponse response = mock(HttpServletResponse.class);
		SIDPlugin withCookie = plugin();
		assertEquals(0, withCookie.Auth_VerifyUserPassword("app", "alice", "alice-pass", response, cookieConfig()));
		assertCookie(response, withCookie);
	}

	@Test
	public void temporaryAndLdapPasswordLogins() {
		SIDPlugin temp = plugin();
		assertEquals(0, temp.Auth_VerifyTempPassword("app", "bob", "bob-pass"));
		assertEquals("PASSPORT-BOB", temp.getPassport());
		assertEquals(Arrays.asList("bob.crm"), temp.getAccounts());
		SIDPlugin ldap = temp; // bob's account must not stay in alice's results
		// assertAlice's exact two-account list proves that bob's account from the previous call
		// was replaced.
		assertEquals(0, ldap.Auth_VerifyLdapPassword("app", "alice", "alice-pass"));
		assertAlice(ldap);
	}

	@Test
	public void failureReplyReachesCaller() {
		SIDPlugin sid = plugin();
		assertEquals(1, sid.Auth_VerifyLdapPassword("app", "alice", "wrong"));
		// Second-generation failures expose a code and a message separately, through getErrorCode
		// and getErrorMsg.
		assertEquals("AUTH_FAILURE", sid.getErrorCode());
		assertEquals("用户认证失败!", sid.getErrorMsg());
	}

	@Test
	public void incompleteCookieConfigIsRefused() {
		Map<String, String> config = cookieConfig();
		config.remove(MessageConstants.COOKIE_DOMAIN);
		HttpServletResponse response = mock(HttpServletResponse.class);
		SIDPlugin sid = plugin();
		// The password is correct, yet the call returns 1 because the cookie config is incomplete.
		// The check at 373 shows no cookie was written.
		assertEquals(1, sid.Auth_VerifyUserPassword("app", "alice", "alice-pass", response, config));
		assertEquals(MessageConstants.ERROR_CODE_COOKIE_CONFIG, sid.getErrorCode());
		verify(response, never()).addCookie(any(Cookie.class));
	}

	@Test
	public void updatePin() {
		assertEquals(0, plugin().Security_UpdatePIN("app", "5B02"));
		SIDPlugin sid = plugin();
		// An unknown value is refused with the server's CERT_NOT_FOUND code.
		assertEquals(1, sid.Security_UpdatePIN("app", "FFFF"));
		assertEquals("CERT_NOT_FOUND", sid.getErrorCode());
	}

	@Test
	public void smsCodeLoginWithAndWithoutPassword() {
		SIDPlugin sid = plugin();
		assertEquals(0, sid.Security_SendSMSCode("app", MessageConstants.UNIQUE_IDENTIFY_MAIL, "alice@example.com"));
		// The sequence ID from the send call must be passed to the verify call. The stub exposes
		// the code it generated for alice.
		String sequenceID = sid.getSequenceID();
		String code = stub.getSmsCode("alice");
		assertEquals(0, sid.Auth_VerifySMSCode("app", "mail", "alice@example.com", sequenceID, code));
		assertAlice(sid);
		// The seven-argument form with true also checks the password, so the same code fails when
		// the password is wrong.
		assertEquals(0, plugin().Auth_VerifySMSCode("app", "mail", "alice@example.com", sequenceID, code, true, "alice-pass"));
		assertEquals(1, plugin().Auth_VerifySMSCode("app", "mail", "alice@example.com", sequenceID, code, true, "wrong"));
		// A correct code under a different sequence ID is rejected.
		assertEquals(1, plugin().Auth_VerifySMSCode("app", "mail", "alice@example.com", "other-sequence", code));
	}

	@Test
	public void ssoTokenWithAndWithoutCookie() {
		SIDPlugin sid = plugin();
		assertEquals(0, sid.Security_GetSSOToken("app", MessageConstants.UNIQUE_IDENTIFY_IDENTITY_NUMBER, "110101199202020022"));
		assertTrue(sid.getSSOToken().startsWith("ST-"));
		HttpServletResponse response = mock(HttpServletResponse.class);
		SIDPlugin withCookie = plugin();
		assertEquals(0, withCookie.Security_GetSSOToken("app", "loginName", "bob", response, cookieConfig()));
		assertCookie(response, withCookie);
	}

	@Test
	public void ticketAndTokenChecks() {
		SIDPlugin ticket = plugin();
		assertEquals(0, ticket.Security_VerifyTicket("app", ssoToken()));
		assertEquals("PASSPORT-ALICE", ticket.getPassport());
		assertEquals("张三", ticket.getUserData(MessageConstants.USER_DATA_USERNAME));
		SIDPlugin clientTicket = plugin();
		assertEquals(0, clientTicket.Security_VerifyClientTicket("app", ssoToken()));
		assertEquals(Arrays.asList("alice.oa", "alice.crm"), clientTicket.getAccounts());
		SIDPlugin webToken = plugin();
		assertEquals(0, webToken.Security_VerifyWebToken("app", ssoToken()));
		assertEquals("PASSPORT-ALICE", webToken.getPassport());
		SIDPlugin unknown = plugin();
		assertEquals(1, unknown.Security_VerifyWebToken("app", "ST-unknown"));
		assertEquals("TICKET_INVALID", unknown.getErrorCode());
	}

	@Test
	public void dtTicketCarriesServerAddress() throws Exception {
		ServerSocket free = new ServerSocket(0);
		free.close();
		SIDPlugin sid = new SIDPlugin("127.0.0.1", free.getLocalPort());
		// The ticket body has the form protocol:host:port:serverName, then '|' and an ssoToken,
		// Base64-encoded after "DT-". The MIME encoder may insert line breaks, and the plugin
		// accepts them.
		String serverInfo = "https:127.0.0.1:" + stub.getHttpsPort() + ":sid|" + ssoToken();
		String ticket = "DT-" + Base64.getMimeEncoder().encodeToString(serverInfo.getBytes(StandardCharsets.UTF_8));
		assertEquals(0, sid.Security_VerifyTicket("app", ticket));
		assertEquals("PASSPORT-ALICE", sid.getPassport());
		// A plain ticket on the same object fails, because the address taken from the DT- ticket
		// was not kept for later calls.
		assertEquals(1, sid.Security_VerifyTicket("app", ssoToken())); // the ticket's server was for that call only
		String noBar = "DT-" + Base64.getEncoder().encodeToString("no-bar".getBytes(StandardCharsets.UTF_8));
		String otherHost = "DT-" + Base64.getMimeEncoder().encodeToString(serverInfo.replace("127.0.0.1", "localhost").getBytes(StandardCharsets.UTF_8));
		// Each ticket is malformed in a different way: characters outside Base64, text with no
		// '|', or host localhost instead of 127.0.0.1. All of them fail with the format error
		// code, not a connection error.
		for (String bad : new String[] {"DT-*not base64*", "DT-%%%", noBar, otherHost}) {
			SIDPlugin malformed = plugin();
			assertEquals(1, malformed.Security_VerifyTicket("app", bad));
			assertEquals(MessageConstants.ERROR_CODE_TICKET_FORMAT_ERROR, malformed.getErrorCode());
			assertEquals("票据格式或内容不正确!", malformed.getErrorMsg());
		}
	}

	@Test
	public void signatureCheck() {
		assertEquals(0, plugin().Security_VerifySign("app", "MIIBALICECERT", "plain", "sig"));
		SIDPlugin sid = plugin();
		assertEquals(1, sid.Security_VerifySign("app", "MIIBOTHER", "plain", "sig"));
		assertEquals("SIGNATURE_INVALID", sid.getErrorCode());
	}

	@Test
	public void authorizedAppsProxyAppCodeAndClientIp() {
		SIDPlugin sid = plugin();
		// The flag and client IP are set before the call and stay on the object for the calls that
		// follow.
		sid.setQueryAuthorizedApps(true);
		sid.setClientIP("10.0.0.7");
		assertEquals(0, sid.Auth_VerifyUserPassword("app", "alice", "alice-pass"));
		assertEquals(Arrays.asList("OA", "CRM"), sid.getUserAuthorizedApps());
		// The request for this second call carries 0 for the flag, as checked at 462, yet
		// getUserAuthorizedApps still returns OA and CRM.
		assertEquals(0, sid.Auth_VerifyUserPassword("app", "alice", "alice-pass"));
		assertEquals(Arrays.asList("OA", "CRM"), sid.getUserAuthorizedApps());
		assertTrue(stub.getLastRequest().contains("<auth-queryAuthorizedApps>0</auth-queryAuthorizedApps>"));
		assertTrue(stub.getLastRequest().contains("<token-clientIp>10.0.0.7</token-clientIp>"));
		SIDPlugin notAsked = plugin();
		assertEquals(0, notAsked.Auth_VerifyUserPassword("app", "alice", "alice-pass"));
		// Without the flag, the list is empty rather than null.
		assertTrue(notAsked.getUserAuthorizedApps().isEmpty());
		SIDPlugin proxy = plugin();
		proxy.setProxyAppCode("PORTAL");
		assertEquals(0, proxy.Security_SendSMSCode("app", "loginName", "bob"));
		// The request sent for this call carries the proxy code PORTAL in <app-code>.
		assertTrue(stub.getLastRequest().contains("<app-code>PORTAL</app-code>"));
	}

	@Test
	public void transportsAndCharsets() {
		// The socket transport needs both the protocol setting and the stub's socket port.
		SIDPlugin socket = new SIDPlugin("127.0.0.1", stub.getSocketPort());
		socket.setCommunicationProtocol("socket");
		socket.setCharset("UTF-8");
		assertEquals(0, socket.Auth_VerifyLdapPassword("app", "alice", "alice-pass"));
		assertAlice(socket);
		SIDPlugin named = plugin();
		// A server name becomes the first segment of the request path, as checked at 484.
		named.setServerName("sid");
		named.setCharset("GBK");
		assertEquals(0, named.Auth_VerifyLdapPassword("app", "alice", "alice-pass"));
		assertEquals("/sid/communication/secureMessage", stub.getLastPath());
		assertAlice(named);
	}

	@Test
	public void emptyAddressEmptyArgumentsAndNothingListening() throws Exception {
		// A null IP is refused with EMPTY_IP before any connection is tried.
		SIDPlugin noIp = new SIDPlugin(null, 80);
		assertEquals(1, noIp.Auth_VerifyUserPassword("app", "alice", "alice-pass"));
		assertEquals(MessageConstants.ERROR_CODE_EMPTY_IP, noIp.getErrorCode());
		SIDPlugin noArgs = plugin();
		// A null login name gives EMPTY_PARAMS.
		assertEquals(1, noArgs.Auth_VerifyUserPassword("app", null, "alice-pass"));
		assertEquals(MessageConstants.ERROR_CODE_EMPTY_PARAMS, noArgs.getErrorCode());
		ServerSocket free = new ServerSocket(0);
		free.close();
		SIDPlugin nothing = new SIDPlugin("127.0.0.1", free.getLocalPort());
		nothing.setCommunicationProtocol("socket");
		assertEquals(1, nothing.Auth_VerifyUserPassword("app", "alice", "alice-pass"));
		assertEquals(MessageConstants.ERROR_CODE_REQUEST_EXCEPTION, nothing.getErrorCode());
		// The message is the Messages text for the same code, so the code and the message stay
		// consistent.
		assertEquals(Messages.getString(MessageConstants.ERROR_CODE_REQUEST_EXCEPTION), nothing.getErrorMsg());
	}
}
