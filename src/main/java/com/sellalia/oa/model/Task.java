/*
 * Holds one task's details as plain fields with getter/setter pairs, plus a nested FeedBack class
 * for each reply entry. Both classes implement Serializable, so a Task and its feedback list can
 * go through Java serialization together. The attachment and feedback lists are kept and returned
 * by reference, not copied. Dates and states are stored as raw strings, with no parsing or
 * checking.
 */
package com.sellalia.oa.model;

import java.io.Serializable;
import java.util.List;

/**
 * 任务信息模型
 *
 */
public class Task implements Serializable {
	/**
	 * Changing this value makes Task objects serialized under the old value fail to deserialize
	 * with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private String mTaskProgressId;  // 任务进展Id
	/**
	 * The setter stores and the getter returns the same list object, so a caller that edits the
	 * returned list changes this task. Serializing a Task also serializes these elements, so that
	 * only succeeds if AttachFile is serializable.
	 */
	private List<AttachFile> mFiles;  // 附件
	private List<FeedBack> mFeedBacks;  //反馈
	private String mTaskListId;  // 任务列表Id
	private String mState;  // 状态
	private String mTaskManager;  // 任务主键
	private String mCompleteState;  // 完成状态
	private String mTitle;  // 标题
	/**
	 * Kept exactly as supplied, with no format enforced, so ordering tasks by date means parsing
	 * these strings first.
	 */
	private String mStartDate;  // 开始日期
	private String mEndDate;  // 完成日期
	private String mProcessor;  // 处理人
	private String mAssigner;  // 指派人
	private String mContent;  // 内容
	
	public String getTaskProgressId() {
		return mTaskProgressId;
	}
	public void setTaskProgressId(String taskProgressId) {
		this.mTaskProgressId = taskProgressId;
	}
	public List<AttachFile> getFiles() {
		return mFiles;
	}
	public void setFiles(List<AttachFile> files) {
		this.mFiles = files;
	}
	public List<FeedBack> getFeedBacks() {
		return mFeedBacks;
	}
	public void setFeedBacks(List<FeedBack> feedBacks) {
		this.mFeedBacks = feedBacks;
	}
	public String getTaskListId() {
		return mTaskListId;
	}
	public void setTaskListId(String taskListId) {
		this.mTaskListId = taskListId;
	}
	public String getState() {
		return mState;
	}
	public void setState(String state) {
		this.mState = state;
	}
	public String getTaskManager() {
		return mTaskManager;
	}
	public void setTaskManager(String taskManager) {
		this.mTaskManager = taskManager;
	}
	public String getCompleteState() {
		return mCompleteState;
	}
	public void setCompleteState(String completeState) {
		this.mCompleteState = completeState;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getStartDate() {
		return mStartDate;
	}
	public void setStartDate(String startDate) {
		this.mStartDate = startDate;
	}
	public String getEndDate() {
		return mEndDate;
	}
	public void setEndDate(String endDate) {
		this.mEndDate = endDate;
	}
	public String getProcessor() {
		return mProcessor;
	}
	public void setProcessor(String processor) {
		this.mProcessor = processor;
	}
	public String getAssigner() {
		return mAssigner;
	}
	public void setAssigner(String assigner) {
		this.mAssigner = assigner;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String content) {
		this.mContent = content;
	}
	
	// 反馈信息类
	public static class FeedBack implements Serializable {
		/**
		 * Independent of Task's own value, because each Serializable class is version-checked
		 * against its own serialVersionUID.
		 */
		private static final long serialVersionUID = 2L;
		
		private String mFeedbacker;  // 处理人
		private String mFeedbackContent;  // 反馈内容
		/**
		 * Like the task dates, stored as an unchecked string.
		 */
		private String mFeedbackDate;  // 反馈时间
		
		public String getFeedbacker() {
			return mFeedbacker;
		}
		public void setFeedbacker(String feedbacker) {
			this.mFeedbacker = feedbacker;
		}
		public String getFeedbackContent() {
			return mFeedbackContent;
		}
		public void setFeedbackContent(String feedbackContent) {
			this.mFeedbackContent = feedbackContent;
		}
		public String getFeedbackDate() {
			return mFeedbackDate;
		}
		public void setFeedbackDate(String feedbackDate) {
			this.mFeedbackDate = feedbackDate;
		}
	}
}
