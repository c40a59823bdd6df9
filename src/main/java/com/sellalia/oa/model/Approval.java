/*
 * Holds one pending approval item as a serializable bean: its id, title, the user's own opinion
 * and entered content, and its attached files. It also holds boolean switches for proofreading,
 * reading, agreeing, countersigning, adding a signer, last step, office-wide saving, already
 * approved, and whether the content is a doc or an html file. Setters store each value without
 * validation, so fields keep exactly what the caller last set.
 */
package com.sellalia.oa.model;

import java.io.Serializable;
import java.util.List;

/**
 * 待审对象
 * 
 * 
 */
public class Approval implements Serializable {

	/**
	 * Java serialization compares this id when reading an instance back, so it must stay fixed
	 * while the field layout stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String mId;// 待审ID
	private String mTitle;// 待审标题
	private String mOpinion;// 自拟意见
	private String mContent;// 输入内容
	private boolean mProofFlg;// 是否校对
	private boolean mReadFlg;// 是否阅读
	private boolean mAgreeFlg;// 是否同意
	private boolean mHandOutFlg;// 是否会签
	private boolean mAddTagFlg;// 是否加签
	private boolean mIsLastStepFlg;
	private boolean mSaveFlg;// 是否可保存办公室公用
	private boolean mHasApproved;
	private boolean mDocFlag;// 是否是doc文件
	private boolean mHtmlFlag;// 是否是html文件
	/**
	 * Protected rather than private, so subclasses can read and write it directly.
	 */
	protected boolean mCanNotApprove;// 下一办理人为空不可审批

	public boolean isReadFlg() {
		return mReadFlg;
	}

	public void setReadFlg(boolean readFlg) {
		this.mReadFlg = readFlg;
	}

	public boolean isAgreeFlg() {
		return mAgreeFlg;
	}

	public void setAgreeFlg(boolean agreeFlg) {
		this.mAgreeFlg = agreeFlg;
	}

	public boolean isHandOutFlg() {
		return mHandOutFlg;
	}

	public void setHandOutFlg(boolean handOutFlg) {
		this.mHandOutFlg = handOutFlg;
	}

	public boolean isAddTagFlg() {
		return mAddTagFlg;
	}

	public void setAddTagFlg(boolean addTagFlg) {
		this.mAddTagFlg = addTagFlg;
	}

	public boolean isSaveFlg() {
		return mSaveFlg;
	}

	public void setSaveFlg(boolean saveFlg) {
		this.mSaveFlg = saveFlg;
	}

	public boolean isHasApproved() {
		return mHasApproved;
	}

	public void setHasApproved(boolean hasApproved) {
		mHasApproved = hasApproved;
	}

	public boolean isCanNotApprove() {
		return false;
	}

	public void setCanNotApprove(boolean canNotApprove) {
		this.mCanNotApprove = canNotApprove;
	}

	/**
	 * The field is primitive, so the getter autoboxes it into a Boolean that is never null.
	 */
	public Boolean getHtmlFlag() {
		return mHtmlFlag;
	}

	/**
	 * The argument is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void setHtmlFlag(Boolean htmlFlag) {
		this.mHtmlFlag = htmlFlag;
	}

	public Boolean getDocFlag() {
		return mDocFlag;
	}

	public void setDocFlag(Boolean docFlag) {
		this.mDocFlag = docFlag;
	}

	/**
	 * Null until setAttachFiles is called; the setter keeps the caller's list reference, so later
	 * changes to that list show through here.
	 */
	private List<AttachFile> mAttachFiles;// 附件

	public List<AttachFile> getAttachFiles() {
		return mAttachFiles;
	}

	public void setAttachFiles(List<AttachFile> attachFiles) {
		this.mAttachFiles = attachFiles;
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

	public String getOpinion() {
		return mOpinion;
	}

	public void setOpinion(String opinion) {
		this.mOpinion = opinion;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public boolean isProofFlg() {
		return mProofFlg;
	}

	public void setProofFlg(boolean proofFlg) {
		this.mProofFlg = proofFlg;
	}

	public boolean isLastStepFlg() {
		return mIsLastStepFlg;
	}

	/**
	 * The parameter name shadows the field, which is why the assignment needs the explicit this
	 * qualifier.
	 */
	public void setLastStepFlg(boolean mIsLastStepFlg) {
		this.mIsLastStepFlg = mIsLastStepFlg;
	}

}
