/*
 * Holds one row of a sub-form table as its list of name/content items.
 */
package com.sellalia.oa.model;

import java.util.List;

/**
 * 表格子表内容
 * 
 * 
 */
public class ApprovalSubFormRecord {
	private List<ApprovalHtml> mApprovalHtmls;// 项目列表

	public List<ApprovalHtml> getApprovalHtmls() {
		return mApprovalHtmls;
	}

	public void setApprovalHtmls(List<ApprovalHtml> approvalHtmls) {
		this.mApprovalHtmls = approvalHtmls;
	}
}
