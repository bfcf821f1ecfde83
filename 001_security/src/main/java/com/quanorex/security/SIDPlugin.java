/*
 * Sends authentication, verification and authorization requests to a remote security server and
 * turns each reply into a success or failure code. Every public call follows the same path: reject
 * a blank server address or blank arguments, build an XML request by string concatenation with
 * escapeXml applied to each caller value, send it through a fresh MessageRequest to server_ip and
 * server_port, parse the reply with parseResponse, and branch on the trimmed text of its result
 * child. Outcomes are left in instance fields rather than returned, so a caller reads getPassport,
 * getUserData, getAccounts, getXMLData or getError after each call, and these reflect the most
 * recent call on that instance.
 */
package com.quanorex.security;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * SID安全平台接口组件类
 *
 */
public class SIDPlugin {
	//认证类型-数字证书
	private static final String AUTH_TYPE_CERTIFICATE = "certificate";
	//认证类型-临时密码
	private static final String AUTH_TYPE_TEMPPASSWORD = "tempPassword";
	//认证类型-LDAP密码
	private static final String AUTH_TYPE_LDAPPASSWORD = "ldapPassword";
	//验证类型-单点登录票据
	private static final String VERIFY_TYPE_TICKET = "ticket";
	//验证类型-数字签名
	private static final String VERIFY_TYPE_SIGNATURE = "signature";
	//授权类型-查询用户访问应用系统
	private static final String QUERY_USER_ACCESS_APPS = "queryUserAccessApps";
	//授权类型-读取用户所有权限信息
	private static final String GET_USER_ALL_PRIVILEGES = "getUserAllPrivileges";
	//授权类型-检查用户具有权限信息
	private static final String CHECK_USER_PRIVILEGE = "checkUserPrivilege";
	
	/**
	 * Checked at the start of each request method. A null or whitespace-only address makes the
	 * call fail with the configuration message before any request is built or sent.
	 */
	private String server_ip; 
	/**
	 * The constructor, the only one here, always replaces this initial value with its serverPort
	 * argument.
	 */
	private int server_port = 5556;
	/**
	 * Set from the reply's passport child on each successful login or ticket check, and null if
	 * the reply has no such child. Failed calls leave it unchanged, as do the signature, privilege
	 * and query methods.
	 */
	private String passport;
	/**
	 * Each successful login or ticket check empties this map before adding the entries of its
	 * reply. A later child element with the same name overwrites the earlier value.
	 */
	private Map<String, String> userData = new HashMap<String, String>();
	/**
	 * Returns the map itself, so a later login or ticket check clears and refills the same object
	 * a caller may still hold.
	 */
	public Map<String, String> getUserData() {
		return userData;
	}

	/**
	 * Each successful login or ticket check empties this list before appending the account names
	 * of its reply, duplicates included.
	 */
	private List<String> accounts = new ArrayList<String>();
	/**
	 * Holds the last failure message, and successful calls do not reset it, so getError can still
	 * return a message from an earlier failed call. It becomes null when a failing reply lacks an
	 * errorMsg child.
	 */
	private String error;
	//查询类接口返回的XML数据
	private String xmlData;
	/**
	 * @param serverIp：远程服务器IP
	 * @param serverPort：远程服务器端口
	 */
	public SIDPlugin(String serverIp,int serverPort){
		// No connection is opened here; each request method creates its own MessageRequest from
		// these two values.
		this.server_ip = serverIp;
		this.server_port = serverPort;
	}
		
