/*
 * Loads sso.properties from the classpath root once, when the class is initialized, and answers
 * key lookups from that single Properties object. It also tests strings for blankness and writes a
 * one-field JSON message to a servlet response.
 */
package com.quanorex.security.sso;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

/**
 * 单点登录应用工具类：读取配置文件sso.properties，输出JSON消息
 */
public class CommonUtils {

	private static final Properties settings = new Properties();

	static {
		InputStream in = CommonUtils.class.getResourceAsStream("/sso.properties");
		// An IOException while loading becomes an ExceptionInInitializerError, so the class fails
		// on first use instead of running with no settings. The finally block closes the stream in
		// both cases.
		try {
			try {
				settings.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private CommonUtils() {
	}

	/** 判断字符串是否为空(null或只含空白) */
	public static boolean isEmpty(String input) {
		// Whitespace-only input counts as empty, so " " returns true.
		return input == null || input.trim().length() <= 0;
	}

	/** 读取配置项，没有该配置项时返回null */
	public static String getString(String key) {
		return settings.getProperty(key);
	}

	/** 以UTF-8编码输出JSON消息: {"msg":"..."} */
	public static void responseJsonMsg(HttpServletResponse response, String msg) throws IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json;charset=UTF-8");
		// Backslashes are escaped before quotes. Otherwise the backslashes added for the quotes
		// would be doubled: a "b" \c becomes a \"b\" \\c. msg must not be null, since replace is
		// called on it.
		response.getWriter().write("{\"msg\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
		response.getWriter().flush();
	}
}
