/*
 * Holds what a reply or forward starts with. Each setter stores the list reference it is given, so
 * the caller and this object share one list rather than a copy.
 */
package com.sellalia.oa.model;

import java.util.List;

/**
 * 回复/转发时预填的消息
 */
public class Msg {
	/**
	 * Only a setter exists here, so nothing in this class reads the id back.
	 */
	private String mId;// 原消息Id
	private String mTitle;// 标题
	private String mContent;// 内容
	private List<Contact> mReceivers;// 接收人（回复）
	private List<AttachFile> mAttachFiles;// 附件（转发）

	public void setId(String id) {
		this.mId = id;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String content) {
		this.mContent = content;
	}
	public List<Contact> getReceivers() {
		return mReceivers;
	}
	public void setReceivers(List<Contact> receivers) {
		this.mReceivers = receivers;
	}
	public List<AttachFile> getAttachFiles() {
		return mAttachFiles;
	}
	public void setAttachFiles(List<AttachFile> attachFiles) {
		this.mAttachFiles = attachFiles;
	}
}