	/**
	 * 数字证书验证接口
	 * @param licenseKey：授权的软点ID
	 * @param cert：用户证书
	 * @param random：随机数
	 * @param cipher：随机数密文
	 * @return 0：认证成功；1：认证失败
	 */
	public int EK_VerifyCert(String licenseKey,String cert,String random,String cipher){
		// Checked before the arguments, so a missing server address is reported even when the
		// arguments are also blank.
		if(isEmpty(server_ip)){
			setError("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		// isEmpty also rejects whitespace-only values, so a cert of "  " fails here with the
		// parameter message and nothing is sent.
		if(isEmpty(licenseKey) || isEmpty(cert) || isEmpty(random) || isEmpty(cipher)){
			setError("接口调用参数不正确.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		// Each caller value goes through escapeXml so that characters such as < or & in a
		// certificate or cipher cannot open or close elements. The auth-type constant is written
		// as is.
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-auth>");
		reqMessage.append("<licenseKey>"+escapeXml(licenseKey)+"</licenseKey>");
		reqMessage.append("<auth-type>"+AUTH_TYPE_CERTIFICATE +"</auth-type>");
		reqMessage.append("<auth-token>");
		reqMessage.append("<token-cert>"+escapeXml(cert)+"</token-cert>");
		reqMessage.append("<token-random>"+escapeXml(random)+"</token-random>");
		reqMessage.append("<token-cipher>"+escapeXml(cipher)+"</token-cipher>");
		reqMessage.append("</auth-token>");
		reqMessage.append("</sid-auth>");
		
		try{
			//调用Socket接口去认证服务器认证
			MessageRequest socketRequest = new MessageRequest(server_ip,server_port);
			// Throws RequestException when the request cannot be completed, which the first catch
			// below turns into the connection error message.
			String respMessage = socketRequest.sendMessage(reqMessage.toString());
			// An empty or whitespace-only reply counts as failure before any parsing is attempted.
			if(isEmpty(respMessage)){
				setError("没有正确返回认证信息.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			//解析返回信息
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			// elementTextTrim gives null when the root has no result child. The root element's own
			// name is never checked.
			String respResult = root.elementTextTrim("result");
			if(respResult == null){
				setError("返回结果节点无值!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			// The trimmed result must be an integer: "0" means success and any other number, such
			// as "1", takes the error branch. Non-numeric text throws NumberFormatException out of
			// the method.
			if(Integer.parseInt(respResult)==0){
				String passport = root.elementTextTrim("passport");
				setPassport(passport);
				// Both collections are cleared before filling, so data from a previous user never
				// carries into this result, even when the reply omits userData or accounts.
				userData.clear();
				accounts.clear();
				// Each child of userData becomes one map entry keyed by its element name, with its
				// untrimmed text as the value. For example, a userData element holding a userId
				// child with text u1 yields userId -> u1.
				Element userDataElement = root.element("userData");
				if(userDataElement != null){
					Iterator<Element> it = userDataElement.elementIterator();
					while (it.hasNext()) {
					    Element e = it.next();
					    userData.put(e.getName(), e.getText());
					}
				}
				// Only the text of each accounts child is kept, in document order. The child
				// element names are ignored.
				Element accountsElement = root.element("accounts");
				if(accountsElement != null){
					Iterator<Element> it = accountsElement.elementIterator();
					while (it.hasNext()) {
					    Element e = it.next();
					    accounts.add(e.getText());
					}
					return MessageConstants.SECURITY_SERVICE_SUCCESS;
				}
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}else{
				// If the reply has no errorMsg child, the stored error becomes null and getError
				// returns an empty string.
				String respErrorMsg = root.elementTextTrim("errorMsg");
				setError(respErrorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;				
			}
		}catch(RequestException e1){
			e1.printStackTrace();
			setError("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		} catch (DocumentException e) {
			e.printStackTrace();
			setError("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}



	/**
	 * 数字证书验证接口--将userId保存在Cookie中
	 * @param licenseKey：授权的软点ID
	 * @param cert：用户证书
	 * @param random：随机数
	 * @param cipher：随机数密文
	 * @param response：HttpServletResponse
	 * @return 0：认证成功；1：认证失败
	 */
	public int EK_VerifyCertCookie(String licenseKey,String cert,String random,String cipher,HttpServletResponse response){
		if(isEmpty(server_ip)){
			setError("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(isEmpty(licenseKey) || isEmpty(cert) || isEmpty(random) || isEmpty(cipher)){
			setError("接口调用参数不正确.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		// The request is built exactly as in EK_VerifyCert; only the success handling below
		// differs.
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-auth>");
		reqMessage.append("<licenseKey>"+escapeXml(licenseKey)+"</licenseKey>");
		reqMessage.append("<auth-type>"+AUTH_TYPE_CERTIFICATE +"</auth-type>");
		reqMessage.append("<auth-token>");
		reqMessage.append("<token-cert>"+escapeXml(cert)+"</token-cert>");
		reqMessage.append("<token-random>"+escapeXml(random)+"</token-random>");
		reqMessage.append("<token-cipher>"+escapeXml(cipher)+"</token-cipher>");
		reqMessage.append("</auth-token>");
		reqMessage.append("</sid-auth>");
		
		try{
			//调用Socket接口去认证服务器认证
			MessageRequest socketRequest = new MessageRequest(server_ip,server_port);
			String respMessage = socketRequest.sendMessage(reqMessage.toString());
			if(isEmpty(respMessage)){
				setError("没有正确返回认证信息.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			//解析返回信息
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if(respResult == null){
				setError("返回结果节点无值!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			// On success userData and accounts are filled before the cookie is built, so the
			// userId lookup sees this reply's data rather than a previous call's.
			if(Integer.parseInt(respResult)==0){
				String passport = root.elementTextTrim("passport");
				setPassport(passport);
				userData.clear();
				accounts.clear();
				Element userDataElement = root.element("userData");
				if(userDataElement != null){
					Iterator<Element> it = userDataElement.elementIterator();
					while (it.hasNext()) {
					    Element e = it.next();
					    userData.put(e.getName(), e.getText());
					}
				}
				Element accountsElement = root.element("accounts");
				if(accountsElement != null){
					Iterator<Element> it = accountsElement.elementIterator();
					while (it.hasNext()) {
					    Element e = it.next();
					    accounts.add(e.getText());
					}
				}
				
				//将userId保存在Cookie中
				String userId = userData.get("userId");
				// The value joins the reply's userId to the caller's random with '#'. For example,
				// userId u1 and random 12345 give u1#12345 before encryption. If the reply has no
				// userId entry, string concatenation produces null#12345.
				userId = userId + "#" + random;
				
				// The joined value goes through encryptMessage on the same MessageRequest
				// instance, and the cookie carries that method's output rather than the plain
				// userId.
				Cookie userIdCookie = new Cookie("userId", socketRequest.encryptMessage(userId));
				// A negative max age makes this a session cookie, which the browser discards when
				// it closes instead of storing it.
				userIdCookie.setMaxAge(-1);
				userIdCookie.setDomain(".portal.example");
				// response is used only on this success path, so it must be non-null whenever a
				// login can succeed; failure paths never touch it.
				response.addCookie(userIdCookie);
				
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}else{
				String respErrorMsg = root.elementTextTrim("errorMsg");
				setError(respErrorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;				
			}
		}catch(RequestException e1){
			e1.printStackTrace();
			setError("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		} catch (DocumentException e) {
			e.printStackTrace();
			setError("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}

	
	/**
	 * 用户登陆名和临时密码登录验证接口
	 * @param licenseKey：授权的软点ID
	 * @param loginName：用户登录名
	 * @param password：用户输入的密码
	 * @return 0：认证成功；1：认证失败
	 */
	public int EK_VerifyTempPassword(String licenseKey,String loginName,String password){
		if(isEmpty(server_ip)){
			setError("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		// Uses the same validation as the LDAP variant. Both send loginName and password and
		// differ only in the auth-type value.
		if(isEmpty(licenseKey) || isEmpty(loginName) || isEmpty(password)){
			setError("接口调用参数不正确.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-auth>");
		reqMessage.append("<licenseKey>"+escapeXml(licenseKey)+"</licenseKey>");
		reqMessage.append("<auth-type>"+AUTH_TYPE_TEMPPASSWORD +"</auth-type>");
		reqMessage.append("<auth-token>");
		reqMessage.append("<token-loginName>"+escapeXml(loginName)+"</token-loginName>");
		reqMessage.append("<token-password>"+escapeXml(password)+"</token-password>");
		reqMessage.append("</auth-token>");
		reqMessage.append("</sid-auth>");
		
		try{
			//调用Socket接口去认证服务器认证
			MessageRequest socketRequest = new MessageRequest(server_ip,server_port);
			String respMessage = socketRequest.sendMessage(reqMessage.toString());
			if(isEmpty(respMessage)){
				setError("没有正确返回认证信息.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			//解析返回信息
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String resResult = root.elementTextTrim("result");
			if(resResult == null){
				setError("返回结果节点无值!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			if(Integer.parseInt(resResult)==0){
				String passport = root.elementTextTrim("passport");
				setPassport(passport);
				// This path never reads a userData child, so after success the map stays empty and
				// getUserData returns null for every key, while passport and accounts are
				// refreshed.
				userData.clear();
				accounts.clear();
				Element accountsElement = root.element("accounts");
				if(accountsElement != null){
					Iterator<Element> it = accountsElement.elementIterator();
					while (it.hasNext()) {
					    Element e = it.next();
					    accounts.add(e.getText());
					}
					return MessageConstants.SECURITY_SERVICE_SUCCESS;
				}
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}else{
				String respErrorMsg = root.elementTextTrim("errorMsg");
				setError(respErrorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;				
			}
		}catch(RequestException e1){
			e1.printStackTrace();
			setError("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		} catch (DocumentException e) {
			e.printStackTrace();
			setError("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}
	
	/**
	 * 用户登陆名和用户LDAP密码登录验证接口
	 * @param licenseKey：授权的软点ID
	 * @param loginName：用户登录名
	 * @param password：用户输入的密码
	 * @return 0：认证成功；1：认证失败
	 */
	public int EK_VerifyLdapPassword(String licenseKey,String loginName,String password){
		if(isEmpty(server_ip)){
			setError("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(isEmpty(licenseKey) || isEmpty(loginName) || isEmpty(password)){
			setError("接口调用参数不正确.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-auth>");
		reqMessage.append("<licenseKey>"+escapeXml(licenseKey)+"</licenseKey>");
		reqMessage.append("<auth-type>"+AUTH_TYPE_LDAPPASSWORD +"</auth-type>");
		reqMessage.append("<auth-token>");
		reqMessage.append("<token-loginName>"+escapeXml(loginName)+"</token-loginName>");
		reqMessage.append("<token-password>"+escapeXml(password)+"</token-password>");
		reqMessage.append("</auth-token>");
		reqMessage.append("</sid-auth>");
		
		try{
			//调用Socket接口去认证服务器认证
			MessageRequest socketRequest = new MessageRequest(server_ip,server_port);
			String respMessage = socketRequest.sendMessage(reqMessage.toString());
			if(isEmpty(respMessage)){
				setError("没有正确返回认证信息.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			//解析返回信息
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String resResult = root.elementTextTrim("result");
			if(resResult == null){
				setError("返回结果节点无值!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			// A successful reply is handled exactly as in EK_VerifyCert, filling passport,
			// userData and accounts.
			if(Integer.parseInt(resResult)==0){
				String passport = root.elementTextTrim("passport");
				setPassport(passport);
				userData.clear();
				accounts.clear();
				Element userDataElement = root.element("userData");
				if(userDataElement != null){
					Iterator<Element> it = userDataElement.elementIterator();
					while (it.hasNext()) {
					    Element e = it.next();
					    userData.put(e.getName(), e.getText());
					}
				}
				Element accountsElement = root.element("accounts");
				if(accountsElement != null){
					Iterator<Element> it = accountsElement.elementIterator();
					while (it.hasNext()) {
					    Element e = it.next();
					    accounts.add(e.getText());
					}
					return MessageConstants.SECURITY_SERVICE_SUCCESS;
				}
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}else{
				String respErrorMsg = root.elementTextTrim("errorMsg");
				setError(respErrorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;				
			}
		}catch(RequestException e1){
			e1.printStackTrace();
			setError("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		} catch (DocumentException e) {
			e.printStackTrace();
			setError("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}	
	
	/**
	 * 单点登录票据验证接口
	 * @param licenseKey：授权的软点ID
	 * @param ticket：票据信息
	 * @return 0：验证成功；1：验证失败
	 */
	public int SSO_VerifyTicket(String licenseKey,String ticket){
		if(isEmpty(server_ip)){
			setError("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(isEmpty(licenseKey) || isEmpty(ticket)){
			setError("接口调用参数不正确.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}

		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-verify>");
		reqMessage.append("<licenseKey>"+escapeXml(licenseKey)+"</licenseKey>");
		reqMessage.append("<verify-type>"+VERIFY_TYPE_TICKET +"</verify-type>");
		// The ticket is wrapped in a verify-ticket element under a sid-verify root, not the
		// sid-auth root used by the login methods.
		reqMessage.append("<verify-ticket>"+"<ticket>"+escapeXml(ticket)+"</ticket>"+"</verify-ticket>");
		reqMessage.append("</sid-verify>");

		try{
			//调用Socket接口去认证服务器验证
			MessageRequest socketRequest = new MessageRequest(server_ip,server_port);
			String respMessage = socketRequest.sendMessage(reqMessage.toString());
			if(isEmpty(respMessage)){
				setError("没有正确返回验证信息.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			//解析返回信息
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String resResult = root.elementTextTrim("result");
			if(resResult == null){
				setError("返回结果节点无值!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			if(Integer.parseInt(resResult)==0){
				String passport = root.elementTextTrim("passport");
				setPassport(passport);
				userData.clear();
				// accounts is cleared but never refilled on this path, so after a successful
				// ticket check getAccounts returns an empty list even if the reply carries
				// accounts.
				accounts.clear();
				Element userDataElement = root.element("userData");
				if(userDataElement != null){
					Iterator<Element> it = userDataElement.elementIterator();
					while (it.hasNext()) {
					    Element e = it.next();
					    userData.put(e.getName(), e.getText());
					}
					return MessageConstants.SECURITY_SERVICE_SUCCESS;
				}
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}else{
				String respErrorMsg = root.elementTextTrim("errorMsg");
				setError(respErrorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;				
			}
		}catch(RequestException e1){
			e1.printStackTrace();
			setError("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		} catch (DocumentException e) {
			e.printStackTrace();
			setError("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}
	
	/**
	 * 数字签名验证接口
	 * @param licenseKey：授权的软点ID
	 * @param cert：签名证书
	 * @param plain：明文信息
	 * @param signature：签名信息
	 * @return 0：验证成功；1：验证失败
	 */
	public int EK_VerifySign(String licenseKey,String cert,String plain,String signature){
		if(isEmpty(server_ip)){
			setError("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(isEmpty(licenseKey) || isEmpty(cert) || isEmpty(plain) || isEmpty(signature)){
			setError("接口调用参数不正确.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}

		// The plain text and signature are sent inside verify-sign with no processing beyond XML
		// escaping.
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-verify>");
		reqMessage.append("<licenseKey>"+escapeXml(licenseKey)+"</licenseKey>");
		reqMessage.append("<verify-type>"+VERIFY_TYPE_SIGNATURE +"</verify-type>");
		reqMessage.append("<verify-sign>");
		reqMessage.append("<sign-cert>"+escapeXml(cert)+"</sign-cert>");
		reqMessage.append("<sign-plain>"+escapeXml(plain)+"</sign-plain>");
		reqMessage.append("<sign-signature>"+escapeXml(signature)+"</sign-signature>");
		reqMessage.append("</verify-sign>");
		reqMessage.append("</sid-verify>");

		try{
			//调用Socket接口去认证服务器验证
			MessageRequest socketRequest = new MessageRequest(server_ip,server_port);
			String respMessage = socketRequest.sendMessage(reqMessage.toString());
			if(isEmpty(respMessage)){
				setError("没有正确返回验证信息.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			//解析返回信息
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String resResult = root.elementTextTrim("result");
			if(resResult == null){
				setError("返回结果节点无值!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			// A successful verification stores nothing. Passport, userData, accounts and xmlData
			// keep whatever earlier calls left in them.
			if(Integer.parseInt(resResult)==0){
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}else{
				String respErrorMsg = root.elementTextTrim("errorMsg");
				setError(respErrorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;				
			}
		}catch(RequestException e1){
			e1.printStackTrace();
			setError("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		} catch (DocumentException e) {
			e.printStackTrace();
			setError("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}
	
	/**
	 * 查询用户访问应用系统接口
	 * @param licenseKey：授权的软点ID
	 * @param userCode：用户ID
	 * @return 0：查询成功；1：查询失败
	 */
	public int QueryUserAccessApps(String licenseKey,String userCode){
		if(isEmpty(server_ip)){
			setError("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		// userCode is the only condition sent for this query.
		if(isEmpty(licenseKey) || isEmpty(userCode)){
			setError("接口调用参数不正确.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-authorization>");
		reqMessage.append("<licenseKey>"+escapeXml(licenseKey)+"</licenseKey>");
		reqMessage.append("<serviceType>"+QUERY_USER_ACCESS_APPS +"</serviceType>");
		reqMessage.append("<conditions>");
		reqMessage.append("<userCode>"+escapeXml(userCode)+"</userCode>");
		reqMessage.append("</conditions>");
		reqMessage.append("</sid-authorization>");

		try{
			//调用Socket接口去认证服务器验证
			MessageRequest socketRequest = new MessageRequest(server_ip,server_port);
			String respMessage = socketRequest.sendMessage(reqMessage.toString());
			if(isEmpty(respMessage)){
				setError("没有正确返回认证信息.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			//解析返回信息
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if(respResult == null){
				setError("返回结果节点无值!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			// The whole raw reply string is kept for getXMLData, not the parsed document. On
			// failure xmlData keeps its previous value.
			if(Integer.parseInt(respResult)==0){
				//存放返回的XML数据
				xmlData = respMessage;
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}else{
				String respErrorMsg = root.elementTextTrim("errorMsg");
				setError(respErrorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;				
			}
		}catch(RequestException e1){
			e1.printStackTrace();
			setError("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		} catch (DocumentException e) {
			e.printStackTrace();
			setError("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}
	
	/**
	 * 读取用户所有权限信息接口
	 * @param licenseKey：授权的软点ID
	 * @param userCode：用户ID
	 * @param appCode：应用ID
	 * @return 0：读取成功；1：读取失败
	 */
	public int GetUserAllPrivileges(String licenseKey,String userCode,String appCode){
		// Delegates with forceReturn false, so the request carries forceReturn 1.
		return GetUserAllPrivileges(licenseKey,userCode,appCode,false);
	}
	
	/**
	 * Takes a boxed Boolean so callers may pass null, which is treated as false below.
	 */
	public int GetUserAllPrivileges(String licenseKey,String userCode,String appCode,Boolean forceReturn){
		if(isEmpty(server_ip)){
			setError("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(isEmpty(licenseKey) || isEmpty(userCode) || isEmpty(appCode)){
			setError("接口调用参数不正确.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		// Without this, unboxing a null forceReturn in the conditional below would throw
		// NullPointerException.
		if(forceReturn == null){
			forceReturn = false;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-authorization>");
		reqMessage.append("<licenseKey>"+escapeXml(licenseKey)+"</licenseKey>");
		reqMessage.append("<serviceType>"+GET_USER_ALL_PRIVILEGES +"</serviceType>");
		reqMessage.append("<conditions>");
		reqMessage.append("<userCode>"+escapeXml(userCode)+"</userCode>");
		reqMessage.append("<appCode>"+escapeXml(appCode)+"</appCode>");
		//forceReturn为true时传0，否则传1
		reqMessage.append("<forceReturn>"+(forceReturn?"0":"1")+"</forceReturn>");
		reqMessage.append("</conditions>");
		reqMessage.append("</sid-authorization>");

		try{
			//调用Socket接口去认证服务器验证
			MessageRequest socketRequest = new MessageRequest(server_ip,server_port);
			String respMessage = socketRequest.sendMessage(reqMessage.toString());
			if(isEmpty(respMessage)){
				setError("没有正确返回认证信息.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			//解析返回信息
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if(respResult == null){
				setError("返回结果节点无值!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			// The raw reply replaces xmlData, overwriting anything QueryUserAccessApps stored,
			// because both methods share the field.
			if(Integer.parseInt(respResult)==0){
				//存放返回的XML数据
				xmlData = respMessage;
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}else{
				String respErrorMsg = root.elementTextTrim("errorMsg");
				setError(respErrorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;				
			}
		}catch(RequestException e1){
			e1.printStackTrace();
			setError("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		} catch (DocumentException e) {
			e.printStackTrace();
			setError("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}	
	}
	
	/**
	 * 检查用户具有权限信息接口
	 * @param licenseKey：授权的软点ID
	 * @param userCode：用户ID
	 * @param appCode：应用ID
	 * @param privilegeCode：权限ID
	 * @return 0：操作成功；1：操作失败
	 */
	public int CheckUserPrivilege(String licenseKey,String userCode,String appCode,String privilegeCode){
		if(isEmpty(server_ip)){
			setError("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(isEmpty(licenseKey) || isEmpty(userCode) || isEmpty(appCode) || isEmpty(privilegeCode)){
			setError("接口调用参数不正确.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}

		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
		reqMessage.append("<sid-authorization>");
		reqMessage.append("<licenseKey>"+escapeXml(licenseKey)+"</licenseKey>");
		reqMessage.append("<serviceType>"+CHECK_USER_PRIVILEGE +"</serviceType>");
		reqMessage.append("<conditions>");
		reqMessage.append("<userCode>"+escapeXml(userCode)+"</userCode>");
		reqMessage.append("<appCode>"+escapeXml(appCode)+"</appCode>");
		reqMessage.append("<privilegeCode>"+escapeXml(privilegeCode)+"</privilegeCode>");
		reqMessage.append("</conditions>");
		reqMessage.append("</sid-authorization>");

		try{
			//调用Socket接口去认证服务器验证
			MessageRequest socketRequest = new MessageRequest(server_ip,server_port);
			String respMessage = socketRequest.sendMessage(reqMessage.toString());
			if(isEmpty(respMessage)){
				setError("没有正确返回认证信息.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			//解析返回信息
			Document document = parseResponse(respMessage);
			Element root = document.getRootElement();
			String respResult = root.elementTextTrim("result");
			if(respResult == null){
				setError("返回结果节点无值!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			// Success is decided by the result value alone; no other part of the reply is stored.
			if(Integer.parseInt(respResult)==0){
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}else{
				String respErrorMsg = root.elementTextTrim("errorMsg");
				setError(respErrorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;				
			}
		}catch(RequestException e1){
			e1.printStackTrace();
			setError("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		} catch (DocumentException e) {
			e.printStackTrace();
			setError("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}	
	}
	
	//解析返回的XML，不加载外部实体
	private Document parseResponse(String text) throws DocumentException{
		// A new reader is created for each call, so the feature settings are applied fresh every
		// time and no reader is shared between calls.
		SAXReader reader = new SAXReader();
		try{
			// These three features stop the parser from resolving external general entities,
			// external parameter entities and an external DTD while it reads the reply.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}catch(SAXException e){
			//解析器不支持该特性时按默认设置解析
			e.printStackTrace();
		}
		// Because the reply is read from a StringReader, the text is already a Java string, and
		// the encoding named in any XML declaration is not used to decode bytes.
		return reader.read(new StringReader(text));
	}
	
	//转义XML特殊字符
	private String escapeXml(String input){
		// Null passes through unchanged. Every caller checks its arguments with isEmpty first, so
		// a null value is rejected before it reaches this method.
		if(input == null){
			return null;
		}
		// Capacity starts at the input length, and each escaped character adds more. For example,
		// a<b&c (5 chars) becomes a&lt;b&amp;c (11 chars).
		StringBuilder sb = new StringBuilder(input.length());
		for(int i = 0; i < input.length(); i++){
			char c = input.charAt(i);
			// All five XML special characters are replaced, quotes included, so the result is
			// usable in both element text and attribute values. All other characters are copied
			// unchanged.
			switch(c){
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
	
	private boolean isEmpty(String input){
		// Trims before measuring, so a string of only spaces or tabs counts as empty, just like
		// null.
		if(input == null || input.trim().length() <= 0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns the passport from the most recent successful login or ticket check on this instance.
	 */
	public String getPassport() {
		return passport;
	}
	private void setPassport(String passport) {
		this.passport = passport;
	}
	public String getError() {
		// Never returns null: a null or blank message becomes an empty string.
		return (isEmpty(error)? "" : error);
	}
	private void setError(String error) {
		this.error = error;
	}
	public String getUserData(String key){
		// Returns null both for a missing key and when the map is empty. A key that is present
		// with empty element text returns that empty string.
		if(userData == null || userData.isEmpty()){
			return null;
		}else{
			if(!userData.containsKey(key)){
				return null;
			}else{
				return userData.get(key);
			}
		}
	}
	/**
	 * Returns the list itself, so the next login or ticket check on this instance clears and
	 * refills the same list a caller may be holding.
	 */
	public List<String> getAccounts() {
		return accounts;
	}

	/**
	 * Null until QueryUserAccessApps or GetUserAllPrivileges succeeds, after which it holds the
	 * unparsed reply text of the latest success.
	 */
	public String getXMLData() {
		return xmlData;
	}
	
}
