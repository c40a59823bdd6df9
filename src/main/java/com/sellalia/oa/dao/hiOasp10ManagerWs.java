/*
 * Calls the hiOasp10ManagerWs SOAP service for schedules, repeating schedules and tasks; each
 * method builds one request with checkUserInfo first and then its own arguments. The five write
 * operations (finish, delete, save schedule, save task, save repeating schedule) and showTask
 * return the raw reply string without interpreting it. fetchCycleCalendarDetail and
 * hiOasp10ManagerMenuWithCount parse JSON into Schedule objects or count strings. Every method
 * catches exceptions, logs them and returns null, so null always means failure.
 * fetchCycleCalendarDetail is the only method that writes shared state: the paging figures held in
 * App's static fields.
 */
package com.sellalia.oa.dao;

import com.sellalia.oa.App;
import com.sellalia.oa.model.Schedule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class hiOasp10ManagerWs extends BaseWs {
    /**
     * 获取重复日程列表
     */
    public static List<Schedule> fetchCycleCalendarDetail(int state, int pageNumber) {
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "hiOasp10ManagerWs", "fetchCycleCalendarDetail");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        // displayType is always the default for this request.
        ksoap2.setProperty("displayType", App.DEFAULT_DISPLAY_TYPE, DataAccessSoap.PropertyType.TYPE_INTEGER);
        // The state argument is sent under the property name "dongDate".
        ksoap2.setProperty("dongDate", state, DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("pageNumber", pageNumber, DataAccessSoap.PropertyType.TYPE_INTEGER);
        String result;
        JSONArray ja;
        JSONObject jo;
        List<Schedule> schedules;
        try {
            result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:Schedule", "result:" + result);
            jo = new JSONObject(result);
            // App.DATA_PAGE_SIZE and App.DATA_TOTAL_SIZE are overwritten before the list is
            // parsed. If a later element then fails, the method returns null but these fields
            // still hold the new reply's figures; for example, with pageSize 20 and totalObjects
            // 45, both values stay set even though no list comes back.
            App.DATA_PAGE_SIZE = jo.getInt("pageSize");
            App.DATA_TOTAL_SIZE = jo.getInt("totalObjects");
            // "list" is read as a string and parsed again as an array. Each element must carry all
            // seven keys read below as strings, or the whole page returns null.
            result = jo.getString("list");
            ja = new JSONArray(result);
            schedules = new ArrayList<Schedule>();
            for (int i = 0; i < ja.length(); i++) {
                jo = ja.getJSONObject(i);
                Schedule s = new Schedule();
                s.setId(jo.getString("calendarDetailId"));
                // Server keys map onto differently named fields: "important" becomes the weight,
                // "overTime" the end time and "state" the status.
                s.setWeight(jo.getString("important"));
                s.setMemo(jo.getString("memo"));
                s.setMemoAll(jo.getString("memoAll"));
                s.setEndTime(jo.getString("overTime"));
                s.setStartTime(jo.getString("startTime"));
                s.setStatus(jo.getString("state"));
                schedules.add(s);
            }
            return schedules;
        } catch (Exception e) {
            schedules = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiOasp10ManagerWs.class.getSimpleName(), "fetchCycleCalendarDetail occured exception", e);
        }
        return schedules;
    }

    /**
     * 完成日程
     */
    public static String finishedCalendarDetail(String scheduleId) {
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "hiOasp10ManagerWs", "finishedCalendarDetail");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("calendarDetailId", scheduleId, DataAccessSoap.PropertyType.TYPE_STRING);
        String result;
        try {
            result = ksoap2.request();
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiOasp10ManagerWs.class.getSimpleName(), "finishedCalendarDetail occured exception", e);
        }
        return result;
    }

    /**
     * 删除日程
     */
    public static String delCalendarDetail(String scheduleId) {
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "hiOasp10ManagerWs", "delCalendarDetail");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("calendarDetailId", scheduleId, DataAccessSoap.PropertyType.TYPE_STRING);
        String result;
        try {
            result = ksoap2.request();
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiOasp10ManagerWs.class.getSimpleName(), "delCalendarDetail occured exception", e);
        }
        return result;
    }

    /**
     * 新建日程
     */
    public static String saveCalendarDetail(String startDate, String startTime, String overDate, String overTime, int important, String memo) {
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "hiOasp10ManagerWs", "saveCalendarDetail");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("startDate", startDate, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("startTime", startTime, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("overDate", overDate, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("overTime", overTime, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("important", important, DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("memo", memo, DataAccessSoap.PropertyType.TYPE_STRING);
        String result;
        try {
            result = ksoap2.request();
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiOasp10ManagerWs.class.getSimpleName(), "saveCalendarDetail occured exception", e);
        }
        return result;
    }

    /**
     * 新建任务
     */
    public static String saveTaskList(String taskPerformerList, String title, String beginTimeString, String planFinishTimeString, String content, String uploadFileNameAryJArrayString) {
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "hiOasp10ManagerWs", "saveTaskList");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("taskPerformerList", taskPerformerList, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("title", title, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("beginTimeString", beginTimeString, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("planFinishTimeString", planFinishTimeString, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("content", content, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("uploadFileNameAryJArrayString", uploadFileNameAryJArrayString, DataAccessSoap.PropertyType.TYPE_STRING);
        String result;
        try {
            result = ksoap2.request();
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiOasp10ManagerWs.class.getSimpleName(), "saveTaskList occured exception", e);
        }
        return result;
    }

    /**
     * 新建重复日程
     */
    public static String saveCycleCalendarDetail(int important, String memo, String cycleType, String selectMonthDay, String selectWeekDay, String cycleDistanceDay, String cycleStartTime, int totalMinute) {
        // Every argument, memo included, is logged before the request is built, and the reply is
        // logged after it arrives.
        App.Logger.e("HTOA DEBUG TAG:", "important:" + important);
        App.Logger.e("HTOA DEBUG TAG:", "memo:" + memo);
        App.Logger.e("HTOA DEBUG TAG:", "cycleType:" + cycleType);
        App.Logger.e("HTOA DEBUG TAG:", "selectMonthDay:" + selectMonthDay);
        App.Logger.e("HTOA DEBUG TAG:", "selectWeekDay:" + selectWeekDay);
        App.Logger.e("HTOA DEBUG TAG:", "cycleDistanceDay:" + cycleDistanceDay);
        App.Logger.e("HTOA DEBUG TAG:", "cycleStartTime:" + cycleStartTime);
        App.Logger.e("HTOA DEBUG TAG:", "totalMinute:" + totalMinute);
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "hiOasp10ManagerWs", "saveCycleCalendarDetail");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("important", important, DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("memo", memo, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("cycleType", cycleType, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("selectMonthDay", selectMonthDay, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("selectWeekDay", selectWeekDay, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("cycleDistanceDay", cycleDistanceDay, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("cycleStartTime", cycleStartTime, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("totalMinute", totalMinute, DataAccessSoap.PropertyType.TYPE_INTEGER);
        String result;
        try {
            result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:saveCycleCalendarDetail", "result:" + result);
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiOasp10ManagerWs.class.getSimpleName(), "saveCycleCalendarDetail occured exception", e);
        }
        return result;
    }

    /**
     * 任务主页各个菜单项的列表数
     * 依次为 "doing", "done", "all"
     */
    public static List<String> hiOasp10ManagerMenuWithCount() {
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "hiOasp10ManagerWs", "hiOasp10ManagerMenuWithCount");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        String result;
        JSONObject jo;
        List<String> counts;
        try {
            result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:hiOasp10ManagerMenuWithCount", "result:" + result);
            jo = new JSONObject(result);
            counts = new ArrayList<String>();
            // Each count is read with getString and passed through getCount before it is added. A
            // missing key makes the whole call return null, never a shorter list.
            counts.add(getCount(jo.getString("doing")));
            counts.add(getCount(jo.getString("done")));
            counts.add(getCount(jo.getString("all")));
            return counts;
        } catch (Exception e) {
            counts = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiOasp10ManagerWs.class.getSimpleName(), "hiOasp10ManagerMenuWithCount occured exception", e);
        }
        return counts;
    }

    /**
     * Sends only the user check and returns the raw reply, logged under "isShowTask", without
     * parsing it, or null on failure.
     */
    public static String showTask() {
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "hiOasp10ManagerWs", "showTask");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        String result;
        try {
            result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:", "isShowTask:" + result);
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiOasp10ManagerWs.class.getSimpleName(), "showTask occured exception", e);
        }
        return result;
    }
}
