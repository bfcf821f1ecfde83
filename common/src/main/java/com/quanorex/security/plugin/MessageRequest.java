/*
 * Sends a text message to an authentication server and returns the server's reply. sendMessage
 * encrypts the text with 3DES using the fixed key and IV, then serverResponse delivers it by raw
 * socket, HTTP POST or HTTPS POST, depending on the protocol string. The reply has its whitespace
 * stripped and is decrypted with the same key and IV by checkMessage. Every network or decoding
 * failure reaches the caller as a RequestException with no detail.
 */
package com.quanorex.security.plugin;

import com.quanorex.security.crypto.EncoderException;
import com.quanorex.security.crypto.Secure3DES;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 通信请求类 */

public class MessageRequest {


    /**
     * 加密key及向量
     */
    private final String ENCRYPT_SECRET_KEY = "<3DES_SECRET_KEY_PLACEHOLDER>";
    /**
     * encryptMessage and checkMessage both use this key and IV pair, so the server must use the
     * same pair.
     */
    private final String ENCRYPT_IV = "<3DES_IV_PLACEHOLDER>";


	/** 通信服务器ip地址 */
	private String serverIp;

	/** 通信服务器端口*/
	private int  serverPort;

    /** 通信服务器部署标识 */
    private String serverName;

	/** 认证服务器交互协议 */
	private String 	communicationProtocol;

	/** 字符集 */
	private String charset;

	/** 超时时间，默认60000毫秒*/
    private int timeout = 60000;


    /**
     * The protocol is compared with equals, which is case-sensitive. Any other value leaves the
     * response null, and serverResponse then throws RequestException.
     */
    public static final String COMMUNICATION_PROTOCOL_SOCKET = "socket";
    public static final String COMMUNICATION_PROTOCOL_HTTP = "http";
    public static final String COMMUNICATION_PROTOCOL_HTTPS = "https";
    public static final String COMMUNICATION_CHARSET_UTF8 = "UTF-8";
    public static final String COMMUNICATION_CHARSET_GBK = "GBK";

	public MessageRequest(String serverIp, int serverPort, String serverName,String communicationProtocol, String charset){
		this.serverIp = serverIp;
		this.serverPort = serverPort;
        this.serverName = serverName;
		this.communicationProtocol = communicationProtocol;
		this.charset = charset;
	}


	/** 连接服务器发送消息 */
	public String sendMessage(String message) throws EncoderException, RequestException{
		// Null or blank input returns an empty string without encrypting anything or contacting
		// the server.
		if(message == null || message.trim().length() <= 0) {
			return "";
		}
		message = encryptMessage(message);
		return serverResponse(message);
	}





