package com.sellalia.oa.model;

import java.io.Serializable;

/**
 * 日程信息模型
 */
public class Schedule implements Serializable {
	/**
	 * A schedule travels to ScheduleDetailAct as a Serializable extra.
	 */
	private static final long serialVersionUID = 1L;

	private String mId;// 日程明细Id
	private String mWeight;// 重要程度（普通/重要）
	private String mMemo;// 摘要
	private String mMemoAll;// 完整内容
	/**
	 * Times are kept as the server's text; nothing here parses them.
	 */
	private String mStartTime;// 开始时间
	private String mEndTime;// 结束时间
	private String mStatus;// 状态，如"[进行中]"

	public String getId() {
		return mId;
	}
	public void setId(String id) {
		this.mId = id;
	}
	public String getWeight() {
		return mWeight;
	}
	public void setWeight(String weight) {
		this.mWeight = weight;
	}
	public String getMemo() {
		return mMemo;
	}
	public void setMemo(String memo) {
		this.mMemo = memo;
	}
	public String getMemoAll() {
		return mMemoAll;
	}
	public void setMemoAll(String memoAll) {
		this.mMemoAll = memoAll;
	}
	public String getStartTime() {
		return mStartTime;
	}
	public void setStartTime(String startTime) {
		this.mStartTime = startTime;
	}
	public String getEndTime() {
		return mEndTime;
	}
	public void setEndTime(String endTime) {
		this.mEndTime = endTime;
	}
	public String getStatus() {
		return mStatus;
	}
	public void setStatus(String status) {
		this.mStatus = status;
	}
}
