package com.quanorex.security.plugin;

import com.quanorex.security.crypto.EncoderException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Client for the authentication server. Each public call builds one XML request, sends it through
 * MessageRequest and returns 0 on success or 1 on failure. Results and error details are left in
 * instance fields and read back through the getters, so read them before making the next call on
 * the same instance.
 */
public class SIDPlugin {
	
	/**
	 * These auth-type values, and the security, verify and service constants below, are appended
	 * to requests without escapeXml, so they must not contain &, <, >, quotes or apostrophes.
	 */
	private static final String AUTH_TYPE_CERTIFICATE_V5 = "EKeyAuthV5";
	
	private static final String AUTH_TYPE_USERPASSWORD = "UserPasswordAuth";
	
	private static final String AUTH_TYPE_TEMPPASSWORD = "TempPasswordAuth";
	
	private static final String AUTH_TYPE_LDAPPASSWORD = "LDAPPasswordAuth";
	
	private static final String AUTH_TYPE_CERTIFICATE_V3 = "EKeyAuthV3";
	
	private static final String AUTH_TYPE_SMS_CODE = "SMSCodeAuth";
	
	private static final String SECURITY_TYPE_UPDATE_PIN = "updatePIN";
	
	private static final String SECURITY_TYPE_SEND_SMS_CODE = "sendSMSCode";
	
	private static final String VERIFY_TYPE_TICKET = "ticket";
	
	private static final String VERIFY_TYPE_SIGNATURE = "signature";
	
	private static final String VERIFY_TYPE_CLIENT_TICKET = "clientTicket";
	
	private static final String VERIFY_TYPE_WEB_TOKEN = "webToken";
	
	private static final String VERIFY_TYPE_CLIENT_TOKEN = "clientToken";
	
	private static final String QUERY_USER_ACCESS_APPS = "queryUserAccessApps";
	
	private static final String GET_USER_ALL_PRIVILEGES = "getUserAllPrivileges";
	
	private static final String CHECK_USER_PRIVILEGE = "checkUserPrivilege";

	/**
	 * Every call checks this first. An empty or whitespace-only value stops the call with
	 * ERROR_CODE_EMPTY_IP before any argument is checked.
	 */
	private String serverIp;
	
	/**
	 * The constructor always replaces this with its argument.
	 */
	private int serverPort = 80;
	
	/**
	 * Stays null until setServerName receives a non-blank value, and is passed to MessageRequest
	 * as it is.
	 */
	private String serverName;
	
	/**
	 * Holds only "socket", "http" or "https"; see setCommunicationProtocol.
	 */
	private String communicationProtocol = "http";
	
	/**
	 * Holds only "GBK" or "UTF-8"; see setCharset.
	 */
	private String charset = "GBK";
	
	/**
	 * Set from the passport element by the authentication and verification calls on success. It
	 * becomes null if a successful reply lacks that element.
	 */
	private String passport; 

	/**
	 * Set only by the calls that read an ssoToken element. The ticket and token verification calls
	 * leave it as it was.
	 */
	private String ssoToken;

	/**
	 * Keyed by child element name. If a name repeats, the text of the last element wins.
	 */
	private Map<String, String> userData = new HashMap<String, String>();
	
	/**
	 * Account texts are appended in document order, and duplicates are kept.
	 */
	private List<String> accounts = new ArrayList<String>();
	
	/**
	 * Holds the raw reply text and is assigned only when a permission query succeeds.
	 */
	private String xmlData;
	
	private List<Map<String, String>> appList = new ArrayList<Map<String,String>>();
	
	/**
	 * errorCode and errorMsg are written only on failure paths. Values copied from the server
	 * reply may be null when the reply lacks the element.
	 */
	private String errorCode;
	
	private String errorMsg;

	/**
	 * 建立对象，用于连接认证服务器
	 * 
	 * @param serverIp
	 *            认证服务器的ip地址
	 * @param serverPort
	 *            认证服务器的端口号
	 * */
	public SIDPlugin(String serverIp, int serverPort) {
		// No validation happens here. An empty serverIp is reported only when a call is made.
		this.serverIp = serverIp;
		this.serverPort = serverPort;
	}

	/**
	 * 证书登陆接口
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用!”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 认证失败,返回错误码和错误提示<br>
	 * 0 认证成功,返回认证唯一标识,用户信息,用户账号等数据<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param cert
	 *            证书报文字符（PEM格式）
	 * @param random
	 *            原文
	 * @param cipher
	 *            密文
	 * */
	public int Auth_VerifyCert(String licenseKey, String cert, String random,
			String cipher) {
		// Delegates with a null clientIp, which is sent as an empty token-clientIp element.
		return this.Auth_VerifyCert(licenseKey, cert, random, cipher, null);
	}

