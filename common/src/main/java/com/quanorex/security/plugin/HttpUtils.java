/*
 * Sends form fields as one URL-encoded POST body and returns the whole response decoded in the
 * caller's charset. The same charset encodes the field names and values, labels the Content-Type
 * and decodes the reply, and any non-200 status or failure on the way becomes RequestException.
 */
package com.quanorex.security.plugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP(S)通信工具类。HTTPS使用JDK的HttpsURLConnection及JVM的信任库设置(javax.net.ssl.trustStore)。
 */
public class HttpUtils {

	/** 超时时间，默认60000毫秒 */
	private static final int TIMEOUT = 60000;

	private HttpUtils() {
	}

	/** 以POST方式提交表单参数，返回响应内容 */
	public static String URLPost(String url, Map<String, String> params, String charset) throws RequestException {
		return URLPost(url, params, charset, false, -1);
	}

	/**
	 * 以POST方式提交表单参数，返回响应内容。
	 * 协议和端口均由url给出：https地址由HttpsURLConnection处理，ssl与port仅标明调用方的连接方式。
	 */
	public static String URLPost(String url, Map<String, String> params, String charset, boolean ssl, int port) throws RequestException {
		try {
			StringBuilder form = new StringBuilder();
			// Fields follow the map's iteration order; an empty map sends an empty body, and a
			// null map, key or value fails inside the try and becomes RequestException.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// URLEncoder turns a space into '+', so {a="x y", b="1&2"} gives "a=x+y&b=1%262".
				form.append(URLEncoder.encode(param.getKey(), charset)).append('=').append(URLEncoder.encode(param.getValue(), charset));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(form.toString().getBytes(charset));
			} finally {
				out.close();
			}
			// Asking for the status sends the request; any other code, other 2xx codes included,
			// is rejected without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RequestException();
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Reads until end of stream so the full body is collected before decoding, since a
				// multi-byte character may span two reads.
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				return new String(body.toByteArray(), charset);
			} finally {
				in.close();
			}
		} catch (RequestException e) {
			// Passed on unchanged so the status failure is not printed and rebuilt by the generic
			// handler below.
			throw e;
		} catch (Exception e) {
			// RequestException is built without the cause, so this trace on standard error is the
			// only record of what failed.
			e.printStackTrace();
			throw new RequestException();
		}
	}
}
