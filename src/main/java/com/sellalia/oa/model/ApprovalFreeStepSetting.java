/*
 * Carries the settings for routing a task to its next step in a free-flow approval: task and
 * department ids, a next-step map string, mode, step and state numbers, three trace-instance
 * strings, the form value, and the list of branch steps. The last three fields describe where the
 * flow goes next: a target type, a prompt message, and the next handler list. Each field other
 * than the serial id has a plain getter and setter with no checks. The numbers therefore default
 * to 0, and the strings and the list stay null until they are set.
 */
package com.sellalia.oa.model;

import java.io.Serializable;
import java.util.List;

public class ApprovalFreeStepSetting implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mId;// 任务Id
    private String mDeptId;
    /**
     * Kept as one undecoded string; this class never parses it.
     */
    private String mNextStepMap;
    private int mMode;
    private int mStep;
    private String mEoTraceInstanceIndex;
    private String mEoTraceInstancePath;
    private String mEoTraceInstanceDetail;
    private String mFormValue;
    private int mState;
    /**
     * Each entry is one possible branch; the setter stores the caller's list reference, so later
     * changes to that list show through this object.
     */
    private List<ApprovalBranchStep> mTracePathDetailArray;

    // 流程走向
    private String mTarget;// 目标类型
    private String mMessage;// 提示信息
    /**
     * Kept as a single string; this class does not split it into separate users.
     */
    private String mNextTraceUserList;// 下一办理人

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getDeptId() {
        return mDeptId;
    }

    public void setDeptId(String deptId) {
        this.mDeptId = deptId;
    }

    public String getNextStepMap() {
        return mNextStepMap;
    }

    public void setNextStepMap(String nextStepMap) {
        this.mNextStepMap = nextStepMap;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        this.mMode = mode;
    }

    public int getStep() {
        return mStep;
    }

    public void setStep(int step) {
        this.mStep = step;
    }

    public String getEoTraceInstanceIndex() {
        return mEoTraceInstanceIndex;
    }

    public void setEoTraceInstanceIndex(String eoTraceInstanceIndex) {
        this.mEoTraceInstanceIndex = eoTraceInstanceIndex;
    }

    public String getEoTraceInstancePath() {
        return mEoTraceInstancePath;
    }

    public void setEoTraceInstancePath(String eoTraceInstancePath) {
        this.mEoTraceInstancePath = eoTraceInstancePath;
    }

    public String getEoTraceInstanceDetail() {
        return mEoTraceInstanceDetail;
    }

    public void setEoTraceInstanceDetail(String eoTraceInstanceDetail) {
        this.mEoTraceInstanceDetail = eoTraceInstanceDetail;
    }

    public String getFormValue() {
        return mFormValue;
    }

    public void setFormValue(String formValue) {
        this.mFormValue = formValue;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public List<ApprovalBranchStep> getTracePathDetailArray() {
        return mTracePathDetailArray;
    }

    public void setTracePathDetailArray(
            List<ApprovalBranchStep> tracePathDetailArray) {
        this.mTracePathDetailArray = tracePathDetailArray;
    }

    public String getTarget() {
        return mTarget;
    }

    public void setTarget(String target) {
        this.mTarget = target;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getNextTraceUserList() {
        return mNextTraceUserList;
    }

    public void setNextTraceUserList(String nextTraceUserList) {
        this.mNextTraceUserList = nextTraceUserList;
    }
}