	/**服务端响应 */
	private String serverResponse(String message) throws RequestException{
		
		String responseMsg = null; //接收服务器消息

		
		// The socket exchange writes one line and reads one line back.
		if(communicationProtocol.equals(COMMUNICATION_PROTOCOL_SOCKET)){
			Socket client = null;  
			PrintWriter out = null;
			InputStreamReader in = null;
			BufferedReader reader = null;			
			try { 
				
				client = new Socket(serverIp, serverPort); 
				// With the default timeout of 60000 ms, a server that stays silent makes readLine
				// throw a SocketTimeoutException after 60 seconds. That exception is an
				// IOException and becomes a RequestException.
				client.setSoTimeout(timeout); //读取超时时间，避免服务端无响应时一直阻塞
				
				out = new PrintWriter(client.getOutputStream(), true);
				// println ends the ciphertext with a line separator. The writer flushes
				// automatically, so the server sees a complete line.
				out.println(message);
				out.flush();
				
				
				in = new InputStreamReader(client.getInputStream(),charset);
				reader = new BufferedReader(in);
				// readLine returns null if the server closes the connection without sending
				// anything, which ends in RequestException below.
				responseMsg = reader.readLine();
				
			
			} catch (UnknownHostException e) {
				e.printStackTrace();
				throw new RequestException();
			} catch (IOException e) {
				e.printStackTrace();					
				throw new RequestException();
			} catch (Exception e) {
				e.printStackTrace();					
				throw new RequestException();
			}finally{
				// Errors while closing are ignored, so they cannot replace the response or an
				// exception already thrown.
				try {
					if(out!=null){
						out.close(); 
					}
					if(in!=null){
						in.close(); 
					}
					if(reader!=null){
						reader.close(); 
					}
					if (client != null) {						
						client.close();
					}
					
					} catch (Exception e) {}
				
			}
		}else if(communicationProtocol.equals(COMMUNICATION_PROTOCOL_HTTP)){
			Map<String, String> params = new HashMap<String, String>();

			params.put("reqMessage", message); 
			try {
                String url = new StringBuilder("http://").append(serverIp).append(":").append(serverPort).append("/communication/secureMessage").toString();
                if (serverName != null && serverName.trim().length() > 0) {
                     url = new StringBuilder("http://").append(serverIp).append(":").append(serverPort).append("/").append(serverName).append("/communication/secureMessage").toString();
                }

				// The ciphertext is sent as the form parameter reqMessage.
				responseMsg = HttpUtils.URLPost(url, params, charset);

			} catch (RequestException e) {
				
				// The original exception is dropped, and a fresh one carrying only the default
				// code is thrown.
				throw new RequestException();
			} 
		}else if(communicationProtocol.equals(COMMUNICATION_PROTOCOL_HTTPS)){
			Map<String, String> params = new HashMap<String, String>();

			params.put("reqMessage", message); 
			try {
                String url = new StringBuilder("https://").append(serverIp).append(":").append(serverPort).append("/communication/secureMessage").toString();
                if (serverName != null && serverName.trim().length() > 0) {
                     url = new StringBuilder("https://").append(serverIp).append(":").append(serverPort).append("/").append(serverName).append("/communication/secureMessage").toString();
                }


				// This is the same as the HTTP branch, except for the https scheme and the extra
				// arguments true and serverPort.
				responseMsg = HttpUtils.URLPost(url, params, charset,true, serverPort);

			} catch (RequestException e) {
				
				throw new RequestException();
			} 
		}
		// A null or blank reply, or any failure while decrypting it, is turned into
		// RequestException.
		if(responseMsg != null && responseMsg.trim().length() > 0){
			try {
				responseMsg = checkMessage(responseMsg);
				return responseMsg;
			} catch (Exception e) {
				e.printStackTrace();
				throw new RequestException();
			} 
		}else{
			throw new RequestException();
		}
		
	}





	
	/** 
	 * 服务端响应后解密处理（加解密为3DES加密算法）
	 */
	public String checkMessage(String respMessage) throws EncoderException{
		
		//去掉空格、换行、制表符
		final Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		// The regex's \s* alternative already removes all whitespace, including line breaks. This
		// joins ciphertext split across lines before it is decrypted.
		Matcher m = p.matcher(respMessage);
		respMessage = m.replaceAll("");
		
		//解密
		Secure3DES secure3DES = new Secure3DES();
		// decrypt stores its result in the Secure3DES object, so getPlainText must be called after
		// it.
		secure3DES.decrypt(respMessage, ENCRYPT_SECRET_KEY, ENCRYPT_IV);
		
		//获取解密后信息
		respMessage = secure3DES.getPlainText();
		
		return respMessage;
		
	}
	
	/** 
	 * 客户端发送消息前加密（加解密为3DES加密算法）
	 */
	public String encryptMessage(String reqMessage) throws EncoderException{
		
		// A new Secure3DES instance is made for each call, so calls share no cipher state.
		Secure3DES secure3DES = new Secure3DES();
		
		secure3DES.encrypt(reqMessage, ENCRYPT_SECRET_KEY, ENCRYPT_IV);		
		
		reqMessage = secure3DES.getCipherText();		
		
		return reqMessage;
		
	}
	
}
