// OA server replacement (stubs/): hiMsgManagerWs, the messages of the info center (and the file
// operations the app runs through this service).
package oastub;

import java.nio.charset.StandardCharsets;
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
}
