/*
 * Pairs one handling step's header, which carries its name, with the list of detail rows recording
 * who handled it, their result, their opinion and the time.
 */
package com.sellalia.oa.model;

import java.util.List;

/**
 * 办理过程
 * 
 * 
 */
public class ApprovalStep {

	private ApprovalStepHeader mHeader;// 步骤
	private List<ApprovalStepDetail> mDetails;// 步骤明细列表

	public ApprovalStepHeader getHeader() {
		return mHeader;
	}

	public void setHeader(ApprovalStepHeader header) {
		this.mHeader = header;
	}

	public List<ApprovalStepDetail> getDetails() {
		return mDetails;
	}

	public void setDetails(List<ApprovalStepDetail> details) {
		this.mDetails = details;
	}
}
