/*
 * Verifies a single sign-on ticket taken from the request parameter "ticket" against an auth
 * server. The server address, port and app code are read per request through CommonUtils, and a
 * SIDPlugin built from them checks the ticket. The reply is a JSON message with the passport on
 * success, or the plugin's error code and message otherwise.
 */
package com.quanorex.security.sso;

import com.quanorex.security.plugin.SIDPlugin;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VerifyTicketServlet extends HttpServlet {


	private static final long serialVersionUID = 4300219912599669959L;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String ticket = request.getParameter("ticket");
		// A missing ticket is answered before any server contact.
		if(CommonUtils.isEmpty(ticket)) {
			CommonUtils.responseJsonMsg(response,"单点登录缺少登录票据[ticket]信息!");
			return;
		}

		String authServerIp = CommonUtils.getString("authServerIp");
		String authServerPort = CommonUtils.getString("authServerPort");
		String authAppCode = CommonUtils.getString("authAppCode");

		// Integer.parseInt throws NumberFormatException if the configured port is non-numeric. A
		// fresh plugin is created for each request.
		SIDPlugin sid = new SIDPlugin(authServerIp, Integer.parseInt(authServerPort));
		int result = sid.Security_VerifyTicket(authAppCode, ticket);
		// Zero means verified, and only then is the passport read.
		if (result == 0) {
			String passport = sid.getPassport();
			CommonUtils.responseJsonMsg(response,"单点登录成功! 用户唯一标识: "+passport);
		} else {
			String errorCode = sid.getErrorCode();
			String errorMsg = sid.getErrorMsg();
			CommonUtils.responseJsonMsg(response,"单点登录失败! 错误编码: "+errorCode+", 错误信息: "+errorMsg);
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET requests follow the same path as POST.
		this.doPost(request, response);
	}



}
