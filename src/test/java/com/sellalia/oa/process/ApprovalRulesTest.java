/*
 * Checks that agreeing fails once the server has moved the flow on after the approval screen
 * loaded.
 */
package com.sellalia.oa.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.ui.process.ProcessApproveAct;

import org.junit.Test;

/** The approval screen's error path: an approval handled elsewhere meanwhile. */
public class ApprovalRulesTest extends AppTest {

	@Test
	public void agreeingOnAnApprovalHandledElsewhereFailsAndTheScreenStays() {
		ProcessApproveAct approval = ApprovalTest.open(ApprovalTest.approvals(login(), 0), "李四的请假申请");
		// Moving flow 1 to step "2" after loading makes the screen's agree request stale.
		server.store.row("flows", "1").put("step", "2");
		((EditText) approval.findViewById(R.id.edt_pad_content)).setText("同意");
		approval.findViewById(R.id.btn_pad_agree).performClick();
		waitUntil(() -> "操作失败".equals(lastToast()));
		assertFalse(approval.isFinishing());
		// Only the one seeded record remains, so the failed agree wrote none.
		assertEquals(1, server.store.rows("records").size());
	}
}
