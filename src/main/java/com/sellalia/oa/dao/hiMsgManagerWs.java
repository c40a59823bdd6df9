/*
 * Client-side wrappers for one remote SOAP service that covers messages, folder browsing, file
 * transfer and menu counts. Every public static method builds a fresh DataAccessSoap call from
 * App.BASE_URL, the service name and an operation name, and adds typed parameters (usually
 * starting with the inherited buildCheckUserInfo() value). It then sends the request and either
 * returns the raw response text or parses it with org.json into Info, Msg, Contact, AttachFile or
 * Doc models. Exceptions from sending or parsing are logged and turned into a null return.
 * findReceivedMsgWs also writes the shared App.DATA_PAGE_SIZE and App.DATA_TOTAL_SIZE fields as a
 * side effect.
 */
package com.sellalia.oa.dao;

import com.sellalia.oa.App;
import com.sellalia.oa.model.AttachFile;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.model.Doc;
import com.sellalia.oa.model.Info;
import com.sellalia.oa.model.Msg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state between calls; buildCheckUserInfo,
 * buildRemoteFileUrl and getCount are called unqualified here and are not defined in this class,
 * so they come from BaseWs.
 */
public class hiMsgManagerWs extends BaseWs {

	// 获取收件箱
	public static List<Info> findReceivedMsgWs(int msgType, int pageNumber) {

		// Returns one page of received messages as Info items, or null when the request or parsing
		// fails; a reply whose list is empty gives an empty, non-null list.
		Info info = null;
		List<Info> infos;
		// The second argument joins the base URL with the service name and the third names the
		// remote operation, so changing either string changes which remote method is called.
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "findReceivedMsgWs");

