package com.sellalia.oa.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.model.Approval;
import com.sellalia.oa.model.ApprovalFreeStepSetting;
import com.sellalia.oa.model.ApprovalJQ;
import com.sellalia.oa.ui.process.ProcessApproveListAct;
import com.sellalia.oa.ui.process.ProcessBranchAct;
import com.sellalia.oa.ui.process.ProcessDistributionAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The rules under the workflow step screens: where added signers join, step types, refusals, hand-outs. */
public class StepRulesTest extends AppTest {

	/** Adds a flow waiting for 王五 at a step of that kind, buttons and next steps; returns its id. */
	private String addFlow(String kind, String buttons, String next) {
		String step = server.store.insert("steps", "flow", "", "name", "部门审批", "approvers", ";3;", "kind", kind, "next", next,
				"offer", "", "buttons", buttons, "mode", "", "acted", "").get("id");
		Map<String, String> f = server.store.insert("flows", "title", "新流程" + step, "applicant", "2", "started",
				"2026-12-08 09:00", "step", step, "done", "0", "path", ";" + step + ";", "files", "", "body", "");
		server.store.row("steps", step).put("flow", f.get("id"));
		return f.get("id");
	}

	/** A straight step after which the flow ends, for 赵六. */
	private String lastStep() {
		return server.store.insert("steps", "flow", "", "name", "财务审核", "approvers", ";4;", "kind", "straight", "next", "",
				"offer", "", "buttons", ";agree;", "mode", "", "acted", "").get("id");
	}

	/** Whether the flow waits for the user now (logs the user in). */
	private boolean waits(String user, String flow) {
		login(user, "123456");
		Approval a = hiTraceManagerWs.traceView(false, flow);
		return a != null && !a.isHasApproved();
	}

	private String agree(String user, String flow) {
		login(user, "123456");
		return hiTraceManagerWs.saveTraceMind(0, flow, "").getMessage();
	}

	private String addSigners(String flow, String users, String category, String method) {
		login("wangwu", "123456");
		ApprovalJQ jq = hiTraceManagerWs.actAddPathBtn(flow, "请协助审核。");
		return hiTraceManagerWs.actSaveAddBtn(jq, hiTraceManagerWs.actOkBtn(users), category, method);
	}

	@Test
	public void signersAddedBeforeAfterOrTogetherActAsTheirMethodSays() {
		// Before, all of them: both sign, then it comes back to 王五
		String before = addFlow("straight", ";agree;addtag;", ";" + lastStep() + ";");
		assertEquals("已加签（前加签，会签）：孙七、周八", addSigners(before, ";5;6;", "前加签", "会签"));
		assertFalse(waits("wangwu", before));
		assertEquals("已提交，等待其他人员审批", agree("sunqi", before));
		assertEquals("已提交至下一步：部门审批", agree("zhouba", before));
		assertEquals("已提交至下一步：财务审核", agree("wangwu", before));

		// After, in turn: 王五's agree passes it to 周八, then 吴九, then on as 王五's step went
		String after = addFlow("straight", ";agree;addtag;", ";" + lastStep() + ";");
		assertEquals("已加签（后加签，顺签）：周八、吴九；已提交至下一步：加签", addSigners(after, ";6;7;", "后加签", "顺签"));
		assertFalse(waits("wujiu", after));
		assertEquals("已提交，等待其他人员审批", agree("zhouba", after));
		assertEquals("已提交至下一步：财务审核", agree("wujiu", after));

		// Together, any one: 孙七 joins 王五's step and either ends it
		String together = addFlow("straight", ";agree;addtag;", ";" + lastStep() + ";");
		assertEquals("已加签（并加签，或签）：孙七", addSigners(together, ";5;3;", "并加签", "或签"));
		assertTrue(waits("wangwu", together));
		assertEquals("已提交至下一步：财务审核", agree("sunqi", together));
		assertFalse(waits("wangwu", together));

		List<String> results = new ArrayList<String>();
		for (Map<String, String> r : server.store.where("records", "flow", after))
			results.add(r.get("user") + r.get("result") + "：" + r.get("opinion"));
		assertEquals("[3后加签：加签人：周八、吴九, 3同意：请协助审核。, 6同意：, 7同意：]", results.toString());
	}

