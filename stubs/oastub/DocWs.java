// OA server replacement (stubs/): hiOasp05ManagerWs, the document center (知识中心).
package oastub;

import java.util.Map;

public class DocWs extends Service {

	public DocWs(OaServer server) {
		super(server);
	}

	/** The bytes [filePointer, filePointer+getLength) of the stored file fileStorageId. */
	public byte[] downLoad(Call c) {
		c.user();
		Map<String, String> file = store.row("files", c.str("fileStorageId"));
		if (file == null)
			throw new Call.Fault("no such file");
		return Files.range(file, c.num("filePointer"), c.num("getLength"));
	}
}
