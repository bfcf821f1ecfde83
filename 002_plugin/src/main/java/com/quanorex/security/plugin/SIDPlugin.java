/*
 * Talks to a remote authentication server over an XML message protocol. Each request method checks
 * its arguments, builds an XML request rooted at sid-auth, sid-security or sid-verify, sends it
 * through a new MessageRequest built from the instance's connection fields, and parses the reply
 * with dom4j. A reply counts as successful only when its result element parses to 0; otherwise the
 * reply's errorCode and errorMsg are copied into the instance. Successful logins and verifications
 * overwrite shared result fields (passport, ssoToken, userData, accounts, userAuthorizedApps,
 * sequenceID), which callers read through the getters afterwards. The protocol, charset, server
 * name, proxy app code, client IP and app-query setters must be called before the request they are
 * meant to affect.
 */
package com.quanorex.security.plugin;

import com.quanorex.security.crypto.EncoderException;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * SID产品的JAVA接入插件类
 * 本插件采用XML通信格式，向远程认证服务器发送认证、安全及验证请求，并解析返回信息。
 */
public class SIDPlugin
{
	// 登录方式
	// 1、证书登录，签名数据验证方式
	private static final String AUTH_TYPE_CERTIFICATE = "CertAuth";
	
	// 2、证书登录，证书/随机数/签名验证方式
	private static final String AUTH_TYPE_CERTIFICATE_V5 = "EKeyAuthV5";
	
	// 3、用户名密码登录
	private static final String AUTH_TYPE_USERPASSWORD = "UserPasswordAuth";
	
	// 4、临时密码登录
	private static final String AUTH_TYPE_TEMPPASSWORD = "TempPasswordAuth";
	
	// 5、AD域登录
	private static final String AUTH_TYPE_LDAPPASSWORD = "LDAPPasswordAuth";
	
	// 6、V3版USB KEY证书登录
	private static final String AUTH_TYPE_CERTIFICATE_V3 = "EKeyAuthV3";
	
	// 7、动态短信认证
	private static final String AUTH_TYPE_SMS_CODE = "SMSCodeAuth";
	
	// 1、修改PIN码
	private static final String SECURITY_TYPE_UPDATE_PIN = "updatePIN";
	
	// 2、动态短信发送
	private static final String SECURITY_TYPE_SEND_SMS_CODE = "sendSMSCode";
	
	// 3、获取令牌
	private static final String SECURITY_TYPE_GET_SSO_TOKEN = "getSSOToken";
	
	// 验证方式
	// 1、系统票据验证方式
	private static final String VERIFY_TYPE_TICKET = "ticket";
	
	// 2、签名验证方式
	private static final String VERIFY_TYPE_SIGNATURE = "signature";
	
	// 3、客户端票据验证方式
	private static final String VERIFY_TYPE_CLIENT_TICKET = "clientTicket";
	
	// 4、网页令牌验证方式
	private static final String VERIFY_TYPE_WEB_TOKEN = "webToken";
	
	// 通信参数属性
	private String serverIp,serverName,communicationProtocol,charset;
	/**
	 * Port handed to every MessageRequest. The constructor's argument always replaces the 80 it
	 * writes first. Security_VerifyTicket may use a per-call port taken from a DT- ticket without
	 * changing this field.
	 */
	private int serverPort;
	
	/**
	 * Controls both directions of the authorized-app exchange. Requests that carry a
	 * queryAuthorizedApps element send "0" when this is true and "1" when it is false. Replies are
	 * scanned for a userAuthorizedApps list only when it is true. The constructor sets it to
	 * false.
	 */
	private boolean queryAuthorizedApps;
	/**
	 * proxyAppCode is read only by Security_SendSMSCode and Auth_VerifySMSCode, which send it as
	 * app-code and fall back to the licenseKey when it is null or blank. clientIP is placed in
	 * token-clientIp of auth requests; a null or blank value produces an empty element.
	 */
	private String proxyAppCode,clientIP;
	
	// 返回信息属性
	private String passport,ssoToken,sequenceID;
	/**
	 * Filled from the children of the reply's userData element and keyed by each child's tag name,
	 * so a repeated tag keeps only its last value. A successful login or verification clears it
	 * before refilling, so entries from an earlier reply do not survive into a later one.
	 */
	private Map<String,String> userData = new HashMap<String, String>();
	/**
	 * Account texts in the order their elements appear in the reply's accounts node. Duplicates
	 * are kept because this is a list, and an absent node leaves it empty after the clear.
	 */
	private List<String> accounts = new ArrayList<String>();
	/**
	 * Application codes split from the reply's "|"-separated userAuthorizedApps text. It stays
	 * empty whenever queryAuthorizedApps is false, even if the server sends a list.
	 */
	private List<String> userAuthorizedApps = new ArrayList<String>();
	
	// 错误信息属性
	private String errorCode,errorMsg;
	
	/**
	 * 功能：SIDPlugin类构造函数
	 * 参数：serverIP--要连接的远程服务器的IP地址
	 * 参数：serverPort--要连接的远程服务器的端口号
	 */
	public SIDPlugin(String serverIP, int serverPort)
	{
		// These defaults hold until setCommunicationProtocol or setCharset runs. serverName is
		// left null, and the port written here is replaced a few lines below by the constructor
		// argument.
		this.communicationProtocol = "http";
		this.charset = "GBK";
		this.serverPort = 80;
		
		// The query flag and the optional per-request extras start off. Until the setters change
		// them, requests send "1" for app querying, no proxy app code and an empty client IP.
		this.queryAuthorizedApps = false;
		this.proxyAppCode = null;
		this.clientIP = null;
		
		this.userData = new HashMap<String, String>(); 
		this.accounts = new ArrayList<String>();
		this.userAuthorizedApps = new ArrayList<String>();
		
		// The address is stored without checks. A null or blank value is caught later by each
		// request method's first check, which fails with ERROR_CODE_EMPTY_IP before any network
		// work.
		this.serverIp = serverIP;
		this.serverPort = serverPort;
	}

	/**
	 * 功能：证书登录，提交用户证书、随机数及签名
	 * 参数：licenseKey--授权码
	 * 参数：cert--用户证书
	 * 参数：random--用户随机数
	 * 参数：cipher--用户签名后的随机数
	 * 返回：登录成功(返回0)
	 * 返回：登录失败(返回1)
	 * 注意：成功登录后可以获取用户个性化数据信息数据项
	 */	
	public int Auth_VerifyCert(String licenseKey, String cert, String random, String cipher)
	{
		// Passing null for both the response and the cookie settings skips the cookie-setting
		// check and the cookie write. The token is then only kept in memory for getSSOToken.
		return Auth_VerifyCert(licenseKey,cert,random,cipher,null,null);
	}
	
