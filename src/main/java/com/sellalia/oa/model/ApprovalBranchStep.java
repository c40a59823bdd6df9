/*
 * Describes one branch a workflow can take from an approval step, held in a serializable bean with
 * plain accessors: the step id it leads to, the path's display title, and an integer end marker.
 */
package com.sellalia.oa.model;

import java.io.Serializable;

public class ApprovalBranchStep implements Serializable {

	private static final long serialVersionUID = 1L;
	private int stepId;// 经办ID
	private String pathTitle;// 路径名称
	private int overPointFlag;// 结束标志

	public int getOverPointFlag() {
		return overPointFlag;
	}

	public void setOverPointFlag(int overPointFlag) {
		this.overPointFlag = overPointFlag;
	}

	public String getPathTitle() {
		return pathTitle;
	}

	public void setPathTitle(String pathTitle) {
		this.pathTitle = pathTitle;
	}

	public int getStepId() {
		return stepId;
	}

	public void setStepId(int stepId) {
		this.stepId = stepId;
	}

}
