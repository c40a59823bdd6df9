// OA server replacement (stubs/): hiMsgManagerWs, the messages of the info center (and the file
// operations the app runs through this service).
package oastub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MsgManagerWs extends Service {

	/** The largest file one upload may make. */
	static final int MAX_UPLOAD = 10 * 1024 * 1024;

	public MsgManagerWs(OaServer server) {
		super(server);
		server.page("/OAapp/view/", rest -> {
			Map<String, String> file = store.row("files", rest.replace(".html", ""));
			return file == null ? null
					: OaServer.html(file.get("name"), new String(Files.bytes(file), StandardCharsets.UTF_8));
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
			if (file == null)
				return "文件上传失败";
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

	/** The user's unread, undeleted received messages. */
	static int unread(Store store, String uid) {
		int n = 0;
		for (Map<String, String> in : store.where("inbox", "user", uid))
			if (in.get("read").equals("0") && in.get("deleted").equals("0"))
				n++;
		return n;
	}

	// ----- Document center (知识中心): its folders, saving an attachment into one, attaching its files.
	// The rules of who may read and write a folder are DocWs's. -----

	/** The caller's root folder of module type (getRootFolder's reply is the folder's JSON). */
	public String getRootFolder(Call c) {
		return Json.write(DocWs.dir(DocWs.root(store, c.userId(), c.num("type"))));
	}

	/** A folder's path and its content: its folders, then its files (FSO). */
	public String folderAll(Call c) {
		Map<String, String> f = DocWs.folder(store, c.str("commonDirId"), c.userId());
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
		String uid = c.userId(), fso = c.str("jObjectHiDbFileStorageString"), dir = c.str("jObjectHiDbCommonDirString");
		if (fso == null || dir == null)
			throw new Call.Fault("no file or no folder");
		Map<String, String> file = Files.named(store, fso);
		Map<String, String> folder = DocWs.folder(store, String.valueOf(Json.object(dir).get("commonDirId")), uid);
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
	 * Copies the chosen document files (folderAll or search objects, in folders the caller may read)
	 * as new attachments: the reply is the current attachments and the copies, a UPF array.
	 */
	public String uploadFileFromFileCenter(Call c) {
		String uid = c.userId();
		List<Object> current = Json.array(c.str("uploadFileNameAryJArrayString"));
		for (Object o : Json.array(c.str("fileArrayJArrayString"))) {
			String id = String.valueOf(((Map<?, ?>) o).get("fileStorageId"));
			if (store.row("files", id) == null || !DocWs.readableFile(store, id, uid))
				throw new Call.Fault("no such document " + id);
			Map<String, String> copy = store.insert("files", "name", store.row("files", id).get("name"));
			Files.setBytes(copy, Files.bytes(store.row("files", id)));
			current.add(Files.upf(copy));
		}
		return Json.write(current);
	}
}
