/*
 * Constant values shared by the plugin: the service result codes 0 and 1, the names of the kinds
 * of unique user identifier, error code strings, the field names read from user and certificate
 * data, and the cookie configuration keys.
 */
package com.quanorex.security.plugin;

public class MessageConstants {

	//单点接口：0-成功，1-失败
	public static final int SECURITY_SERVICE_SUCCESS = 0;//成功
	/**
	 * Only 0 counts as success, so any other result value is treated the same as 1.
	 */
	public static final int SECURITY_SERVICE_FAILURE = 1;//失败
	
	/**
	 * 唯一标识常量
	 */
	public static final String UNIQUE_IDENTIFY_LOGIN_NAME = "loginName";//登录名
	public static final String UNIQUE_IDENTIFY_IDENTITY_NUMBER = "identityNumber";//证件号码
	public static final String UNIQUE_IDENTIFY_MAIL = "mail";//邮件
	public static final String UNIQUE_IDENTIFY_PHONE = "phone";//手机号码
	
	/**
	 * 错误码
	 */
	public static final String ERROR_CODE_EMPTY_IP = "ERROR_CODE_EMPTY_IP";//IP为空
	/**
	 * Each error code's value is the same text as its own constant name.
	 */
	public static final String ERROR_CODE_EMPTY_PARAMS = "ERROR_CODE_EMPTY_PARAMS";//参数为空
	public static final String ERROR_CODE_TICKET_FORMAT_ERROR = "ERROR_CODE_TICKET_FORMAT_ERROR";//单点登录用户cookie信息格式错误
    public static final String ERROR_CODE_REQUEST_EXCEPTION = "ERROR_CODE_REQUEST_EXCEPTION";//请求服务端异常
    public static final String ERROR_CODE_PARSE_RESPONSE = "ERROR_CODE_PARSE_RESPONSE";	//服务端响应信息解析错误
    public static final String ERROR_CODE_EMPTY_RESPONSE = "ERROR_CODE_EMPTY_RESPONSE";  //服务端响应信息为空
    public static final String ERROR_CODE_EMPTY_RESULT_NODE = "ERROR_CODE_EMPTY_RESULT_NODE"; //服务端响应信息的内容为空
	
	/**
	 * 用户数据返回信息字段常量
	 */
	public static final String USER_DATA_UNICODE = "uniCode";//用户唯一码
	/**
	 * The field names for login name, identity number, phone and mail have the same values as the
	 * matching UNIQUE_IDENTIFY constants, so one string serves both as an identifier type and as a
	 * data field name.
	 */
	public static final String USER_DATA_LOGINNAME = "loginName";//用户登录名
	public static final String USER_DATA_USERNAME = "userName";//用户昵称
	public static final String USER_DATA_IDENTITYNUMBER = "identityNumber";//证件号码
	public static final String USER_DATA_PHONE = "phone";//手机号码
	public static final String USER_DATA_MAIL = "mail";//邮件
	public static final String USER_DATA_SHOWNUM = "showNum";
	public static final String USER_DATA_ACCOUNTSTATUS = "accountStatus";//用户状态
    public static final String USER_DATA_EXPIRE_TIME = "expireTime";//过期时间
    public static final String USER_DATA_DEPTUNICODE = "deptUniCode";//所属部门
    
	/**
	 * 用户证书返回字段常量
	 */
	public static final String USER_CERT_DATA_SERIALNUMBER = "serialNum";//证书序列号
	public static final String USER_CERT_DATA_COMMONNAME = "commonName";//证书主题CN
	public static final String USER_CERT_DATA_PINEXPIRED = "pinExpired";
	
	/**
	 * cookie配置项错误常量 
	 */
	public static final String ERROR_CODE_COOKIE_CONFIG = "ERROR_CODE_COOKIE_CONFIG";//cookie配置项错误
	/**
	 * cookie常量 
	 */
	public static final String COOKIE_SECURE = "cookieSecure";//安全标志
	/**
	 * These values are the configuration keys for cookie settings, not the settings themselves.
	 */
	public static final String COOKIE_MAXAGE = "cookieMaxAge";//最大存活期
	public static final String COOKIE_NAME = "cookieName";//名称
	public static final String COOKIE_PATH = "cookiePath";//路径
	public static final String COOKIE_DOMAIN = "cookieDomain";//保存的域名
	

}
