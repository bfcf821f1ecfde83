/*
 * Defines the security service status codes: zero means success, one means failure.
 */
package com.quanorex.security;

/**
 * 消息体常量
 * 
 *
 */
public class MessageConstants {
	public static final int SECURITY_SERVICE_SUCCESS = 0;
	public static final int SECURITY_SERVICE_FAILURE = 1;
}
