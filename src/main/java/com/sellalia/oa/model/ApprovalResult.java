/*
 * Holds the outcome of a handling action as a status key plus a message text, both plain strings
 * stored unchanged.
 */
package com.sellalia.oa.model;

/**
 * 办理结果
 * 
 * 
 */
public class ApprovalResult {

	private String mResultKey;// 状态
	private String mResultInfo;// 结果信息

	public String getResultKey() {
		return mResultKey;
	}

	public void setResultKey(String resultKey) {
		this.mResultKey = resultKey;
	}

	public String getResultInfo() {
		return mResultInfo;
	}

	public void setResultInfo(String resultInfo) {
		this.mResultInfo = resultInfo;
	}
}
