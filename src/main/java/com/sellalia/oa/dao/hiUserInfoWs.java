/*
 * Logs in, logs out and fetches the logo through the hiUserInfoWs SOAP service. Login reports
 * failure through the string constants below instead of null. Logout and logo return the raw
 * reply, or null on failure.
 */
package com.sellalia.oa.dao;

import com.sellalia.oa.App;
import com.sellalia.oa.dao.DataAccessSoap.PropertyType;

public class hiUserInfoWs extends BaseWs {
	/**
	 * getWapLogin returns these values in place of a server reply, so a result equal to one of
	 * them marks a failure.
	 */
	public static final String CONNECT_WEB_SERVICE_FAILURE = "connect_web_service_failure";
	public static final String	UNKNOWN_REASON	= "unknown_reason";
	public static final String	INVALID_NAME_AND_PWD	= "invalid_name_and_pwd";
	
	/**
	 * Sends fixed language CN and style BLUE plus App.DEFAULT_CLIENT_IP, and no checkUserInfo,
	 * unlike the other calls here.
	 */
	public static String getWapLogin(String id,String pwd){
		String result = null;
        DataAccessSoap request = new DataAccessSoap(App.BASE_URL,App.BASE_URL+"hiUserInfoWs","wapLogin");
        request.setProperty("id", id,PropertyType.TYPE_STRING);
        request.setProperty("pwd", pwd,PropertyType.TYPE_STRING);
        request.setProperty("language", "CN",PropertyType.TYPE_STRING);
        request.setProperty("style", "BLUE",PropertyType.TYPE_STRING);
        request.setProperty("clientIp", App.DEFAULT_CLIENT_IP,PropertyType.TYPE_STRING);
        try {
            result = request.request();
            
            App.Logger.e("HTOA DEBUG TAG:", result);
            // A reply containing this marker text is mapped to INVALID_NAME_AND_PWD. A null reply
            // throws here, reaches the generic handler and yields CONNECT_WEB_SERVICE_FAILURE.
            if(result.contains("重新输入")) {
            	result = INVALID_NAME_AND_PWD;
            }
            return result;
        } catch (ClassCastException e) {
            result = INVALID_NAME_AND_PWD;
            App.Logger.e("HTOA DEBUG TAG:"+hiUserInfoWs.class.getSimpleName(), "getWapLogin occured exception", e);
        }catch (Exception e) {
            App.Logger.e("HTOA DEBUG TAG:"+hiUserInfoWs.class.getSimpleName(), "getWapLogin occured exception", e);
            result = CONNECT_WEB_SERVICE_FAILURE;
        }
        return result;
	}
	
	public static String  wapLogout(){
        String result;
        DataAccessSoap request = new DataAccessSoap(App.BASE_URL,App.BASE_URL+"hiUserInfoWs","wapLogout");
        request.setProperty("checkUserInfo", buildCheckUserInfo(),PropertyType.TYPE_STRING);
        try {
             result = request.request();
            App.Logger.e("HTOA DEBUG TAG:wapLogout", "result : "+result);
            return result;
            
        } catch (Exception e) {
            App.Logger.e("HTOA DEBUG TAG:"+hiUserInfoWs.class.getSimpleName(), "wapLogout occured exception", e);
        }
        return null;
    }
	
	/**
	 * Sends no parameters at all, not even checkUserInfo.
	 */
	public static String getLogo(){
		String result;
        DataAccessSoap request = new DataAccessSoap(App.BASE_URL,App.BASE_URL+"hiUserInfoWs","getLogo");
        try {
             result = request.request();
            App.Logger.e("HTOA DEBUG TAG:getLogo", "result : "+result);
            return result;
            
        } catch (Exception e) {
            App.Logger.e("HTOA DEBUG TAG:"+hiUserInfoWs.class.getSimpleName(), "getLogo occured exception", e);
        }
        return null;
    }
	
	
}
