/*
 * Downloads a document-center file in chunks by document id through hiOasp05ManagerWs, taking the
 * name and size from the arguments of beforeDownload.
 */
package com.sellalia.oa.ui.common;

import com.sellalia.oa.dao.hiOasp05ManagerWs;
import com.sellalia.oa.model.Doc;

public class DocDownloadStrategy extends DownloadStrategy {

	/** 当前所下载的文件的封装对象 */
	private Doc mDoc;

	/**
	 * 
	 * 默认构造函数
	 * 
	 * @param doc
	 *            当前所下载的文件的封装对象
	 */
	public DocDownloadStrategy(Doc doc) {
		mDoc = doc;
	}

	@Override
	public void beforeDownload(String name, int size) {
		mName = name;
		mFileSize = size;
	}

	@Override
	public byte[] onDownload(int offset, int lengthToRead) {
		return hiOasp05ManagerWs.downLoad(mDoc.getId(), offset, lengthToRead);
	}
}
