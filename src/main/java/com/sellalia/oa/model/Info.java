/*
 * A plain holder for one information-centre message, filled through its setters and read through
 * its getters; nothing here checks, parses or links the fields. The list view needs only the
 * summary fields (id, title, date, sender, attachment flag), while the detail fields are set when
 * a message is opened.
 */
package com.sellalia.oa.model;

import java.util.List;

/**
 * 信息中心消息（列表摘要与详情）
 */
public class Info {
	private String mId;// 消息Id
	private String mTitle;// 标题
	private String mDate;// 发送时间
	private String mSender;// 发送人
	/**
	 * Kept apart from mAttachments: the flag can be true while the list is still null, before the
	 * detail has been loaded.
	 */
	private boolean mHasAttach;// 是否有附件
	private String mContent;// 内容
	/**
	 * The server's receiver text, names separated by ";".
	 */
	private String mReceiver;// 接收人
	private boolean mSystemSend;// 是否系统发送，默认false
	/**
	 * Stays null until setAttachments is called, so readers must check for null.
	 */
	private List<AttachFile> mAttachments;// 附件

	public String getId() {
		return mId;
	}
	public void setId(String id) {
		this.mId = id;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getDate() {
		return mDate;
	}
	public void setDate(String date) {
		this.mDate = date;
	}
	public String getSender() {
		return mSender;
	}
	public void setSender(String sender) {
		this.mSender = sender;
	}
	public boolean hasAttach() {
		return mHasAttach;
	}
	public void setHasAttach(boolean hasAttach) {
		this.mHasAttach = hasAttach;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String content) {
		this.mContent = content;
	}
	public String getReceiver() {
		return mReceiver;
	}
	public void setReceiver(String receiver) {
		this.mReceiver = receiver;
	}
	public boolean isSystemSend() {
		return mSystemSend;
	}
	public void setSystemSend(boolean systemSend) {
		this.mSystemSend = systemSend;
	}
	public List<AttachFile> getAttachments() {
		return mAttachments;
	}
	public void setAttachments(List<AttachFile> attachments) {
		this.mAttachments = attachments;
	}
}
