/*
 * Holds the data for a pending add-signer item: its id, its department id, and four trace strings
 * for the instance index, path, detail, and path detail. It is a serializable bean whose accessors
 * store and return each string unchanged, with every field null until set.
 */
package com.sellalia.oa.model;

import java.io.Serializable;

public class ApprovalJQ implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mId;// 待加签ID
	private String mEoTraceInstanceIndex;
	private String mEoTraceInstancePath;
	private String mEoTraceInstanceDetail;
	/**
	 * ApprovalFreeStepSetting keeps path details as a list of branch steps, but here they are one
	 * string.
	 */
	private String mEoTracePathDetail;
	private String mDeptId;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getEoTraceInstanceIndex() {
		return mEoTraceInstanceIndex;
	}

	public void setEoTraceInstanceIndex(String eoTraceInstanceIndex) {
		this.mEoTraceInstanceIndex = eoTraceInstanceIndex;
	}

	public String getEoTraceInstancePath() {
		return mEoTraceInstancePath;
	}

	public void setEoTraceInstancePath(String eoTraceInstancePath) {
		this.mEoTraceInstancePath = eoTraceInstancePath;
	}

	public String getEoTraceInstanceDetail() {
		return mEoTraceInstanceDetail;
	}

	public void setEoTraceInstanceDetail(String eoTraceInstanceDetail) {
		this.mEoTraceInstanceDetail = eoTraceInstanceDetail;
	}

	public String getEoTracePathDetail() {
		return mEoTracePathDetail;
	}

	public void setEoTracePathDetail(String eoTracePathDetail) {
		this.mEoTracePathDetail = eoTracePathDetail;
	}

	public String getDeptId() {
		return mDeptId;
	}

	public void setDeptId(String deptId) {
		this.mDeptId = deptId;
	}

}
