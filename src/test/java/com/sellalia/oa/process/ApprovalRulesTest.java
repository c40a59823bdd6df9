package com.sellalia.oa.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.model.Approval;
import com.sellalia.oa.model.ApprovalBranchStep;
import com.sellalia.oa.model.ApprovalFreeStepSetting;
import com.sellalia.oa.ui.process.ProcessApproveAct;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The workflow engine's rules under the approval screens: routing replies, several approvers, refusals. */
public class ApprovalRulesTest extends AppTest {

	/** The user's counts: waiting (待我审批) and handled (经我审批). */
	private static List<String> counts() {
		return hiTraceManagerWs.wapMainMenuWithCount();
	}

	@Test
	public void agreeingWhereTheApproverChoosesTheRouteAnswersItsKeyAndLeavesTheFlowWaiting() {
		login("wangwu", "123456");
		ApprovalFreeStepSetting free = hiTraceManagerWs.saveTraceMind(0, "3", "同意立项。");
		assertEquals("FREE", free.getTarget());
		assertEquals("2", free.getDeptId());
		assertTrue(free.getEoTraceInstanceIndex().contains("\"3\""));

		ApprovalFreeStepSetting branch = hiTraceManagerWs.saveTraceMind(0, "4", "");
		assertEquals("STEP", branch.getTarget());
		String branches = "";
		for (ApprovalBranchStep b : branch.getTracePathDetailArray())
			branches += b.getPathTitle() + b.getStepId() + "/" + b.getOverPointFlag() + ";";
		assertEquals("技术部审批8/0;财务部审批9/0;办结0/1;", branches);

		ApprovalFreeStepSetting appoint = hiTraceManagerWs.saveTraceMind(0, "5", "");
		assertEquals("USER", appoint.getTarget());
		assertEquals(Arrays.asList(1, 11, ";5;6;8;"), Arrays.asList(appoint.getMode(), appoint.getStep(), appoint.getNextTraceUserList()));
		ApprovalFreeStepSetting pick = hiTraceManagerWs.saveTraceMind(0, "6", "");
		assertEquals(Arrays.asList("USER", 2, 13), Arrays.asList(pick.getTarget(), pick.getMode(), pick.getStep()));

		// Nothing is recorded nor moved until the route is chosen
		assertEquals(Arrays.asList("6", "0"), counts());
		assertEquals(1, server.store.rows("records").size());
		Approval handout = hiTraceManagerWs.traceView(false, "7"), addTag = hiTraceManagerWs.traceView(false, "8");
		assertTrue(handout.isHandOutFlg() && handout.isAgreeFlg() && !handout.isAddTagFlg());
		assertTrue(addTag.isAddTagFlg() && !addTag.isHandOutFlg());
	}

	@Test
	public void aStepOfSeveralApproversMovesOnWhenAllHaveAgreed() {
		login("zhaoliu", "123456");
		assertEquals("已提交至下一步：技术部会签", hiTraceManagerWs.saveTraceMind(3, "9", "").getMessage());
		login("zhouba", "123456");
		assertEquals("已提交，等待其他人员审批", hiTraceManagerWs.saveTraceMind(0, "9", "同意。").getMessage());
		assertEquals(Arrays.asList("0", "1"), counts());
		assertNull(hiTraceManagerWs.saveTraceMind(0, "9", "again"));
		login("wujiu", "123456");
		assertEquals("1", counts().get(0));
		assertEquals("审批完成，流程已结束", hiTraceManagerWs.saveTraceMind(0, "9", "").getMessage());
		assertEquals("1", server.store.row("flows", "9").get("done"));
		assertEquals(2, hiTraceManagerWs.recordShow("9").getApprovalSteps().size());
	}

	@Test
	public void actionsTheStepDoesNotOfferOrNoLongerAwaitAreRefused() {
		login("sunqi", "123456");
		assertNull(hiTraceManagerWs.traceView(false, "1"));
		assertNull(hiTraceManagerWs.recordShow("1"));
		assertNull(hiTraceManagerWs.formShow("1"));

		ProcessApproveAct approval = ApprovalTest.open(ApprovalTest.approvals(login(), 0), "李四的请假申请");
		assertNull(hiTraceManagerWs.saveTraceMind(2, "1", ""));
		assertEquals("2", hiTraceManagerWs.backStep("1", ""));
		assertEquals(0, hiTraceManagerWs.recordShow("1").getApprovalSteps().size());

		// Handled elsewhere meanwhile: agreeing fails and the approval stays open
		server.store.row("flows", "1").put("step", "2");
		((EditText) approval.findViewById(R.id.edt_pad_content)).setText("同意");
		approval.findViewById(R.id.btn_pad_agree).performClick();
		waitUntil(() -> "操作失败".equals(lastToast()));
		assertFalse(approval.isFinishing());
		assertEquals(1, server.store.rows("records").size());
	}
}
