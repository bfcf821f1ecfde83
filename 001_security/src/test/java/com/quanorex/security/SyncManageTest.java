/*
 * Tests SyncManage's queries against the stub's sync port, as well as the replies it builds
 * without any server. It also covers encryption under a caller's key and tag extraction with
 * parseValue, plus MessageRequest's own encrypt-then-check round trip.
 */
package com.quanorex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quanorex.stubs.SIDServerStub;

import org.junit.Test;

public class SyncManageTest {

	@Test
	public void syncQueries() throws Exception {
		SIDServerStub stub = new SIDServerStub();
		// This test starts its own stub and stops it in finally, so the port is released even when
		// an assertion fails.
		stub.start(0, 0, 0, 0, 0);
		try {
			SyncManage sync = new SyncManage("127.0.0.1", stub.getSyncPort());
			String apps = sync.getAppData("<sync><licenseCode>searchApp</licenseCode></sync>");
			// A result of "0" marks a successful sync reply, and the listed applications follow
			// it.
			assertEquals("0", SyncManage.parseValue(apps, "result"));
			assertTrue(apps.contains("<app><appCode>OA</appCode><appName>办公系统</appName></app><app><appCode>CRM</appCode>"));
			String users = sync.getAppData("<sync><licenseCode>searchAppUser</licenseCode><appCode>CRM</appCode></sync>");
			assertTrue(users.startsWith("<returnData><result>0</result><users><user><loginName>alice</loginName>"));
			assertTrue(users.contains("<user><loginName>bob</loginName><userName>李四</userName></user>"));
		} finally {
			stub.stop();
		}
	}

	@Test
	public void wrongLicenseCodeIsAnsweredLocally() {
		// With a null host and port 0, any reply can only have been built locally. An unknown
		// licenseCode gets errorCode sync003.
		String reply = new SyncManage(null, 0).getAppData("<sync><licenseCode>other</licenseCode></sync>");
		assertEquals("sync003", SyncManage.parseValue(reply, "errorCode"));
	}

	@Test
	public void nothingListeningGivesNull() {
		// Port 1 has nothing listening. getAppData returns null rather than throwing.
		assertNull(new SyncManage("127.0.0.1", 1).getAppData("<sync><licenseCode>searchApp</licenseCode></sync>"));
	}

	@Test
	public void encryptAndCheckWithCallersKey() throws Exception {
		SyncManage sync = new SyncManage(null, 0);
		String cipher = sync.encryptMessage("<returnData>同步</returnData>", "caller-key-24-bytes-long", "iv-12345");
		// checkMessage accepts a trailing CRLF after the cipher text and still yields the original
		// plain text.
		assertEquals("<returnData>同步</returnData>", sync.checkMessage(cipher + "\r\n", "caller-key-24-bytes-long", "iv-12345"));
		try {
			sync.checkMessage(cipher, "another-key", "iv-12345");
			// AssertionError is an Error, not an Exception, so the catch below cannot swallow it
			// if decryption wrongly succeeds.
			throw new AssertionError("decrypted with a wrong key");
		} catch (Exception expected) {
		}
	}

	@Test
	public void parseValue() {
		// parseValue returns everything between the first <v> and its </v>, with any inner tags
		// kept intact.
		assertEquals("a<b>c</b>", SyncManage.parseValue("<x><v>a<b>c</b></v></x>", "v"));
		// When the closing tag is missing, the result is "" rather than null.
		assertEquals("", SyncManage.parseValue("<x><v>a</x>", "v"));
	}

	@Test
	public void messageRequestEncryptsAndDecryptsItsOwnMessage() throws Exception {
		MessageRequest request = new MessageRequest("127.0.0.1", 5556);
		String cipher = request.encryptMessage("<sid-auth>认证</sid-auth>");
		// The encrypted text must be a single line with no '\n'.
		assertEquals(-1, cipher.indexOf('\n'));
		assertEquals("<sid-auth>认证</sid-auth>", request.checkMessage(cipher));
	}
}
