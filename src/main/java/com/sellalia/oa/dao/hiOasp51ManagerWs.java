/*
 * Calls the hiOasp51ManagerWs SOAP service to list tasks, load one task's detail, save progress
 * and fetch menu counts. Each method builds a DataAccessSoap request on App.BASE_URL with the
 * checkUserInfo value from BaseWs, sends it and logs the reply. It then parses the JSON reply into
 * Task, AttachFile and FeedBack objects or returns it raw. Any exception is logged and becomes a
 * null result.
 */
package com.sellalia.oa.dao;

import com.sellalia.oa.App;
import com.sellalia.oa.dao.DataAccessSoap.PropertyType;
import com.sellalia.oa.model.AttachFile;
import com.sellalia.oa.model.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class hiOasp51ManagerWs extends BaseWs {
	
	/**
	 * Fetches one page of tasks, sending pageNumber and App.DEFAULT_DISPLAY_TYPE as integers.
	 * Returns null if the request or any JSON read fails, and an empty list if the array has no
	 * elements.
	 */
	public static List<Task> taskList(int pageNumber){
		
		DataAccessSoap request = new DataAccessSoap(App.BASE_URL,App.BASE_URL+"hiOasp51ManagerWs","taskList");
		request.setProperty("checkUserInfo", buildCheckUserInfo(), PropertyType.TYPE_STRING); 
		request.setProperty("displayType", App.DEFAULT_DISPLAY_TYPE, PropertyType.TYPE_INTEGER);
		request.setProperty("pageNumber", pageNumber,PropertyType.TYPE_INTEGER);
		
		try {
			String result = request.request();
			App.Logger.e("HTOA DEBUG TAG:taskList", "result:"+result);
			JSONObject jo = new JSONObject(result);
			// Page size and total count go into App's static fields before the list is parsed.
			// They are therefore updated even when a later key is missing and the method returns
			// null.
			App.DATA_PAGE_SIZE = jo.getInt("pageSize");
			App.DATA_TOTAL_SIZE = jo.getInt("totalObjects");
			// The list value is read as a string and parsed again into an array. Each element must
			// carry all four keys, because getString throws on a missing key and the whole page is
			// lost.
			String list = jo.getString("list");
			JSONArray ja = new JSONArray(list);
			List<Task> tasks = new ArrayList<Task>();
			for(int i=0;i<ja.length();i++){
				JSONObject joTemp = ja.getJSONObject(i);
				Task task = new Task();
				task.setTaskListId(joTemp.getString("taskListId"));
				task.setTitle(joTemp.getString("title"));
				task.setState(joTemp.getString("doneState"));
				task.setTaskManager(joTemp.getString("taskManager"));
				tasks.add(task);
			}
			return tasks;
		} catch (Exception e) {
			App.Logger.e("HTOA DEBUG TAG:"+hiOasp51ManagerWs.class.getSimpleName(), "taskList occured exception", e);
		}
		return null;
	}
	
	/**
	 * Loads one task with its attachments and feedback entries. A missing key or bad array text
	 * returns null rather than a partly filled Task.
	 */
	public static Task detail(String taskListId){
		DataAccessSoap request = new DataAccessSoap(App.BASE_URL,App.BASE_URL+"hiOasp51ManagerWs","detail");
		request.setProperty("checkUserInfo", buildCheckUserInfo(), PropertyType.TYPE_STRING); 
		request.setProperty("taskListId", taskListId,PropertyType.TYPE_STRING);
		
		try {
			String result = request.request();
			App.Logger.e("HTOA DEBUG TAG:detail", "result:"+result);
			JSONObject jo = new JSONObject(result);
			Task task = new Task();
			task.setTitle(jo.getString("title"));
			task.setProcessor(jo.getString("taskPerformerList"));
			task.setCompleteState(jo.getString("percentValue"));
			task.setEndDate(jo.getString("planFinishTime"));
			task.setAssigner(jo.getString("taskCreater"));
			task.setStartDate(jo.getString("beginTime"));
			task.setTaskProgressId(jo.getString("taskProgressId"));
			task.setTaskListId(jo.getString("taskListId"));
			// The literal text "null" from the server becomes empty content.
			task.setContent(jo.getString("taskContent").equals("null")?"":jo.getString("taskContent"));
			//files. fileName,fullPath,fileStorageId,fileTypeDictId,asize
			String attaches = jo.getString("fileAry");
			List<AttachFile> files = new ArrayList<AttachFile>();
			// A fileAry value of "null" means no attachments and leaves an empty list instead of
			// failing.
			if(!attaches.equals("null")){
				JSONArray ja = new JSONArray(attaches);
				for(int index=0;index<ja.length();index++){
					JSONObject joTemp = ja.getJSONObject(index);
					AttachFile file = new AttachFile();
					file.setFileName(joTemp.getString("fileName"));
					file.setFileStorageId(joTemp.getString("fileStorageId"));
					file.setUrl(joTemp.getString("fullPath"));
					file.setFileTypeDictId(joTemp.getString("fileTypeDictId"));
					file.setSize(joTemp.getLong("asize"));
					// The raw JSON of each attachment is kept alongside the parsed fields.
					file.setJStr(joTemp.toString());
					files.add(file);
				}
			}
			task.setFiles(files);
			//feed backs  feedbackCreaterNew createTimenew feedbackContent
			String myFeedBacks = jo.getString("objectsNewTaskFeedback");
			List<Task.FeedBack> feedBacks  = new ArrayList<Task.FeedBack>();
			// Unlike fileAry, this value gets no "null" check, so it must be array text for detail
			// to return a Task.
			JSONArray jaa = new JSONArray(myFeedBacks);
			for(int i=0;i<jaa.length();i++){
				JSONObject joTemp = jaa.getJSONObject(i);
				Task.FeedBack feedback = new Task.FeedBack();
				feedback.setFeedbacker(joTemp.getString("feedbackCreaterNew"));
				feedback.setFeedbackContent(joTemp.getString("feedbackContent"));
				feedback.setFeedbackDate(joTemp.getString("createTimenew"));
				feedBacks.add(feedback);
			}
			task.setFeedBacks(feedBacks);
			return task;
		} catch (Exception e) {
			App.Logger.e("HTOA DEBUG TAG:"+hiOasp51ManagerWs.class.getSimpleName(), "detail occured exception", e);
		}
		return null;
	}
	
	/**
	 * Saves progress through the actSaveBtn operation. The new percent is sent as a string under
	 * percentNum and the previous one as an integer. Returns the server reply unparsed, or null on
	 * failure.
	 */
	public static String updataTaskProgress(String taskListId,String feedbackContent,String percentValueNew,int oldPercentNum){
		DataAccessSoap request = new DataAccessSoap(App.BASE_URL,App.BASE_URL+"hiOasp51ManagerWs","actSaveBtn");
		request.setProperty("checkUserInfo", buildCheckUserInfo(), PropertyType.TYPE_STRING);
		request.setProperty("taskListId", taskListId,PropertyType.TYPE_STRING);
		request.setProperty("feedbackContent", feedbackContent,PropertyType.TYPE_STRING);
		request.setProperty("percentNum", percentValueNew,PropertyType.TYPE_STRING);
		request.setProperty("oldPercentNum", oldPercentNum,PropertyType.TYPE_INTEGER);
		try {
			String result = request.request();
			App.Logger.e("HTOA DEBUG TAG:"+hiOasp51ManagerWs.class.getSimpleName(), result);
			return result;
		} catch (Exception e) {
			App.Logger.e("HTOA DEBUG TAG:"+hiOasp51ManagerWs.class.getSimpleName(), "updataTaskProgress occured exception", e);
		}
		return null;
	}
	
	/**
	 * Returns four counts in fixed order: waitTrace, waitView, waitCalendar, waitTask, each passed
	 * through getCount. Only the list position identifies each count. Returns null if the call
	 * fails or any key is missing.
	 */
	public static List<String> hiOasp51ManagerMenuWithCount(){
		DataAccessSoap request = new DataAccessSoap(App.BASE_URL,App.BASE_URL+"hiOasp51ManagerWs","hiOasp51ManagerMenuWithCount");
		request.setProperty("checkUserInfo", buildCheckUserInfo(), PropertyType.TYPE_STRING);
		try {
			String result = request.request();
			App.Logger.e("HTOA DEBUG TAG:hiOasp51ManagerMenuWithCount", "result:"+result);
			JSONObject jo = new JSONObject(result);
			List<String> counts = new ArrayList<String>();
			counts.add(getCount(jo.getString("waitTrace")));
			counts.add(getCount(jo.getString("waitView")));
			counts.add(getCount(jo.getString("waitCalendar")));
			counts.add(getCount(jo.getString("waitTask")));
			return counts;
		} catch (Exception e) {
			App.Logger.e("HTOA DEBUG TAG:"+hiOasp51ManagerWs.class.getSimpleName(), "hiOasp51ManagerMenuWithCount occured exception", e);
		}
		return null;
	}
}
