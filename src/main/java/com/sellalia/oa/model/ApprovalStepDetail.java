/*
 * Records one handler's action within a step: the result, the handler, the opinion, the time, and
 * a file array path, all kept as strings with plain accessors and no parsing.
 */
package com.sellalia.oa.model;

/**
 * 办理步骤详情
 * 
 */
public class ApprovalStepDetail {

	private String mResult;// 结果
	private String mApprover;// 办理者
	private String mOpinion;// 意见
	private String mApproveTime;// 办理时间
	/**
	 * Kept as one undecoded string; nothing here splits it into separate files.
	 */
	private String mFileArrayPath;


	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		this.mResult = result;
	}
	public String getFileArrayPath() {
		return mFileArrayPath;
	}

	public void setFileArrayPath(String fileArrayPath) {
		this.mFileArrayPath = fileArrayPath;
	}
	public String getApprover() {
		return mApprover;
	}

	public void setApprover(String approver) {
		this.mApprover = approver;
	}

	public String getOpinion() {
		return mOpinion;
	}

	public void setOpinion(String opinion) {
		this.mOpinion = opinion;
	}

	public String getApproveTime() {
		return mApproveTime;
	}

	public void setApproveTime(String approveTime) {
		this.mApproveTime = approveTime;
	}
}
