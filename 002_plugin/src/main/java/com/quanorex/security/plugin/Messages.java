/*
 * Looks up message text by key from the "com.quanorex.security.plugin.message" bundle, which is
 * loaded once when the class is initialised. If the bundle cannot be found, that load fails and
 * the class cannot be used at all.
 */
package com.quanorex.security.plugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages加载类
 *
 */
public class Messages {
	private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.quanorex.security.plugin.message");

	private Messages() {
	}

	public static String getString(String key) {
		try {
			String errorMsg = resourceBundle.getString(key);
			// A key whose text is blank or only whitespace gets a generated "not found" message
			// that includes the key.
			if(!isEmpty(errorMsg)){
				return errorMsg;				
			}else{
				return "未找到错误编码[ " + key + " ]对应的错误信息!";
			}
		} catch (MissingResourceException e) {
			// A key missing from the bundle yields the key wrapped in exclamation marks, so "abc"
			// gives "!abc!".
			return '!' + key + '!';
		}
	}
	
	
	/** 
     * 判断字符串是否为空 
     * @param input 
     * @return true -- 为空	|| false -- 不为空 
     */  
    private static boolean isEmpty(String input){
    	if(null==input||0>=input.trim().length()){
    		return true;
    	}else{ 
    		return false;
    	}
    }
}
