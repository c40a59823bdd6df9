/*
 * Static client for the hiTraceManagerWs SOAP service, used to list, show and move workflow trace
 * items and their forms, records and attachments. Every method builds a DataAccessSoap call, sets
 * named and typed properties, runs request() and either returns the raw reply text or parses it
 * with org.json into model objects. Any exception, including a missing JSON key, is caught, logged
 * in most methods, and turns the result into null. Step handling chains calls: saveTraceMind,
 * actHandOut or actAllHandOut return an ApprovalFreeStepSetting that later calls send back.
 */
package com.sellalia.oa.dao;

import com.sellalia.oa.App;
import com.sellalia.oa.model.Approval;
import com.sellalia.oa.model.ApprovalBranchStep;
import com.sellalia.oa.model.ApprovalForm;
import com.sellalia.oa.model.ApprovalFreeStepSetting;
import com.sellalia.oa.model.ApprovalHtml;
import com.sellalia.oa.model.ApprovalJQ;
import com.sellalia.oa.model.ApprovalMainForm;
import com.sellalia.oa.model.ApprovalNode;
import com.sellalia.oa.model.ApprovalRecord;
import com.sellalia.oa.model.ApprovalResult;
import com.sellalia.oa.model.ApprovalStep;
import com.sellalia.oa.model.ApprovalStepDetail;
import com.sellalia.oa.model.ApprovalStepHeader;
import com.sellalia.oa.model.ApprovalSubForm;
import com.sellalia.oa.model.ApprovalSubFormRecord;
import com.sellalia.oa.model.AttachFile;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.model.ToRead;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流转管理
 */
public class hiTraceManagerWs extends BaseWs {

