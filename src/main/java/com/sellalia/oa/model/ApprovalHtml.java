/*
 * Pairs one form item's name with its content, the smallest unit listed by the main form and by
 * sub-form records.
 */
package com.sellalia.oa.model;

/**
 * 办理数据
 * 
 * 
 */
public class ApprovalHtml {
	private String mItemName;// 项目名字
	private String mItemContent;// 项目内容

	public String getItemName() {
		return mItemName;
	}

	public void setItemName(String itemName) {
		this.mItemName = itemName;
	}

	public String getItemContent() {
		return mItemContent;
	}

	public void setItemContent(String itemContent) {
		this.mItemContent = itemContent;
	}

}
