/*
 * A checked exception for failed requests, whose message is always "error.socket.request".
 */
package com.quanorex.security.plugin;

/** 通信请求异常类 */
public class RequestException extends Exception {


	private static final long serialVersionUID = 3906648604830611762L;
	
	private static String code = "error.socket.request";
	public RequestException() {
		super(code);
	}


	
	
}
