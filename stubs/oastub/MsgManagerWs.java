// OA server replacement (stubs/): hiMsgManagerWs, the messages of the info center (and the file
// operations the app runs through this service).
package oastub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MsgManagerWs extends Service {

	/** The largest file one upload may make. */
	static final int MAX_UPLOAD = 10 * 1024 * 1024;

	public MsgManagerWs(OaServer server) {
		super(server);
		server.page("/OAapp/view/", rest -> {
			Map<String, String> file = store.row("files", rest.replace(".html", ""));
			return OaServer.html(file.get("name"), new String(Files.bytes(file), StandardCharsets.UTF_8));
		});
	}

	/** The bytes [filePointer, filePointer+getLength) of the file the FSO names. */
	public byte[] downLoad(Call c) {
		c.user();
		return Files.range(Files.named(store, c.str("jObjectHiDbFileStorageString")), c.num("filePointer"), c.num("getLength"));
	}

	/** {"3":""} when the file can be viewed as a web page. */
	public String checkAttachment(Call c) {
		return Files.viewable(c.str("fileName")) ? "{\"3\":\"\"}" : "{\"1\":\"该文件不能在线查阅\"}";
	}

	/** The path of the web page showing the file the FSO names. */
	public String getHtmlContext(Call c) {
		c.user();
		return "/OAapp/view/" + Files.named(store, c.str("jObjectHiDbFileStorageString")).get("id") + ".html";
	}

	/**
	 * One segment of a local file: the first segment (writeToPath "") makes a new stored file, the
	 * next ones are appended to the file writeToPath names. Every reply gives writeToPath and the
	 * attachments so far (those the app sent, and this file).
	 */
	public String uploadFile(Call c) {
		c.user();
		String path = c.str("uploadPath"), to = c.str("writeToPath");
		String name = path.substring(path.lastIndexOf('/') + 1);
		List<Object> current = Json.array(c.str("uploadFileNameAryJArrayString"));
		byte[] part = Arrays.copyOf(c.bytes("readFile"), c.num("readLength"));
		Map<String, String> file;
		if (to == null || to.isEmpty()) {
			for (Object o : current)
				if (name.equals(((Map<?, ?>) o).get("fileName")))
					return "该文件已存在";
			file = store.insert("files", "name", name);
			Files.setBytes(file, part);
		} else {
			file = store.row("files", to.substring(to.lastIndexOf('/') + 1).replace(".dat", ""));
			byte[] old = Files.bytes(file), all = Arrays.copyOf(old, old.length + part.length);
			System.arraycopy(part, 0, all, old.length, part.length);
			if (all.length > MAX_UPLOAD) {
				store.rows("files").remove(file);
				return "您可以上传的最大文件是" + MAX_UPLOAD / 1024 / 1024 + "M";
			}
			Files.setBytes(file, all);
		}
		current.add(Files.upf(file));
		return Json.write(Json.obj("writeToPath", "upload/" + file.get("id") + "." + c.str("tempFileSuffix"),
				"uploadFileNameAry", Json.write(current)));
	}

	// ----- Messages (信息中心). A message is a [messages] row; each of its receivers has an [inbox]
	// row (read, deleted). msgId is the message's id; messages the app sends are of type 1 (消息). -----

	static final String SYSTEM = "系统发送", SUCCESS = "1", FAILURE = "2";

	/** The menu's keys, in the dao's order, with their message types and labels. */
	private static final String[][] CATEGORIES = { { "xiaoxi", "1", "消息" }, { "tongzhi", "2", "通知" },
			{ "xinwen", "3", "新闻" }, { "gonggao", "4", "公告" }, { "wenjian", "6", "文件" }, { "all", "-1", "全部" } };

	/** The user's unread, undeleted received messages. */
	static int unread(Store store, String uid) {
		int n = 0;
		for (Map<String, String> in : store.where("inbox", "user", uid))
			if (in.get("read").equals("0") && in.get("deleted").equals("0"))
				n++;
		return n;
	}

	/** COUNT per category: the user's unread messages (all received ones when isAll). */
	public String hiMsgManagerMenuWithCount(Call c) {
		String uid = c.userId();
		Map<String, Object> counts = new LinkedHashMap<String, Object>();
		for (String[] cat : CATEGORIES) {
			int n = 0;
			for (Map<String, String> in : received(uid, Integer.parseInt(cat[1])))
				if (c.flag("isAll") || in.get("read").equals("0"))
					n++;
			counts.put(cat[0], Call.count(cat[2], n));
		}
		return Json.write(counts);
	}

	/** PAGE of the user's received messages of msgType (-1: all), newest first; "[新]" marks unread ones. */
	public String findReceivedMsgWs(Call c) {
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> in : received(c.userId(), c.num("msgType"))) {
			Map<String, String> m = store.row("messages", in.get("msg"));
			items.add(Json.obj("msgId", m.get("id"), "msgTitle", (in.get("read").equals("0") ? "[新]" : "") + m.get("title"),
					"senddatetime", m.get("time"), "sender", senderName(m), "haveA", !Files.list(store, m.get("files")).isEmpty()));
		}
		return c.page(items);
	}

	/** One message the user received or sent, marked read for them; receiver is the names joined by ";". */
	public String findMsgByID(Call c) {
		String uid = c.userId();
		Map<String, String> m = visible(uid, c.str("msgId")), in = inboxRow(uid, m.get("id"));
		if (in != null)
			in.put("read", "1");
		StringBuilder names = new StringBuilder();
		for (Map<String, String> u : users(m.get("receivers")))
			names.append(names.length() == 0 ? "" : ";").append(u.get("name"));
		return Json.write(Json.obj("msgTitle", m.get("title"), "msgContent", m.get("content"), "senddatetime", m.get("time"),
				"sender", senderName(m), "receiver", names.toString(), "attachmenList", Files.fsoArray(store, m.get("files"))));
	}

	/**
	 * A reply's title, content and receivers: the sender, and with replyAllFlg the other receivers
	 * too, less the user. Replying to all of a message that went to all staff gives allSelected.
	 */
	public String replyMsg(Call c) {
		String uid = c.userId();
		Map<String, String> m = visible(uid, c.str("msgId"));
		boolean toAll = c.flag("replyAllFlg"), everyone = toAll && users(m.get("receivers")).size() == store.rows("users").size();
		Set<String> ids = new LinkedHashSet<String>();
		if (!everyone && !m.get("sender").equals(SYSTEM))
			ids.add(m.get("sender"));
		if (toAll && !everyone)
			for (Map<String, String> u : users(m.get("receivers")))
				ids.add(u.get("id"));
		ids.remove(uid);
		List<Object> to = new ArrayList<Object>();
		for (Map<String, String> u : users(";" + String.join(";", ids) + ";")) {
			Map<String, String> dept = store.row("depts", u.get("dept"));
			to.add(Json.obj("deptName", dept == null ? "" : dept.get("name"), "name", u.get("name"), "userId", u.get("id")));
		}
		return Json.write(Json.obj("msgTitle", "回复：" + m.get("title"), "msgContent", quoted(m), "receiverList", Json.write(to),
				"allSelected", everyone));
	}

	/** A forward's title, content and attachments (UPF), "null" when it has none. */
	public String revertMsg(Call c) {
		Map<String, String> m = visible(c.userId(), c.str("msgId"));
		List<Object> files = new ArrayList<Object>();
		for (Map<String, String> f : Files.list(store, m.get("files")))
			files.add(Files.upf(f));
		return Json.write(Json.obj("msgTitle", "转发：" + m.get("title"), "msgContent", quoted(m), "fileListArray",
				files.isEmpty() ? "null" : Json.write(files)));
	}

	/**
	 * Sends a message from the user to the users of receiverId (";a;b;", an empty id is all staff)
	 * with the attachments of the UPF array; a reply or forward (operateType 2, 3) needs a source
	 * message the user can see. Without sendFlg it is only stored.
	 */
	public String saveMsgMsg(Call c) {
		String uid = c.userId(), ids = c.str("receiverId"), title = c.str("msgTitle"), content = c.str("msgContent");
		Set<String> to = new LinkedHashSet<String>();
		for (String id : ids.substring(1, ids.length() - 1).split(";", -1)) {
			if (id.isEmpty())
				for (Map<String, String> u : store.rows("users"))
					to.add(u.get("id"));
			else
				to.add(id);
		}
		String files = Files.ids(c.str("uploadFileNameAryJArrayString"));
		if (c.num("operateType") == 2 || c.num("operateType") == 3)
			visible(uid, c.str("msgId"));
		Map<String, String> m = store.insert("messages", "type", "1", "title", title == null || title.trim().isEmpty() ? "无标题" : title,
				"content", content == null ? "" : content, "sender", uid, "time", Call.now(), "receivers", ";" + String.join(";", to) + ";",
				"files", files);
		if (c.flag("sendFlg"))
			for (String r : to)
				store.insert("inbox", "msg", m.get("id"), "user", r, "read", "0", "deleted", "0");
		return SUCCESS;
	}

	/** Deletes the messages of msgAryString (a JSON array of ids) from the user's inbox. */
	public String delByReceiver(Call c) {
		String uid = c.userId();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Object id : Json.array(c.str("msgAryString"))) {
			Map<String, String> in = inboxRow(uid, String.valueOf(id));
			if (in == null)
				return FAILURE;
			rows.add(in);
		}
		for (Map<String, String> in : rows)
			in.put("deleted", "1");
		return SUCCESS;
	}

	/** The user's undeleted inbox rows whose messages are of the type (-1: any), newest message first. */
	private List<Map<String, String>> received(String uid, int type) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> in : store.where("inbox", "user", uid)) {
			Map<String, String> m = store.row("messages", in.get("msg"));
			if (m != null && in.get("deleted").equals("0") && (type == -1 || m.get("type").equals(String.valueOf(type))))
				rows.add(in);
		}
		rows.sort((a, b) -> {
			Map<String, String> x = store.row("messages", a.get("msg")), y = store.row("messages", b.get("msg"));
			int t = y.get("time").compareTo(x.get("time"));
			return t != 0 ? t : Long.compare(Long.parseLong(y.get("id")), Long.parseLong(x.get("id")));
		});
		return rows;
	}

	/** The user's undeleted inbox row of the message, or null. */
	private Map<String, String> inboxRow(String uid, String msgId) {
		for (Map<String, String> in : store.where("inbox", "msg", msgId))
			if (in.get("user").equals(uid) && in.get("deleted").equals("0"))
				return in;
		return null;
	}

	/** The message, when the user has it in their inbox or sent it. */
	private Map<String, String> visible(String uid, String msgId) {
		Map<String, String> m = store.row("messages", msgId);
		if (m == null || (inboxRow(uid, msgId) == null && !m.get("sender").equals(uid)))
			throw new Call.Fault("no such message");
		return m;
	}

	/** The users of a ";a;b;" id list, in its order. */
	private List<Map<String, String>> users(String ids) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (String id : (ids == null ? "" : ids).split(";"))
			if (store.row("users", id) != null)
				found.add(store.row("users", id));
		return found;
	}

	private String senderName(Map<String, String> m) {
		Map<String, String> u = store.row("users", m.get("sender"));
		return u == null ? m.get("sender") : u.get("name");
	}

	/** The source message below a reply's or forward's content. */
	private String quoted(Map<String, String> m) {
		return "\n\n------ 原消息 ------\n发件人：" + senderName(m) + "\n时间：" + m.get("time") + "\n" + m.get("content");
	}

	// ----- Document center (知识中心): its folders, saving an attachment into one, attaching its files.
	// The rule of who may write a folder is DocWs's. -----

	/** The caller's root folder of module type (getRootFolder's reply is the folder's JSON). */
	public String getRootFolder(Call c) {
		return Json.write(DocWs.dir(DocWs.root(store, c.userId(), c.num("type"))));
	}

	/** A folder's path and its content: its folders, then its files (FSO). */
	public String folderAll(Call c) {
		c.user();
		Map<String, String> f = store.row("folders", c.str("commonDirId"));
		List<Object> dirs = new ArrayList<Object>(), files = new ArrayList<Object>();
		for (Map<String, String> sub : store.where("folders", "parent", f.get("id")))
			dirs.add(DocWs.dir(sub));
		for (Map<String, String> file : DocWs.files(store, f))
			files.add(Files.fso(file));
		return Json.write(Json.obj("folderPath", DocWs.path(store, f), "folderView",
				Json.write(Json.obj("listHiDbCommonDir", Json.write(dirs), "listHiDbFileStorage", Json.write(files)))));
	}

	/** Saves a copy of the attachment the FSO names into the folder the directory JSON names. */
	public String dump(Call c) {
		return save(c, false);
	}

	/** As dump, the folder's file of the same name taking the attachment's bytes. */
	public String dumpReplaceExistFile(Call c) {
		return save(c, true);
	}

	private String save(Call c, boolean replace) {
		String uid = c.userId();
		Map<String, String> file = Files.named(store, c.str("jObjectHiDbFileStorageString"));
		Map<String, String> folder = store.row("folders", String.valueOf(Json.object(c.str("jObjectHiDbCommonDirString")).get("commonDirId")));
		if (!DocWs.writable(folder, uid))
			return "您没有该文件夹的修改权限";
		Map<String, String> old = DocWs.file(store, folder, file.get("name"));
		if (old != null && !replace)
			return "该文件已存在";
		if (old == null) {
			old = store.insert("files", "name", file.get("name"));
			store.insert("docfiles", "folder", folder.get("id"), "file", old.get("id"));
		}
		Files.setBytes(old, Files.bytes(file));
		return "1";
	}

	/**
	 * Copies the chosen document files (folderAll or search objects) as new attachments: the reply is
	 * the current attachments and the copies, a UPF array.
	 */
	public String uploadFileFromFileCenter(Call c) {
		c.user();
		List<Object> current = Json.array(c.str("uploadFileNameAryJArrayString"));
		for (Object o : Json.array(c.str("fileArrayJArrayString"))) {
			Map<String, String> file = store.row("files", String.valueOf(((Map<?, ?>) o).get("fileStorageId")));
			Map<String, String> copy = store.insert("files", "name", file.get("name"));
			Files.setBytes(copy, Files.bytes(file));
			current.add(Files.upf(copy));
		}
		return Json.write(current);
	}
}
