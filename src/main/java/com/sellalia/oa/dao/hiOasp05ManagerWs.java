/*
 * Calls the hiOasp05ManagerWs SOAP service and turns its replies into document-center models. Each
 * public static method builds one request, sets checkUserInfo from buildCheckUserInfo first and
 * then its own arguments, sends it, and either parses the reply or returns it as received. The
 * list methods read JSON in one of two shapes: a top-level array (module types, share contacts,
 * shared directories) or an object holding "dirAry" and "fileAry" (search). Every method catches
 * exceptions and returns null, so a caller must treat null as failure and an empty list as a valid
 * empty reply.
 */
package com.sellalia.oa.dao;

import com.sellalia.oa.App;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.model.Doc;
import com.sellalia.oa.model.DocCenterModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class hiOasp05ManagerWs extends BaseWs {
    /**
     * 获得文档中心样式列表
     */
    public static List<DocCenterModule> getDocumentCenterList() {
        // Every request here is built the same way: App.BASE_URL, then App.BASE_URL plus
        // "hiOasp05ManagerWs", then the remote operation name, which matches the Java method name.
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "hiOasp05ManagerWs", "getDocumentCenterList");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        String result;
        JSONArray ja;
        JSONObject jo;
        List<DocCenterModule> dcs;
        try {
            result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:", "getDocumentCenterList:" + result);
            // The list is created only after the request succeeds; a failed request returns null
            // at once, before any parsing.
            dcs = new ArrayList<DocCenterModule>();
        } catch (Exception e) {
            return null;
        }
        try {
            // The reply must be a JSON array of objects, each with an int "type" and a string
            // "name"; for example [{"type":1,"name":"A"}] yields one DocCenterModule(1, "A"), and
            // "[]" yields an empty list. One bad element makes the whole result null, never a
            // partial list.
            ja = new JSONArray(result);
            for (int i = 0; i < ja.length(); i++) {
                jo = ja.getJSONObject(i);
                DocCenterModule dc = new DocCenterModule(jo.getInt("type"), jo.getString("name"));
                dcs.add(dc);
            }
            return dcs;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 下载文件内容
     */
    public static byte[] downLoad(String fileStorageId, int filePointer, int getLength) {
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "hiOasp05ManagerWs", "downLoad");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("fileStorageId", fileStorageId, DataAccessSoap.PropertyType.TYPE_STRING);
        // filePointer and getLength are forwarded unchanged as integers, with no range check in
        // this method.
        ksoap2.setProperty("filePointer", filePointer, DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("getLength", getLength, DataAccessSoap.PropertyType.TYPE_INTEGER);
        byte[] result;
        try {
            result = ksoap2.requestBytes();
            // The reply bytes are logged as text decoded in the platform default charset, and the
            // array is returned as requestBytes gave it.
            App.Logger.e("HTOA DEBUG TAG:hiOasp05ManagerWs:downLoad", new String(result));
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Sends the attachment's storage description string and fileFromType, with languageType fixed
     * to "CN", and returns the reply rewritten by buildRemoteFileUrl. If either the request or
     * that rewrite throws, the exception is logged and the method returns null.
     */
    public static String viewAttachment(String jObjectHiDbFileStorageString, int fileFromType) {
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "hiOasp05ManagerWs", "viewAttachment");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("jObjectHiDbFileStorageString", jObjectHiDbFileStorageString, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("fileFromType", fileFromType, DataAccessSoap.PropertyType.TYPE_INTEGER);
        ksoap2.setProperty("languageType", "CN", DataAccessSoap.PropertyType.TYPE_STRING);
        String result;
        try {
            result = ksoap2.request();
            result = buildRemoteFileUrl(result);
            App.Logger.e("HTOA DEBUG TAG:viewAttachment", result);
        } catch (Exception e) {
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiOasp05ManagerWs.class.getSimpleName(), "viewAttachment occured exception", e);
        }
        return result;
    }

    /**
     * 获取文件分享联系人列表
     */
    public static List<Contact> getShareFolderUserAry() {
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "hiOasp05ManagerWs", "getShareFolderUserAry");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        String result;
        JSONArray ja;
        JSONObject jo;
        List<Contact> contacts;
        try {
            result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:hiOasp05ManagerWs:getShareFolderUserAry", result);
            contacts = new ArrayList<Contact>();
        } catch (Exception e) {
            return null;
        }
        try {
            // Each element needs a string "userId" and a string "name", and only those two are
            // copied into a new Contact; a missing key turns the whole result into null.
            ja = new JSONArray(result);
            for (int i = 0; i < ja.length(); i++) {
                jo = ja.getJSONObject(i);
                Contact contact = new Contact();
                contact.setId(jo.getString("userId"));
                contact.setName(jo.getString("name"));
                contacts.add(contact);
            }
            return contacts;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 共享给我的文件 获取所选用户共享的目录列表
     */
    public static List<Doc> chooseShareUser(String userId) {
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "hiOasp05ManagerWs", "chooseShareUser");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("userId", userId, DataAccessSoap.PropertyType.TYPE_STRING);
        String result;
        List<Doc> ds;
        try {
            result = ksoap2.request();
            ds = new ArrayList<Doc>();
            // Each shared directory becomes a TYPE_DIR Doc with its id from "commonDirId" and its
            // name from "dispName"; unlike searchFileFoler, its JSON is not stored on the Doc. The
            // reply is logged only after every element has parsed.
            JSONArray jaDir = new JSONArray(result);
            for (int j = 0; j < jaDir.length(); j++) {
                JSONObject joTemp = jaDir.getJSONObject(j);
                Doc doc = new Doc();
                doc.setId(joTemp.getString("commonDirId"));
                doc.setName(joTemp.getString("dispName"));
                doc.setType(Doc.FileType.TYPE_DIR);
                ds.add(doc);
            }
            App.Logger.e("HTOA DEBUG TAG:hiOasp05ManagerWs:chooseShareUser", result);
            return ds;
        } catch (Exception e) {
            ds = null;
        }
        return ds;
    }

    /**
     * 根据文件名搜索文件夹和文件
     */
    public static List<Doc> searchFileFoler(String fileName, int type) {
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "hiOasp05ManagerWs", "searchFileFoler");
        ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(), DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("fileName", fileName, DataAccessSoap.PropertyType.TYPE_STRING);
        ksoap2.setProperty("type", type, DataAccessSoap.PropertyType.TYPE_INTEGER);
        String result;
        JSONObject jo;
        List<Doc> ds;
        try {
            result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:searchFileFoler", result);
            ds = new ArrayList<Doc>();
            // The reply is a JSON object whose "dirAry" and "fileAry" values are read with
            // getString and parsed again as arrays. Directories are added first, then files, so
            // two directories and three files give a five-element list with the directories at
            // indexes 0 and 1.
            jo = new JSONObject(result);
            JSONArray jaDir = new JSONArray(jo.getString("dirAry"));
            for (int j = 0; j < jaDir.length(); j++) {
                JSONObject joTemp = jaDir.getJSONObject(j);
                Doc doc = new Doc();
                doc.setId(joTemp.getString("commonDirId"));
                doc.setName(joTemp.getString("dispName"));
                doc.setType(Doc.FileType.TYPE_DIR);
                // Kept as folderAll keeps it: a dump into this folder sends it.
                doc.setJSONStrForDir(joTemp.toString());
                ds.add(doc);
            }
            JSONArray jaFiles = new JSONArray(jo.getString("fileAry"));
            for (int k = 0; k < jaFiles.length(); k++) {
                JSONObject joTemp = jaFiles.getJSONObject(k);
                Doc doc = new Doc();
                doc.setId(joTemp.getString("fileStorageId"));
                doc.setName(joTemp.getString("fileName"));
                // "asize" is read as a long. If it or any other key is missing, the whole search
                // returns null and the exception is logged.
                doc.setSize(joTemp.getLong("asize"));
                doc.setType(Doc.FileType.TYPE_FILE);
                // The file's full JSON object is kept on the Doc alongside the fields copied out
                // of it.
                doc.setJSONStrForFile(joTemp.toString());
                ds.add(doc);
            }
            return ds;
        } catch (Exception e) {
            ds = null;
            App.Logger.e("HTOA DEBUG TAG:" + hiOasp05ManagerWs.class.getSimpleName(), "searchFileFoler occured exception", e);
        }
        return ds;
    }
}
