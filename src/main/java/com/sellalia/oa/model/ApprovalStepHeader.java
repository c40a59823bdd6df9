/*
 * Holds a step's display name, the header that sits above its detail rows.
 */
package com.sellalia.oa.model;

/**
 * 步骤
 * 
 * 
 */
public class ApprovalStepHeader {

	private String mStepName;// 步骤名称

	public String getStepName() {
		return mStepName;
	}

	public void setStepName(String stepName) {
		this.mStepName = stepName;
	}
}
