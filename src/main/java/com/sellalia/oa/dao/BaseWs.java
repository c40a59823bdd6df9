/*
 * Shared helpers for the web-service classes: credential JSON built from App.CURR_USER, and
 * server-relative URLs.
 */
package com.sellalia.oa.dao;

import com.sellalia.oa.App;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWs {
	
	/**
	 * Returns the text between the first "(" and the first ")", so "all(12)" gives "12"; throws if
	 * either is missing.
	 */
	protected static String getCount(String str){
		return str.substring(str.indexOf("(")+1,str.indexOf(")"));
	}
	
	public static String buildCheckUserInfo(){
		String check = "";
		JSONObject json = new JSONObject();
		try {
			json.put("id"		, App.CURR_USER.getId());
			json.put("pwd"		, App.CURR_USER.getPassword());
			json.put("clientIp"	, App.DEFAULT_CLIENT_IP);
			check = json.toString();
		} catch (JSONException e) {}
		return check;
	}
	
	public static String buildRemoteFileUrl(String htmlContent){
		return App.BASE_DOMAIN + htmlContent;
	}
	

}
