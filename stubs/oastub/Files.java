// OA server replacement (stubs/): the stored files (table "files") that messages, tasks, workflows and
// the document center hold, and the JSON shapes the app reads them in: FSO (file-storage object) and
// UPF (an uploaded or attachable file). A file's bytes are its base64 "data", or else its text "content".
package oastub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public final class Files {

	private Files() {
	}

	public static byte[] bytes(Map<String, String> file) {
		String data = file.get("data");
		if (data != null && !data.isEmpty())
			return Base64.getDecoder().decode(data);
		String content = file.get("content");
		return content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
	}

	public static void setBytes(Map<String, String> file, byte[] bytes) {
		file.put("data", Base64.getEncoder().encodeToString(bytes));
	}

	private static String path(Map<String, String> file) {
		return "/upload/" + file.get("id") + "/" + file.get("name");
	}

	private static String type(Map<String, String> file) {
		String name = file.get("name");
		return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
	}

	/** FSO: fileName, fileStorageId, fullPath, fileTypeDictId, asize (the exact byte length). */
	public static Map<String, Object> fso(Map<String, String> file) {
		return Json.obj("fileName", file.get("name"), "fileStorageId", file.get("id"), "fullPath", path(file),
				"fileTypeDictId", type(file), "asize", bytes(file).length);
	}

	/** UPF: fileName, fileId, fileFullPath, fileSize. */
	public static Map<String, Object> upf(Map<String, String> file) {
		return Json.obj("fileName", file.get("name"), "fileId", file.get("id"), "fileFullPath", path(file),
				"fileSize", bytes(file).length);
	}

	/** The FSO array text of a ";a;b;" list of file ids, or "null" when there are none. */
	public static String fsoArray(Store store, String ids) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> f : list(store, ids))
			list.add(fso(f));
		return list.isEmpty() ? "null" : Json.write(list);
	}

	/** The files of a ";a;b;" list of ids. */
	public static List<Map<String, String>> list(Store store, String ids) {
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		for (String id : (ids == null ? "" : ids).split(";"))
			if (!id.isEmpty() && store.row("files", id) != null)
				files.add(store.row("files", id));
		return files;
	}

	/** The ";a;b;" id list of the files a UPF array names (fileId). */
	public static String ids(String upfArray) {
		StringBuilder ids = new StringBuilder(";");
		for (Object o : Json.array(upfArray))
			ids.append(((Map<?, ?>) o).get("fileId")).append(';');
		return ids.length() == 1 ? "" : ids.toString();
	}

	/** The stored file an FSO or document JSON text names by its fileStorageId. */
	public static Map<String, String> named(Store store, String json) {
		return store.row("files", String.valueOf(Json.object(json).get("fileStorageId")));
	}

	/** The bytes [from, from+length) of the file, zero-padded past its end. */
	public static byte[] range(Map<String, String> file, int from, int length) {
		byte[] all = bytes(file), part = new byte[length];
		System.arraycopy(all, from, part, 0, Math.max(0, Math.min(length, all.length - from)));
		return part;
	}

	/** Whether the server can show the file as a web page (by its type). */
	public static boolean viewable(String name) {
		return name.matches("(?i).*\\.(txt|doc|docx|xls|xlsx|pdf|htm|html)");
	}
}
