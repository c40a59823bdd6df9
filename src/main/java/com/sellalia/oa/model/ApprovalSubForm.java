/*
 * Models one table inside a form: a title and a list of rows, where each row is a record of
 * name/content items.
 */
package com.sellalia.oa.model;

import java.util.List;

/**
 * 表格子表
 * 
 * 
 */
public class ApprovalSubForm {
	private List<ApprovalSubFormRecord> mSubFormRecords;// 列表
	private String mTitle;// 标题

	public List<ApprovalSubFormRecord> getSubFormRecords() {
		return mSubFormRecords;
	}

	public void setSubFormRecords(List<ApprovalSubFormRecord> subFormRecords) {
		this.mSubFormRecords = subFormRecords;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

}
