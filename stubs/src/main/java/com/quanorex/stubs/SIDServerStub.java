package com.quanorex.stubs;

import com.quanorex.crypto.Pem3Des;
import com.quanorex.security.plugin.MessageRequest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the SID authentication server, for tests and local tries: the real server is a
 * sign-in service that can't be had here. It answers every request type of the three plugin
 * generations from its data file sid-data.xml, on 127.0.0.1:
 * <ul>
 * <li>sid.port (default 5556): first-generation SIDPlugin socket, Pem3Des with 001's key;</li>
 * <li>sid.syncPort (default 5557): first-generation SyncManage socket, same cipher;</li>
 * <li>sid.socketPort (5558), sid.httpPort (8090), sid.httpsPort (8443): second and third
 * generation, Secure3DES through common's MessageRequest; HTTP(S) takes a POST to
 * [/serverName]/communication/secureMessage with the form field reqMessage.</li>
 * </ul>
 * It does not check licenseKey, certificates or signatures (a certificate credential matches
 * when it contains the user's certificate text), sends no text messages (the SMS code is printed
 * on the console), and keeps its tokens and SMS codes in memory only.
 */
public class SIDServerStub {

	/** key and IV of 001_security's MessageRequest */
	private static final String FIRST_KEY = "PLACEHOLDER_KEY";
	private static final String FIRST_IV = "IV_PLACE";

	private static final String KEYSTORE_PASSWORD = "changeit";

	private final Element data;
	private final Map<String, Element> ssoTokens = new ConcurrentHashMap<String, Element>();
	/** loginName -> {sequenceID, smsCode} */
	private final Map<String, String[]> smsCodes = new ConcurrentHashMap<String, String[]>();
	private final SecureRandom random = new SecureRandom();
	private final MessageRequest secure = new MessageRequest(null, 0, null, null, null);
	private volatile String lastRequest;
	private volatile String lastPath;

	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
	private final List<HttpServer> httpServers = new ArrayList<HttpServer>();

	public SIDServerStub() throws Exception {
		InputStream in = SIDServerStub.class.getResourceAsStream("/sid-data.xml");
		try {
			data = new SAXReader().read(in).getRootElement();
		} finally {
			in.close();
		}
	}

	public static void main(String[] args) throws Exception {
		SIDServerStub stub = new SIDServerStub();
		stub.start(Integer.getInteger("sid.port", 5556), Integer.getInteger("sid.syncPort", 5557),
				Integer.getInteger("sid.socketPort", 5558), Integer.getInteger("sid.httpPort", 8090),
				Integer.getInteger("sid.httpsPort", 8443));
		System.out.println("SID server stand-in on 127.0.0.1: first generation " + stub.getPort() + ", sync "
				+ stub.getSyncPort() + ", socket " + stub.getSocketPort() + ", http " + stub.getHttpPort()
				+ ", https " + stub.getHttpsPort());
	}

