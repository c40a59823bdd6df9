package com.sellalia.oa.model;

/**
 * 自由步骤设置的操作类型（节点类型）
 */
public class ApprovalNode {
	private String mActionTitle;// 操作名称
	private int mActionType;// 操作类型
	private String mTraceActionDictId;// 操作字典Id

	public void setActionTitle(String actionTitle) {
		this.mActionTitle = actionTitle;
	}
	public void setActionType(int actionType) {
		this.mActionType = actionType;
	}
	public String getTraceActionDictId() {
		return mTraceActionDictId;
	}
	public void setTraceActionDictId(String traceActionDictId) {
		this.mTraceActionDictId = traceActionDictId;
	}

	/**
	 * The dropdown's ArrayAdapter shows this text, and the AutoCompleteTextView writes it into the
	 * field when a node is picked, so it is the plain action title.
	 */
	@Override
	public String toString() {
		return mActionTitle;
	}
}
