/*
 * Sends one message to a TCP server and returns its decrypted one-line reply. sendMessage encrypts
 * the message through encryptMessage. serverResponse then opens a new socket for each call, writes
 * the cipher text as one line, reads one line back, closes the connection and decrypts the reply
 * through checkMessage. Connection, read, empty-reply and decryption failures all reach the caller
 * as RequestException.
 */
package com.quanorex.security;

import com.quanorex.crypto.Pem3Des;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class MessageRequest {
	private String server_ip = null;
	private int server_port = 0;
	/**
	 * Read timeout in milliseconds: 1000 * 60 = 60000, so a read blocked for over a minute ends in
	 * RequestException.
	 */
	private int timeout = 1000 * 60; 
	
	public MessageRequest(String serverIp, int serverPort) {
		this.server_ip = serverIp;
		this.server_port = serverPort;
	}


	/**
	 *  发送请求
	 */
	public String sendMessage(String message) throws RequestException 
	{
		// Null or whitespace-only input returns an empty string without contacting the server.
		if (message == null || message.trim().length() <= 0) {
			return "";
		} else {
			// 加密请求信息
			message = encryptMessage(message);
			return serverResponse(message);
		}
	}
	
	
	
	
	/**
	 * 
	 * 服务器响应
	 * @param message
	 * @return
	 * @throws RequestException
	 */
	private String serverResponse(String message) throws RequestException {
		String responseMsg = null;

		Socket client = null;

		PrintWriter out = null;

		InputStreamReader in = null;
		
		BufferedReader reader = null;

		try {
			// 创建Socket链接
			client = new Socket(server_ip, server_port);

			// 客户端接收超时设定为60秒
			client.setSoTimeout(timeout);

			// 创建输出流
			out = new PrintWriter(client.getOutputStream(), true);
			
			// 向服务器发送信息
			out.println(message);
			
			out.flush();

			// 接收服务器端的响应信息
			in = new InputStreamReader(client.getInputStream());
			
			reader = new BufferedReader(in);
			
			// Only the first line of the reply is read; null means the server closed without
			// sending one, which the blank check below rejects.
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
		} finally {
			// Exceptions raised while closing are ignored, so a reply that was already read is
			// still returned.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (reader != null) {
					reader.close();
				}
				if (client != null) {
					client.close();
				}
			} catch (Exception e) {
				
			}
		}

		if (responseMsg == null || responseMsg.trim().length() <= 0) {
			throw new RequestException();
		} else {
			try {
				responseMsg = checkMessage(responseMsg); // 服务器返回的数据解密
				return responseMsg;
			} catch (Exception e) {
				e.printStackTrace();
				throw new RequestException();
			}
		}
	}

	/**
	 * 
	 * 服务器返回信息解密
	 * @param respMessage
	 * @return
	 * @throws Exception
	 */
	public String checkMessage(String respMessage) throws Exception 
	{
		// 对返回的信息解密
		respMessage = respMessage.replaceAll("\\r","");
		// Removes CR and LF anywhere in the text before decrypting, e.g. "AB\r\nCD" becomes
		// "ABCD".
		respMessage = respMessage.replaceAll("\\n",""); // 替换掉回车换行
		
		Pem3Des des = new Pem3Des();		
		des.decrypt(respMessage,ENCRYPT_PASSWORD, ENCRYPT_PASSWORD_VI);
		respMessage = des.getPlainText();
		return respMessage;
	}
	
	/**
	 * 
	 * 对请求信息进行加密
	 * @param reqMessage
	 * @return
	 */
	public String encryptMessage(String reqMessage) {

		Pem3Des des = new Pem3Des();
		des.encrypt(reqMessage,ENCRYPT_PASSWORD,ENCRYPT_PASSWORD_VI);
		reqMessage = des.getPemCipherText();
		return reqMessage;
	}
	
	
	/**
	 * Shared by encryptMessage and checkMessage, so requests and replies use the same key and IV.
	 */
	private static final String ENCRYPT_PASSWORD = "PLACEHOLDER_KEY";
	private static final String ENCRYPT_PASSWORD_VI = "IV_PLACE";
}
