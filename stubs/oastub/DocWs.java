// OA server replacement (stubs/): hiOasp05ManagerWs, the document center (知识中心). Its modules are the
// [docmodules] rows; each has a root folder ([folders] without parent), 个人文件柜 one per user (its
// owner). A folder's files are its [docfiles] rows, each naming a stored file. A public folder (no
// owner) is read by everyone and written by the users of its writers list; a personal one is read and
// written by its owner, and read by the users it, or a folder above it, is shared with. Saving into a
// folder through hiMsgManagerWs keeps to the same writers.
package oastub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocWs extends Service {

	public DocWs(OaServer server) {
		super(server);
	}

	/** The bytes [filePointer, filePointer+getLength) of the document fileStorageId. */
	public byte[] downLoad(Call c) {
		c.user();
		return Files.range(store.row("files", c.str("fileStorageId")), c.num("filePointer"), c.num("getLength"));
	}

	/** The modules, [{type, name}]. */
	public String getDocumentCenterList(Call c) {
		c.user();
		List<Object> modules = new ArrayList<Object>();
		for (Map<String, String> m : store.rows("docmodules"))
			modules.add(Json.obj("type", Integer.parseInt(m.get("type")), "name", m.get("name")));
		return Json.write(modules);
	}

	/** The users who share personal folders with the caller, [{userId, name}]. */
	public String getShareFolderUserAry(Call c) {
		String uid = c.userId();
		List<Object> users = new ArrayList<Object>();
		for (Map<String, String> u : store.rows("users"))
			if (!sharedTops(u.get("id"), uid).isEmpty())
				users.add(Json.obj("userId", u.get("id"), "name", u.get("name")));
		return Json.write(users);
	}

	/** The folders user userId shares with the caller (those inside another of them left out). */
	public String chooseShareUser(Call c) {
		List<Object> dirs = new ArrayList<Object>();
		for (Map<String, String> f : sharedTops(c.str("userId"), c.userId()))
			dirs.add(dir(f));
		return Json.write(dirs);
	}

	/** The folders and files under the caller's root of module type whose names contain fileName. */
	public String searchFileFoler(Call c) {
		String uid = c.userId(), name = c.str("fileName") == null ? "" : c.str("fileName").trim().toLowerCase();
		List<Object> dirs = new ArrayList<Object>(), files = new ArrayList<Object>();
		List<Map<String, String>> todo = new ArrayList<Map<String, String>>();
		todo.add(root(store, uid, c.num("type")));
		while (!todo.isEmpty()) {
			Map<String, String> f = todo.remove(0);
			for (Map<String, String> sub : store.where("folders", "parent", f.get("id"))) {
				if (sub.get("name").toLowerCase().contains(name))
					dirs.add(dir(sub));
				todo.add(sub);
			}
			for (Map<String, String> file : files(store, f))
				if (file.get("name").toLowerCase().contains(name))
					files.add(Files.fso(file));
		}
		return Json.write(Json.obj("dirAry", Json.write(dirs), "fileAry", Json.write(files)));
	}

	private List<Map<String, String>> sharedTops(String owner, String uid) {
		List<Map<String, String>> tops = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : store.where("folders", "owner", owner)) {
			Map<String, String> parent = store.row("folders", f.get("parent"));
			if (!owner.equals(uid) && Store.listed(f.get("shared"), uid) && (parent == null || !readable(store, parent, uid)))
				tops.add(f);
		}
		return tops;
	}

	/** A folder as the app keeps it (getRootFolder, folderAll, search, shared folders). */
	static Map<String, Object> dir(Map<String, String> folder) {
		return Json.obj("commonDirId", folder.get("id"), "dispName", folder.get("name"));
	}

	/** The user's root folder of the module: the module's own, or their 个人文件柜, made on first use. */
	static Map<String, String> root(Store store, String uid, int type) {
		for (Map<String, String> f : store.where("folders", "module", String.valueOf(type)))
			if (f.get("parent").isEmpty() && (f.get("owner").isEmpty() || f.get("owner").equals(uid)))
				return f;
		return store.insert("folders", "module", type, "parent", "", "name", "个人文件柜", "owner", uid, "writers", "",
				"shared", "");
	}

	static boolean readable(Store store, Map<String, String> f, String uid) {
		if (f.get("owner").isEmpty() || f.get("owner").equals(uid))
			return true;
		for (; f != null; f = store.row("folders", f.get("parent")))
			if (Store.listed(f.get("shared"), uid))
				return true;
		return false;
	}

	static boolean writable(Map<String, String> f, String uid) {
		return f.get("owner").equals(uid) || Store.listed(f.get("writers"), uid);
	}

	/** The stored files of a folder. */
	static List<Map<String, String>> files(Store store, Map<String, String> folder) {
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : store.where("docfiles", "folder", folder.get("id")))
			files.add(store.row("files", e.get("file")));
		return files;
	}

	/** The folder's file of this name, or null. */
	static Map<String, String> file(Store store, Map<String, String> folder, String name) {
		for (Map<String, String> file : files(store, folder))
			if (file.get("name").equals(name))
				return file;
		return null;
	}

	/** "/root/.../folder". */
	static String path(Store store, Map<String, String> f) {
		String path = "";
		for (; f != null; f = store.row("folders", f.get("parent")))
			path = "/" + f.get("name") + path;
		return path;
	}
}
