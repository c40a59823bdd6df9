/*
 * Describes the handling history of one item: who started it and when, its title, its attachments,
 * and the list of steps it went through, each step holding a header and its details. Accessors
 * store the references they are given, and the start time is kept as a string, not a parsed date.
 */
package com.sellalia.oa.model;

import java.util.List;

/**
 * 办理过程
 * 
 * 
 */
public class ApprovalRecord {
	private String mTracerName;// 委托人名称
	private String mTraceStartTime;// 委托时间
	private List<ApprovalStep> mApprovalSteps;// 步骤列表
	private String mTitle;// 标题
	private List<AttachFile> mAttachments;// 附件

	public String getTracerName() {
		return mTracerName;
	}

	public void setTracerName(String tracerName) {
		this.mTracerName = tracerName;
	}

	public String getTraceStartTime() {
		return mTraceStartTime;
	}

	public void setTraceStartTime(String traceStartTime) {
		this.mTraceStartTime = traceStartTime;
	}

	public List<ApprovalStep> getApprovalSteps() {
		return mApprovalSteps;
	}

	public void setApprovalSteps(List<ApprovalStep> approvalSteps) {
		this.mApprovalSteps = approvalSteps;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public List<AttachFile> getAttachments() {
		return mAttachments;
	}

	public void setAttachments(List<AttachFile> attachments) {
		this.mAttachments = attachments;
	}
}
