/*
 * Holds the main form of a pending item as an ordered list of name/content items.
 */
package com.sellalia.oa.model;

import java.util.List;

/**
 * 办理数据表单
 * 
 * 
 */
public class ApprovalMainForm {
	private List<ApprovalHtml> mApprovalHtmls;// 内容项目列表

	public List<ApprovalHtml> getApprovalHtmls() {
		return mApprovalHtmls;
	}

	public void setApprovalHtmls(List<ApprovalHtml> approvalHtmls) {
		this.mApprovalHtmls = approvalHtmls;
	}

}