	/**
	 * 证书登陆接口
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用!”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 认证失败,返回错误码和错误提示<br>
	 * 0 认证成功,返回认证唯一标识,用户信息,用户账号等数据<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param cert
	 *            证书报文字符（PEM格式）
	 * @param random
	 *            原文
	 * @param cipher
	 *            密文
	 * @param clientIp
	 *            用户登陆终端的ip地址
	 * */
	public int Auth_VerifyCert(String licenseKey, String cert, String random,
			String cipher, String clientIp) {
		// The address is checked before the arguments, so a missing address is reported even when
		// the arguments are empty as well.
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用!");
			return 1;
		}
		// All four token values are required. clientIp is optional in this call.
		if (isEmpty(licenseKey) || isEmpty(cert) || isEmpty(random)
				|| isEmpty(cipher)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		// Every caller value passes through escapeXml, so a certificate or cipher containing & or
		// < cannot change the request structure; for example "a<b" is sent as "a&lt;b".
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-auth>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		reqMessage.append("<auth-type>" + AUTH_TYPE_CERTIFICATE_V5
				+ "</auth-type>");
		reqMessage.append("<auth-token>");
		reqMessage.append("<token-cert>" + escapeXml(cert) + "</token-cert>");
		reqMessage.append("<token-random>" + escapeXml(random) + "</token-random>");
		reqMessage.append("<token-cipher>" + escapeXml(cipher) + "</token-cipher>");
		// The element is always sent. A null or blank clientIp leaves it empty rather than
		// omitting it.
		reqMessage.append("<token-clientIp>"
				+ (isEmpty(clientIp) ? "" : escapeXml(clientIp)) + "</token-clientIp>");
		reqMessage.append("</auth-token>");
		reqMessage.append("</sid-auth>");
		try {
			// A new MessageRequest is built for each call, so changes made through the setters
			// take effect from the next call.
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			// A null or whitespace-only reply is reported as ERROR_CODE_EMPTY_RESPONSE before any
			// parsing is attempted.
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			// A reply that is not well-formed, or that contains a DOCTYPE, throws
			// DocumentException and ends as ERROR_CODE_PARSE_RESPONSE.
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			// elementTextTrim yields null when the result element is absent. That case is reported
			// separately from a failed result.
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			// Only the value 0 means success. Any other integer, for example 2, takes the failure
			// branch.
			if (Integer.parseInt(respResult) == 0) {
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.ssoToken = root.elementTextTrim("ssoToken");
				// The userData and accounts nodes are both optional in the reply. Both fields are
				// emptied first, so a missing node leaves the matching field empty.
				Element userDataElement = root.element("userData");
				if (userDataElement != null) {
					Iterator<Element> it = userDataElement.elementIterator();
					while (it.hasNext()) {
						// Children are stored by element name with their untrimmed text.
						Element e = it.next();
						this.userData.put(e.getName(), e.getText());
					}
				}
				Element accountsElement = root.element("accounts");
				if (accountsElement != null) {
					Iterator<Element> it = accountsElement.elementIterator();
					while (it.hasNext()) {
						Element e = it.next();
						this.accounts.add(e.getText());
					}
					// Both paths return 0, so a reply without an accounts node is still a success.
					return 0;
				}
				return 0;
			} else {
				// The server's code and message are stored as given. If either element is absent,
				// the field becomes null and its getter reports "".
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			// The trace goes to standard error. The caller sees only the code and the message.
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 证书登陆接口(V3)
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 认证失败,返回错误码和错误提示<br>
	 * 0 认证成功,返回认证唯一标识,用户信息,用户账号等数据<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param cipher
	 *            证书报文
	 * @param random
	 *            随机数
	 * @param clientIp
	 *            用户登陆终端的ip地址
	 * */
	public int Auth_VerifyV3Cert(String licenseKey, String cipher,
			String random, String clientIp) {
		// The address is checked before the arguments, as in the other calls.
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		// Unlike Auth_VerifyCert, clientIp is mandatory here, and there is no overload that passes
		// it as null.
		if (isEmpty(licenseKey) || isEmpty(cipher) || isEmpty(random)
				|| isEmpty(clientIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-auth>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		reqMessage.append("<auth-type>" + AUTH_TYPE_CERTIFICATE_V3
				+ "</auth-type>");
		reqMessage.append("<auth-token>");
		reqMessage.append("<token-cipher>" + escapeXml(cipher) + "</token-cipher>");
		reqMessage.append("<token-random>" + escapeXml(random) + "</token-random>");
		// Escaped directly, because the check above guarantees clientIp is non-empty.
		reqMessage.append("<token-clientIp>" + escapeXml(clientIp) + "</token-clientIp>");
		reqMessage.append("</auth-token>");
		reqMessage.append("</sid-auth>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			// A successful reply is read the same way as in Auth_VerifyCert: passport, ssoToken,
			// and the optional userData and accounts nodes.
			if (Integer.parseInt(respResult) == 0) {
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.ssoToken = root.elementTextTrim("ssoToken");
				Element userDataElement = root.element("userData");
				if (userDataElement != null) {
					Iterator<Element> it = userDataElement.elementIterator();
					while (it.hasNext()) {
						Element e = it.next();
						this.userData.put(e.getName(), e.getText());
					}
				}
				Element accountsElement = root.element("accounts");
				if (accountsElement != null) {
					Iterator<Element> it = accountsElement.elementIterator();
					while (it.hasNext()) {
						Element e = it.next();
						this.accounts.add(e.getText());
					}
					return 0;
				}
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 用户口令登陆登陆接口
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 认证失败,返回错误码和错误提示<br>
	 * 0 认证成功,返回认证唯一标识,用户账号等数据<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param loginName
	 *            用户登录名
	 * @param password
	 *            用户口令
	 * */
	public int Auth_VerifyUserPassword(String licenseKey, String loginName,
			String password) {
		// Delegates with a null clientIp, which is sent as an empty token-clientIp element.
		return this.Auth_VerifyUserPassword(licenseKey, loginName, password,
				null);
	}

	/**
	 * 用户口令登陆登陆接口
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 认证失败,返回错误码和错误提示<br>
	 * 0 认证成功,返回认证唯一标识,用户账号等数据<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param loginName
	 *            用户登录名
	 * @param password
	 *            用户口令
	 * @param clientIp
	 *            用户登陆终端的ip地址
	 * */
	public int Auth_VerifyUserPassword(String licenseKey, String loginName,
			String password, String clientIp) {
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		// Only the three credentials are required. clientIp may be null or blank.
		if (isEmpty(licenseKey) || isEmpty(loginName) || isEmpty(password)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-auth>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		reqMessage.append("<auth-type>" + AUTH_TYPE_USERPASSWORD
				+ "</auth-type>");
		reqMessage.append("<auth-token>");
		reqMessage.append("<token-loginName>" + escapeXml(loginName)
				+ "</token-loginName>");
		// The password is sent as escaped element text, so characters such as & or < in it do not
		// break the request.
		reqMessage.append("<token-password>" + escapeXml(password) + "</token-password>");
		reqMessage.append("<token-clientIp>"
				+ (isEmpty(clientIp) ? "" : escapeXml(clientIp)) + "</token-clientIp>");
		reqMessage.append("</auth-token>");
		reqMessage.append("</sid-auth>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			// This call reads no userData node. getUserData therefore returns nothing after it.
			if (Integer.parseInt(respResult) == 0) {
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.ssoToken = root.elementTextTrim("ssoToken");
				Element accountsElement = root.element("accounts");
				if (accountsElement != null) {
					Iterator<Element> it = accountsElement.elementIterator();
					while (it.hasNext()) {
						Element e = it.next();
						this.accounts.add(e.getText());
					}
					return 0;
				}
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 用户临时口令登陆接口
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 认证失败,返回错误码和错误提示<br>
	 * 0 认证成功,返回认证唯一标识,用户账号等数据<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param loginName
	 *            用户登录名
	 * @param password
	 *            用户口令
	 * */
	public int Auth_VerifyTempPassword(String licenseKey, String loginName,
			String password) {
		// Delegates with a null clientIp, which is sent as an empty token-clientIp element.
		return this.Auth_VerifyTempPassword(licenseKey, loginName, password,
				null);
	}

	/**
	 * 用户临时口令登陆接口
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 认证失败,返回错误码和错误提示<br>
	 * 0 认证成功,返回认证唯一标识,用户账号等数据<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param loginName
	 *            用户登录名
	 * @param password
	 *            用户口令
	 * @param clientIp
	 *            用户登陆终端的ip地址
	 * */
	public int Auth_VerifyTempPassword(String licenseKey, String loginName,
			String password, String clientIp) {
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		// Only the three credentials are required. clientIp may be null or blank.
		if (isEmpty(licenseKey) || isEmpty(loginName) || isEmpty(password)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-auth>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		// Apart from the auth-type value, the request matches Auth_VerifyUserPassword element for
		// element.
		reqMessage.append("<auth-type>" + AUTH_TYPE_TEMPPASSWORD
				+ "</auth-type>");
		reqMessage.append("<auth-token>");
		reqMessage.append("<token-loginName>" + escapeXml(loginName)
				+ "</token-loginName>");
		reqMessage.append("<token-password>" + escapeXml(password) + "</token-password>");
		reqMessage.append("<token-clientIp>"
				+ (isEmpty(clientIp) ? "" : escapeXml(clientIp)) + "</token-clientIp>");
		reqMessage.append("</auth-token>");
		reqMessage.append("</sid-auth>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			// As with the user password call, no userData node is read here.
			if (Integer.parseInt(respResult) == 0) {
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.ssoToken = root.elementTextTrim("ssoToken");
				Element accountsElement = root.element("accounts");
				if (accountsElement != null) {
					Iterator<Element> it = accountsElement.elementIterator();
					while (it.hasNext()) {
						Element e = it.next();
						this.accounts.add(e.getText());
					}
					return 0;
				}
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 用户LDAP登陆接口
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 认证失败,返回错误码和错误提示<br>
	 * 0 认证成功,返回认证唯一标识,用户信息,用户账号等数据<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param loginName
	 *            用户登录名
	 * @param password
	 *            用户口令
	 * */
	public int Auth_VerifyLdapPassword(String licenseKey, String loginName,
			String password) {
		// Delegates with a null clientIp, which is sent as an empty token-clientIp element.
		return this.Auth_VerifyLdapPassword(licenseKey, loginName, password,
				null);
	}

	/**
	 * 用户LDAP登陆接口
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 认证失败,返回错误码和错误提示<br>
	 * 0 认证成功,返回认证唯一标识,用户信息,用户账号等数据<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param loginName
	 *            用户登录名
	 * @param password
	 *            用户口令
	 * @param clientIp
	 *            用户登陆终端的ip地址
	 * */
	public int Auth_VerifyLdapPassword(String licenseKey, String loginName,
			String password, String clientIp) {
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		// Only the three credentials are required. clientIp may be null or blank.
		if (isEmpty(licenseKey) || isEmpty(loginName) || isEmpty(password)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-auth>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		// The request shape matches the user password call; only the auth-type differs.
		reqMessage.append("<auth-type>" + AUTH_TYPE_LDAPPASSWORD
				+ "</auth-type>");
		reqMessage.append("<auth-token>");
		reqMessage.append("<token-loginName>" + escapeXml(loginName)
				+ "</token-loginName>");
		reqMessage.append("<token-password>" + escapeXml(password) + "</token-password>");
		reqMessage.append("<token-clientIp>"
				+ (isEmpty(clientIp) ? "" : escapeXml(clientIp)) + "</token-clientIp>");
		reqMessage.append("</auth-token>");
		reqMessage.append("</sid-auth>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			// Unlike the user and temporary password calls, this call also reads the userData
			// node.
			if (Integer.parseInt(respResult) == 0) {
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.ssoToken = root.elementTextTrim("ssoToken");
				Element userDataElement = root.element("userData");
				if (userDataElement != null) {
					Iterator<Element> it = userDataElement.elementIterator();
					while (it.hasNext()) {
						Element e = it.next();
						this.userData.put(e.getName(), e.getText());
					}
				}
				Element accountsElement = root.element("accounts");
				if (accountsElement != null) {
					Iterator<Element> it = accountsElement.elementIterator();
					while (it.hasNext()) {
						Element e = it.next();
						this.accounts.add(e.getText());
					}
					return 0;
				}
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 管理用户PIN码
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 操作失败,返回错误码和错误提示<br>
	 * 0 操作成功<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param serialNumber
	 *            电子钥匙设备序列号
	 * */
	public int Security_UpdatePIN(String licenseKey, String serialNumber) {
		// The address is checked before the arguments, as in the other calls.
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		// Both values are required. There is no clientIp element in security requests.
		if (isEmpty(licenseKey) || isEmpty(serialNumber)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		// Security requests use the sid-security root with security-type and security-token,
		// instead of the auth elements.
		reqMessage.append("<sid-security>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		reqMessage.append("<security-type>" + SECURITY_TYPE_UPDATE_PIN
				+ "</security-type>");
		reqMessage.append("<security-token>");
		reqMessage.append("<token-serialNumber>" + escapeXml(serialNumber)
				+ "</token-serialNumber>");
		reqMessage.append("</security-token>");
		reqMessage.append("</sid-security>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			// Success carries no data. passport, ssoToken, userData and accounts are not touched.
			if (Integer.parseInt(respResult) == 0) {
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 发送短信验证码
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 操作失败,返回错误码和错误提示<br>
	 * 0 操作成功,系统已经向用户发送短信验证码<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param uniqueIdentify
	 *            用户唯一标识
	 * @param identifyValue
	 *            唯一标识值
	 * */
	public int Security_SendSMSCode(String licenseKey, String uniqueIdentify,
			String identifyValue) {
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		// All three values are required.
		if (isEmpty(licenseKey) || isEmpty(uniqueIdentify)
				|| isEmpty(identifyValue)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-security>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		// Uses the same uniqueIdentify and identifyValue elements as the SMS code login call.
		reqMessage.append("<security-type>" + SECURITY_TYPE_SEND_SMS_CODE
				+ "</security-type>");
		reqMessage.append("<security-token>");
		reqMessage.append("<token-uniqueIdentify>" + escapeXml(uniqueIdentify)
				+ "</token-uniqueIdentify>");
		reqMessage.append("<token-identifyValue>" + escapeXml(identifyValue)
				+ "</token-identifyValue>");
		reqMessage.append("</security-token>");
		reqMessage.append("</sid-security>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			// A return of 0 only reflects the server's result element. No field is set.
			if (Integer.parseInt(respResult) == 0) {
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 手机短信码登陆接口
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 认证失败,返回错误码和错误提示<br>
	 * 0 认证成功,返回认证唯一标识,用户信息,用户账号等数据<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param uniqueIdentify
	 *            用户唯一标识
	 * @param identifyValue
	 *            唯一标识值
	 * @param smsCode
	 *            当前时间的短信码
	 * */
	public int Auth_VerifySMSCode(String licenseKey, String uniqueIdentify,
			String identifyValue, String smsCode) {
		// Delegates with the password check off and no clientIp.
		return this.Auth_VerifySMSCode(licenseKey, uniqueIdentify,
				identifyValue, smsCode, false, null, null);
	}

	/**
	 * 手机短信码登陆接口
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 认证失败,返回错误码和错误提示<br>
	 * 0 认证成功,返回认证唯一标识,用户信息,用户账号等数据<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param uniqueIdentify
	 *            用户唯一标识
	 * @param identifyValue
	 *            唯一标识值
	 * @param smsCode
	 *            当前时间的短信码
	 * @param clientIp
	 *            用户登陆终端的ip地址
	 * */
	public int Auth_VerifySMSCode(String licenseKey, String uniqueIdentify,
			String identifyValue, String smsCode, String clientIp) {
		// In the full overload, clientIp comes last, after the password flag and the password.
		return this.Auth_VerifySMSCode(licenseKey, uniqueIdentify,
				identifyValue, smsCode, false, null, clientIp);
	}

	/**
	 * 手机短信码登陆接口
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 认证失败,返回错误码和错误提示<br>
	 * 0 认证成功,返回认证唯一标识,用户信息,用户账号等数据<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param uniqueIdentify
	 *            用户唯一标识
	 * @param identifyValue
	 *            唯一标识值
	 * @param smsCode
	 *            当前时间的短信码
	 * @param clientIp
	 *            用户登陆终端的ip地址
	 * @param verifyUserPassword
	 *            是否同时验证用户口令
	 * @param userPassword
	 *            用户口令
	 * */
	public int Auth_VerifySMSCode(String licenseKey, String uniqueIdentify,
			String identifyValue, String smsCode, boolean verifyUserPassword,
			String userPassword, String clientIp) {
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		if (isEmpty(licenseKey) || isEmpty(uniqueIdentify)
				|| isEmpty(identifyValue) || isEmpty(smsCode)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		// userPassword is required only when verifyUserPassword is true. Otherwise it is ignored,
		// even if one is given.
		if (verifyUserPassword) {
			if (isEmpty(userPassword)) {
				this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
				this.setErrorMsg("接口调用参数不允许为空!");
				return 1;
			}
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-auth>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		reqMessage
				.append("<auth-type>" + AUTH_TYPE_SMS_CODE + "</auth-type>");
		reqMessage.append("<auth-token>");
		reqMessage.append("<token-uniqueIdentify>" + escapeXml(uniqueIdentify)
				+ "</token-uniqueIdentify>");
		reqMessage.append("<token-identifyValue>" + escapeXml(identifyValue)
				+ "</token-identifyValue>");
		reqMessage.append("<token-smsCode>" + escapeXml(smsCode) + "</token-smsCode>");
		// The element is always present and is left empty when the password check is off, so the
		// request has the same shape either way.
		if (verifyUserPassword) {
			reqMessage.append("<token-userPassword>" + escapeXml(userPassword)
					+ "</token-userPassword>");
		} else {
			reqMessage.append("<token-userPassword></token-userPassword>");
		}
		// The element is always sent. A null or blank clientIp leaves it empty.
		reqMessage.append("<token-clientIp>"
				+ (isEmpty(clientIp) ? "" : escapeXml(clientIp)) + "</token-clientIp>");
		reqMessage.append("</auth-token>");
		reqMessage.append("</sid-auth>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			// A successful reply is read the same way as in the certificate login: passport,
			// ssoToken, userData and accounts.
			if (Integer.parseInt(respResult) == 0) {
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.ssoToken = root.elementTextTrim("ssoToken");
				Element userDataElement = root.element("userData");
				if (userDataElement != null) {
					Iterator<Element> it = userDataElement.elementIterator();
					while (it.hasNext()) {
						Element e = it.next();
						this.userData.put(e.getName(), e.getText());
					}
				}
				Element accountsElement = root.element("accounts");
				if (accountsElement != null) {
					Iterator<Element> it = accountsElement.elementIterator();
					while (it.hasNext()) {
						Element e = it.next();
						this.accounts.add(e.getText());
					}
					return 0;
				}
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 验证令牌
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 验证失败,返回错误码和错误提示<br>
	 * 0 验证成功,返回认证唯一标识<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param ticket
	 *            跳板令牌
	 * */
	public int Security_VerifyTicket(String licenseKey, String ticket) {
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		// Both values are required.
		if (isEmpty(licenseKey) || isEmpty(ticket)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		// Verification requests use the sid-verify root with a type-specific wrapper, here
		// verify-ticket.
		reqMessage.append("<sid-verify>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		reqMessage.append("<verify-type>" + VERIFY_TYPE_TICKET
				+ "</verify-type>");
		reqMessage.append("<verify-ticket>");
		reqMessage.append("<ticket>" + escapeXml(ticket) + "</ticket>");
		reqMessage.append("</verify-ticket>");
		reqMessage.append("</sid-verify>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			// Only passport is read. userData and accounts are emptied; ssoToken keeps its earlier value.
			if (Integer.parseInt(respResult) == 0) {
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 验证签名
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 验证失败,返回错误码和错误提示<br>
	 * 0 验证成功<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param cert
	 *            证书报文字符(PEM格式)
	 * @param plain
	 *            原文
	 * @param signature
	 *            签名报文
	 * */
	public int Security_VerifySign(String licenseKey, String cert,
			String plain, String signature) {
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		// All four values are required.
		if (isEmpty(licenseKey) || isEmpty(cert) || isEmpty(plain)
				|| isEmpty(signature)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-verify>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		reqMessage.append("<verify-type>" + VERIFY_TYPE_SIGNATURE
				+ "</verify-type>");
		reqMessage.append("<verify-sign>");
		// The certificate, plain text and signature are each escaped, so PEM line breaks pass
		// through unchanged while & and < are encoded.
		reqMessage.append("<sign-cert>" + escapeXml(cert) + "</sign-cert>");
		reqMessage.append("<sign-plain>" + escapeXml(plain) + "</sign-plain>");
		reqMessage.append("<sign-signature>" + escapeXml(signature) + "</sign-signature>");
		reqMessage.append("</verify-sign>");
		reqMessage.append("</sid-verify>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			// Success sets no field. Only the return value carries the outcome.
			if (Integer.parseInt(respResult) == 0) {
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 验证客户端令牌
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 验证失败,返回错误码和错误提示<br>
	 * 0 验证成功<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param ticket
	 *            客户端令牌
	 * */
	public int Security_VerifyClientTicket(String licenseKey, String ticket) {
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		// Both values are required.
		if (isEmpty(licenseKey) || isEmpty(ticket)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-verify>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		reqMessage.append("<verify-type>" + VERIFY_TYPE_CLIENT_TICKET
				+ "</verify-type>");
		// This wrapper uses the same child element name, ticket, as Security_VerifyTicket. Only
		// the verify-type and the wrapper differ.
		reqMessage.append("<verify-clientTicket>");
		reqMessage.append("<ticket>" + escapeXml(ticket) + "</ticket>");
		reqMessage.append("</verify-clientTicket>");
		reqMessage.append("</sid-verify>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			// passport and accounts are read, userData is emptied. ssoToken is left as it was.
			if (Integer.parseInt(respResult) == 0) {
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				Element accountsElement = root.element("accounts");
				if (accountsElement != null) {
					Iterator<Element> it = accountsElement.elementIterator();
					while (it.hasNext()) {
						Element e = it.next();
						this.accounts.add(e.getText());
					}
					return 0;
				}
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 验证Web令牌
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 验证失败,返回错误码和错误提示<br>
	 * 0 验证成功<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param token
	 *            验证令牌
	 * */
	public int Security_VerifyWebToken(String licenseKey, String token) {
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		// Both values are required.
		if (isEmpty(licenseKey) || isEmpty(token)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-verify>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		reqMessage
				.append("<verify-type>" + VERIFY_TYPE_WEB_TOKEN + "</verify-type>");
		// The wrapper here is verify-webToken with a token child, unlike the ticket calls.
		reqMessage.append("<verify-webToken>");
		reqMessage.append("<token>" + escapeXml(token) + "</token>");
		reqMessage.append("</verify-webToken>");
		reqMessage.append("</sid-verify>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			// passport and accounts are read, userData is emptied. ssoToken is left as it was.
			if (Integer.parseInt(respResult) == 0) {
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				Element accountsElement = root.element("accounts");
				if (accountsElement != null) {
					Iterator<Element> it = accountsElement.elementIterator();
					while (it.hasNext()) {
						Element e = it.next();
						this.accounts.add(e.getText());
					}
					return 0;
				}
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 验证客户端令牌
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 验证失败,返回错误码和错误提示<br>
	 * 0 验证成功<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param token
	 *            客户端令牌
	 * */
	public int Security_VerifyClientToken(String licenseKey, String token) {
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		// Both values are required.
		if (isEmpty(licenseKey) || isEmpty(token)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-verify>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		reqMessage.append("<verify-type>" + VERIFY_TYPE_CLIENT_TOKEN
				+ "</verify-type>");
		// The same token child as the web token call, under a verify-clientToken wrapper.
		reqMessage.append("<verify-clientToken>");
		reqMessage.append("<token>" + escapeXml(token) + "</token>");
		reqMessage.append("</verify-clientToken>");
		reqMessage.append("</sid-verify>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			// passport and accounts are read, userData is emptied. ssoToken is left as it was.
			if (Integer.parseInt(respResult) == 0) {
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				Element accountsElement = root.element("accounts");
				if (accountsElement != null) {
					Iterator<Element> it = accountsElement.elementIterator();
					while (it.hasNext()) {
						Element e = it.next();
						this.accounts.add(e.getText());
					}
					return 0;
				}
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 查询用户有权限访问的应用系统
	 * <p>
	 * 从认证服务器上查询用户有权限访问到的所有应用系统。
	 * <p>
	 * 调用后，需要使用 getXMLData 方法来得到返回的xml。<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param userCode
	 *            要查询的用户账号代码
	 * @return 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 操作失败,返回错误码和错误提示<br>
	 * 0 操作成功<br>
	 */
	public int Permission_QueryUserAccessApps(String licenseKey, String userCode) {
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		// Both values are required.
		if (isEmpty(licenseKey) || isEmpty(userCode)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		// Permission requests use the sid-authorization root with serviceType and a conditions
		// block.
		reqMessage.append("<sid-authorization>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		reqMessage.append("<serviceType>" + QUERY_USER_ACCESS_APPS
				+ "</serviceType>");
		reqMessage.append("<conditions>");
		reqMessage.append("<userCode>" + escapeXml(userCode) + "</userCode>");
		reqMessage.append("</conditions>");
		reqMessage.append("</sid-authorization>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			if (Integer.parseInt(respResult) == 0) {
				// The whole reply text is stored for getXMLData, including the result element.
				// Each app element becomes a map of its child elements for getAppList.
				this.xmlData = respMessage;
				this.appList.clear();
				Element appsElement = root.element("apps");
				if (appsElement != null) {
					Iterator<Element> it = appsElement.elementIterator("app");
					while (it.hasNext()) {
						Map<String, String> app = new HashMap<String, String>();
						Iterator<Element> fields = it.next().elementIterator();
						while (fields.hasNext()) {
							Element e = fields.next();
							app.put(e.getName(), e.getText());
						}
						this.appList.add(app);
					}
				}
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 查看用户所拥有的所有权限编码
	 * <p>
	 * 调用后，需要使用 getXMLData 方法来得到应用系统权限列表。<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param userCode
	 *            要查询的用户账号代码
	 * @param appCode
	 *            用户所属应用系统的代码
	 * @return 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 操作失败,返回错误码和错误提示<br>
	 * 0 操作成功.<br>
	 */
	public int Permission_GetUserAllPrivileges(String licenseKey,
			String userCode, String appCode) {
		// Delegates with forceReturn false, which sends "1" in the request.
		return this.Permission_GetUserAllPrivileges(licenseKey, userCode,
				appCode, false);
	}

	/**
	 * 查看用户所拥有的所有权限编码
	 * <p>
	 * 调用后，需要使用 getXMLData 方法来得到应用系统权限列表。<br>
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param userCode
	 *            要查询的用户账号代码
	 * @param appCode
	 *            用户所属应用系统的代码
	 * @param forceReturn
	 *            强制返回标识, true时请求中发送0, false或null时发送1
	 * @return 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 操作失败,返回错误码和错误提示<br>
	 * 0 操作成功.<br>
	 */
	public int Permission_GetUserAllPrivileges(String licenseKey,
			String userCode, String appCode, Boolean forceReturn) {
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		// All three codes are required. forceReturn may be null.
		if (isEmpty(licenseKey) || isEmpty(userCode) || isEmpty(appCode)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		// null is treated as false, so the unboxing in the ternary below never meets null.
		if (forceReturn == null) {
			forceReturn = false;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-authorization>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		reqMessage
				.append("<serviceType>" + GET_USER_ALL_PRIVILEGES
						+ "</serviceType>");
		reqMessage.append("<conditions>");
		reqMessage.append("<userCode>" + escapeXml(userCode) + "</userCode>");
		reqMessage.append("<appCode>" + escapeXml(appCode) + "</appCode>");
		// The mapping is inverted: true sends "0" and false sends "1".
		reqMessage.append("<forceReturn>" + (forceReturn ? "0" : "1")
				+ "</forceReturn>");
		reqMessage.append("</conditions>");
		reqMessage.append("</sid-authorization>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			if (Integer.parseInt(respResult) == 0) {
				// The whole reply text is stored for getXMLData, as in
				// Permission_QueryUserAccessApps.
				this.xmlData = respMessage;
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 检查用户权限
	 * 
	 * @param licenseKey
	 *            电子钥匙编码
	 * @param userCode
	 *            要查询的用户账号代码
	 * @param appCode
	 *            用户所属应用系统的代码
	 * @param privilegeCode
	 *            要检查的权限代码
	 * @return 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <br>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用.”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 1 操作失败,返回错误码和错误提示<br>
	 * 0 操作成功<br>
	 * 
	 */
	public int Permission_CheckUserPrivilege(String licenseKey,
			String userCode, String appCode, String privilegeCode) {
		if (isEmpty(this.serverIp)) {
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,"
					+ "并确保远程服务器已经启用.");
			return 1;
		}
		// All four codes are required.
		if (isEmpty(licenseKey) || isEmpty(userCode) || isEmpty(appCode)
				|| isEmpty(privilegeCode)) {
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return 1;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-authorization>");
		reqMessage.append("<licenseKey>" + escapeXml(licenseKey) + "</licenseKey>");
		reqMessage.append("<serviceType>" + CHECK_USER_PRIVILEGE
				+ "</serviceType>");
		reqMessage.append("<conditions>");
		reqMessage.append("<userCode>" + escapeXml(userCode) + "</userCode>");
		reqMessage.append("<appCode>" + escapeXml(appCode) + "</appCode>");
		// privilegeCode is escaped like the other conditions.
		reqMessage
				.append("<privilegeCode>" + escapeXml(privilegeCode) + "</privilegeCode>");
		reqMessage.append("</conditions>");
		reqMessage.append("</sid-authorization>");
		try {
			MessageRequest messageRequest = new MessageRequest(this.serverIp,
					this.serverPort, this.serverName,
					this.communicationProtocol, this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage
					.toString());
			if (isEmpty(respMessage)) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return 1;
			}
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if (respResult == null) {
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return 1;
			}
			// Only the return value carries the outcome. No field is set on success.
			if (Integer.parseInt(respResult) == 0) {
				return 0;
			} else {
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return 1;
			}
		} catch (EncoderException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return 1;
		} catch (RequestException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return 1;
		} catch (DocumentException e) {
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return 1;
		}
	}

	/**
	 * 解析服务器返回的xml, 不处理DOCTYPE声明和外部实体
	 * */
	private Document parseResponse(String respMessage) throws DocumentException {
		// Parses a reply string into a dom4j document. A new reader is made for each call, so the
		// feature and resolver set below apply to this parse only.
		SAXReader reader = new SAXReader();
		try {
			// This feature makes the parser reject any DOCTYPE, so a reply that declares entities
			// fails and ends as ERROR_CODE_PARSE_RESPONSE.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
			// 解析器不支持该特性时, 至少不加载外部实体
			reader.setEntityResolver(new EntityResolver() {
				// This is the fallback when setFeature throws because the parser does not support
				// the feature. Every external entity then resolves to empty input instead of being
				// loaded.
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
		}
		// Well-formedness errors surface as DocumentException, which every caller maps to
		// ERROR_CODE_PARSE_RESPONSE.
		return reader.read(new StringReader(respMessage));
	}

	/**
	 * 判断字符串是否为空
	 * */
	private boolean isEmpty(String input) {
		// A whitespace-only value counts as empty, so "  " gives true while "0" gives false.
		if (input == null || input.trim().length() <= 0)
			return true;
		return false;
	}

	/**
	 * 转义xml文本内容中的特殊字符
	 * */
	private String escapeXml(String input) {
		// Returns null for null input. Callers check isEmpty first or substitute "" for clientIp,
		// because string concatenation would send the text "null".
		if (input == null)
			return null;
		// The capacity is only a starting size. The output grows when entities are added; for
		// example "&" becomes the five characters "&amp;".
		StringBuilder sb = new StringBuilder(input.length());
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// The five predefined XML entities are replaced. All other characters are copied
			// unchanged. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 设置远程服务的名称
	 * <p>
	 * 输入参数为空时不修改，默认不设值
	 * 
	 * @param serverName
	 *            远程服务的名称
	 * */
	public void setServerName(String serverName) {
		// Blank input keeps the current value, so once a name is set it cannot be reset to null.
		if (!isEmpty(serverName)) {
			this.serverName = serverName;
		}
	}

	/**
	 * 设置通信协议(socket,http,https)
	 * <p>
	 * 默认http,输入参数为空或不是http,socket,https时使用http
	 * 
	 * @param communicationProtocol
	 *            通信协议类型
	 * */
	public void setCommunicationProtocol(String communicationProtocol) {
		if (!isEmpty(communicationProtocol)) {
			// The comparison is case-sensitive: "HTTPS" falls back to "http". Unlike
			// setServerName, blank input resets the value to "http" instead of keeping the
			// previous one.
			if (communicationProtocol.equals("socket")
					|| communicationProtocol.equals("http")
					|| communicationProtocol.equals("https")) {
				this.communicationProtocol = communicationProtocol;
			} else {
				this.communicationProtocol = "http";
			}
		} else {
			this.communicationProtocol = "http";
		}
	}

	/**
	 * 设置字符串编码格式(GBK,UTF-8)
	 * <p>
	 * 默认GBK,输入参数为空或不是GBK,UTF-8时使用GBK
	 * 
	 * @param charset
	 *            字符编码类型
	 * */
	public void setCharset(String charset) {
		if (!isEmpty(charset)) {
			// The comparison is case-sensitive: "utf-8" falls back to "GBK". Blank input also
			// resets the value to "GBK".
			if (charset.equals("GBK") || charset.equals("UTF-8")) {
				this.charset = charset;
			} else {
				this.charset = "GBK";
			}
		} else {
			this.charset = "GBK";
		}
	}

	/**
	 * 获取用户唯一标识。成功调用认证接口时均有返回值；
	 * 
	 * @return 接口返回错误码: 无错误码
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 用户唯一标识
	 * */
	public String getPassport() {
		// Null until a successful call has read a passport element.
		return this.passport;
	}

	/**
	 * 返回单点登录产生的token。成功调用认证接口时会有返回值；
	 * 
	 * @return 接口返回错误码: 无错误码
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 用户单点登录TOKEN
	 * */
	public String getSSOToken() {
		return this.ssoToken;
	}

	/**
	 * 返回用户属性值。认证返回信息中有该属性时才会返回，没有则返回null。
	 * 
	 * @param key
	 *            用户属性名
	 * @return 接口返回错误码: 无错误码
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 用户属性值
	 * */
	public String getUserData(String key) {
		// This guard also covers the case where no call has filled the map yet. A key absent from
		// the reply gives null, while an element that is present but empty gives "".
		if (this.userData == null || this.userData.isEmpty()) {
			return null;
		}
		if (!this.userData.containsKey(key)) {
			return null;
		}
		return this.userData.get(key);
	}

	/**
	 * 获取授权的后端应用帐号列表
	 * <p>
	 * 成功调用认证接口时，从返回信息的accounts节点中读取
	 * 
	 * @return 接口返回错误码: 无错误码
	 * <br>
	 *         接口返回标识符:
	 *         <br>
	 *         应用系统账号列表
	 * */
	public List<String> getAccounts() {
		// Returns the internal list itself, so changes made by the caller are seen by later
		// getAccounts calls.
		return this.accounts;
	}

	/**
	 * 获取查询应用系统后返回的xml
	 * <p>
	 * 在成功调用Permission_QueryUserAccessApps或Permission_GetUserAllPrivileges
	 * 方法后，通过此方法获取查询返回的信息。
	 * 
	 * @return 接口返回错误码: 无错误码
	 * <br>
	 *         接口返回标识符:
	 *         <br>
	 *         应用系统信息的xml字符串
	 * */
	public String getXMLData() {
		return this.xmlData;
	}

	/**
	 * 获取应用系统信息列表
	 * 
	 * @return 接口返回错误码: 无错误码
	 * <br>
	 *         接口返回标识符:
	 *         <br>
	 *         应用系统信息列表
	 * */
	public List<Map<String, String>> getAppList() {
		return this.appList;
	}

	/**
	 * 获取接口调用返回的错误码
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <p>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用!”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 空字符串 无错误码<br>
	 * 错误码字符串,调用失败<br>
	 * 
	 * */
	public String getErrorCode() {
		// Both null and blank map to "". A failure reply without an errorCode element therefore
		// reads the same as no error code.
		return isEmpty(this.errorCode) ? "" : this.errorCode;
	}

	/**
	 * Only the failure paths of the public calls write this field.
	 */
	private void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * 获取接口调用返回的错误消息
	 * <p>
	 * 接口返回错误码: ERROR_CODE_EMPTY_IP-IP地址为空
	 * <br>
	 * ERROR_CODE_EMPTY_PARAMS-输入参数不允许为空
	 * <br>
	 * ERROR_CODE_REQUEST_EXCEPTION-调用服务异常
	 * <br>
	 * ERROR_CODE_EMPTY_RESPONSE-返回信息为空
	 * <br>
	 * ERROR_CODE_EMPTY_RESULT_NODE-返回信息状态节点为空
	 * <br>
	 * ERROR_CODE_PARSE_RESPONSE-解析返回信息失败
	 * <p>
	 * 接口返回消息: “连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,
	 * <br>
	 * 并确保远程服务器已经启用!”
	 * <br>
	 * “接口调用参数不允许为空!”
	 * <br>
	 * “连接认证服务器失败或没有正确返回信息!”
	 * <br>
	 * “接口调用返回信息为空.”
	 * <br>
	 * “接口调用返回信息状态节点为空!”
	 * <br>
	 * “解析返回信息失败!”
	 * <p>
	 * 接口返回标识符:
	 * <br>
	 * 空字符串 无错误消息<br>
	 * 错误消息字符串<br>
	 * 
	 * */
	public String getErrorMsg() {
		// Both null and blank map to "". A failure reply without an errorMsg element therefore
		// gives "".
		return isEmpty(this.errorMsg) ? "" : this.errorMsg;
	}

	/**
	 * Only the failure paths of the public calls write this field.
	 */
	private void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

}