	/**
	 * 功能：证书登录，提交用户证书、随机数及签名
	 * 参数：其余四个与上面函数相同
	 * 参数：response-HTTP响应对象，用于写入SSO令牌Cookie
	 * 参数：cookieConfig-Cookie设置参数
	 * 返回：成功(返回0)
	 * 返回：失败(返回1)
	 * 注意：传入response和cookieConfig时，登录成功后将SSO令牌写入Cookie
	 */	
	public int Auth_VerifyCert(String licenseKey, String cert, String random, String cipher, HttpServletResponse response, Map<String,String> cookieConfig)
	{
		// Checks run in a fixed order: the server address first, then any blank argument. A call
		// with both problems therefore reports ERROR_CODE_EMPTY_IP. Neither check contacts the
		// server or touches the result fields.
		if(isEmpty(this.serverIp))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		else if(isEmpty(licenseKey)||isEmpty(cert)||isEmpty(random)||isEmpty(cipher))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		// The request is assembled as text. Caller-supplied token values go through escapeXml, so
		// a character such as & or < in a certificate or cipher cannot end an element early.
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
	    reqMessage.append("<sid-auth>");
	    reqMessage.append("<licenseKey>"+licenseKey+"</licenseKey>");
	    // EKeyAuthV5 pairs the certificate, the random challenge and its signature in separate
	    // elements. Auth_VerifyCertExt instead sends a single signature blob under CertAuth.
	    reqMessage.append("<auth-type>"+SIDPlugin.AUTH_TYPE_CERTIFICATE_V5+"</auth-type>");
	    // The flag is encoded as true → "0" and false → "1". The reply parsing further down reads
	    // the same field to decide whether to collect the app list.
	    reqMessage.append("<auth-queryAuthorizedApps>"+(this.queryAuthorizedApps?"0":"1")+"</auth-queryAuthorizedApps>");
	    reqMessage.append("<auth-token>");
	    reqMessage.append("<token-cert>"+this.escapeXml(cert)+"</token-cert>");
	    reqMessage.append("<token-random>"+this.escapeXml(random)+"</token-random>");
	    reqMessage.append("<token-cipher>"+this.escapeXml(cipher)+"</token-cipher>");
	    // The token-clientIp element is always present. An unset client IP yields an empty element
	    // rather than no element.
	    reqMessage.append("<token-clientIp>"+(this.isEmpty(this.clientIP)?"":this.clientIP)+"</token-clientIp>");
	    reqMessage.append("</auth-token>");
	    reqMessage.append("</sid-auth>");
    	try
		{
			// A new MessageRequest is built for each call from the current field values, so a
			// setter called between two requests changes only the later one. EncoderException and
			// RequestException from this step or from sendMessage land in the catch blocks below.
			MessageRequest messageRequest = new MessageRequest(this.serverIp,this.serverPort,this.serverName,this.communicationProtocol,this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage.toString());
			// A null or whitespace-only reply is reported as ERROR_CODE_EMPTY_RESPONSE before
			// parsing, so DocumentHelper never receives empty text.
			if(this.isEmpty(respMessage))
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			// Malformed XML makes parseText throw DocumentException, which the catch below turns
			// into ERROR_CODE_PARSE_RESPONSE. The root element's name is not checked.
			Document document = DocumentHelper.parseText(respMessage);
			Element root = document.getRootElement();
			
			// elementTextTrim yields null only when the child element is absent. An empty result
			// element yields "" instead, and that value reaches Integer.parseInt.
			String respResult = root.elementTextTrim("result");
			if(respResult == null)
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			// Only the value 0 counts as success; "1", "-1" or any other integer takes the error
			// branch. Non-integer text such as "" raises NumberFormatException, which none of the
			// catch blocks here handles, so it propagates to the caller.
			if(Integer.parseInt(respResult) == 0)
			{
				// Cookie settings are checked before any result field is touched. When a response
				// and a non-empty map are supplied, all five keys (cookieMaxAge, cookiePath,
				// cookieName, cookieSecure and cookieDomain) must be non-blank. A failure here
				// returns without updating passport, userData or the other results, even though
				// the server accepted the login.
				if(response!=null && cookieConfig!=null && !cookieConfig.isEmpty() 
				&& (this.isEmpty(cookieConfig.get("cookieMaxAge")) 
				|| this.isEmpty(cookieConfig.get("cookiePath")) 
				|| this.isEmpty(cookieConfig.get("cookieName")) 
				|| this.isEmpty(cookieConfig.get("cookieSecure")) 
				|| this.isEmpty(cookieConfig.get("cookieDomain"))))
				{
					this.setErrorCode("ERROR_CODE_COOKIE_CONFIG");
					this.setErrorMsg("Cookie设置参数错误!");
					return MessageConstants.SECURITY_SERVICE_FAILURE;
				}
				// From here on, the previous results are replaced. passport is read from the reply
				// and the three collections are emptied before refilling, so the getters never
				// return a mix of two replies' entries.
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.userAuthorizedApps.clear();
				// Read before the cookie block because the cookie's value is this token. An absent
				// ssoToken element stores null.
				this.ssoToken = root.elementTextTrim("ssoToken");
				
				if(response!=null && cookieConfig!=null && !cookieConfig.isEmpty())
				{
					// Cookie attributes come straight from the map. cookieMaxAge must parse as an
					// integer: "3600" keeps the cookie for an hour, while a negative value such as
					// "-1" makes it last only for the browser session. cookieSecure is true only
					// for the text "true" in any letter case, so "yes" or "1" yields a non-secure
					// cookie.
					Cookie cookie = new Cookie(cookieConfig.get("cookieName"),this.ssoToken);
		        	cookie.setMaxAge(Integer.parseInt(cookieConfig.get("cookieMaxAge")));
		        	cookie.setPath(cookieConfig.get("cookiePath"));
		        	cookie.setDomain(cookieConfig.get("cookieDomain"));
		        	cookie.setSecure(Boolean.parseBoolean(cookieConfig.get("cookieSecure")));
		        	response.addCookie(cookie);
				}
				// Each child of userData becomes one map entry; for example, a dept child with
				// text R1 and a level child with text 3 give {dept=R1, level=3}. getText is used
				// without trimming, so whitespace around a value is kept.
				Element userDataElement = root.element("userData");
				if(userDataElement != null)
				{
					Iterator<Element> it = userDataElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.userData.put(e.getName(), e.getText());
					}
				}
				// Only direct children of accounts are read. Each child contributes its raw text,
				// whatever its tag name.
				Element accountsElement = root.element("accounts");
				if(accountsElement != null)
				{
					Iterator<Element> it = accountsElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.accounts.add(e.getText());
					}
				}
				// A missing userAuthorizedApps element becomes "", so the isEmpty test below needs
				// no separate null check. The trimmed text is fetched twice: once for the null
				// test and once for the value.
				String userAuthorizedApps = root.elementTextTrim("userAuthorizedApps")==null?"":root.elementTextTrim("userAuthorizedApps");
				if(this.queryAuthorizedApps && !this.isEmpty(userAuthorizedApps))
				{
					// StringTokenizer drops empty fields, so "OA|CRM||HR|" yields three entries:
					// OA, CRM and HR. countTokens sizes the array before any token is consumed, so
					// the loop reads exactly that many.
					StringTokenizer appTokenizer = new StringTokenizer(userAuthorizedApps,"|");
			        String[] params = new String[appTokenizer.countTokens()];
			        for(int i = 0; i < params.length; i++)
			        {
			        	params[i] = appTokenizer.nextToken();
			        	this.userAuthorizedApps.add(params[i]);
			        }
				}
				// Success leaves errorCode and errorMsg as they were. After a failure followed by
				// a success, getErrorCode still returns the earlier code, so callers should rely
				// on the return value to judge the outcome.
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}
			else
			{
				// The server's own code and message are copied verbatim. If either element is
				// missing, the field becomes null and the matching getter reports "". Result
				// fields from any earlier successful call stay as they were.
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);	
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}
		catch(EncoderException e)
		{
			// EncoderException and RequestException share the code ERROR_CODE_REQUEST_EXCEPTION
			// and differ only in their message. Callers wanting to tell them apart must compare
			// getErrorMsg.
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(RequestException e)
		{
			// The stack trace goes to standard error and the exception is not rethrown. The caller
			// sees only the failure return and the stored error fields.
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(DocumentException e)
		{
			// Parse failures get their own code, so callers can tell an unreadable reply apart
			// from a failure while sending.
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}
	
	/**
	 * 功能：证书登录，提交用户签名数据
	 * 参数：licenseKey--授权码
	 * 参数：signatureData--用户签名数据
	 * 返回：成功(返回0)
	 * 返回：失败(返回1)
	 * 注意：成功登录后可以获取用户个性化信息数据项
	 */
	public int Auth_VerifyCertExt(String licenseKey, String signatureData)
	{
		// Delegates with no response or cookie settings, so a successful signature login stores
		// the token only in memory.
		return Auth_VerifyCertExt(licenseKey,signatureData,null,null);
	}
	


	/**
	 * 功能：证书登录，提交用户签名数据
	 * 参数：其余参数与上面函数相同
	 * 参数：response-HTTP响应对象，用于写入SSO令牌Cookie
	 * 参数：cookieConfig-Cookie设置参数
	 * 返回：成功(返回0)
	 * 返回：失败(返回1)
	 * 注意：传入response和cookieConfig时，登录成功后将SSO令牌写入Cookie
	 */
	public int Auth_VerifyCertExt(String licenseKey, String signatureData, HttpServletResponse response, Map<String,String> cookieConfig)
	{
		// Validation follows the same order as Auth_VerifyCert: the server address is tested
		// before the two arguments.
		if(this.isEmpty(this.serverIp))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		else if(isEmpty(licenseKey)||isEmpty(signatureData))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
	    reqMessage.append("<sid-auth>");
	    reqMessage.append("<licenseKey>"+licenseKey+"</licenseKey>");
	    // CertAuth sends the whole signed blob in one token-signatureData element, instead of the
	    // separate cert, random and cipher elements used by EKeyAuthV5.
	    reqMessage.append("<auth-type>"+SIDPlugin.AUTH_TYPE_CERTIFICATE+"</auth-type>");
	    reqMessage.append("<auth-queryAuthorizedApps>"+(this.queryAuthorizedApps?"0":"1")+"</auth-queryAuthorizedApps>");
	    reqMessage.append("<auth-token>");
	    // The signature data is escaped like every other caller-supplied token value before it is
	    // placed in the request.
	    reqMessage.append("<token-signatureData>"+this.escapeXml(signatureData)+"</token-signatureData>");
	    reqMessage.append("<token-clientIp>"+(this.isEmpty(this.clientIP)?"":this.clientIP)+"</token-clientIp>");
	    reqMessage.append("</auth-token>");
	    reqMessage.append("</sid-auth>");
    	try
		{
			// Connection values are read from the fields at the moment of the call, exactly as in
			// the other request methods.
			MessageRequest messageRequest = new MessageRequest(this.serverIp,this.serverPort,this.serverName,this.communicationProtocol,this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage.toString());
			if(this.isEmpty(respMessage))
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			Document document = DocumentHelper.parseText(respMessage);
			Element root = document.getRootElement();
			
			String respResult = root.elementTextTrim("result");
			if(respResult == null)
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			// Success handling below mirrors Auth_VerifyCert: cookie settings are checked first,
			// then passport, ssoToken, the optional cookie, userData, accounts and the app list
			// are processed.
			if(Integer.parseInt(respResult) == 0)
			{
				// With a null response, or a null or empty map, this whole test is false and the
				// login proceeds without any cookie. The two-argument overload always takes this
				// path.
				if(response!=null && cookieConfig!=null && !cookieConfig.isEmpty() 
				&& (this.isEmpty(cookieConfig.get("cookieMaxAge")) 
				|| this.isEmpty(cookieConfig.get("cookiePath")) 
				|| this.isEmpty(cookieConfig.get("cookieName")) 
				|| this.isEmpty(cookieConfig.get("cookieSecure")) 
				|| this.isEmpty(cookieConfig.get("cookieDomain"))))
				{
					this.setErrorCode("ERROR_CODE_COOKIE_CONFIG");
					this.setErrorMsg("Cookie设置参数错误!");
					return MessageConstants.SECURITY_SERVICE_FAILURE;
				}
				// Results are replaced only after the cookie check, so a rejected cookie
				// configuration keeps the previous passport readable through getPassport.
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.userAuthorizedApps.clear();
				this.ssoToken = root.elementTextTrim("ssoToken");
				
				// The cookie is added to the response before the rest of the reply is parsed, so
				// it is already on the response while userData and accounts are still being read.
				if(response!=null && cookieConfig!=null && !cookieConfig.isEmpty())
				{
					Cookie cookie = new Cookie(cookieConfig.get("cookieName"),this.ssoToken);
		        	cookie.setMaxAge(Integer.parseInt(cookieConfig.get("cookieMaxAge")));
		        	cookie.setPath(cookieConfig.get("cookiePath"));
		        	cookie.setDomain(cookieConfig.get("cookieDomain"));
		        	cookie.setSecure(Boolean.parseBoolean(cookieConfig.get("cookieSecure")));
		        	response.addCookie(cookie);
				}
				Element userDataElement = root.element("userData");
				if(userDataElement != null)
				{
					Iterator<Element> it = userDataElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.userData.put(e.getName(), e.getText());
					}
				}
				Element accountsElement = root.element("accounts");
				if(accountsElement != null)
				{
					Iterator<Element> it = accountsElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.accounts.add(e.getText());
					}
				}
				// The list is parsed only when the flag was set before this call. Setting the flag
				// afterwards does not fill the list retroactively.
				String userAuthorizedApps = root.elementTextTrim("userAuthorizedApps")==null?"":root.elementTextTrim("userAuthorizedApps");
				if(this.queryAuthorizedApps && !this.isEmpty(userAuthorizedApps))
				{
					StringTokenizer appTokenizer = new StringTokenizer(userAuthorizedApps,"|");
			        String[] params = new String[appTokenizer.countTokens()];
			        for(int i = 0; i < params.length; i++)
			        {
			        	params[i] = appTokenizer.nextToken();
			        	this.userAuthorizedApps.add(params[i]);
			        }
				}
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}
			else
			{
				// Any result other than 0 ends here, and no result field is changed.
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}
		catch(EncoderException e)
		{
			// Failures during sending or parsing are recorded in the error fields and never thrown
			// to the caller.
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(RequestException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(DocumentException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}
	
	/**
	 * 功能：V3版USB KEY证书登录
	 * 参数：licenseKey--授权码
	 * 参数：cipher--密文数据
	 * 参数：random--用户随机数
	 * 返回：成功(返回0)
	 * 返回：失败(返回1)
	 * 注意：成功登录后可以获取用户个性化信息数据项
	 */
	public int Auth_VerifyV3Cert(String licenseKey, String cipher, String random)
	{
		// Unlike the certificate methods, this uses two separate if statements rather than
		// else-if, with the same effect: the first failing check returns.
		if(this.isEmpty(this.serverIp))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(this.isEmpty(licenseKey)||this.isEmpty(cipher)||this.isEmpty(random))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
	    reqMessage.append("<sid-auth>");
	    reqMessage.append("<licenseKey>"+licenseKey+"</licenseKey>");
	    // EKeyAuthV3 requests carry no queryAuthorizedApps element and place cipher before random
	    // inside auth-token.
	    reqMessage.append("<auth-type>"+SIDPlugin.AUTH_TYPE_CERTIFICATE_V3+"</auth-type>");
	    reqMessage.append("<auth-token>");
	    reqMessage.append("<token-cipher>"+this.escapeXml(cipher)+"</token-cipher>");
	    reqMessage.append("<token-random>"+this.escapeXml(random)+"</token-random>");
	    reqMessage.append("<token-clientIp>"+(this.isEmpty(this.clientIP)?"":this.clientIP)+"</token-clientIp>");
	    reqMessage.append("</auth-token>");
	    reqMessage.append("</sid-auth>");
    	try
		{
			MessageRequest messageRequest = new MessageRequest(this.serverIp,this.serverPort,this.serverName,this.communicationProtocol,this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage.toString());
			if(this.isEmpty(respMessage))
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			Document document = DocumentHelper.parseText(respMessage);
			Element root = document.getRootElement();
			
			String respResult = root.elementTextTrim("result");
			if(respResult == null)
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			if(Integer.parseInt(respResult) == 0)
			{
				// userAuthorizedApps is cleared here but never refilled in this method. After a V3
				// login, getUserAuthorizedApps is empty regardless of queryAuthorizedApps.
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.userAuthorizedApps.clear();
				// This login type takes no response or cookie settings, so the token read here is
				// available only through getSSOToken.
				this.ssoToken = root.elementTextTrim("ssoToken");
				
				Element userDataElement = root.element("userData");
				if(userDataElement != null)
				{
					Iterator<Element> it = userDataElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.userData.put(e.getName(), e.getText());
					}
				}
				// Accounts are gathered the same way as in the other logins: one entry per child
				// element, in document order.
				Element accountsElement = root.element("accounts");
				if(accountsElement != null)
				{
					Iterator<Element> it = accountsElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.accounts.add(e.getText());
					}
				}
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}
			else
			{
				// The error branch writes only the two error fields and leaves every result from
				// earlier calls in place.
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}
		catch(EncoderException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(RequestException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(DocumentException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}	
	
	/**
	 * 功能：用户名密码登录
	 * 参数：licenseKey--授权码
	 * 参数：loginName--用户标识信息
	 * 参数：password--用户密码信息
	 * 返回：成功(返回0)
	 * 返回：失败(返回1)
	 * 注意：成功登录后可以获取用户个性化信息数据项
	 */
	public int Auth_VerifyUserPassword(String licenseKey, String loginName, String password)
	{
		// Delegates with a null response and null cookie settings, so no cookie is written and the
		// cookie-setting check never runs.
		return Auth_VerifyUserPassword(licenseKey,loginName,password,null,null);
	}	
	
	/**
	 * 功能：用户名密码登录
	 * 参数：其余参数与上面函数相同
	 * 参数：response-HTTP响应对象，用于写入SSO令牌Cookie
	 * 参数：cookieConfig-Cookie设置参数
	 * 返回：成功(返回0)
	 * 返回：失败(返回1)
	 * 注意：传入response和cookieConfig时，登录成功后将SSO令牌写入Cookie
	 */
	public int Auth_VerifyUserPassword(String licenseKey, String loginName, String password,HttpServletResponse response,Map<String,String> cookieConfig)
	{
		// The server address check comes before the argument checks. isEmpty trims, so a password
		// of only spaces counts as missing and is rejected here.
		if(this.isEmpty(this.serverIp))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(this.isEmpty(licenseKey)||this.isEmpty(loginName)||this.isEmpty(password))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
	    reqMessage.append("<sid-auth>");
	    reqMessage.append("<licenseKey>"+licenseKey+"</licenseKey>");
	    reqMessage.append("<auth-type>"+SIDPlugin.AUTH_TYPE_USERPASSWORD+"</auth-type>");
	    reqMessage.append("<auth-queryAuthorizedApps>"+(this.queryAuthorizedApps?"0":"1")+"</auth-queryAuthorizedApps>");
	    reqMessage.append("<auth-token>");
	    // The login name and password are escaped. A password such as a<b&c is sent as
	    // a&lt;b&amp;c, and the server recovers the original characters when it parses the XML.
	    reqMessage.append("<token-loginName>"+this.escapeXml(loginName)+"</token-loginName>");
	    reqMessage.append("<token-password>"+this.escapeXml(password)+"</token-password>");
	    reqMessage.append("<token-clientIp>"+(this.isEmpty(this.clientIP)?"":this.clientIP)+"</token-clientIp>");
	    reqMessage.append("</auth-token>");
	    reqMessage.append("</sid-auth>");
    	try
		{
			// Each call opens its own MessageRequest; nothing from previous requests is reused.
			MessageRequest messageRequest = new MessageRequest(this.serverIp,this.serverPort,this.serverName,this.communicationProtocol,this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage.toString());
			if(this.isEmpty(respMessage))
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			Document document = DocumentHelper.parseText(respMessage);
			Element root = document.getRootElement();
			
			String respResult = root.elementTextTrim("result");
			if(respResult == null)
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			if(Integer.parseInt(respResult) == 0)
			{
				// Cookie settings are checked only after the server reports success, so a bad
				// configuration is not detected on failed logins.
				if(response!=null && cookieConfig!=null && !cookieConfig.isEmpty() 
				&& (this.isEmpty(cookieConfig.get("cookieMaxAge")) 
				|| this.isEmpty(cookieConfig.get("cookiePath")) 
				|| this.isEmpty(cookieConfig.get("cookieName")) 
				|| this.isEmpty(cookieConfig.get("cookieSecure")) 
				|| this.isEmpty(cookieConfig.get("cookieDomain"))))
				{
					this.setErrorCode("ERROR_CODE_COOKIE_CONFIG");
					this.setErrorMsg("Cookie设置参数错误!");
					return MessageConstants.SECURITY_SERVICE_FAILURE;
				}
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.userAuthorizedApps.clear();
				this.ssoToken = root.elementTextTrim("ssoToken");
				
				// Only the ssoToken is written into the cookie; passport and the other results
				// stay in memory.
				if(response!=null && cookieConfig!=null && !cookieConfig.isEmpty())
				{
					Cookie cookie = new Cookie(cookieConfig.get("cookieName"),this.ssoToken);
		        	cookie.setMaxAge(Integer.parseInt(cookieConfig.get("cookieMaxAge")));
		        	cookie.setPath(cookieConfig.get("cookiePath"));
		        	cookie.setDomain(cookieConfig.get("cookieDomain"));
		        	cookie.setSecure(Boolean.parseBoolean(cookieConfig.get("cookieSecure")));
		        	response.addCookie(cookie);
				}
				Element userDataElement = root.element("userData");
				if(userDataElement != null)
				{
					Iterator<Element> it = userDataElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.userData.put(e.getName(), e.getText());
					}
				}
				Element accountsElement = root.element("accounts");
				if(accountsElement != null)
				{
					Iterator<Element> it = accountsElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.accounts.add(e.getText());
					}
				}
				// The app list is split on "|" under the same rules as in the certificate logins,
				// and only when queryAuthorizedApps is true.
				String userAuthorizedApps = root.elementTextTrim("userAuthorizedApps")==null?"":root.elementTextTrim("userAuthorizedApps");
				if(this.queryAuthorizedApps && !this.isEmpty(userAuthorizedApps))
				{
					StringTokenizer appTokenizer = new StringTokenizer(userAuthorizedApps,"|");
			        String[] params = new String[appTokenizer.countTokens()];
			        for(int i = 0; i < params.length; i++)
			        {
			        	params[i] = appTokenizer.nextToken();
			        	this.userAuthorizedApps.add(params[i]);
			        }
				}
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}
			else
			{
				// Server-reported failures copy errorCode and errorMsg from the reply and leave
				// the result fields untouched.
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}
		catch(EncoderException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(RequestException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(DocumentException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}	
	
	/**
	 * 功能：临时密码登录
	 * 参数：licenseKey--授权码
	 * 参数：loginName--用户标识信息
	 * 参数：tempPassword--临时密码
	 * 返回：成功(返回0)
	 * 返回：失败(返回1)
	 * 注意：成功登录后可以获取用户账号及授权应用信息
	 */
	public int Auth_VerifyTempPassword(String licenseKey, String loginName, String tempPassword)
	{
		if(this.isEmpty(this.serverIp))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(this.isEmpty(licenseKey)||this.isEmpty(loginName)||this.isEmpty(tempPassword))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
	    reqMessage.append("<sid-auth>");
	    reqMessage.append("<licenseKey>"+licenseKey+"</licenseKey>");
	    // Temporary passwords use the TempPasswordAuth type but the same element layout as
	    // UserPasswordAuth.
	    reqMessage.append("<auth-type>"+SIDPlugin.AUTH_TYPE_TEMPPASSWORD+"</auth-type>");
	    reqMessage.append("<auth-queryAuthorizedApps>"+(this.queryAuthorizedApps?"0":"1")+"</auth-queryAuthorizedApps>");
	    reqMessage.append("<auth-token>");
	    reqMessage.append("<token-loginName>"+this.escapeXml(loginName)+"</token-loginName>");
	    // The temporary password travels in token-password, the same element ordinary passwords
	    // use. Only auth-type tells the server which check to run.
	    reqMessage.append("<token-password>"+this.escapeXml(tempPassword)+"</token-password>");
	    reqMessage.append("<token-clientIp>"+(this.isEmpty(this.clientIP)?"":this.clientIP)+"</token-clientIp>");
	    reqMessage.append("</auth-token>");
	    reqMessage.append("</sid-auth>");
    	try
		{
			MessageRequest messageRequest = new MessageRequest(this.serverIp,this.serverPort,this.serverName,this.communicationProtocol,this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage.toString());
			if(this.isEmpty(respMessage))
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			Document document = DocumentHelper.parseText(respMessage);
			Element root = document.getRootElement();
			
			String respResult = root.elementTextTrim("result");
			if(respResult == null)
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			if(Integer.parseInt(respResult) == 0)
			{
				// userData is cleared but not read from this reply, so getUserData returns null
				// for every key after a temporary-password login.
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.userAuthorizedApps.clear();
				// ssoToken is stored, but this method takes no response or cookie settings, so no
				// cookie is ever written for this login type.
				this.ssoToken = root.elementTextTrim("ssoToken");
				
				Element accountsElement = root.element("accounts");
				if(accountsElement != null)
				{
					Iterator<Element> it = accountsElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.accounts.add(e.getText());
					}
				}
				// Apps are collected only when queryAuthorizedApps is true, split on "|" with
				// empty fields dropped.
				String userAuthorizedApps = root.elementTextTrim("userAuthorizedApps")==null?"":root.elementTextTrim("userAuthorizedApps");
				if(this.queryAuthorizedApps && !this.isEmpty(userAuthorizedApps))
				{
					StringTokenizer appTokenizer = new StringTokenizer(userAuthorizedApps,"|");
			        String[] params = new String[appTokenizer.countTokens()];
			        for(int i = 0; i < params.length; i++)
			        {
			        	params[i] = appTokenizer.nextToken();
			        	this.userAuthorizedApps.add(params[i]);
			        }
				}
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}
			else
			{
				// The server's error texts are stored as given; a missing element leaves the field
				// null, which the getters show as "".
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}
		catch(EncoderException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(RequestException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(DocumentException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}	
	
	/**
	 * 功能：AD域登录
	 * 参数：licenseKey--授权码
	 * 参数：loginName--用户标识信息
	 * 参数：password--用户密码信息
	 * 返回：成功(返回0)
	 * 返回：失败(返回1)
	 * 注意：成功登录后可以获取用户个性化信息数据项
	 */
	public int Auth_VerifyLdapPassword(String licenseKey, String loginName, String password)
	{
		// The server address check comes first, followed by the check on the three arguments.
		if(this.isEmpty(this.serverIp))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(this.isEmpty(licenseKey)||this.isEmpty(loginName)||this.isEmpty(password))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
	    reqMessage.append("<sid-auth>");
	    reqMessage.append("<licenseKey>"+licenseKey+"</licenseKey>");
	    // LDAPPasswordAuth shares the element layout of the user-password login; only the
	    // auth-type value differs.
	    reqMessage.append("<auth-type>"+SIDPlugin.AUTH_TYPE_LDAPPASSWORD+"</auth-type>");
	    reqMessage.append("<auth-queryAuthorizedApps>"+(this.queryAuthorizedApps?"0":"1")+"</auth-queryAuthorizedApps>");
	    reqMessage.append("<auth-token>");
	    reqMessage.append("<token-loginName>"+this.escapeXml(loginName)+"</token-loginName>");
	    reqMessage.append("<token-password>"+this.escapeXml(password)+"</token-password>");
	    reqMessage.append("<token-clientIp>"+(this.isEmpty(this.clientIP)?"":this.clientIP)+"</token-clientIp>");
	    reqMessage.append("</auth-token>");
	    reqMessage.append("</sid-auth>");
    	try
		{
			MessageRequest messageRequest = new MessageRequest(this.serverIp,this.serverPort,this.serverName,this.communicationProtocol,this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage.toString());
			if(this.isEmpty(respMessage))
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			Document document = DocumentHelper.parseText(respMessage);
			Element root = document.getRootElement();
			
			String respResult = root.elementTextTrim("result");
			if(respResult == null)
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			if(Integer.parseInt(respResult) == 0)
			{
				// Results are replaced in the same order as in the password login. This method
				// accepts no response or cookie settings, so no cookie is written.
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.userAuthorizedApps.clear();
				this.ssoToken = root.elementTextTrim("ssoToken");
				Element userDataElement = root.element("userData");
				if(userDataElement != null)
				{
					Iterator<Element> it = userDataElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.userData.put(e.getName(), e.getText());
					}
				}
				Element accountsElement = root.element("accounts");
				if(accountsElement != null)
				{
					Iterator<Element> it = accountsElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.accounts.add(e.getText());
					}
				}
				// The app list follows the same "|" splitting and the same dependence on
				// queryAuthorizedApps as the other logins.
				String userAuthorizedApps = root.elementTextTrim("userAuthorizedApps")==null?"":root.elementTextTrim("userAuthorizedApps");
				if(this.queryAuthorizedApps && !this.isEmpty(userAuthorizedApps))
				{
					StringTokenizer appTokenizer = new StringTokenizer(userAuthorizedApps,"|");
			        String[] params = new String[appTokenizer.countTokens()];
			        for(int i = 0; i < params.length; i++)
			        {
			        	params[i] = appTokenizer.nextToken();
			        	this.userAuthorizedApps.add(params[i]);
			        }
				}
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}
			else
			{
				// A rejected login changes only the error fields.
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}
		catch(EncoderException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(RequestException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(DocumentException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}	
	
	/**
	 * 功能：修改PIN码
	 * 参数：licenseKey--授权码
	 * 参数：serialNumber--序列号
	 * 返回：成功(返回0)
	 * 返回：失败(返回1)
	 */
	public int Security_UpdatePIN(String licenseKey, String serialNumber)
	{
		// The same two-stage validation as the login methods applies before any request is built.
		if(this.isEmpty(this.serverIp))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(this.isEmpty(licenseKey)||this.isEmpty(serialNumber))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
	    // Security requests use the sid-security root and a security-type element instead of
	    // auth-type. They carry no client IP and no app-query flag.
	    reqMessage.append("<sid-security>");
	    reqMessage.append("<licenseKey>"+licenseKey+"</licenseKey>");
	    reqMessage.append("<security-type>"+SIDPlugin.SECURITY_TYPE_UPDATE_PIN+"</security-type>");
	    reqMessage.append("<security-token>");
	    // serialNumber is the only token value and is escaped before insertion.
	    reqMessage.append("<token-serialNumber>"+this.escapeXml(serialNumber)+"</token-serialNumber>");
	    reqMessage.append("</security-token>");
	    reqMessage.append("</sid-security>");
    	try
		{
			MessageRequest messageRequest = new MessageRequest(this.serverIp,this.serverPort,this.serverName,this.communicationProtocol,this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage.toString());
			if(this.isEmpty(respMessage))
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			Document document = DocumentHelper.parseText(respMessage);
			Element root = document.getRootElement();
			
			String respResult = root.elementTextTrim("result");
			if(respResult == null)
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			if(Integer.parseInt(respResult) == 0)
			{
				// Success changes no field: passport, token, collections and error fields all keep
				// their previous values.
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}
			else
			{
				// A server-reported failure stores the reply's errorCode and errorMsg.
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}
		catch(EncoderException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(RequestException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(DocumentException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}
	
	/**
	 * 功能：动态短信发送
	 * 参数：licenseKey--授权码
	 * 参数：uniqueIdentify--用户唯一标识信息
	 * 参数：identifyValue--用户唯一标识信息内容
	 * 返回：成功(返回0)，可通过getSequenceID获取短信序列号
	 * 返回：失败(返回1)
	 */
	public int Security_SendSMSCode(String licenseKey, String uniqueIdentify, String identifyValue)
	{
		// The server address is checked before the three arguments, as in every request method.
		if(this.isEmpty(this.serverIp))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(this.isEmpty(licenseKey) || this.isEmpty(uniqueIdentify) || this.isEmpty(identifyValue))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
	    reqMessage.append("<sid-security>");
	    reqMessage.append("<licenseKey>"+licenseKey+"</licenseKey>");
	    // The app-code element falls back to the licenseKey when no proxy code is set. Once the
	    // argument checks have passed, app-code is therefore never blank.
	    reqMessage.append("<app-code>"+(this.isEmpty(this.proxyAppCode)?licenseKey:this.proxyAppCode)+"</app-code>");
	    reqMessage.append("<security-type>"+SIDPlugin.SECURITY_TYPE_SEND_SMS_CODE+"</security-type>");
	    reqMessage.append("<security-token>");
	    reqMessage.append("<token-uniqueIdentify>"+this.escapeXml(uniqueIdentify)+"</token-uniqueIdentify>");
	    reqMessage.append("<token-identifyValue>"+this.escapeXml(identifyValue)+"</token-identifyValue>");
	    reqMessage.append("</security-token>");
	    reqMessage.append("</sid-security>");
    	try
		{
			MessageRequest messageRequest = new MessageRequest(this.serverIp,this.serverPort,this.serverName,this.communicationProtocol,this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage.toString());
			if(this.isEmpty(respMessage))
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			Document document = DocumentHelper.parseText(respMessage);
			Element root = document.getRootElement();
			
			String respResult = root.elementTextTrim("result");
			if(respResult == null)
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			if(Integer.parseInt(respResult) == 0)
			{
				// The returned sequence ID is the value Auth_VerifySMSCode expects as its
				// sequenceID argument. It changes only on success, so a failed send leaves the
				// previous ID readable; an absent element stores null.
				this.sequenceID = root.elementTextTrim("sequenceID");
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}
			else
			{
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}
		catch(EncoderException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(RequestException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(DocumentException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}
	
	/**
	 * 功能：获取SSO授权令牌
	 * 参数：licenseKey--授权码
	 * 参数：uniqueIdentify--用户唯一标识类型
	 * 参数：identifyValue--用户唯一标识内容
	 * 返回：成功(返回0)
	 * 返回：失败(返回1)
	 */
	public int Security_GetSSOToken(String licenseKey, String uniqueIdentify, String identifyValue)
	{
		// Delegates with no response or cookie settings, so the token is only stored for
		// getSSOToken.
		return this.Security_GetSSOToken(licenseKey,uniqueIdentify,identifyValue,null,null);
	}
	
	/**
	 * 功能：获取SSO授权令牌
	 * 参数：licenseKey--授权码
	 * 参数：uniqueIdentify--用户唯一标识类型
	 * 参数：identifyValue--用户唯一标识内容
	 * 参数：response-HTTP响应对象，用于写入SSO令牌Cookie
	 * 参数：cookieConfig-Cookie设置参数
	 * 返回：成功(返回0)
	 * 返回：失败(返回1)
	 */
	public int Security_GetSSOToken(String licenseKey, String uniqueIdentify, String identifyValue,HttpServletResponse response,Map<String,String> cookieConfig)
	{
		if(this.isEmpty(this.serverIp))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(this.isEmpty(licenseKey) || this.isEmpty(uniqueIdentify) || this.isEmpty(identifyValue))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
	    reqMessage.append("<sid-security>");
	    reqMessage.append("<licenseKey>"+licenseKey+"</licenseKey>");
	    // The token request uses sid-security and, unlike the SMS send, includes no app-code
	    // element.
	    reqMessage.append("<security-type>"+SIDPlugin.SECURITY_TYPE_GET_SSO_TOKEN+"</security-type>");
	    reqMessage.append("<security-token>");
	    reqMessage.append("<token-uniqueIdentify>"+this.escapeXml(uniqueIdentify)+"</token-uniqueIdentify>");
	    reqMessage.append("<token-identifyValue>"+this.escapeXml(identifyValue)+"</token-identifyValue>");
	    reqMessage.append("</security-token>");
	    reqMessage.append("</sid-security>");
    	try
		{
			MessageRequest messageRequest = new MessageRequest(this.serverIp,this.serverPort,this.serverName,this.communicationProtocol,this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage.toString());
			if(this.isEmpty(respMessage))
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			Document document = DocumentHelper.parseText(respMessage);
			Element root = document.getRootElement();
			
			String respResult = root.elementTextTrim("result");
			if(respResult == null)
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			if(Integer.parseInt(respResult) == 0)
			{
				// Cookie validation applies here too. As in the logins, it runs before ssoToken
				// changes, so a bad configuration keeps the previous token.
				if(response!=null && cookieConfig!=null && !cookieConfig.isEmpty() 
				&& (this.isEmpty(cookieConfig.get("cookieMaxAge")) 
				|| this.isEmpty(cookieConfig.get("cookiePath")) 
				|| this.isEmpty(cookieConfig.get("cookieName")) 
				|| this.isEmpty(cookieConfig.get("cookieSecure")) 
				|| this.isEmpty(cookieConfig.get("cookieDomain"))))
				{
					this.setErrorCode("ERROR_CODE_COOKIE_CONFIG");
					this.setErrorMsg("Cookie设置参数错误!");
					return MessageConstants.SECURITY_SERVICE_FAILURE;
				}
				// Only ssoToken is updated. passport, userData, accounts and the authorized apps
				// keep whatever an earlier call stored.
				this.ssoToken = root.elementTextTrim("ssoToken");
				
				if(response!=null && cookieConfig!=null && !cookieConfig.isEmpty())
				{
					// The cookie is built from the same five map keys as in the login methods,
					// with the token as its value.
					Cookie cookie = new Cookie(cookieConfig.get("cookieName"),this.ssoToken);
		        	cookie.setMaxAge(Integer.parseInt(cookieConfig.get("cookieMaxAge")));
		        	cookie.setPath(cookieConfig.get("cookiePath"));
		        	cookie.setDomain(cookieConfig.get("cookieDomain"));
		        	cookie.setSecure(Boolean.parseBoolean(cookieConfig.get("cookieSecure")));
		        	response.addCookie(cookie);
				}
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}
			else
			{
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}
		catch(EncoderException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(RequestException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(DocumentException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}
	
	/**
	 * 动态短信认证
	 * @param licenseKey 授权码
	 * @param uniqueIdentify 用户唯一标识信息
	 * @param identifyValue 用户唯一标识信息内容
	 * @param sequenceID 序列号
	 * @param smsCode 短信码
	 * @return 成功返回0，失败返回1
	 */
	public int Auth_VerifySMSCode(String licenseKey, String uniqueIdentify, String identifyValue, String sequenceID, String smsCode)
	{
		// Delegates with password verification off. A null userPassword is then allowed because
		// the extra check below runs only when verifyUserPassword is true.
		return this.Auth_VerifySMSCode(licenseKey,uniqueIdentify,identifyValue,sequenceID,smsCode,false,null);
	}
	
	/**
	 * 动态短信认证
	 * @param licenseKey 授权码
	 * @param uniqueIdentify 用户唯一标识信息
	 * @param identifyValue 用户唯一标识信息内容
	 * @param sequenceID 序列号
	 * @param smsCode 短信码
	 * @param verifyUserPassword 密码验证标识
	 * @param userPassword 用户密码
	 * @return 成功返回0，失败返回1
	 */
	public int Auth_VerifySMSCode(String licenseKey, String uniqueIdentify, String identifyValue, String sequenceID, String smsCode,boolean verifyUserPassword,String userPassword)
	{
		if(this.isEmpty(this.serverIp))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		// All five values are required. sequenceID is normally the value that Security_SendSMSCode
		// stored and getSequenceID returns.
		if(this.isEmpty(licenseKey) || this.isEmpty(uniqueIdentify) || this.isEmpty(identifyValue) || this.isEmpty(sequenceID) || this.isEmpty(smsCode))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		
		// The password becomes required only when verifyUserPassword is true. Both kinds of
		// missing argument share ERROR_CODE_EMPTY_PARAMS.
		if(verifyUserPassword && this.isEmpty(userPassword))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
	    reqMessage.append("<sid-auth>");
	    reqMessage.append("<licenseKey>"+licenseKey+"</licenseKey>");
	    // Uses the same app-code fallback to the licenseKey as Security_SendSMSCode.
	    reqMessage.append("<app-code>"+(this.isEmpty(this.proxyAppCode)?licenseKey:this.proxyAppCode)+"</app-code>");
	    reqMessage.append("<auth-type>"+SIDPlugin.AUTH_TYPE_SMS_CODE+"</auth-type>");
	    reqMessage.append("<auth-queryAuthorizedApps>"+(this.queryAuthorizedApps?"0":"1")+"</auth-queryAuthorizedApps>");
	    reqMessage.append("<auth-token>");
	    reqMessage.append("<token-uniqueIdentify>"+this.escapeXml(uniqueIdentify)+"</token-uniqueIdentify>");
	    reqMessage.append("<token-identifyValue>"+this.escapeXml(identifyValue)+"</token-identifyValue>");
	    reqMessage.append("<token-sequenceID>"+this.escapeXml(sequenceID)+"</token-sequenceID>");
	    reqMessage.append("<token-smsCode>"+this.escapeXml(smsCode)+"</token-smsCode>");
	    // The token-userPassword element is always present. Without password verification it is
	    // sent empty, even if a password argument was given.
	    if(verifyUserPassword)
	    	reqMessage.append("<token-userPassword>"+this.escapeXml(userPassword)+"</token-userPassword>");
	    else
	    	reqMessage.append("<token-userPassword></token-userPassword>");
	    reqMessage.append("<token-clientIp>"+(this.isEmpty(this.clientIP)?"":this.clientIP)+"</token-clientIp>");
	    reqMessage.append("</auth-token>");
	    reqMessage.append("</sid-auth>");
    	try
		{
			MessageRequest messageRequest = new MessageRequest(this.serverIp,this.serverPort,this.serverName,this.communicationProtocol,this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage.toString());
			if(this.isEmpty(respMessage))
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			Document document = DocumentHelper.parseText(respMessage);
			Element root = document.getRootElement();
			
			String respResult = root.elementTextTrim("result");
			if(respResult == null)
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			if(Integer.parseInt(respResult) == 0)
			{
				// Success replaces passport, ssoToken, userData, accounts and the app list as the
				// password login does. No cookie is written because this method takes no response.
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.userAuthorizedApps.clear();
				this.ssoToken = root.elementTextTrim("ssoToken");
				
				Element userDataElement = root.element("userData");
				if(userDataElement != null)
				{
					Iterator<Element> it = userDataElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.userData.put(e.getName(), e.getText());
					}
				}
				Element accountsElement = root.element("accounts");
				if(accountsElement != null)
				{
					Iterator<Element> it = accountsElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.accounts.add(e.getText());
					}
				}
				String userAuthorizedApps = root.elementTextTrim("userAuthorizedApps")==null?"":root.elementTextTrim("userAuthorizedApps");
				if(this.queryAuthorizedApps && !this.isEmpty(userAuthorizedApps))
				{
					StringTokenizer appTokenizer = new StringTokenizer(userAuthorizedApps,"|");
			        String[] params = new String[appTokenizer.countTokens()];
			        for(int i = 0; i < params.length; i++)
			        {
			        	params[i] = appTokenizer.nextToken();
			        	this.userAuthorizedApps.add(params[i]);
			        }
				}
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}
			else
			{
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}
		catch(EncoderException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(RequestException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(DocumentException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}
	
	/**
	 * 功能：系统票据验证方式
	 * 参数：licenseKey--授权码
	 * 参数：ticket--票据信息，以"DT-"开头时其中携带的服务器信息仅用于本次验证，且其IP地址须与当前服务器IP一致
	 * 返回：票据有效(返回0)
	 * 返回：票据无效(返回1)
	 */
	public int Security_VerifyTicket(String licenseKey, String ticket)
	{
		if(this.isEmpty(this.serverIp))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(this.isEmpty(licenseKey) || this.isEmpty(ticket))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		
		// Local copies of the protocol, server name and port let a DT- ticket redirect just this
		// request. The instance fields stay unchanged for later calls.
		String communicationProtocol = this.communicationProtocol, serverName = this.serverName;
		int serverPort = this.serverPort;
		// Tickets without the DT- prefix are sent unchanged, using the instance's own connection
		// settings.
		if(ticket.startsWith("DT-"))
		{
			try
			{
				// Only the part after the three-character prefix is decoded.
				ticket = ticket.substring("DT-".length());
				// The MIME decoder ignores line breaks and other characters outside the Base64
				// alphabet, and throws IllegalArgumentException on bad padding. The decoded bytes
				// become text using the platform default charset.
				ticket = new String(Base64.getMimeDecoder().decode(ticket));
				
				// 解码后格式：协议:IP:端口[:服务名]|票据
				String serverInfo = ticket.substring(0, ticket.indexOf("|"));
				// StringTokenizer skips empty fields, so "http::8443" yields only two tokens. That
				// count falls outside the three-or-four rule below, so every connection value
				// keeps its default.
				StringTokenizer strToken = new StringTokenizer(serverInfo,":");
				String[] params = new String[strToken.countTokens()];
				for(int i = 0; i < params.length; i++)
	            {
					params[i] = strToken.nextToken();
	            }
				
				// Example: the decoded text "http:HOST:8443:sid|T-1" splits into four parts. The
				// protocol stays http, HOST must equal serverIp, the port becomes 8443, the
				// service name becomes sid, and the ticket sent is "T-1". With two or five parts
				// this block is skipped, but the ticket is still stripped below.
				if(params!=null && (params.length==3 || params.length==4))
				{
					// The protocol is overridden only when it is non-blank and differs from the
					// field. Any text is accepted here, whereas setCommunicationProtocol limits
					// values to socket and http.
					if(!this.isEmpty(params[0]) && !this.communicationProtocol.equals(params[0]))
						communicationProtocol = params[0];
					// The ticket cannot point the request at another host: a differing address
					// throws IllegalArgumentException, caught below as a ticket format error. The
					// comparison is exact text, so a host name and its IP count as different.
					if(!this.isEmpty(params[1]) && !this.serverIp.equals(params[1]))
						throw new IllegalArgumentException("ticket server " + params[1] + " is not " + this.serverIp);
					// The ticket's port always wins when present. A blank part (possible only with
					// whitespace, since empty parts are dropped) falls back to 80, not to the
					// configured port. A non-numeric port raises NumberFormatException, which is
					// an IllegalArgumentException and is caught below.
					serverPort = !this.isEmpty(params[2])?Integer.parseInt(params[2]):80;
					// A fourth part replaces the server name for this call only; with three parts,
					// the instance's serverName is used.
					if(params.length==4 && !this.isEmpty(params[3]) && !params[3].equals(this.serverName))
						serverName = params[3];
				}
				// Everything after the first "|" is the ticket itself, so any later "|" characters
				// inside it are kept.
				ticket = ticket.substring(ticket.indexOf("|")+1);
			}
			catch (IllegalArgumentException | StringIndexOutOfBoundsException e)
			{
				// This catch covers bad Base64, a missing "|" (indexOf returns -1, so substring(0,
				// -1) throws StringIndexOutOfBoundsException), a non-numeric port and a mismatched
				// server address. All are reported as ERROR_CODE_TICKET_FORMAT_ERROR without
				// contacting the server.
				e.printStackTrace();
				this.setErrorCode("ERROR_CODE_TICKET_FORMAT_ERROR");
				this.setErrorMsg("票据格式或内容不正确!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}

		// The request carries the stripped ticket, never the DT- form.
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
	    reqMessage.append("<sid-verify>");
	    reqMessage.append("<licenseKey>"+licenseKey+"</licenseKey>");
	    reqMessage.append("<verify-type>"+SIDPlugin.VERIFY_TYPE_TICKET+"</verify-type>");
	    reqMessage.append("<verify-queryAuthorizedApps>"+(this.queryAuthorizedApps?"0":"1")+"</verify-queryAuthorizedApps>");
	    reqMessage.append("<verify-ticket>");
	    reqMessage.append("<ticket>"+this.escapeXml(ticket)+"</ticket>");
	    reqMessage.append("</verify-ticket>");
	    reqMessage.append("</sid-verify>");
    	try
		{
			// The host still comes from serverIp; only the port, service name and protocol may
			// differ from the instance settings.
			MessageRequest messageRequest = new MessageRequest(this.serverIp,serverPort,serverName,communicationProtocol,this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage.toString());
			if(this.isEmpty(respMessage))
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			Document document = DocumentHelper.parseText(respMessage);
			Element root = document.getRootElement();
			
			String respResult = root.elementTextTrim("result");
			if(respResult == null)
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			if(Integer.parseInt(respResult) == 0)
			{
				// Ticket verification reads passport, userData and the app list, but not ssoToken
				// or accounts. accounts is cleared and left empty, and ssoToken keeps its previous
				// value.
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.userAuthorizedApps.clear();
				Element userDataElement = root.element("userData");
				if(userDataElement != null)
				{
					Iterator<Element> it = userDataElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.userData.put(e.getName(), e.getText());
					}
				}
				String userAuthorizedApps = root.elementTextTrim("userAuthorizedApps")==null?"":root.elementTextTrim("userAuthorizedApps");
				if(this.queryAuthorizedApps && !this.isEmpty(userAuthorizedApps))
				{
					StringTokenizer appTokenizer = new StringTokenizer(userAuthorizedApps,"|");
			        String[] params = new String[appTokenizer.countTokens()];
			        for(int i = 0; i < params.length; i++)
			        {
			        	params[i] = appTokenizer.nextToken();
			        	this.userAuthorizedApps.add(params[i]);
			        }
				}
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}
			else
			{
				// A rejected ticket stores the server's errorCode and errorMsg and leaves the
				// results untouched.
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}
		catch(EncoderException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(RequestException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(DocumentException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}
	
	/**
	 * 功能：签名验证方式
	 * 参数：licenseKey--授权码
	 * 参数：cert--签名证书
	 * 参数：plain--签名原文
	 * 参数：signature--签名值
	 * 返回：验证成功(返回0)
	 * 返回：验证失败(返回1)
	 */
	public int Security_VerifySign(String licenseKey, String cert, String plain, String signature)
	{
		if(this.isEmpty(this.serverIp))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(this.isEmpty(licenseKey) || this.isEmpty(cert) || this.isEmpty(plain) || this.isEmpty(signature))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
	    reqMessage.append("<sid-verify>");
	    reqMessage.append("<licenseKey>"+licenseKey+"</licenseKey>");
	    // Signature verification sends the certificate, the original text and the signature value
	    // under verify-sign, with no app-query flag.
	    reqMessage.append("<verify-type>"+SIDPlugin.VERIFY_TYPE_SIGNATURE+"</verify-type>");
	    reqMessage.append("<verify-sign>");
	    reqMessage.append("<sign-cert>"+this.escapeXml(cert)+"</sign-cert>");
	    reqMessage.append("<sign-plain>"+this.escapeXml(plain)+"</sign-plain>");
	    reqMessage.append("<sign-signature>"+this.escapeXml(signature)+"</sign-signature>");
	    reqMessage.append("</verify-sign>");
	    reqMessage.append("</sid-verify>");
    	try
		{
			MessageRequest messageRequest = new MessageRequest(this.serverIp,this.serverPort,this.serverName,this.communicationProtocol,this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage.toString());
			if(this.isEmpty(respMessage))
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			Document document = DocumentHelper.parseText(respMessage);
			Element root = document.getRootElement();
			
			String respResult = root.elementTextTrim("result");
			if(respResult == null)
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			if(Integer.parseInt(respResult) == 0)
			{
				// A valid signature stores nothing; only the return value reports it.
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}
			else
			{
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}
		catch(EncoderException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(RequestException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(DocumentException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}
	
	/**
	 * 功能：客户端票据验证方式
	 * 参数：licenseKey--授权码
	 * 参数：ticket--票据信息
	 * 返回：票据有效(返回0)
	 * 返回：票据无效(返回1)
	 */
	public int Security_VerifyClientTicket(String licenseKey, String ticket)
	{
		if(this.isEmpty(this.serverIp))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(this.isEmpty(licenseKey) || this.isEmpty(ticket))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
	    reqMessage.append("<sid-verify>");
	    reqMessage.append("<licenseKey>"+licenseKey+"</licenseKey>");
	    // Client tickets get no DT- handling. The ticket is escaped and sent with the instance's
	    // connection settings.
	    reqMessage.append("<verify-type>"+SIDPlugin.VERIFY_TYPE_CLIENT_TICKET+"</verify-type>");
	    reqMessage.append("<verify-queryAuthorizedApps>"+(this.queryAuthorizedApps?"0":"1")+"</verify-queryAuthorizedApps>");
	    reqMessage.append("<verify-clientTicket>");
	    reqMessage.append("<ticket>"+this.escapeXml(ticket)+"</ticket>");
	    reqMessage.append("</verify-clientTicket>");
	    reqMessage.append("</sid-verify>");
    	try
		{
			MessageRequest messageRequest = new MessageRequest(this.serverIp,this.serverPort,this.serverName,this.communicationProtocol,this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage.toString());
			if(this.isEmpty(respMessage))
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			Document document = DocumentHelper.parseText(respMessage);
			Element root = document.getRootElement();
			
			String respResult = root.elementTextTrim("result");
			if(respResult == null)
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			if(Integer.parseInt(respResult) == 0)
			{
				// Reads passport, accounts and the app list. userData is emptied and not refilled,
				// so getUserData returns null afterwards.
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.userAuthorizedApps.clear();
				
				Element accountsElement = root.element("accounts");
				if(accountsElement != null)
				{
					Iterator<Element> it = accountsElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.accounts.add(e.getText());
					}
				}
				String userAuthorizedApps = root.elementTextTrim("userAuthorizedApps")==null?"":root.elementTextTrim("userAuthorizedApps");
				if(this.queryAuthorizedApps && !this.isEmpty(userAuthorizedApps))
				{
					StringTokenizer appTokenizer = new StringTokenizer(userAuthorizedApps,"|");
			        String[] params = new String[appTokenizer.countTokens()];
			        for(int i = 0; i < params.length; i++)
			        {
			        	params[i] = appTokenizer.nextToken();
			        	this.userAuthorizedApps.add(params[i]);
			        }
				}
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}
			else
			{
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}
		catch(EncoderException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(RequestException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(DocumentException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}
	
	/**
	 * 功能：网页令牌验证方式
	 * 参数：licenseKey--授权码
	 * 参数：token--令牌信息
	 * 返回：令牌有效(返回0)
	 * 返回：令牌无效(返回1)
	 */
	public int Security_VerifyWebToken(String licenseKey, String token)
	{
		if(this.isEmpty(this.serverIp))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_IP");
			this.setErrorMsg("连接远程服务器失败,请检查配置文件中ip地址/端口号是否填写正确,并确保远程服务器已经启用.");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		if(this.isEmpty(licenseKey) || this.isEmpty(token))
		{
			this.setErrorCode("ERROR_CODE_EMPTY_PARAMS");
			this.setErrorMsg("接口调用参数不允许为空!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		StringBuffer reqMessage = new StringBuffer();
		reqMessage.append("<?xml version='1.0' encoding='UTF-8'?>");
	    reqMessage.append("<sid-verify>");
	    reqMessage.append("<licenseKey>"+licenseKey+"</licenseKey>");
	    // Web tokens go in a verify-webToken element, and their replies are handled the same way
	    // as client tickets.
	    reqMessage.append("<verify-type>"+SIDPlugin.VERIFY_TYPE_WEB_TOKEN+"</verify-type>");
	    reqMessage.append("<verify-queryAuthorizedApps>"+(this.queryAuthorizedApps?"0":"1")+"</verify-queryAuthorizedApps>");
	    reqMessage.append("<verify-webToken>");
	    reqMessage.append("<token>"+this.escapeXml(token)+"</token>");
	    reqMessage.append("</verify-webToken>");
	    reqMessage.append("</sid-verify>");
    	try
		{
			MessageRequest messageRequest = new MessageRequest(this.serverIp,this.serverPort,this.serverName,this.communicationProtocol,this.charset);
			String respMessage = messageRequest.sendMessage(reqMessage.toString());
			if(this.isEmpty(respMessage))
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESPONSE");
				this.setErrorMsg("接口调用返回信息为空.");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			Document document = DocumentHelper.parseText(respMessage);
			Element root = document.getRootElement();
			
			String respResult = root.elementTextTrim("result");
			if(respResult == null)
			{
				this.setErrorCode("ERROR_CODE_EMPTY_RESULT_NODE");
				this.setErrorMsg("接口调用返回信息状态节点为空!");
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
			if(Integer.parseInt(respResult) == 0)
			{
				// As with client tickets, passport, accounts and apps are read. userData is
				// emptied, and ssoToken is left as it was.
				this.passport = root.elementTextTrim("passport");
				this.userData.clear();
				this.accounts.clear();
				this.userAuthorizedApps.clear();
				
				Element accountsElement = root.element("accounts");
				if(accountsElement != null)
				{
					Iterator<Element> it = accountsElement.elementIterator();
					while(it.hasNext())
					{
						Element e = it.next();
						this.accounts.add(e.getText());
					}
				}
				String userAuthorizedApps = root.elementTextTrim("userAuthorizedApps")==null?"":root.elementTextTrim("userAuthorizedApps");
				if(this.queryAuthorizedApps && !this.isEmpty(userAuthorizedApps))
				{
					StringTokenizer appTokenizer = new StringTokenizer(userAuthorizedApps,"|");
			        String[] params = new String[appTokenizer.countTokens()];
			        for(int i = 0; i < params.length; i++)
			        {
			        	params[i] = appTokenizer.nextToken();
			        	this.userAuthorizedApps.add(params[i]);
			        }
				}
				return MessageConstants.SECURITY_SERVICE_SUCCESS;
			}
			else
			{
				String errorCode = root.elementTextTrim("errorCode");
				this.setErrorCode(errorCode);
				String errorMsg = root.elementTextTrim("errorMsg");
				this.setErrorMsg(errorMsg);
				return MessageConstants.SECURITY_SERVICE_FAILURE;
			}
		}
		catch(EncoderException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("编码通信信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(RequestException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_REQUEST_EXCEPTION");
			this.setErrorMsg("连接认证服务器失败或没有正确返回信息!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
		catch(DocumentException e)
		{
			e.printStackTrace();
			this.setErrorCode("ERROR_CODE_PARSE_RESPONSE");
			this.setErrorMsg("解析返回信息失败!");
			return MessageConstants.SECURITY_SERVICE_FAILURE;
		}
	}
	
	/**
	 * Treats null, "" and whitespace-only text alike, so "  " counts as missing for every argument
	 * check and for the setters that use this method.
	 */
	private boolean isEmpty(String input)
	{
		if((input != null) && (input.trim().length() > 0))
			return false;
		else
			return true;
	}	
	
	/**
	 * 对写入请求报文的内容做XML转义
	 */
	private String escapeXml(String input)
	{
		// Returns null for null input. Every caller in this class passes a value already checked
		// as non-empty, so this branch is not reached from here.
		if(input == null)
			return null;
		StringBuffer result = new StringBuffer();
		for(int i = 0; i < input.length(); i++)
		{
			char c = input.charAt(i);
			// Each of the five XML-special characters becomes its entity and everything else is
			// copied. For example, "a<b&c" becomes "a&lt;b&amp;c", and input without these
			// characters comes back equal.
			switch(c)
			{
				case '&': result.append("&amp;"); break;
				case '<': result.append("&lt;"); break;
				case '>': result.append("&gt;"); break;
				case '"': result.append("&quot;"); break;
				case '\'': result.append("&apos;"); break;
				default: result.append(c);
			}
		}
		return result.toString();
	}
	
	/**
	 * A blank name is ignored and the previous value kept, so this setter cannot reset serverName
	 * to null.
	 */
	public void setServerName(String serverName)
	{
		if(!this.isEmpty(serverName))
			this.serverName = serverName;
	}
	
	/**
	 * Only "socket" and "http" are accepted, and the match is case-sensitive. Anything else,
	 * including "HTTP" or null, resets the protocol to http rather than keeping the previous
	 * value.
	 */
	public void setCommunicationProtocol(String communicationProtocol)
	{
		if(!this.isEmpty(communicationProtocol) && (communicationProtocol.equals("socket") || communicationProtocol.equals("http")))
			this.communicationProtocol = communicationProtocol;
		else
			this.communicationProtocol = "http";
	}
	
	/**
	 * Accepts exactly "GBK" or "UTF-8"; "utf-8" or a blank value falls back to GBK. The request
	 * text always declares UTF-8 in its XML header, and this value is only handed to
	 * MessageRequest.
	 */
	public void setCharset(String charset)
	{
		if(!this.isEmpty(charset) && (charset.equals("GBK") || charset.equals("UTF-8")))
			this.charset = charset;
		else
			this.charset = "GBK";
	}	
	
	/**
	 * Affects requests made after this call: the flag is read when each request is built and again
	 * when its reply is parsed.
	 */
	public void setQueryAuthorizedApps(boolean queryAuthorizedApps)
	{
		this.queryAuthorizedApps = queryAuthorizedApps;
	}	
	
	/**
	 * Not validated. Null or blank makes the SMS methods use the licenseKey as app-code.
	 */
	public void setProxyAppCode(String proxyAppCode)
	{
		this.proxyAppCode = proxyAppCode;
	}	
	
	/**
	 * Stored as given and copied into token-clientIp of each later auth request; null or blank
	 * sends an empty element.
	 */
	public void setClientIP(String clientIP)
	{
		this.clientIP = clientIP;
	}	
	
	/**
	 * The passport from the most recent successful login, or from a ticket, client-ticket,
	 * web-token or SMS verification. It is null before any such success.
	 */
	public String getPassport()
	{
		return this.passport;
	}
	
	/**
	 * Set by successful logins and by Security_GetSSOToken. The ticket, client-ticket and
	 * web-token verifications leave it unchanged.
	 */
	public String getSSOToken()
	{
		return this.ssoToken;
	}
	
	/**
	 * Returns null when the map is empty or lacks the key. Otherwise it returns the stored text,
	 * which may be "" for an empty element.
	 */
	public String getUserData(String key)
	{
		if(this.userData==null || this.userData.isEmpty())
			return null;
		else if(!this.userData.containsKey(key))
			return null;
		return this.userData.get(key);
	}
	
	/**
	 * Returns the instance's own list. A later successful call clears and refills the very list a
	 * caller holds, and a caller's edits change the stored results.
	 */
	public List<String> getAccounts()
	{
		return this.accounts;
	}
	
	/**
	 * Shares the instance's list the same way as getAccounts. It is empty unless
	 * queryAuthorizedApps was true for the call that filled it.
	 */
	public List<String> getUserAuthorizedApps()
	{
		return this.userAuthorizedApps;
	}
	
	/**
	 * Set only by a successful Security_SendSMSCode; null until then.
	 */
	public String getSequenceID()
	{
		return this.sequenceID;
	}
	
	/**
	 * Never returns null: a missing or blank code becomes "". The value is whatever the last
	 * failure stored, since successes do not clear it.
	 */
	public String getErrorCode()
	{
		return this.isEmpty(this.errorCode)?"":this.errorCode;
	}	
	
	/**
	 * Private, so only the request methods can record errors. It accepts null, which getErrorCode
	 * turns into "".
	 */
	private void setErrorCode(String errorCode)
	{
		this.errorCode = errorCode;
	}	
	
	/**
	 * Uses the same "" substitution as getErrorCode. Messages come either from the fixed texts in
	 * this class or verbatim from the server's errorMsg element.
	 */
	public String getErrorMsg()
	{
		return this.isEmpty(this.errorMsg)?"":this.errorMsg;
	}	
	
	/**
	 * Paired with setErrorCode; every failure path in the request methods calls both, so code and
	 * message always describe the same failure.
	 */
	private void setErrorMsg(String errorMsg)
	{
		this.errorMsg = errorMsg;
	}
}
