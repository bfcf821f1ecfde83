/*
 * Defines the checked exception for failed server requests; every instance carries the same
 * message, the code string error.socket.request.
 */
package com.quanorex.security;

/**
 * 
 * @Description:服务器请求异常
 * 
 */
public class RequestException extends Exception {
	private static final long serialVersionUID = 3906648604830611762L;
	private static String code = "error.socket.request";

	/**
	 * 返回请求异常信息
	 */
	public RequestException() {
		super(code);
	}
}
