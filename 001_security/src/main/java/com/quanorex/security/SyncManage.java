package com.quanorex.security;

import com.quanorex.crypto.Pem3Des;

/**
 * 同步服务
 * 
 *
 */
public class SyncManage {
	private String server_ip = null;
	private int server_port = 5557;// 默认端口号

	private static final String SEARCH_APP = "searchApp";
	private static final String SEARCH_APP_USER = "searchAppUser";

	/**
	 * 注册服务 <br>
	 * 
	 * @param serverIp
	 *            服务器IP <br>
	 * @param serverPort
	 *            服务器端口 <br>
	 */
	public SyncManage(String serverIp, int serverPort) {
		this.server_ip = serverIp;
		this.server_port = serverPort;
	}
	/**
	 * 安全同步 <br>
	 * 
	 * @param reqMessage
	 *            请求信息报文 <br>
	 * @return 响应报文内容 <br>
	 */
	public String getAppData(String reqMessage) {
		String licenseCode = parseValue(reqMessage,"licenseCode");
		if(!licenseCode.equals(SEARCH_APP) && !licenseCode.equals(SEARCH_APP_USER)){
			return "<returnData><result>0</result>"+
	   				"<errorCode>sync003</errorCode>"+
	   				"<errorMsg>授权码错误！</errorMsg>"+
	   				"</returnData>";
		}
		
		String respMessage = null;
		try {
			// 验证服务
			MessageRequest socketRequest = new MessageRequest(server_ip,
					server_port);
			respMessage = socketRequest.sendMessage(reqMessage);
		} catch (Exception e) {
			e.printStackTrace();
			respMessage = null;
		}
		return respMessage;
	}
	/**
	 * 判断传入数据是否有效，是否为空 <br>
	 * 
	 * @param data
	 *            待判断数据 <br>
	 * @return 是否为空 <br>
	 * 
	 */
	private boolean isEmpty(String data) {
		if (data == null || data.trim().length() <= 0) {
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * 服务器返回信息解密 <br>
	 * 
	 * @param respMessage
	 *            服务器返回密文信息 <br>
	 * @return 返回的解密信息 <br>
	 * @throws Exception
	 */
	public String checkMessage(String respMessage, String password_key, String password_iv) throws Exception 
	{
		// 对返回的信息解密
		respMessage = respMessage.replaceAll("\\r",""); // 替换掉所有回车
		respMessage = respMessage.replaceAll("\\n",""); // 替换掉所有回车换行
		
		Pem3Des des = new Pem3Des();		
		des.decrypt(respMessage,password_key,password_iv);
		respMessage = des.getPlainText();
		return respMessage;
	}
	
	/**
	 * 加密请求信息 <br>
	 * 
	 * @param reqMessage
	 *            待加密请求信息 <br>
	 * @return 加密之后的信息密文 <br>
	 */
	public String encryptMessage(String reqMessage, String password_key, String password_iv) {

		Pem3Des des = new Pem3Des();
		des.encrypt(reqMessage,password_key,password_iv);
		reqMessage = des.getPemCipherText();
		return reqMessage;
	}
	/**
	 * 解析字符串中的xml格式内容,获取指定的xml节点内容
	 * @param data 
	 * @param key
	 * @return
	 */
	public static String parseValue(String data, String key) {
		
		String key_s = "<" + key + ">";
		String key_e = "</" + key + ">";
		
		int index_s = data.indexOf(key_s);
		int index_e = data.indexOf(key_e);
		
		if(index_s==-1 || index_e==-1){
			return "";
		}else{
			return data.substring(index_s+key_s.length(), index_e);
		}
	}
	
}
