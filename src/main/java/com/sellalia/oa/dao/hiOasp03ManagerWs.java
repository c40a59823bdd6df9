/*
 * Calls the address-book web service and turns its JSON replies into Dept and Contact models. Each
 * method creates a DataAccessSoap aimed at App.BASE_URL plus the service name, attaches the
 * credential JSON from buildCheckUserInfo and its own parameters, sends the request, then parses
 * the returned string. Any exception while requesting or parsing is caught, and the method returns
 * null rather than a partial result. The two contact-list methods also write App.DATA_PAGE_SIZE
 * and App.DATA_TOTAL_SIZE from the reply, which callers read for paging.
 */
package com.sellalia.oa.dao;

import com.sellalia.oa.App;
import com.sellalia.oa.dao.DataAccessSoap.PropertyType;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.model.Dept;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class hiOasp03ManagerWs extends BaseWs {
	
	/**
	 * method list:
	 * 		deptAry()
	 * 		fetchAddressDetail(int, String, int);
	 * 		fetchAddressDetailByCompany(int, String, String, int);
	 * 		getAddressListDetail(String);
	 */
	
	//获取部门列表
	public static List<Dept> deptAry(){
		DataAccessSoap ds = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "hiOasp03ManagerWs", "deptAry");
		ds.setProperty("checkUserInfo", buildCheckUserInfo(), PropertyType.TYPE_STRING);
		List<Dept> rList = null;
		try {
			String jRet = ds.request();
			// If request() returns null, toString() throws here and the catch turns that into a
			// null result.
			App.Logger.e(App.DEBUG_TAG + "deptAry", "result:" + jRet.toString());
			
			JSONObject jResult = new JSONObject(jRet);
			
			// Both lists arrive as JSON text inside string fields, so each is parsed a second
			// time.
			String listIdNameStr = jResult.getString("listDeptNameForShow");
			JSONArray arrIdName  = new JSONArray(listIdNameStr);
			List<String> listIdName = new ArrayList<String>();
			for(int i = 0; i < arrIdName.length(); i++)
				listIdName.add(arrIdName.getString(i));
			
			String listDeptStr = jResult.getString("listDept");
			JSONArray arrDeptList = new JSONArray(listDeptStr);
			
			rList = new ArrayList<Dept>();
			for(int i = 0; i < arrDeptList.length(); i++){
				JSONObject jDept = arrDeptList.getJSONObject(i);
				Dept dept = new Dept();
				dept.setId(jDept.getString("deptId"));
				dept.setName(jDept.getString("deptName"));
				dept.setLevel(jDept.getInt("level"));
				// Display names are paired with departments by position, so the i-th name goes to
				// the i-th department; if the name array is shorter, get(i) throws and the whole
				// method returns null.
				dept.setDisplayName(listIdName.get(i));
				rList.add(dept);
			}
		
		} catch (Exception e) {
			// Discards any departments already added, so callers see either a complete list or
			// null.
			rList = null;
			App.Logger.e(App.DEBUG_TAG + hiOasp03ManagerWs.class.getSimpleName(), "deptAry occured exception", e);
		}
		return rList;
	}
	
	//获取所有通讯录
	public static List<Contact>  fetchAddressDetail(int showType , String queryName, int pageNumber){
		DataAccessSoap ds = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "hiOasp03ManagerWs", "fetchAddressDetail");
		ds.setProperty("checkUserInfo", buildCheckUserInfo() , PropertyType.TYPE_STRING );
		ds.setProperty("showType", showType, PropertyType.TYPE_INTEGER);
		ds.setProperty("queryName", queryName, PropertyType.TYPE_STRING);
		// The display type is not a parameter; it is always App.DEFAULT_DISPLAY_TYPE.
		ds.setProperty("displayType", App.DEFAULT_DISPLAY_TYPE, PropertyType.TYPE_INTEGER);
		ds.setProperty("pageNumber", pageNumber, PropertyType.TYPE_INTEGER);
		List<Contact> rList = null;
		
		try {
			String jRet = ds.request();
			JSONObject jResult = new JSONObject(jRet);
			// These are stored before the list is parsed, so a later parse failure still leaves
			// the totals updated while the method returns null.
			App.DATA_PAGE_SIZE = jResult.getInt("pageSize");
			App.DATA_TOTAL_SIZE = jResult.getInt("totalObjects");
			String list = jResult.getString("list");
			JSONArray jArr = new JSONArray(list);
			rList  = new ArrayList<Contact>();
			
			for(int i = 0; i<jArr.length(); i++){
				JSONObject jTemp = jArr.getJSONObject(i);
				Contact ue = new Contact();
				ue.setName(jTemp.getString("personnelName"));
				ue.setDep(jTemp.getString("deptmentName"));
				ue.setPhone(jTemp.getString("mobile"));
				// Every contact starts with a selection flag of 0.
				ue.setIsSelected(0);
				ue.setId(jTemp.getString("addressListDetailId"));
				rList.add(ue);
			}
			
		} catch (Exception e) {
			rList = null;
			App.Logger.e(App.DEBUG_TAG + hiOasp03ManagerWs.class.getSimpleName(), "fetchAddressDetailByCompany occured exception", e);
		}
		return rList;
	}
	
	//获取展示形式为按部门展示的通讯录列表
	public static List<Contact> fetchAddressDetailByCompany(int showType, String deptID, String queryName, int pageNumber){
		DataAccessSoap ds = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "hiOasp03ManagerWs", "fetchAddressDetailByCompany");
		ds.setProperty("checkUserInfo", buildCheckUserInfo(), PropertyType.TYPE_STRING);
		ds.setProperty("showType", showType, PropertyType.TYPE_INTEGER);
		ds.setProperty("deptID", deptID, PropertyType.TYPE_STRING);
		ds.setProperty("queryName", queryName, PropertyType.TYPE_STRING);
		ds.setProperty("displayType", App.DEFAULT_DISPLAY_TYPE, PropertyType.TYPE_INTEGER);
		ds.setProperty("pageNumber", pageNumber, PropertyType.TYPE_INTEGER);
		List<Contact> rList = null;
		
		try {
			String jRet = ds.request();
			JSONObject jResult = new JSONObject(jRet);
			
			// As in fetchAddressDetail, these paging fields are set even if parsing the list then
			// fails.
			App.DATA_PAGE_SIZE = jResult.getInt("pageSize");
			App.DATA_TOTAL_SIZE = jResult.getInt("totalObjects");
			
			String list = jResult.getString("list");
			JSONArray jArr = new JSONArray(list);
			rList = new ArrayList<Contact>();
			for(int i = 0; i < jArr.length(); i++){
				JSONObject jTemp = jArr.getJSONObject(i);
				Contact ue = new Contact();
				ue.setName(jTemp.getString("personnelName"));
				ue.setDep(jTemp.getString("deptmentName"));
				ue.setPhone(jTemp.getString("mobile"));
				ue.setId(jTemp.getString("addressListDetailId"));
				ue.setIsSelected(0);
				rList.add(ue);
			}
		} catch (Exception e) {
			rList = null;
			App.Logger.e(App.DEBUG_TAG + hiOasp03ManagerWs.class.getSimpleName(), "fetchAddressDetailByCompany occured exception", e);
		}
		return rList;
	}
	
	//获取通讯录人员的详细信息
	public static Contact getAddressListDetail(String addressListDetailId){
		DataAccessSoap ds = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "hiOasp03ManagerWs", "getAddressListDetail");
		ds.setProperty("checkUserInfo", buildCheckUserInfo(), PropertyType.TYPE_STRING);
		ds.setProperty("addressListDetailId", addressListDetailId, PropertyType.TYPE_STRING);
		Contact rContact = null;
		
		try {
			String jRet = ds.request();
			JSONObject jResult = new JSONObject(jRet);
			rContact = new Contact();
			
			rContact.setId(jResult.getString("addressListDetailId"));
			rContact.setName(jResult.getString("personnelName"));
			rContact.setPhone(jResult.getString("mobile"));
			rContact.setBizPhone(jResult.getString("businessTel"));
			rContact.setEmail(jResult.getString("personalEmail"));
		} catch (Exception e) {
			// A missing key such as businessTel throws JSONException, so one absent field makes
			// the whole lookup return null.
			rContact = null;
			App.Logger.e(App.DEBUG_TAG + hiOasp03ManagerWs.class.getSimpleName(), "getAddressListDetail occured exception", e);
		}
		return rContact;
	}

}