	@Test
	public void aFreeStepHasTheButtonsOfItsTypeAndA阅办StepEndsTheFlowWhenRead() {
		login("wangwu", "123456");
		ApprovalFreeStepSetting free = hiTraceManagerWs.saveTraceMind(0, "3", "");
		assertEquals("已提交至下一步：阅办", hiTraceManagerWs.actChoseDataBtn(free, 0, " ", "2", hiTraceManagerWs.actOkBtn(";4;")).getResultInfo());
		login("zhaoliu", "123456");
		Approval read = hiTraceManagerWs.traceView(false, "3");
		assertTrue(read.isReadFlg() && !read.isAgreeFlg());
		assertEquals("审批完成，流程已结束", hiTraceManagerWs.saveTraceMind(2, "3", "已阅。").getMessage());
	}

	@Test
	public void routesRefuseWhatTheStepDoesNotOfferOrNoLongerAwaits() {
		login("wangwu", "123456");
		ApprovalFreeStepSetting free = hiTraceManagerWs.saveTraceMind(0, "3", "");
		ApprovalFreeStepSetting branch = hiTraceManagerWs.saveTraceMind(0, "4", "");
		ApprovalFreeStepSetting appoint = hiTraceManagerWs.saveTraceMind(0, "5", "");
		String zhaoliu = hiTraceManagerWs.actOkBtn(";4;");
		assertNull(hiTraceManagerWs.actChoseDataBtn(free, 0, "", "1", "[]"));
		assertNull(hiTraceManagerWs.actChoseDataBtn(free, 0, "", "99", zhaoliu));
		assertNull(hiTraceManagerWs.actSelectBtn(branch, 6, 0));
		assertNull(hiTraceManagerWs.actSelectUserBtn(appoint, "[]", ";1;"));
		assertNull(hiTraceManagerWs.actSelectUserBtn(appoint, "[]", ";"));
		assertNull(hiTraceManagerWs.actSelectBtn(free, 8, 0));
		assertNull(hiTraceManagerWs.actAddPathBtn("3", ""));
		assertNull(hiTraceManagerWs.actAllHandOut("8", ""));
		ApprovalJQ jq = hiTraceManagerWs.actAddPathBtn("8", "");
		assertNull(hiTraceManagerWs.actSaveAddBtn(jq, zhaoliu, "前加签", "全签"));
		assertNull(hiTraceManagerWs.actSaveAddBtn(jq, hiTraceManagerWs.actOkBtn(";3;"), "前加签", "会签"));
		assertEquals(1, server.store.rows("records").size());

		// A route taken once is gone; another user can't take it
		assertEquals("审批完成，流程已结束", hiTraceManagerWs.actSelectBtn(branch, 0, 1).getResultInfo());
		assertNull(hiTraceManagerWs.actSelectBtn(branch, 8, 0));
		login("zhaoliu", "123456");
		assertNull(hiTraceManagerWs.actFinishBtn(free, 0));
		assertEquals("[{\"userId\":\"4\",\"name\":\"赵六\",\"deptId\":\"2\",\"deptName\":\"财务部\"}]",
				hiTraceManagerWs.actDeleteBtn(hiTraceManagerWs.actOkBtn(";5;4;"), "5"));
		assertEquals("", server.store.row("steps", "11").get("approvers"));
	}

	@Test
	public void handingOutToAllOnABranchStepGivesEveryoneItToReadAndTheEndBranchEndsIt() {
		String flow = addFlow("branch", ";agree;handout;", ";" + lastStep() + ";0;");
		ProcessDistributionAct hand = StepRouteTest.tap(ApprovalTest.open(ApprovalTest.approvals(login("wangwu", "123456"), 0),
				"新流程" + server.store.row("flows", flow).get("step")), "已阅，请大家周知。", R.id.btn_distribute, ProcessDistributionAct.class);
		hand.findViewById(R.id.btn_all).performClick();
		waitUntil(() -> hand.isFinishing());
		assertEquals("已分发给所选人员", lastToast());
		ProcessBranchAct branch = next(hand, ProcessBranchAct.class);
		ListView branches = list(branch, R.id.lv_approvers);
		assertEquals("财务审核 办结", StepRouteTest.rows(branches));
		// The hand-out reply carries no overPointFlag: 办结 is known by its step id 0
		tapRow(branches, 1);
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> branch.isFinishing());
		assertEquals("审批完成，流程已结束", lastToast());
		assertNotNull(next(branch, ProcessApproveListAct.class));
		assertEquals("1", server.store.row("flows", flow).get("done"));
		String readers = "";
		for (Map<String, String> h : server.store.where("handouts", "flow", flow))
			readers += h.get("user");
		assertEquals("1245678", readers);
	}
}