		// Every method in this class adds checkUserInfo first except checkAttachment, which sends
		// no such property.
		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);

		// 返回标记
		ksoap2.setProperty("displayType", App.DEFAULT_DISPLAY_TYPE,
				DataAccessSoap.PropertyType.TYPE_INTEGER);

		ksoap2.setProperty("msgType", msgType,
				DataAccessSoap.PropertyType.TYPE_INTEGER);
		// pageNumber and msgType are passed through unchanged; no range check happens here, so
		// paging bounds are left to the server.
		ksoap2.setProperty("pageNumber", pageNumber,
				DataAccessSoap.PropertyType.TYPE_INTEGER);

		try {
			String result = ksoap2.request();
			infos = new ArrayList<Info>();
			JSONObject jo = new JSONObject(result);
			
			// These shared App fields are written before the list is parsed, so if a later step
			// throws they already hold the new page size and total while the method returns null.
			App.DATA_PAGE_SIZE = jo.getInt("pageSize");
			App.DATA_TOTAL_SIZE = jo.getInt("totalObjects");
			App.Logger.e("HTOA DEBUG TAG:hiMsgManagerWs", "pageSize:"
					+ App.DATA_PAGE_SIZE);
			App.Logger.e("HTOA DEBUG TAG:hiMsgManagerWs", "total:"
					+ App.DATA_TOTAL_SIZE);
			
			
			// The list is taken with getString and parsed again by new JSONArray, so any parse
			// failure of this field discards the whole page.
			String list = jo.getString("list");
			JSONArray ja = new JSONArray(list);
			
			

			// Each element must carry msgId, msgTitle, senddatetime, sender and haveA; one missing
			// key throws and drops entries already collected.
			for (int i = 0; i < ja.length(); i++) {
				JSONObject joTemp = ja.getJSONObject(i);
				info = new Info();
				info.setId(joTemp.getString("msgId"));
				info.setTitle(joTemp.getString("msgTitle"));
				info.setDate(joTemp.getString("senddatetime"));
				info.setSender(joTemp.getString("sender"));
				info.setHasAttach(joTemp.getBoolean("haveA"));
				infos.add(info);
			}

		} catch (Exception e) {
			// The partially filled list is dropped on any exception, so callers cannot tell a
			// network failure from a malformed reply.
			infos = null;
			App.Logger.e("HTOA DEBUG TAG:" + hiMsgManagerWs.class.getSimpleName(),
					"findReceivedMsgWs occured exception", e);
		}
		return infos;
	}

	// 获取消息详情
	public static Info findMsgByID(String msgId) {
		// Fetches one message's full details, including content, receiver and attachments; the
		// returned Info keeps the caller's msgId rather than an id read from the reply.
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "findMsgByID");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("msgId", msgId,
				DataAccessSoap.PropertyType.TYPE_STRING);
		Info info;
		try {
			String result = ksoap2.request();
			// If request() returned null, calling toString here throws NullPointerException, which
			// the catch below turns into a null Info.
			App.Logger.e("HTOA DEBUG TAG:findMsgByID", "result:" + result.toString());
			JSONObject jo = new JSONObject(result);
			info = new Info();
			info.setId(msgId);
			info.setTitle(jo.getString("msgTitle"));
			info.setContent(jo.getString("msgContent"));
			info.setDate(jo.getString("senddatetime"));
			info.setSender(jo.getString("sender"));
			info.setReceiver(jo.getString("receiver"));
			// Only an exact match of the sender with this fixed literal marks the message as
			// system-sent; any other sender leaves the flag at whatever Info holds by default.
			if (info.getSender().equals("系统发送")) {
				info.setSystemSend(true);
			}

			// The key is spelled attachmenList and must match the server's key exactly. When the
			// field reads as the text null, array parsing is skipped and an empty, non-null
			// attachment list is stored.
			String attaches = jo.getString("attachmenList");
			App.Logger.e("HTOA DEBUG TAG:findMsgByID", "attachmentList:" + attaches);
			List<AttachFile> files = new ArrayList<AttachFile>();
			if (!attaches.equals("null")) {
				JSONArray ja = new JSONArray(attaches);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joTemp = ja.getJSONObject(i);
					AttachFile file = new AttachFile();
					file.setFileName(joTemp.getString("fileName"));
					file.setFileStorageId(joTemp.getString("fileStorageId"));
					file.setUrl(joTemp.getString("fullPath"));
					file.setFileTypeDictId(joTemp.getString("fileTypeDictId"));
					// getLong throws if asize is absent or not numeric, which discards the whole
					// Info rather than just this attachment.
					file.setSize(joTemp.getLong("asize"));
					// The element's full JSON text is kept through setJStr next to the extracted
					// fields, so fields not mapped here still travel with the AttachFile.
					file.setJStr(joTemp.toString());
					files.add(file);
				}

			}
			// Attachments are always set, even when empty, so a successfully parsed Info never
			// carries a null attachment list from this method.
			info.setAttachments(files);
		} catch (Exception e) {
			info = null;
			App.Logger.e("HTOA DEBUG TAG:" + hiMsgManagerWs.class.getSimpleName(),
					"findMsgByID occured exception", e);
		}

		return info;
	}

	// 回复消息
	public static Msg replyMsg(String msgId, boolean replyAllFlag) {
		// Calls the replyMsg operation for msgId and maps the reply's title, content and receiver
		// list into a Msg; the Java parameter replyAllFlag is sent under the key replyAllFlg.
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "replyMsg");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("msgId", msgId,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("replyAllFlg", replyAllFlag,
				DataAccessSoap.PropertyType.TYPE_BOOLEAN);
		App.Logger.e("HTOA DEBUG TAG:", "replyMsg FLAG:" + replyAllFlag);
		Msg msg;
		try {
			String result = ksoap2.request();

			App.Logger.e("HTOA DEBUG TAG:replyMsg", result);
			JSONObject jo = new JSONObject(result);

			msg = new Msg();
			msg.setId(msgId);
			msg.setTitle(jo.getString("msgTitle"));
			msg.setContent(jo.getString("msgContent"));

			// 接受者对象列表
			String receivers = jo.getString("receiverList");
			// allSelected is read only when receiverList is exactly the text [], because &&
			// short-circuits, so replies with a non-empty list need not contain it. Only when both
			// hold is a single placeholder Contact added, with the fixed literal name and an empty
			// id.
			List<Contact> contacts = new ArrayList<Contact>();
			// 回复全体时
			if (receivers.equals("[]") && jo.getBoolean("allSelected")) {
				Contact contact = new Contact();
				contact.setName("全体人员");
				contact.setId("");
				contacts.add(contact);
			} else {
				// Reached for any non-empty list and also for [] with allSelected false, which
				// parses an empty array and leaves the receiver list empty; the earlier check
				// compares raw text, so [ ] with a space also lands here. Each element needs
				// deptName, name and userId.
				JSONArray ja = new JSONArray(receivers);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joTemp = ja.getJSONObject(i);
					Contact contact = new Contact();

					contact.setDep(joTemp.getString("deptName"));
					contact.setName(joTemp.getString("name"));
					contact.setId(joTemp.getString("userId"));
					contacts.add(contact);
				}
			}
			// The Msg carries receivers but no attachments from this call; revertMsg is the method
			// that fills attachment files.
			msg.setReceivers(contacts);

		} catch (Exception e) {
			msg = null;
			App.Logger.e("HTOA DEBUG TAG:" + hiMsgManagerWs.class.getSimpleName(),
					"replyMsg occured exception", e);
		}
		return msg;
	}

	// 转发消息
	public static Msg revertMsg(String msgId) {
		// Fetches title, content and attachments for msgId through the revertMsg operation; unlike
		// replyMsg it reads no receiver list.
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "revertMsg");
		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("msgId", msgId,
				DataAccessSoap.PropertyType.TYPE_STRING);

		Msg msg;
		try {
			String result = ksoap2.request();

			App.Logger.e("HTOA DEBUG TAG:", result);
			JSONObject jo = new JSONObject(result);

			msg = new Msg();
			msg.setId(msgId);
			msg.setTitle(jo.getString("msgTitle"));
			msg.setContent(jo.getString("msgContent"));

			// Attachments come from fileListArray with keys fileId, fileFullPath and fileSize,
			// which differ from the keys findMsgByID reads; no fileTypeDictId is read, and the raw
			// JSON goes through setJStrForSend instead of setJStr. The same null-text rule gives
			// an empty list.
			String attaches = jo.getString("fileListArray");
			App.Logger.e("HTOA DEBUG TAG:revertMsg", "fileListArray:" + attaches);
			List<AttachFile> files = new ArrayList<AttachFile>();
			if (!attaches.equals("null")) {
				JSONArray ja = new JSONArray(attaches);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joTemp = ja.getJSONObject(i);
					AttachFile file = new AttachFile();
					file.setFileName(joTemp.getString("fileName"));
					file.setFileStorageId(joTemp.getString("fileId"));
					file.setUrl(joTemp.getString("fileFullPath"));
					file.setSize(joTemp.getLong("fileSize"));
					file.setJStrForSend(joTemp.toString());
					files.add(file);
				}

			}
			// Attachments are set through setAttachFiles, a different setter from the
			// Info.setAttachments used in findMsgByID.
			msg.setAttachFiles(files);

		} catch (Exception e) {
			msg = null;
			App.Logger.e("HTOA DEBUG TAG:" + hiMsgManagerWs.class.getSimpleName(),
					"revertMsg occured exception", e);
		}
		return msg;
	}

	// 保存或发送消息
	public static String saveMsg(boolean sendFlg, String msgTitle,
			String msgContent, String receiverIds,
			String uploadFileNameAryJArrayString, int operateType,
			String msgId, boolean replyAllFlg) {
		// Sends every draft field to the remote operation saveMsgMsg, whose name differs from this
		// method's name, and returns the raw response text or null on failure; the response is not
		// interpreted here.
		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "saveMsgMsg");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("sendFlg", sendFlg,
				DataAccessSoap.PropertyType.TYPE_BOOLEAN);
		ksoap2.setProperty("msgTitle", msgTitle,
				DataAccessSoap.PropertyType.TYPE_STRING);

		ksoap2.setProperty("msgContent", msgContent,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("receiverId", receiverIds,
				DataAccessSoap.PropertyType.TYPE_STRING);
		// 带进来的参数为空
		if (uploadFileNameAryJArrayString == null
				|| uploadFileNameAryJArrayString.equals("")) {
			// Only the null case actually changes the value: null becomes the empty string, so
			// this property is never sent as null, while an empty string stays as is.
			uploadFileNameAryJArrayString = "";
		}

		ksoap2.setProperty("uploadFileNameAryJArrayString",
				uploadFileNameAryJArrayString,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("operateType", operateType,
				DataAccessSoap.PropertyType.TYPE_INTEGER);

		// msgId, operateType and replyAllFlg are always sent, whatever the caller passes, so the
		// server sees the full parameter set on every save.
		ksoap2.setProperty("msgId", msgId,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("replyAllFlg", replyAllFlg,
				DataAccessSoap.PropertyType.TYPE_BOOLEAN);

		App.Logger.e("HTOA DEBUG TAG:saveMsg", "sendFlg:" + sendFlg);
		App.Logger.e("HTOA DEBUG TAG:msgTitle", "msgTitle:" + msgTitle);
		App.Logger.e("HTOA DEBUG TAG:msgContent", "msgContent:" + msgContent);
		App.Logger.e("HTOA DEBUG TAG:receiverId", "receiverId:" + receiverIds);
		App.Logger.e("HTOA DEBUG TAG:uploadFileNameAryJArrayString",
				"uploadFileNameAryJArrayString:"
						+ uploadFileNameAryJArrayString);
		App.Logger.e("HTOA DEBUG TAG:operateType", "operateType:" + operateType);
		App.Logger.e("HTOA DEBUG TAG:msgId", "msgId:" + msgId);
		App.Logger.e("HTOA DEBUG TAG:replyAllFlg", "replyAllFlg:" + replyAllFlg);

		
		try {
			// The response string is returned as is; callers must parse it themselves.
			result = ksoap2.request();
			App.Logger.e("HTOA DEBUG TAG:hiMsgManagerWs:saveMsgMsg", "result:" + result);
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "saveMsg occured exception", e);
		}
		return result;
	}

	// 收件人删除消息
	public static String delByReceiver(String msgId) {

		// Deletes on the receiver's side; the remote parameter takes an array string, but this
		// method only ever sends one id.
		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "delByReceiver");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);

		// Builds the array text by concatenation; for example msgId 42 gives ["42"].
		String msgArrays = "[\"" + msgId + "\"]";
		ksoap2.setProperty("msgAryString", msgArrays,
				DataAccessSoap.PropertyType.TYPE_STRING);
		try {
			result = ksoap2.request();
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(),  "delByReceiver occured exception", e);
		}
		return result;
	}

	/**
	 * Sends only isAll and returns the response text untouched; the five getName_ methods below
	 * follow the same pattern and differ only in the operation name.
	 */
	public static String getName_all(boolean isAll) {

		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "getName_all");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);

		ksoap2.setProperty("isAll", isAll,
				DataAccessSoap.PropertyType.TYPE_BOOLEAN);
				
		try {
			// A failed request yields null rather than an empty string, so callers must check for
			// null before using the text.
			result = ksoap2.request();
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "getName_all occured exception", e);
		}
		return result;
	}

	public static String getName_gonggao(boolean isAll) {

		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "getName_gonggao");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);

		ksoap2.setProperty("isAll", isAll,
				DataAccessSoap.PropertyType.TYPE_BOOLEAN);

		try {
			result = ksoap2.request();
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "getName_gonggao occured exception", e);
		}
		return result;
	}

	public static String getName_tongzhi(boolean isAll) {

		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "getName_tongzhi");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);

		ksoap2.setProperty("isAll", isAll,
				DataAccessSoap.PropertyType.TYPE_BOOLEAN);

		try {
			result = ksoap2.request();
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "getName_tongzhi occured exception", e);
		}
		return result;
	}

	public static String getName_xinwen(boolean isAll) {

		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "getName_xinwen");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);

		ksoap2.setProperty("isAll", isAll,
				DataAccessSoap.PropertyType.TYPE_BOOLEAN);

		try {
			result = ksoap2.request();
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "getName_xinwen occured exception", e);
		}
		
		return result;
	}

	public static String getName_wenjian(boolean isAll) {

		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "getName_wenjian");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);

		ksoap2.setProperty("isAll", isAll,
				DataAccessSoap.PropertyType.TYPE_BOOLEAN);

		try {
			result = ksoap2.request();
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "getName_wenjian occured exception", e);
		}
		return result;
	}

	public static String getName_xiaoxi(boolean isAll) {

		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "getName_xiaoxi");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);

		ksoap2.setProperty("isAll", isAll,
				DataAccessSoap.PropertyType.TYPE_BOOLEAN);

		try {
			result = ksoap2.request();
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "getName_xiaoxi occured exception", e);
		}
		return result;
	}
	
	
	/**
	 * Sends an integer type and returns the raw response; no parsing happens here, so the caller
	 * must interpret the folder data.
	 */
	public static String getRootFolder(int type) {

		String result;

		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "getRootFolder");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);

		ksoap2.setProperty("type", type,
				DataAccessSoap.PropertyType.TYPE_INTEGER);

		try {
			result = ksoap2.request();
			App.Logger.e("HTOA DEBUG TAG:HTOA DEBUG TAG:", "getRootFolder:" + result);
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "getRootFolder occured exception", e);
		}
		return result;
	}

	// 获取目录下的子目录和文件
	public static List<Doc> folderAll(String commonDirId) {
		// Lists one directory's contents as Doc items in one list, with all subdirectories first
		// and all files after them.
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "folderAll");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);

		ksoap2.setProperty("commonDirId", commonDirId,
				DataAccessSoap.PropertyType.TYPE_STRING);

		Doc doc;
		// The list is created before the try, so a successful reply with no directories and no
		// files yields an empty list rather than null.
		List<Doc> docs = new ArrayList<Doc>();
		try {
			String result = ksoap2.request();
			App.Logger.e("HTOA DEBUG TAG:folderAll",result);

			JSONObject jo = new JSONObject(result);

			// folderPath is read once and copied into every Doc, directories and files alike.
			String dirPath = jo.getString("folderPath");
			// folderView is read as a string and parsed again, and both arrays inside it are
			// handled the same way; listHiDbCommonDir and listHiDbFileStorage must both be present
			// or the whole call yields null.
			JSONObject joFolderView = new JSONObject(jo.getString("folderView"));
			JSONArray jaDir = new JSONArray(
					joFolderView.getString("listHiDbCommonDir"));
			JSONObject joTemp;

			for (int i = 0; i < jaDir.length(); i++) {
				joTemp = jaDir.getJSONObject(i);
				doc = new Doc();
				doc.setId(joTemp.getString("commonDirId"));
				doc.setDirPath(dirPath);
				doc.setName(joTemp.getString("dispName"));
				doc.setType(Doc.FileType.TYPE_DIR);
				// Directory entries keep their full JSON through setJSONStrForDir, while file
				// entries below use setJSONStrForFile; only files get a size.
				doc.setJSONStrForDir(joTemp.toString());
				docs.add(doc);
			}

			JSONArray jaFiles = new JSONArray(
					joFolderView.getString("listHiDbFileStorage"));
			for (int i = 0; i < jaFiles.length(); i++) {
				joTemp = jaFiles.getJSONObject(i);
				doc = new Doc();
				doc.setId(joTemp.getString("fileStorageId"));
				doc.setDirPath(dirPath);
				doc.setName(joTemp.getString("fileName"));
				doc.setSize(joTemp.getLong("asize"));
				doc.setType(Doc.FileType.TYPE_FILE);
				doc.setJSONStrForFile(joTemp.toString());
				docs.add(doc);
			}

		} catch (Exception e) {
			// If the file array fails after directories were already added, the whole list is
			// discarded, so a partial listing is never returned.
			docs = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "folderAll occured exception", e);
		}

		return docs;
	}
	
	/**
	 * Sends the given file-storage JSON text and an integer filePointer to the downLoad operation
	 * and returns the response as text, or null on failure.
	 */
	public static String downLoad(String jObjectHiDbFileStorageString,
			int filePointer) {
		String result = null;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "downLoad");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("jObjectHiDbFileStorageString",
				jObjectHiDbFileStorageString,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("filePointer", filePointer,
				DataAccessSoap.PropertyType.TYPE_INTEGER);

		// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to become a
		// null result. The RuntimeException branch acts like the general Exception branch and must
		// come before it, since Java rejects a catch of a subclass after its superclass.
		try {
			result = ksoap2.request();
			App.Logger.e("HTOA DEBUG TAG:downLoad", result);
		} catch (OutOfMemoryError error) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "downLoad occured exception", error);
		}catch (RuntimeException runtimeException) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "downLoad occured exception", runtimeException);
		}catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "downLoad occured exception", e);
		}
		

		return result;
	}

	
	//Bytesteam
	public static byte[] downLoad(String jObjectHiDbFileStorageString,
			int filePointer,int getLength) {
		// Same downLoad operation but adds getLength and reads the reply through requestBytes,
		// returning raw bytes instead of text.
		byte[] result = null;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "downLoad");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("jObjectHiDbFileStorageString",
				jObjectHiDbFileStorageString,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("filePointer", filePointer,
				DataAccessSoap.PropertyType.TYPE_INTEGER);
		ksoap2.setProperty("getLength", getLength,
				DataAccessSoap.PropertyType.TYPE_INTEGER);
		try {
			result = ksoap2.requestBytes();
			// The bytes are decoded with the platform default charset for the log; if requestBytes
			// returned null, new String throws NullPointerException, which the RuntimeException
			// catch turns into a null result.
			App.Logger.e("HTOA DEBUG TAG:downLoad", new String(result));
		} catch (OutOfMemoryError error) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "downLoad occured exception", error);
		}catch (RuntimeException runtimeException) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "downLoad occured exception", runtimeException);
		}catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "downLoad occured exception", e);
		}
		

		return result;
	}

	/**
	 * Sends readFile as a string property together with the suffix, name list, paths and
	 * readLength, and returns the response text or null.
	 */
	public static String uploadFile(String readFile, String tempFileSuffix,
			String uploadFileNameAryJArrayString, String uploadPath,
			String writeToPath, int readLength) {

		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "uploadFile");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("readFile", readFile,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("tempFileSuffix", tempFileSuffix,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("uploadFileNameAryJArrayString",
				uploadFileNameAryJArrayString,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("uploadPath", uploadPath,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("writeToPath", writeToPath,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("readLength", readLength,
				DataAccessSoap.PropertyType.TYPE_INTEGER);

		try {
			result = ksoap2.request();
			App.Logger.e("HTOA DEBUG TAG:uploadFile", result);
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "uploadFile occured exception", e);
		}
		return result;
	}

	public static String uploadFile(byte[] readFile, String tempFileSuffix,
			String uploadFileNameAryJArrayString, String uploadPath,
			String writeToPath, int readLength) {

		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "uploadFile");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);
		// This overload differs from the string version only here: the byte array is sent as
		// TYPE_OBJECT rather than TYPE_STRING.
		ksoap2.setProperty("readFile", readFile,
				DataAccessSoap.PropertyType.TYPE_OBJECT);
		ksoap2.setProperty("tempFileSuffix", tempFileSuffix,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("uploadFileNameAryJArrayString",
				uploadFileNameAryJArrayString,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("uploadPath", uploadPath,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("writeToPath", writeToPath,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("readLength", readLength,
				DataAccessSoap.PropertyType.TYPE_INTEGER);

		try {
			result = ksoap2.request();
			App.Logger.e("HTOA DEBUG TAG:uploadFile", result);
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "uploadFile occured exception", e);
		}
		return result;
	}

	/**
	 * Sends a file-storage JSON string and a directory JSON string to the dump operation and
	 * returns the raw response text.
	 */
	public static String dump(String jObjectHiDbFileStorageString,
			String jObjectHiDbCommonDirString) {

		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "dump");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("jObjectHiDbFileStorageString",
				jObjectHiDbFileStorageString,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("jObjectHiDbCommonDirString",
				jObjectHiDbCommonDirString,
				DataAccessSoap.PropertyType.TYPE_STRING);

		try {
			result = ksoap2.request();
			App.Logger.e("HTOA DEBUG TAG:dump", result);
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "dump occured exception", e);
		}
		return result;
	}

	/**
	 * Takes the same two parameters as dump and differs only in calling the dumpReplaceExistFile
	 * operation.
	 */
	public static String dumpReplaceExistFile(
			String jObjectHiDbFileStorageString, String jObjectHiDbCommonDirString) {

		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "dumpReplaceExistFile");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("jObjectHiDbFileStorageString",
				jObjectHiDbFileStorageString,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("jObjectHiDbCommonDirString",
				jObjectHiDbCommonDirString,
				DataAccessSoap.PropertyType.TYPE_STRING);

		try {
			result = ksoap2.request();
			App.Logger.e("HTOA DEBUG TAG:dumpReplaceExistFile", result);
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "dumpReplaceExistFile occured exception",
					e);
		}
		return result;
	}

	/**
	 * languageType is always sent as CN. The response passes through the inherited
	 * buildRemoteFileUrl before it is returned, so callers get the rewritten text, and an
	 * exception in that step also yields null.
	 */
	public static String getHtmlContext(String jObjectHiDbFileStorageString,
			int fileFromType) {
		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "getHtmlContext");

		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("jObjectHiDbFileStorageString",
				jObjectHiDbFileStorageString,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("fileFromType", fileFromType,
				DataAccessSoap.PropertyType.TYPE_INTEGER);
		ksoap2.setProperty("languageType", "CN",
				DataAccessSoap.PropertyType.TYPE_STRING);

		try {
			result = ksoap2.request();
			App.Logger.e("HTOA DEBUG TAG:getHtmlContext:before", result);
			result = buildRemoteFileUrl(result);
			App.Logger.e("HTOA DEBUG TAG:getHtmlContext:after", result);
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "getHtmlContext occured exception", e);
		}
		return result;
	}

	/**
	 * Collapses the reply into a status string, "1" or "2", or null when the call fails.
	 */
	public static String checkAttachment(String fileName){
		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "checkAttachment");

		ksoap2.setProperty("fileName", fileName,
				DataAccessSoap.PropertyType.TYPE_STRING);
		try {
			result = ksoap2.request();
			App.Logger.e("HTOA DEBUG TAG:", "checkAttachment:" + result);

			// Exact text comparison: only the reply {"3":""}, character for character, maps to
			// "1", and any other reply, even the same JSON with added spaces, maps to "2"; a null
			// reply throws in equals and gives null.
			if (result.equals("{\"3\":\"\"}")) {
				result = "1";
			} else {
				result = "2";
			}

		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "checkAttachment occured exception", e);
		}
		return result;
	}
	
	/**
	 * Passes the suffix, name list and file array strings unchanged to uploadFileFromFileCenter
	 * and returns the response text or null.
	 */
	public static String uploadFileFromFileCenter(String tempFileSuffix,
        String uploadFileNameAryJArrayString, String fileArrayJArrayString){
		String result;
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "hiMsgManagerWs", "uploadFileFromFileCenter");
		
		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("tempFileSuffix", tempFileSuffix,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("uploadFileNameAryJArrayString", uploadFileNameAryJArrayString,
				DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("fileArrayJArrayString", fileArrayJArrayString,
				DataAccessSoap.PropertyType.TYPE_STRING);
		
		try {
			result = ksoap2.request();
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "uploadFileFromFileCenter:" + result);
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "uploadFileFromFileCenter occured exception", e);
		}
		return result;
	}
	
	/**
	 * Returns six count strings in a fixed order, each read from its key and passed through the
	 * inherited getCount, or null when any step fails.
	 */
	public static List<String> hiMsgManagerMenuWithCount(boolean isAll){
	    List<String> counts;
	    DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL,
	            App.BASE_URL + "hiMsgManagerWs",
	            "hiMsgManagerMenuWithCount");
		ksoap2.setProperty("checkUserInfo", buildCheckUserInfo(),
		        DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("isAll", isAll,
				DataAccessSoap.PropertyType.TYPE_BOOLEAN);
		
		try {
            String result = ksoap2.request();
            App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "hiMsgManagerMenuWithCount:" + result);
            JSONObject jo = new JSONObject(result);
            // Callers depend on the index order: 0 xiaoxi, 1 tongzhi, 2 xinwen, 3 gonggao, 4
            // wenjian, 5 all. A missing key throws and discards all six entries.
            counts = new ArrayList<String>();
            counts.add(getCount(jo.getString("xiaoxi")));
            counts.add(getCount(jo.getString("tongzhi")));
            counts.add(getCount(jo.getString("xinwen")));
            counts.add(getCount(jo.getString("gonggao")));
            counts.add(getCount(jo.getString("wenjian")));
            counts.add(getCount(jo.getString("all")));
        } catch (Exception e) {
            counts = null;
            App.Logger.e("HTOA DEBUG TAG:"+hiMsgManagerWs.class.getSimpleName(), "hiMsgManagerMenuWithCount occured exception", e);
        }
		return counts;
	}
	
	//end class
}
