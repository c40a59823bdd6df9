/*
 * Groups a pending item's form data into one main form plus a list of sub-forms (tables), with
 * plain accessors that store the given references.
 */
package com.sellalia.oa.model;

import java.util.List;

/**
 * 待审项目表单数据
 */
public class ApprovalForm {
    private ApprovalMainForm mApprovalMainForm;// 待阅数据
    /**
     * Null until set; the list is stored as given, not copied.
     */
    private List<ApprovalSubForm> mApprovalSubForms;// 待阅子表

    public ApprovalMainForm getApprovalMainForm() {
        return mApprovalMainForm;
    }

    public void setApprovalMainForm(ApprovalMainForm approvalMainForm) {
        this.mApprovalMainForm = approvalMainForm;
    }

    public List<ApprovalSubForm> getApprovalSubForms() {
        return mApprovalSubForms;
    }

    public void setApprovalSubForms(List<ApprovalSubForm> approvalSubForms) {
        this.mApprovalSubForms = approvalSubForms;
    }

}