    /**
     * 流转事务列表（待办）
     */
    public static List<Approval> fetchTraceInstanceIndexByWait(int pageNumber) {
        // Every method in this class targets the same endpoint, App.BASE_URL followed by the
        // service name, and passes it to DataAccessSoap together with App.BASE_URL and the SOAP
        // method name.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "fetchTraceInstanceIndexByWait");
        // Properties must be set before request(). Each one carries the parameter name the server
        // expects and a declared type. Most calls here start with the user check string from
        // buildCheckUserInfo(); this list call also sends the shared display type and the caller's
        // page number.
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("displayType", App.DEFAULT_DISPLAY_TYPE, DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("pageNumber", pageNumber, DataAccessSoap.PropertyType.TYPE_INTEGER);
        List<Approval> approvals = null;
        try {
            // The reply is expected to be a JSON object with pageSize, totalObjects and list.
            // Malformed text or a missing key throws and lands in the catch below.
            String result = ksoap2.request();

            App.Logger.e("HTOA DEBUG TAG:fetchTraceInstanceIndexByWait", "result:" + result);
            // The paging counters are written to static fields on App before the list is parsed.
            // They therefore reflect the most recent list call of any kind (pending, handed out or
            // finished). They also stay updated when parsing the list then fails and null is
            // returned.
            JSONObject jo = new JSONObject(result);
            //每页显示的条目数
            App.DATA_PAGE_SIZE = jo.getInt("pageSize");
            //所有条目总数
            App.DATA_TOTAL_SIZE = jo.getInt("totalObjects");
            // The list field is read as text and parsed a second time as a JSONArray. Each element
            // must carry traceInstanceIndexId and traceTitle, and only those two become the
            // Approval's id and title.
            String list = jo.getString("list");
            JSONArray ja = new JSONArray(list);
            // The result list is created only after the paging fields parse. An empty array
            // therefore yields an empty list, while any failure yields null.
            approvals = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joTemp = ja.getJSONObject(i);
                Approval approval = new Approval();
                approval.setId(joTemp.getString("traceInstanceIndexId"));
                approval.setTitle(joTemp.getString("traceTitle"));
                approvals.add(approval);
            }
        } catch (Exception e) {
            // Resetting to null discards any entries already added, so the caller never receives a
            // partially parsed page.
            approvals = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "fetchTraceInstanceIndexByWait occured exception", e);
        }
        return approvals;
    }
    
    /**
     * 流转事务列表（已阅）
     */
    public static List<ToRead> fetchTraceHandout(int pageNumber) {
        // Same request shape and paging side effect as the pending list; only the SOAP method name
        // differs.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "fetchTraceHandout");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("displayType", App.DEFAULT_DISPLAY_TYPE, DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("pageNumber", pageNumber, DataAccessSoap.PropertyType.TYPE_INTEGER);
        List<ToRead> toReads = null;
        try {
            String result = ksoap2.request();

            App.Logger.e("HTOA DEBUG TAG:fetchTraceHandout", "result:" + result);
            JSONObject jo = new JSONObject(result);
            //每页显示的条目数
            App.DATA_PAGE_SIZE = jo.getInt("pageSize");
            //所有条目总数
            App.DATA_TOTAL_SIZE = jo.getInt("totalObjects");
            String list = jo.getString("list");
            JSONArray ja = new JSONArray(list);
            // Each ToRead also keeps traceHandoutId. detailRead and read take that id to address
            // this hand-out entry; the title and instance id come from the same element.
            toReads = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joTemp = ja.getJSONObject(i);
                ToRead toRead = new ToRead();
                toRead.setId(joTemp.getString("traceInstanceIndexId"));
                toRead.setTitle(joTemp.getString("traceTitle"));
                toRead.setTraceHandoutId(joTemp.getString("traceHandoutId"));
                toReads.add(toRead);
            }
        } catch (Exception e) {
            // A failure anywhere, including a single element missing traceHandoutId, discards the
            // whole page and returns null.
            toReads = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "fetchTraceHandout occured exception", e);
        }
        return toReads;
    }

    /**
     * 流转View方法
     */
    public static Approval traceView(Boolean viewFlg, String traceInstanceIndexId) {
        // Loads one trace item by its traceInstanceIndexId. The caller's viewFlg goes out as a
        // boolean property, and the reply's own viewFlg is stored as hasApproved.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "traceView");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("viewFlg", viewFlg, DataAccessSoap.PropertyType.TYPE_BOOLEAN);
        ksoap2.setProperty("traceInstanceIndexId", traceInstanceIndexId, DataAccessSoap.PropertyType.TYPE_STRING);
        Approval approval = null;
        try {
            String result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:traceView", "result:" + result);
            // The reply must be one JSON object. The Approval is built only after it parses, and
            // every key read below is required, so one missing flag makes the whole view null.
            JSONObject jo = new JSONObject(result);
            approval = new Approval();
            approval.setId(jo.getString("traceInstanceIndexId"));
            // The remark may come back as the text null. That text becomes an empty opinion, so a
            // successful parse always stores a non-null opinion string.
            String opinion = jo.getString("remark");
            opinion = (opinion != null && !opinion.equals("null")) ? jo.getString("remark") : "";
            approval.setOpinion(opinion);
            approval.setTitle(jo.getString("traceTitleDetail"));
            // The reply keys do not match the setter names one to one. isAddFlg feeds saveFlg,
            // isHaveAddFlg feeds addTagFlg, isHaveNoFlg feeds agreeFlg and isCheckFlg feeds
            // proofFlg. Keep that mapping in mind when a server key changes.
            approval.setHtmlFlag(jo.getBoolean("htmlFlg"));
            approval.setDocFlag(jo.getBoolean("docFlg"));
            approval.setHasApproved(jo.getBoolean("viewFlg"));
            approval.setHandOutFlg(jo.getBoolean("isHandOutFlg"));
            approval.setSaveFlg(jo.getBoolean("isAddFlg"));
            approval.setAddTagFlg(jo.getBoolean("isHaveAddFlg"));
            approval.setAgreeFlg(jo.getBoolean("isHaveNoFlg"));
            approval.setProofFlg(jo.getBoolean("isCheckFlg"));
            approval.setReadFlg(jo.getBoolean("isReadFlg"));
            approval.setLastStepFlg(jo.getBoolean("isLastStepFlg"));
            // fileAry arrives as text. The text null means no attachments and leaves an empty,
            // non-null list; any other text must parse as a JSON array of file objects.
            String attaches = jo.getString("fileAry");
            List<AttachFile> files = new ArrayList<>();
            if (!attaches.equals("null")) {
                JSONArray ja = new JSONArray(attaches);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject joTemp = ja.getJSONObject(i);
                    // Each attachment takes fullPath as its URL and asize as a long size. It also
                    // keeps the whole element's JSON text in jStr.
                    AttachFile file = new AttachFile();
                    file.setFileName(joTemp.getString("fileName"));
                    file.setFileStorageId(joTemp.getString("fileStorageId"));
                    file.setUrl(joTemp.getString("fullPath"));
                    file.setFileTypeDictId(joTemp.getString("fileTypeDictId"));
                    file.setSize(joTemp.getLong("asize"));
                    file.setJStr(joTemp.toString());
                    files.add(file);
                }
            }
            approval.setAttachFiles(files);
        } catch (Exception e) {
            // Any failure, including in one attachment entry, drops the whole Approval and returns
            // null.
            approval = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "traceView occured exception", e);
        }
        return approval;
    }

    /**
     * 流转事务（已阅）详情页面
     */
    public static ToRead detailRead(String traceHandoutId, String traceTitle, String traceInstanceIndexId) {
        // Loads a handed-out item's detail. The three values sent match the fields
        // fetchTraceHandout stores on each ToRead.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "detailRead");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceHandoutId", traceHandoutId, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceTitle", traceTitle, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceInstanceIndexId", traceInstanceIndexId, DataAccessSoap.PropertyType.TYPE_STRING);
        ToRead toRead = null;
        try {
            String result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:detailRead", "result:" + result);
            // Only the handout id, title, html and doc flags and the attachment list are filled
            // from the reply. setId is not called here.
            JSONObject jo = new JSONObject(result);
            toRead = new ToRead();
            toRead.setTraceHandoutId(jo.getString("traceHandoutId"));
            toRead.setTitle(jo.getString("traceTitle"));
            toRead.setHtmlFlag(jo.getBoolean("htmlFlg"));
            toRead.setDocFlag(jo.getBoolean("docFlg"));
            // Attachment parsing follows traceView: the text null gives an empty list, and
            // otherwise each element needs fileName, fileStorageId, fullPath, fileTypeDictId and
            // asize.
            String attaches = jo.getString("fileAry");
            List<AttachFile> files = new ArrayList<>();
            if (!attaches.equals("null")) {
                JSONArray ja = new JSONArray(attaches);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject joTemp = ja.getJSONObject(i);
                    AttachFile file = new AttachFile();
                    file.setFileName(joTemp.getString("fileName"));
                    file.setFileStorageId(joTemp.getString("fileStorageId"));
                    file.setUrl(joTemp.getString("fullPath"));
                    file.setFileTypeDictId(joTemp.getString("fileTypeDictId"));
                    file.setSize(joTemp.getLong("asize"));
                    file.setJStr(joTemp.toString());
                    files.add(file);
                }
            }
            toRead.setAttachFiles(files);
        } catch (Exception e) {
            toRead = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "detailRead occured exception", e);
        }
        return toRead;
    }

    //加签（主菜单）
    public static ApprovalJQ actAddPathBtn(String traceInstanceIndexId, String remark) {
        // Opens the add-signer step for an item, sending its traceInstanceIndexId and the user's
        // remark.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "actAddPathBtn");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceInstanceIndexId", traceInstanceIndexId, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("remark", remark, DataAccessSoap.PropertyType.TYPE_STRING);
        ApprovalJQ jq = null;
        try {
            String result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:actAddPathBtn", "result:" + result);
            JSONObject jo = new JSONObject(result);
            // The ApprovalJQ id is the argument passed in, not a reply field. The four eo* values
            // and deptId are kept as unparsed strings.
            jq = new ApprovalJQ();
            jq.setId(traceInstanceIndexId);
            // actSaveAddBtn later sends these eo* strings back verbatim under the same names with
            // a String suffix, so they must not be altered in between.
            jq.setEoTraceInstanceIndex(jo.getString("eoTraceInstanceIndex"));
            jq.setEoTraceInstanceDetail(jo.getString("eoTraceInstanceDetail"));
            jq.setEoTraceInstancePath(jo.getString("eoTraceInstancePath"));
            jq.setEoTracePathDetail(jo.getString("eoTracePathDetail"));
            jq.setDeptId(jo.getString("deptId"));
        } catch (Exception e) {
            jq = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "actAddPathBtn occured exception", e);
        }
        return jq;
    }

    //获取加签所有分类或者组名称字符串数组
    public static String getMarkName_jqCategoryArray() {
        // Returns the raw reply text without parsing. The result is null only when request()
        // throws, so any array structure must be parsed by the caller.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "getMarkName_jqCategoryArray");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        String result = null;
        try {
            result = ksoap2.request();
            App.Logger.e("getMarkName_jqCategoryArray", "result:" + result);
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "getMarkName_jqCategoryArray occured exception", e);
        }
        return result;
    }

    //获取加签按钮下所有组中所有成员，以数组形式表示部分mark组集合
    public static String getMarkName_jqMethodArray() {
        // Same pattern as the category call: only the user check string is sent, and the unparsed
        // reply or null is returned.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "getMarkName_jqMethodArray");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        String result = null;
        try {
            result = ksoap2.request();
            App.Logger.e("getMarkName_jqMethodArray", "result:" + result);
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "getMarkName_jqMethodArray occured exception", e);
        }
        return result;
    }

    //获取当前节点的操作动作,进入确认路径界面
    public static List<ApprovalNode> getTraceActionDict(String eoTraceInstanceIndex) {
        // The argument goes out as eoTraceInstanceIndexString, the same kind of opaque string the
        // step calls in this class receive as eoTraceInstanceIndex.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "getTraceActionDict");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTraceInstanceIndexString", eoTraceInstanceIndex, DataAccessSoap.PropertyType.TYPE_STRING);
        // The list is created outside the try, but any failure still replaces it with null. An
        // empty JSON array gives an empty list.
        List<ApprovalNode> nodes = new ArrayList<>();
        try {
            String result = ksoap2.request();
            // This reply must be a top-level JSON array rather than an object. Each entry needs
            // actionTitle, an int actionType and traceActionDictId; the id is the value
            // actChoseDataBtn takes as traceActionDictId.
            JSONArray ja = new JSONArray(result);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                ApprovalNode node = new ApprovalNode();
                node.setActionTitle(jo.getString("actionTitle"));
                node.setActionType(jo.getInt("actionType"));
                node.setTraceActionDictId(jo.getString("traceActionDictId"));
                nodes.add(node);
            }
            // Logging comes after a full parse, so a malformed reply shows up only in the
            // exception log.
            App.Logger.e("getTraceActionDict", "result:" + result);
        } catch (Exception e) {
            nodes = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "getTraceActionDict occured exception", e);
        }
        return nodes;
    }

    //通过下一步用户列表获取其所有成员信息
    public static List<Contact> getUserAry(String nextTraceUserList) {
        // nextTraceUserList is sent exactly as given. saveTraceMind stores a value of this kind
        // from the USERS key when its reply KEY is USER.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "getUserAry");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("nextTraceUserList", nextTraceUserList, DataAccessSoap.PropertyType.TYPE_STRING);
        List<Contact> approvers = null;
        try {
            String result = ksoap2.request();
            App.Logger.e("getUserAry", "result:" + result);
            // The list exists only once request() returns. Each element supplies name and userId,
            // and the Contact id is the userId.
            approvers = new ArrayList<>();
            JSONArray ja = new JSONArray(result);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                Contact approver = new Contact();
                approver.setName(jo.getString("name"));
                approver.setId(jo.getString("userId"));
                approvers.add(approver);
            }
        } catch (Exception e) {
            approvers = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "getUserAry occured exception", e);
        }
        return approvers;
    }


    //获得部门中所有用户（传部门id）
    public static List<Contact> getUserArray(String deptId) {
        // Lists the users of one department. deptId is the value that actAddPathBtn, actHandOut
        // and saveTraceMind copy from their replies.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "getUserArray");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("deptId", deptId, DataAccessSoap.PropertyType.TYPE_STRING);
        App.Logger.e("getUserArray", "param:" + deptId);

        // Unlike getUserAry, this list is created before the request. A failure still returns null
        // rather than the partly filled list.
        List<Contact> contacts = new ArrayList<>();
        try {
            String result = ksoap2.request();
            App.Logger.e("getUserArray", "result:" + result);
            JSONArray ja = new JSONArray(result);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                Contact contact = new Contact();
                contact.setId(jo.getString("userId"));
                contact.setName(jo.getString("name"));

                contacts.add(contact);
            }
        } catch (Exception e) {
            contacts = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "getUserArray occured exception", e);
        }
        return contacts;
    }

    //点击修改面板确认按钮的方法
    public static String actOkBtn(String selectedUserList) {
        // Sends the selected users text from the edit panel and returns the raw reply, or null if
        // request() throws.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "actOkBtn");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("selectedUserList", selectedUserList, DataAccessSoap.PropertyType.TYPE_STRING);
        String result = null;
        try {
            result = ksoap2.request();
            App.Logger.e("actOkBtn", "result:" + result);
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "actOkBtn occured exception", e);
        }
        return result;
    }


    //点击修改面板删除所选人员的方法
    public static String actDeleteBtn(String arrayListJSONArrayString, String userId) {
        // Only two properties go out: the current JSON array text of selected entries and the
        // userId to remove. The reply text is returned as is.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "actDeleteBtn");
        ksoap2.setProperty("arrayListJSONArrayString", arrayListJSONArrayString, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("userId", userId, DataAccessSoap.PropertyType.TYPE_STRING);
        String result = null;
        try {
            result = ksoap2.request();
            App.Logger.e("actDeleteBtn", "result:" + result);
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "actDeleteBtn occured exception", e);
        }
        return result;
    }

    //点击加签界面确认按钮，执行加签方法
    public static String actSaveAddBtn(ApprovalJQ jq, String arrayListJSONArrayString, String jqCategory, String jqOrder) {
        // jq must be non-null. Its four eo* strings, as filled by actAddPathBtn, are read while
        // the properties are set outside the try, so a null jq throws straight to the caller.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "actSaveAddBtn");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTraceInstanceIndexString", jq.getEoTraceInstanceIndex(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTraceInstancePathString", jq.getEoTraceInstancePath(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTraceInstanceDetailString", jq.getEoTraceInstanceDetail(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTracePathDetailString", jq.getEoTracePathDetail(), DataAccessSoap.PropertyType.TYPE_STRING);
        // Besides the eo* context, the call carries the chosen entries as JSON array text and the
        // jqCategory and jqOrder strings given by the caller.
        ksoap2.setProperty("arrayListJSONArrayString", arrayListJSONArrayString, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("jqCategory", jqCategory, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("jqOrder", jqOrder, DataAccessSoap.PropertyType.TYPE_STRING);
        String result = null;
        try {
            // The reply is returned unparsed. Null means request() threw.
            result = ksoap2.request();
            App.Logger.e("actSaveAddBtn", "result:" + result);
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "actSaveAddBtn occured exception", e);
        }
        return result;
    }

    /**
     * Submits a chosen action for the current step. It sends the setting's three eo* strings and
     * form value, the state int, a path title, a traceActionDictId from getTraceActionDict and the
     * selected entries as JSON array text. freeStepSetting must be non-null, since its getters run
     * before the try.
     */
    public static ApprovalResult actChoseDataBtn(ApprovalFreeStepSetting freeStepSetting, int state, String pathTitle, String traceActionDictId, String arrayListJSONArrayString) {
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "actChoseDataBtn");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTraceInstanceIndexString", freeStepSetting.getEoTraceInstanceIndex(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTraceInstancePathString", freeStepSetting.getEoTraceInstancePath(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTraceInstanceDetailString", freeStepSetting.getEoTraceInstanceDetail(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("formValueString ", freeStepSetting.getFormValue(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("state ", state, DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("pathTitle ", pathTitle, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceActionDictId ", traceActionDictId, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("arrayListJSONArrayString ", arrayListJSONArrayString, DataAccessSoap.PropertyType.TYPE_STRING);
        ApprovalResult ar = null;
        try {
            String result = ksoap2.request();
            // The reply must be an object with KEY and INFO, copied into a new ApprovalResult. If
            // parsing fails first, ar stays null.
            JSONObject jo = new JSONObject(result);
            ar = new ApprovalResult();
            ar.setResultKey(jo.getString("KEY"));
            ar.setResultInfo(jo.getString("INFO"));
            App.Logger.e("actChoseDataBtn", "result:" + result);
        } catch (Exception e) {
            ar = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "actChoseDataBtn occured exception", e);
        }
        return ar;
    }

    //点击结束按钮的方法
    public static ApprovalResult actFinishBtn(ApprovalFreeStepSetting freeStepSetting, int state) {
        // Sends the same setting fields and state as actChoseDataBtn, with no path, action or user
        // list.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "actFinishBtn");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTraceInstanceIndexString", freeStepSetting.getEoTraceInstanceIndex(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTraceInstancePathString", freeStepSetting.getEoTraceInstancePath(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTraceInstanceDetailString", freeStepSetting.getEoTraceInstanceDetail(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("formValueString ", freeStepSetting.getFormValue(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("state ", state, DataAccessSoap.PropertyType.TYPE_INTEGER);
        ApprovalResult ar = null;
        try {
            String result = ksoap2.request();
            // Here the ApprovalResult is created before parsing, but the catch resets it to null,
            // so a bad reply still returns null.
            ar = new ApprovalResult();
            JSONObject jo = new JSONObject(result);
            ar.setResultKey(jo.getString("KEY"));
            ar.setResultInfo(jo.getString("INFO"));
            App.Logger.e("actFinishBtn", "result:" + result);
        } catch (Exception e) {
            ar = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "actFinishBtn occured exception", e);
        }
        return ar;
    }

    //点击发送按钮的方法
    public static ApprovalFreeStepSetting actHandOut(String traceInstanceIndexId, String remark, String arrayListJSONArrayString) {
        // Hands the item to the entries in arrayListJSONArrayString with a remark. It returns the
        // next-step context, with its id set to the traceInstanceIndexId passed in.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "actHandOut");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceInstanceIndexId", traceInstanceIndexId, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("arrayListJSONArrayString", arrayListJSONArrayString, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("remark", remark, DataAccessSoap.PropertyType.TYPE_STRING);
        ApprovalFreeStepSetting param = null;
        try {
            String result = ksoap2.request();
            App.Logger.e("actHandOut", "result:" + result);
            param = new ApprovalFreeStepSetting();
            // Every field read before the KEY branch is required; a reply without deptId, for
            // example, fails the whole call.
            JSONObject jo = new JSONObject(result);
            param.setId(traceInstanceIndexId);
            param.setEoTraceInstanceIndex(jo.getString("eoTraceInstanceIndex"));
            param.setEoTraceInstanceDetail(jo.getString("eoTraceInstanceDetail"));
            param.setEoTraceInstancePath(jo.getString("eoTraceInstancePath"));
            param.setFormValue(jo.getString("formValue"));
            // The next-step map is read from the reply key nextStepMap1. actSelectBtn later sends
            // it as nextStepMapString.
            param.setNextStepMap(jo.getString("nextStepMap1"));
            param.setState(jo.getInt("state"));
            param.setDeptId(jo.getString("deptId"));
            // KEY is stored as the target and decides what else is read. STEP adds nothing, OK
            // adds INFO as the message, and USER adds MODE as the mode; any other key is kept only
            // as the target. Unlike saveTraceMind, the USER case here does not read STEP or USERS.
            String key = jo.getString("KEY");
            param.setTarget(key);
            if (!key.equals("STEP")) {
                if (key.equals("OK")) {
                    param.setMessage(jo.getString("INFO"));
                } else if (key.equals("USER")) {
                    param.setMode(jo.getInt("MODE"));
                }
            }

            // tracePathDetailArray is read for every KEY. If it is absent, the call throws and
            // returns null even though the fields above were already set. Each branch step keeps
            // pathTitle and an int stepId, but not overPointFlag.
            JSONArray ja = new JSONArray(jo.getString("tracePathDetailArray"));
            List<ApprovalBranchStep> branchSteps = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joTemp = ja.getJSONObject(i);
                ApprovalBranchStep branchStep = new ApprovalBranchStep();
                branchStep.setPathTitle(joTemp.getString("pathTitle"));
                branchStep.setStepId(joTemp.getInt("stepId"));
                branchSteps.add(branchStep);
            }
            param.setTracePathDetailArray(branchSteps);


        } catch (Exception e) {
            param = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "actHandOut occured exception", e);
        }
        return param;
    }


    //点击发送按钮的方法
    public static ApprovalFreeStepSetting actAllHandOut(String traceInstanceIndexId, String remark) {
        // Uses the same reply shape and parsing as actHandOut, but sends only the instance id and
        // remark, with no user array.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "actAllHandOut");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceInstanceIndexId", traceInstanceIndexId, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("remark", remark, DataAccessSoap.PropertyType.TYPE_STRING);
        ApprovalFreeStepSetting param = null;
        try {
            String result = ksoap2.request();
            App.Logger.e("actAllHandOut", "result:" + result);
            param = new ApprovalFreeStepSetting();
            JSONObject jo = new JSONObject(result);
            param.setId(traceInstanceIndexId);
            param.setEoTraceInstanceIndex(jo.getString("eoTraceInstanceIndex"));
            param.setEoTraceInstanceDetail(jo.getString("eoTraceInstanceDetail"));
            param.setEoTraceInstancePath(jo.getString("eoTraceInstancePath"));
            param.setFormValue(jo.getString("formValue"));
            param.setNextStepMap(jo.getString("nextStepMap1"));
            param.setState(jo.getInt("state"));
            param.setDeptId(jo.getString("deptId"));
            String key = jo.getString("KEY");
            param.setTarget(key);
            // Example: a reply with KEY OK and INFO text sets target to OK and message to that
            // text. MODE is neither read nor set.
            if (!key.equals("STEP")) {
                if (key.equals("OK")) {
                    param.setMessage(jo.getString("INFO"));
                } else if (key.equals("USER")) {
                    param.setMode(jo.getInt("MODE"));
                }
            }

            // As in actHandOut, the branch array is required and its entries need pathTitle and
            // stepId.
            JSONArray ja = new JSONArray(jo.getString("tracePathDetailArray"));
            List<ApprovalBranchStep> branchSteps = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joTemp = ja.getJSONObject(i);
                ApprovalBranchStep branchStep = new ApprovalBranchStep();
                branchStep.setPathTitle(joTemp.getString("pathTitle"));
                branchStep.setStepId(joTemp.getInt("stepId"));
                branchSteps.add(branchStep);
            }
            param.setTracePathDetailArray(branchSteps);


        } catch (Exception e) {
            param = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "actAllHandOut occured exception", e);
        }
        return param;
    }

    //点击继续按钮的方法
    public static ApprovalResult actSelectBtn(ApprovalFreeStepSetting freeStepSetting, int stepId, int overPointFlg) {
        // Continues along a chosen branch. stepId and overPointFlg normally come from an
        // ApprovalBranchStep in the setting's tracePathDetailArray, and the setting's other fields
        // come from an earlier hand-out or saveTraceMind reply.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "actSelectBtn");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("stepId", stepId, DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("overPointFlag", overPointFlg, DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("eoTraceInstanceIndexString", freeStepSetting.getEoTraceInstanceIndex(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTraceInstancePathString", freeStepSetting.getEoTraceInstancePath(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTraceInstanceDetailString", freeStepSetting.getEoTraceInstanceDetail(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("formValueString", freeStepSetting.getFormValue(), DataAccessSoap.PropertyType.TYPE_STRING);
        // state is always sent as 0 here, whatever the setting holds. The next-step map goes out
        // as the nextStepMap1 text stored earlier.
        ksoap2.setProperty("state", 0, DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("nextStepMapString", freeStepSetting.getNextStepMap(), DataAccessSoap.PropertyType.TYPE_STRING);
        ApprovalResult ar = null;
        try {
            String result = ksoap2.request();
            // Both KEY and INFO must be present in the reply object, or the result is null.
            ar = new ApprovalResult();
            JSONObject jo = new JSONObject(result);
            ar.setResultKey(jo.getString("KEY"));
            ar.setResultInfo(jo.getString("INFO"));
            App.Logger.e("actSelectBtn", "result:" + result);
        } catch (Exception e) {
            ar = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "actSelectBtn occured exception", e);
        }
        return ar;
    }


    //点击用户选择面板的方法
    public static String actSelectUserBtn(ApprovalFreeStepSetting freeStepSetting, String arrayListJSONArrayString, String selectedUserList) {
        // Sends the user choice. The setting's mode goes out as traceUserListSelect and its step
        // as step; saveTraceMind fills both only when its reply KEY was USER, so that call must
        // come first.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "actSelectUserBtn");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceUserListSelect", freeStepSetting.getMode(), DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("arrayListJSONArrayString", arrayListJSONArrayString, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("selectedUserList", selectedUserList, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("step", freeStepSetting.getStep(), DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("eoTraceInstanceIndexString", freeStepSetting.getEoTraceInstanceIndex(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTraceInstancePathString", freeStepSetting.getEoTraceInstancePath(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("eoTraceInstanceDetailString", freeStepSetting.getEoTraceInstanceDetail(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("formValueString", freeStepSetting.getFormValue(), DataAccessSoap.PropertyType.TYPE_STRING);
        // Unlike actSelectBtn, the state here is the setting's own value. The reply is returned as
        // raw text, or null on exception.
        ksoap2.setProperty("state", freeStepSetting.getState(), DataAccessSoap.PropertyType.TYPE_INTEGER);
        String result = null;
        try {
            result = ksoap2.request();
            App.Logger.e("actSelectUserBtn", "result:" + result);
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "actSelectUserBtn occured exception", e);
        }
        return result;
    }

    //保存审批意见
    public static ApprovalFreeStepSetting saveTraceMind(int state, String traceInstanceIndexId, String remark) {
        // Saves the opinion (remark) with the given state for the item and returns the next-step
        // context. Of the replies parsed in this class, it reads the most fields.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "saveTraceMind");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("state", state, DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("traceInstanceIndexId", traceInstanceIndexId, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("remark", remark, DataAccessSoap.PropertyType.TYPE_STRING);
        ApprovalFreeStepSetting freeStepSetting = null;
        try {
            String result = ksoap2.request();
            App.Logger.e("saveTraceMind", "result:" + result);
            JSONObject jo = new JSONObject(result);
            freeStepSetting = new ApprovalFreeStepSetting();
            // The id is the argument passed in; the eo* strings, form value, nextStepMap1, state
            // and deptId are all required reply keys.
            freeStepSetting.setId(traceInstanceIndexId);
            freeStepSetting.setEoTraceInstanceIndex(jo.getString("eoTraceInstanceIndex"));
            freeStepSetting.setEoTraceInstanceDetail(jo.getString("eoTraceInstanceDetail"));
            freeStepSetting.setEoTraceInstancePath(jo.getString("eoTraceInstancePath"));
            freeStepSetting.setFormValue(jo.getString("formValue"));
            freeStepSetting.setNextStepMap(jo.getString("nextStepMap1"));
            freeStepSetting.setState(jo.getInt("state"));
            freeStepSetting.setDeptId(jo.getString("deptId"));
            String key = jo.getString("KEY");
            freeStepSetting.setTarget(key);
            if (!key.equals("STEP")) {
                if (key.equals("OK")) {
                    freeStepSetting.setMessage(jo.getString("INFO"));
                } else if (key.equals("USER")) {
                    freeStepSetting.setMode(jo.getInt("MODE"));
                    freeStepSetting.setStep(jo.getInt("STEP"));
                    freeStepSetting.setNextTraceUserList(jo.getString("USERS"));
                }
            }

            // Every branch step here must also carry overPointFlag, the value actSelectBtn sends
            // as overPointFlag; a missing flag makes the whole call return null.
            JSONArray ja = new JSONArray(jo.getString("tracePathDetailArray"));
            List<ApprovalBranchStep> branchSteps = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joTemp = ja.getJSONObject(i);
                ApprovalBranchStep branchStep = new ApprovalBranchStep();
                branchStep.setPathTitle(joTemp.getString("pathTitle"));
                branchStep.setStepId(joTemp.getInt("stepId"));
                branchStep.setOverPointFlag(joTemp.getInt("overPointFlag"));
                branchSteps.add(branchStep);
            }
            freeStepSetting.setTracePathDetailArray(branchSteps);
        } catch (Exception e) {
            freeStepSetting = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "saveTraceMind occured exception", e);
        }
        return freeStepSetting;
    }

    //点击退回按钮的方法
    public static String backStep(String traceInstanceIndexId, String remark) {
        // Sends the instance id and remark and returns the raw reply. Nothing is logged on
        // success, only on exceptions.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "backStep");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceInstanceIndexId", traceInstanceIndexId, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("remark", remark, DataAccessSoap.PropertyType.TYPE_STRING);
        String result = null;
        try {
            result = ksoap2.request();
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "backStep occured exception", e);
        }
        return result;
    }

    //已阅
    public static String read(String traceHandoutId, String newRemark) {
        // Sends a traceHandoutId of the kind fetchTraceHandout and detailRead store, with the new
        // remark. Both values are logged before the request, and the raw reply is returned.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "read");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceHandoutId", traceHandoutId, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("newRemark", newRemark, DataAccessSoap.PropertyType.TYPE_STRING);
        App.Logger.e("HTOA DEBUG TAG:read--param:", "traceHandoutId:" + traceHandoutId);
        App.Logger.e("HTOA DEBUG TAG:read--param:", "newRemark:" + newRemark);

        String result = null;
        try {
            result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:read", "result:" + result);
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "read occured exception", e);
        }
        return result;
    }

    //审批记录
    public static ApprovalRecord recordShow(String traceInstanceIndexId) {
        // Declared before the request so the catch can reset it to null.
        ApprovalRecord approvalRecord = null;
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "recordShow");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceInstanceIndexId", traceInstanceIndexId, DataAccessSoap.PropertyType.TYPE_STRING);
        try {
            String result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:recordShow", "result:" + result);
            // The reply object must carry traceTitle, userName and traceStartTime; userName
            // becomes the tracer name.
            JSONObject jo = new JSONObject(result);
            approvalRecord = new ApprovalRecord();
            approvalRecord.setTitle(jo.getString("traceTitle"));
            approvalRecord.setTracerName(jo.getString("userName"));
            approvalRecord.setTraceStartTime(jo.getString("traceStartTime"));
            // Attachment parsing follows traceView: the text null gives an empty list rather than
            // null.
            String attaches = jo.getString("fileAry");
            List<AttachFile> files = new ArrayList<>();
            if (!attaches.equals("null")) {
                JSONArray ja = new JSONArray(attaches);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject joTemp = ja.getJSONObject(i);
                    AttachFile file = new AttachFile();
                    file.setFileName(joTemp.getString("fileName"));
                    file.setFileStorageId(joTemp.getString("fileStorageId"));
                    file.setUrl(joTemp.getString("fullPath"));
                    file.setFileTypeDictId(joTemp.getString("fileTypeDictId"));
                    file.setSize(joTemp.getLong("asize"));
                    file.setJStr(joTemp.toString());
                    files.add(file);
                }
            }
            approvalRecord.setAttachments(files);
            // objectsNew holding the text null leaves steps null, not empty. A caller may get a
            // null step list while the attachment list is still non-null.
            String approvalSteps = jo.getString("objectsNew");
            List<ApprovalStep> steps = null;
            if (!approvalSteps.equals("null")) {
                steps = new ArrayList<>();
                JSONArray jaSteps = new JSONArray(approvalSteps);
                for (int j = 0; j < jaSteps.length(); j++) {
                    ApprovalStep step = new ApprovalStep();
                    JSONObject joSteps = jaSteps.getJSONObject(j);
                    // Each step's detailAryNew is read as an array directly. Each detail uses
                    // Chinese keys for result, opinion, time and approver, and an opinion of text
                    // null becomes an empty string.
                    JSONArray jaStepDetails = joSteps.getJSONArray("detailAryNew");
                    List<ApprovalStepDetail> stepDetails = new ArrayList<>();
                    for (int i = 0; i < jaStepDetails.length(); i++) {
                        ApprovalStepDetail stepDetail = new ApprovalStepDetail();
                        JSONObject joStepDetail = jaStepDetails.getJSONObject(i);
                        stepDetail.setResult(joStepDetail.getString("审批结果"));
                        String opinion = joStepDetail.getString("审批意见");
                        opinion = (opinion != null && !opinion.equals("null")) ? joStepDetail.getString("审批意见") : "";
                        stepDetail.setOpinion(opinion);
                        stepDetail.setApproveTime(joStepDetail.getString("审批时间"));
                        stepDetail.setApprover(joStepDetail.getString("审批人"));
                        stepDetails.add(stepDetail);
                    }
                    ApprovalStepHeader stepHeader = new ApprovalStepHeader();
                    // The step name is looked up under a key built from the 1-based position. For
                    // j = 0 the key is 第1步：, and for j = 1 it is 第2步：, so the reply must hold one
                    // such numbered key per step in array order.
                    stepHeader.setStepName(joSteps.getString("第" + (j + 1) + "步："));
                    step.setHeader(stepHeader);
                    step.setDetails(stepDetails);
                    steps.add(step);
                }
            }
            // Steps are attached only after every step parses; one malformed step makes the whole
            // record null.
            approvalRecord.setApprovalSteps(steps);
        } catch (Exception e) {
            approvalRecord = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "recordShow occured exception", e);
        }
        return approvalRecord;
    }

    /**
     * 流转事务列表（办结）
     */
    public static List<Approval> fetchTraceInstanceIndexByFinish(int pageNumber) {
        // Same request and parsing as the pending list with a different SOAP method, so it also
        // overwrites the shared paging counters.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "fetchTraceInstanceIndexByFinish");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("displayType", App.DEFAULT_DISPLAY_TYPE, DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("pageNumber", pageNumber, DataAccessSoap.PropertyType.TYPE_INTEGER);
        List<Approval> approvals = null;
        try {
            String result = ksoap2.request();

            App.Logger.e("HTOA DEBUG TAG:fetchTraceInstanceIndexByFinish", "result:" + result);
            // The reply must hold pageSize, totalObjects and list, as the other list calls
            // require.
            JSONObject jo = new JSONObject(result);
            //每页显示的条目数
            App.DATA_PAGE_SIZE = jo.getInt("pageSize");
            //所有条目总数
            App.DATA_TOTAL_SIZE = jo.getInt("totalObjects");
            String list = jo.getString("list");
            JSONArray ja = new JSONArray(list);
            approvals = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joTemp = ja.getJSONObject(i);
                Approval approval = new Approval();
                approval.setId(joTemp.getString("traceInstanceIndexId"));
                approval.setTitle(joTemp.getString("traceTitle"));
                approvals.add(approval);
            }
        } catch (Exception e) {
            approvals = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "fetchTraceInstanceIndexByFinish occured exception", e);
        }
        return approvals;
    }


    /**
     * 获取动态表单
     */
    public static ApprovalForm formShow(String traceInstanceIndexId) {
        // Builds the dynamic form for an item. The id is logged before the request.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "formShow");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceInstanceIndexId", traceInstanceIndexId, DataAccessSoap.PropertyType.TYPE_STRING);
        App.Logger.e("HTOA DEBUG TAG:formShow--param:", "traceInstanceIndexId:" + traceInstanceIndexId);
        ApprovalForm form = null;
        try {
            String result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:formShow", "result:" + result);
            // The text [null] is treated as no dynamic form and swapped for an object with empty
            // sub_tables and main_table. The caller then gets a form with an empty main form and
            // no sub forms instead of null.
            if (result.equals("[null]")) {
                // No dynamic form: an empty one.
                result = "{\"sub_tables\":[],\"main_table\":[]}";
            }
            JSONObject jo = new JSONObject(result);

            // sub_tables is an array of objects with list_name and list_content. list_content is
            // an array of rows, and each row is itself an array of cells. Each cell's functionId
            // becomes the item name and its functionName the item content.
            JSONArray jaSub = jo.getJSONArray("sub_tables");

            List<ApprovalSubForm> approvalSubForms = new ArrayList<>();
            for (int i = 0; i < jaSub.length(); i++) {
                JSONObject joList = jaSub.getJSONObject(i);
                ApprovalSubForm subForm = new ApprovalSubForm();
                List<ApprovalSubFormRecord> records = new ArrayList<>();
                JSONArray jaRecords = joList.getJSONArray("list_content");
                // Example: list_content [[cellA, cellB], [cellC]] yields two records, the first
                // with two html items and the second with one.
                for (int j = 0; j < jaRecords.length(); j++) {
                    ApprovalSubFormRecord record = new ApprovalSubFormRecord();
                    JSONArray jaContent = jaRecords.getJSONArray(j);
                    List<ApprovalHtml> htmls = new ArrayList<>();
                    for (int k = 0; k < jaContent.length(); k++) {
                        JSONObject joDetail = jaContent.getJSONObject(k);
                        ApprovalHtml html = new ApprovalHtml();
                        html.setItemName(joDetail.getString("functionId"));
                        html.setItemContent(joDetail.getString("functionName"));
                        htmls.add(html);
                    }
                    record.setApprovalHtmls(htmls);
                    records.add(record);
                }
                subForm.setTitle(joList.getString("list_name"));
                subForm.setSubFormRecords(records);
                approvalSubForms.add(subForm);
            }

            // main_table is a flat array of cells, parsed the same way into the single main form.
            JSONArray jaMain = jo.getJSONArray("main_table");
            List<ApprovalHtml> mHtmls = new ArrayList<>();
            ApprovalMainForm mainForm = new ApprovalMainForm();
            for (int i = 0; i < jaMain.length(); i++) {
                JSONObject joTemp = jaMain.getJSONObject(i);
                ApprovalHtml html = new ApprovalHtml();
                html.setItemName(joTemp.getString("functionId"));
                html.setItemContent(joTemp.getString("functionName"));
                mHtmls.add(html);
            }
            mainForm.setApprovalHtmls(mHtmls);

            // The form is created only after both tables parse, so a failure anywhere returns
            // null.
            form = new ApprovalForm();
            form.setApprovalMainForm(mainForm);
            form.setApprovalSubForms(approvalSubForms);

        } catch (Exception e) {
            form = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "formShow occured exception", e);
        }
        return form;
    }


    //获取流转html网页地址
    public static String getTraceDocSrc(String traceInstanceIndexId) {
        // Sends only the instance id. The reply is passed through buildRemoteFileUrl, and both the
        // raw and the built value are logged.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "getTraceDocSrc");
        ksoap2.setProperty("traceInstanceIndexId", traceInstanceIndexId, DataAccessSoap.PropertyType.TYPE_STRING);
        App.Logger.e("HTOA DEBUG TAG:getTraceDocSrc--param:", "traceInstanceIndexId:" + traceInstanceIndexId);
        String result = null;
        try {
            result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:getTraceDocSrc", "result:" + result);
            result = buildRemoteFileUrl(result);
            App.Logger.e("HTOA DEBUG TAG:getTraceDocSrc", "result:" + result);
        } catch (Exception e) {
            // This catch does not log; any exception simply yields null.
            result = null;
        }
        return result;
    }

    //待办事务、已办事务数量
    public static List<String> hiTraceManagerMenuWithCount() {
        // On success the list holds exactly two entries in fixed order: index 0 from doing and
        // index 1 from done, each passed through getCount.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "hiTraceManagerMenuWithCount");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        List<String> counts = null;
        try {
            String result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:hiTraceManagerMenuWithCount", "result:" + result);
            // Both keys are required; if either is missing, no list is returned at all.
            JSONObject jo = new JSONObject(result);
            counts = new ArrayList<>();
            counts.add(getCount(jo.getString("doing")));
            counts.add(getCount(jo.getString("done")));
        } catch (Exception e) {
            counts = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "hiTraceManagerMenuWithCount occured exception", e);
        }
        return counts;
    }

    //获取流转表单类型
    public static String getFormType(String traceInstanceIndexId) {
        // Returns the raw reply for the item, or null if request() throws. The log tags use
        // getHtmlFlg rather than this method's name.
        String url = App.BASE_URL + "hiTraceManagerWs";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, url, "getFormType");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceInstanceIndexId", traceInstanceIndexId, DataAccessSoap.PropertyType.TYPE_STRING);
        App.Logger.e("HTOA DEBUG TAG:getHtmlFlg--param:", "traceInstanceIndexId:" + traceInstanceIndexId);
        String result = null;
        try {
            result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:getHtmlFlg", "result:" + result);
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiTraceManagerWs.class.getSimpleName(), "getHtmlFlg occured exception", e);
        }
        return result;
    }

}
