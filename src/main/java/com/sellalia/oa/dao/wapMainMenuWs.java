/*
 * Reads main-menu counts and the WAP URL from the wapMainMenuWs SOAP service, each call sending
 * the checkUserInfo value from BaseWs.
 */
package com.sellalia.oa.dao;

import com.sellalia.oa.App;
import com.sellalia.oa.dao.DataAccessSoap.PropertyType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class wapMainMenuWs extends BaseWs {
	
	/**
	 * Returns four counts in fixed order: message, schedule, wait, spck, each passed through
	 * getCount. Returns null if the call fails or a key is missing.
	 */
	public static List<String> wapMainMenuWithCount(){
		DataAccessSoap request = new DataAccessSoap(App.BASE_URL,App.BASE_URL+"wapMainMenuWs","wapMainMenuWithCount");
		request.setProperty("checkUserInfo", buildCheckUserInfo(), PropertyType.TYPE_STRING);
		try {
			String result = request.request();
			App.Logger.e("HTOA DEBUG TAG:wapMainMenuWithCount", "result:"+result);
			JSONObject jo = new JSONObject(result);
			List<String> counts = new ArrayList<String>();
			counts.add(getCount(jo.getString("message")));
			counts.add(getCount(jo.getString("schedule")));
			counts.add(getCount(jo.getString("wait")));
			counts.add(getCount(jo.getString("spck")));
			return counts;
		} catch (Exception e) {
			App.Logger.e("HTOA DEBUG TAG:"+wapMainMenuWs.class.getSimpleName(), "wapMainMenuWithCount occured exception", e);
		}
		return null;
	}
	
	public static String getWapUrl(){
		DataAccessSoap request = new DataAccessSoap(App.BASE_URL,App.BASE_URL+"wapMainMenuWs","getWapUrl");
		request.setProperty("checkUserInfo", buildCheckUserInfo(), PropertyType.TYPE_STRING);
		try {
			String result = request.request();
			App.Logger.e("HTOA DEBUG TAG:getWapUrl", "result:"+result);
			return result;
		} catch (Exception e) {
		}
		
		// Any exception reaches this null without being logged, unlike the other service calls.
		return null;
	}
	
	
}
