/*
 * Carries one to-read item: its identifiers, title, opinion text, two display flags and an
 * attachment list, each behind a getter/setter pair. Unlike Task it does not implement
 * Serializable, and both boolean flags start false until they are set.
 */
package com.sellalia.oa.model;

import java.util.List;

public class ToRead {
	private String mTraceHandoutId;
	private String mId;
	private String mTitle;
	private String mOpinion;
	private boolean mHtmlFlag;
	private boolean mDocFlag;
	/**
	 * The setter stores and the getter returns this same list object, not a copy. It stays null
	 * until setAttachFiles is called.
	 */
	private List<AttachFile> mAttachFiles;
	
	public boolean isHtmlFlag() {
		return mHtmlFlag;
	}
	public void setHtmlFlag(boolean htmlFlag) {
		this.mHtmlFlag = htmlFlag;
	}
	public boolean isDocFlag() {
		return mDocFlag;
	}
	public void setDocFlag(boolean docFlag) {
		this.mDocFlag = docFlag;
	}
	public String getOpinion() {
		return mOpinion;
	}
	public void setOpinion(String opinion) {
		this.mOpinion = opinion;
	}
	public List<AttachFile> getAttachFiles() {
		return mAttachFiles;
	}
	public void setAttachFiles(List<AttachFile> attachFiles) {
		this.mAttachFiles = attachFiles;
	}
	public String getTraceHandoutId() {
		return mTraceHandoutId;
	}
	public void setTraceHandoutId(String traceHandoutId) {
		this.mTraceHandoutId = traceHandoutId;
	}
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
}