	/** Binds every listener; a port of 0 takes a free one. */
	public void start(int port, int syncPort, int socketPort, int httpPort, int httpsPort) throws Exception {
		listen(port, 1);
		listen(syncPort, 2);
		listen(socketPort, 3);
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange exchange) {
				answerHttp(exchange);
			}
		};
		InetAddress host = InetAddress.getByName("127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(host, httpsPort), 0);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = SIDServerStub.class.getResourceAsStream("/sid-stub.p12");
		try {
			keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", handler);
			server.setExecutor(executor);
			server.start();
			httpServers.add(server);
		}
	}

	public void stop() throws Exception {
		for (ServerSocket socket : sockets) {
			socket.close();
		}
		for (HttpServer server : httpServers) {
			server.stop(0);
		}
		executor.shutdownNow();
	}

	public int getPort() {
		return sockets.get(0).getLocalPort();
	}

	public int getSyncPort() {
		return sockets.get(1).getLocalPort();
	}

	public int getSocketPort() {
		return sockets.get(2).getLocalPort();
	}

	public int getHttpPort() {
		return httpServers.get(0).getAddress().getPort();
	}

	public int getHttpsPort() {
		return httpServers.get(1).getAddress().getPort();
	}

	/** The SMS code last sent to the user, as printed on the console. */
	public String getSmsCode(String loginName) {
		String[] sent = smsCodes.get(loginName);
		return sent == null ? null : sent[1];
	}

	/** The plain text of the last plugin request answered. */
	public String getLastRequest() {
		return lastRequest;
	}

	/** The path of the last HTTP(S) request. */
	public String getLastPath() {
		return lastPath;
	}

	/** kind 1: first generation, 2: sync, 3: second and third generation */
	private void listen(int port, final int kind) throws Exception {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		sockets.add(server);
		new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket client = server.accept();
						executor.execute(new Runnable() {
							public void run() {
								answerSocket(client, kind);
							}
						});
					} catch (Exception e) {
						// closed by stop()
					}
				}
			}
		}, "sid-stub-" + port).start();
	}

	/** One request line in, one reply line out. */
	private void answerSocket(Socket client, int kind) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			String request = reader.readLine();
			String reply;
			if (kind == 3) {
				reply = secure.encryptMessage(answer(secure.checkMessage(request)));
			} else {
				Pem3Des des = new Pem3Des();
				des.decrypt(request, FIRST_KEY, FIRST_IV);
				String plain = kind == 1 ? answer(des.getPlainText()) : answerSync(des.getPlainText());
				des.encrypt(plain, FIRST_KEY, FIRST_IV);
				reply = des.getPemCipherText();
			}
			PrintWriter out = new PrintWriter(client.getOutputStream(), true);
			out.println(reply);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (Exception e) {
			}
		}
	}

	private void answerHttp(HttpExchange exchange) {
		try {
			lastPath = exchange.getRequestURI().getPath();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			String charset = contentType != null && contentType.contains("charset=")
					? contentType.substring(contentType.indexOf("charset=") + 8).trim() : "UTF-8";
			if (!"POST".equals(exchange.getRequestMethod())
					|| !lastPath.matches("(/[^/]+)?/communication/secureMessage")) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			String reqMessage = null;
			for (String pair : new String(body.toByteArray(), charset).split("&")) {
				if (pair.startsWith("reqMessage=")) {
					reqMessage = URLDecoder.decode(pair.substring("reqMessage=".length()), charset);
				}
			}
			byte[] reply = secure.encryptMessage(answer(secure.checkMessage(reqMessage))).getBytes(charset);
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	/** Answers one plain XML request of the plugins. */
	String answer(String request) throws Exception {
		lastRequest = request;
		Element req = DocumentHelper.parseText(request).getRootElement();
		Element reply = DocumentHelper.createElement(req.getName());
		String name = req.getName();
		if (name.equals("sid-auth")) {
			auth(req, reply);
		} else if (name.equals("sid-security")) {
			security(req, reply);
		} else if (name.equals("sid-verify")) {
			verify(req, reply);
		} else if (name.equals("sid-authorization")) {
			authorization(req, reply);
		} else {
			fail(reply, "UNKNOWN_REQUEST", "未知的请求类型!");
		}
		return reply.asXML();
	}

	private void auth(Element req, Element reply) {
		String type = req.elementTextTrim("auth-type");
		Element token = req.element("auth-token");
		Element user = null;
		if (type.equals("certificate") || type.equals("EKeyAuthV5")) {
			user = userByCert(token.elementText("token-cert"));
		} else if (type.equals("CertAuth")) {
			user = userByCert(token.elementText("token-signatureData"));
		} else if (type.equals("EKeyAuthV3")) {
			user = userByCert(token.elementText("token-cipher"));
		} else if (type.equals("SMSCodeAuth")) {
			user = user(token.elementTextTrim("token-uniqueIdentify"), token.elementTextTrim("token-identifyValue"));
			String[] sent = user == null ? null : smsCodes.get(loginName(user));
			String sequenceID = token.elementTextTrim("token-sequenceID");
			String password = token.elementText("token-userPassword");
			if (sent == null || !sent[1].equals(token.elementTextTrim("token-smsCode"))
					|| (sequenceID != null && !sequenceID.equals(sent[0]))
					|| (password != null && password.length() > 0 && !password.equals(user.elementText("password")))) {
				user = null;
			}
		} else {
			user = user("loginName", token.elementTextTrim("token-loginName"));
			if (user != null && !user.elementText("password").equals(token.elementText("token-password"))) {
				user = null;
			}
		}
		if (user == null) {
			fail(reply, "AUTH_FAILURE", "用户认证失败!");
		} else {
			login(reply, user);
		}
	}

	private void security(Element req, Element reply) {
		String type = req.elementTextTrim("security-type");
		Element token = req.element("security-token");
		if (type.equals("updatePIN")) {
			if (userBy("serialNum", token.elementTextTrim("token-serialNumber")) == null) {
				fail(reply, "CERT_NOT_FOUND", "证书序列号不存在!");
			} else {
				reply.addElement("result").setText("0");
			}
			return;
		}
		Element user = user(token.elementTextTrim("token-uniqueIdentify"), token.elementTextTrim("token-identifyValue"));
		if (user == null) {
			fail(reply, "USER_NOT_FOUND", "用户不存在!");
		} else if (type.equals("sendSMSCode")) {
			String sequenceID = UUID.randomUUID().toString();
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(loginName(user), new String[] { sequenceID, code });
			System.out.println("SMS code for " + user.element("userData").elementText("phone") + ": " + code);
			reply.addElement("result").setText("0");
			reply.addElement("sequenceID").setText(sequenceID);
		} else if (type.equals("getSSOToken")) {
			reply.addElement("result").setText("0");
			reply.addElement("ssoToken").setText(newToken(user));
		} else {
			fail(reply, "UNKNOWN_REQUEST", "未知的请求类型!");
		}
	}

	private void verify(Element req, Element reply) {
		String type = req.elementTextTrim("verify-type");
		if (type.equals("signature")) {
			if (userByCert(req.element("verify-sign").elementText("sign-cert")) == null) {
				fail(reply, "SIGNATURE_INVALID", "签名验证失败!");
			} else {
				reply.addElement("result").setText("0");
			}
			return;
		}
		Element wrapper = req.element("verify-" + type);
		Element user = wrapper == null || wrapper.elements().isEmpty() ? null
				: ssoTokens.get(wrapper.elements().get(0).getTextTrim());
		if (user == null) {
			fail(reply, "TICKET_INVALID", "票据无效或已过期!");
		} else {
			login(reply, user);
		}
	}

	private void authorization(Element req, Element reply) {
		String type = req.elementTextTrim("serviceType");
		Element conditions = req.element("conditions");
		Element user = user("loginName", conditions.elementTextTrim("userCode"));
		if (user == null) {
			fail(reply, "USER_NOT_FOUND", "用户不存在!");
		} else if (type.equals("queryUserAccessApps")) {
			reply.addElement("result").setText("0");
			Element apps = reply.addElement("apps");
			for (Element app : user.elements("app")) {
				addApp(apps, app.attributeValue("code"));
			}
		} else {
			List<String> privileges = privileges(user, conditions.elementTextTrim("appCode"));
			if (type.equals("checkUserPrivilege")) {
				if (privileges.contains(conditions.elementTextTrim("privilegeCode"))) {
					reply.addElement("result").setText("0");
				} else {
					fail(reply, "PRIVILEGE_DENIED", "用户不具有该权限!");
				}
			} else if (privileges.isEmpty() && !"0".equals(conditions.elementTextTrim("forceReturn"))) {
				fail(reply, "PRIVILEGE_NOT_FOUND", "用户在该应用中没有权限!");
			} else {
				reply.addElement("result").setText("0");
				Element list = reply.addElement("privileges");
				for (String privilege : privileges) {
					list.addElement("privilege").setText(privilege);
				}
			}
		}
	}

	/** SyncManage requests: searchApp answers the apps, searchAppUser the users of appCode. */
	String answerSync(String request) throws Exception {
		Element req = DocumentHelper.parseText(request).getRootElement();
		String licenseCode = req.elementTextTrim("licenseCode");
		Element reply = DocumentHelper.createElement("returnData");
		if ("searchApp".equals(licenseCode)) {
			reply.addElement("result").setText("0");
			Element apps = reply.addElement("apps");
			for (Element app : data.elements("app")) {
				addApp(apps, app.attributeValue("code"));
			}
		} else if ("searchAppUser".equals(licenseCode)) {
			reply.addElement("result").setText("0");
			Element users = reply.addElement("users");
			for (Element user : data.elements("user")) {
				for (Element app : user.elements("app")) {
					if (app.attributeValue("code").equals(req.elementTextTrim("appCode"))) {
						Element entry = users.addElement("user");
						entry.addElement("loginName").setText(loginName(user));
						entry.addElement("userName").setText(user.element("userData").elementText("userName"));
					}
				}
			}
		} else {
			fail(reply, "sync003", "授权码错误！");
		}
		return reply.asXML();
	}

	private void login(Element reply, Element user) {
		reply.addElement("result").setText("0");
		reply.addElement("passport").setText(user.elementText("passport"));
		reply.addElement("ssoToken").setText(newToken(user));
		reply.add(user.element("userData").createCopy());
		reply.add(user.element("accounts").createCopy());
		StringBuilder apps = new StringBuilder();
		for (Element app : user.elements("app")) {
			apps.append(apps.length() > 0 ? "|" : "").append(app.attributeValue("code"));
		}
		reply.addElement("userAuthorizedApps").setText(apps.toString());
	}

	private void fail(Element reply, String errorCode, String errorMsg) {
		reply.addElement("result").setText("1");
		reply.addElement("errorCode").setText(errorCode);
		reply.addElement("errorMsg").setText(errorMsg);
	}

	private String newToken(Element user) {
		String token = "ST-" + UUID.randomUUID();
		ssoTokens.put(token, user);
		return token;
	}

	private void addApp(Element apps, String code) {
		for (Element app : data.elements("app")) {
			if (app.attributeValue("code").equals(code)) {
				Element entry = apps.addElement("app");
				entry.addElement("appCode").setText(code);
				entry.addElement("appName").setText(app.attributeValue("name"));
			}
		}
	}

	private List<String> privileges(Element user, String appCode) {
		List<String> privileges = new ArrayList<String>();
		for (Element app : user.elements("app")) {
			if (app.attributeValue("code").equals(appCode)) {
				for (String privilege : app.getTextTrim().split("\\s+")) {
					if (privilege.length() > 0) {
						privileges.add(privilege);
					}
				}
			}
		}
		return privileges;
	}

	private String loginName(Element user) {
		return user.element("userData").elementText("loginName");
	}

	/** The user whose userData field (loginName, identityNumber, mail, phone) has this value. */
	private Element user(String field, String value) {
		for (Element user : data.elements("user")) {
			String text = user.element("userData").elementText(field);
			if (text != null && text.equals(value)) {
				return user;
			}
		}
		return null;
	}

	/** The user whose own field (serialNum, cert) has this value. */
	private Element userBy(String field, String value) {
		for (Element user : data.elements("user")) {
			if (user.elementText(field).equals(value)) {
				return user;
			}
		}
		return null;
	}

	private Element userByCert(String credential) {
		for (Element user : data.elements("user")) {
			if (credential != null && credential.contains(user.elementTextTrim("cert"))) {
				return user;
			}
		}
		return null;
	}
}
