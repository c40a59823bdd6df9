/*
 * Downloads a message attachment in chunks through hiMsgManagerWs, taking the name and size from
 * the AttachFile and ignoring the arguments of beforeDownload.
 */
package com.sellalia.oa.ui.common;

import com.sellalia.oa.dao.hiMsgManagerWs;
import com.sellalia.oa.model.AttachFile;

public class AttachDownloadStrategy extends DownloadStrategy {

	/** 当前所下载的文件的封装对象 */
	private AttachFile mFile;

	/**
	 * 
	 * 默认构造函数
	 * 
	 * @param file
	 *            当前所下载的文件的封装对象
	 */
	public AttachDownloadStrategy(AttachFile file) {
		mFile = file;
	}

	@Override
	public void beforeDownload(String name, int size) {
		mFileSize = (int) mFile.getExactSize();
		mName = mFile.getFileName();
	}

	@Override
	public byte[] onDownload(int offset, int lengthToRead) {
		// Each chunk is fetched by the attachment's JStr value plus the requested byte range.
		return hiMsgManagerWs.downLoad(mFile.getJStr(), offset,lengthToRead);
	}
}
