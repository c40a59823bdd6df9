/*
 * Drives the task center (home row 2) and the approval menu (home row 3) through Robolectric,
 * checking their counts, the paged approval lists, the approval screen's buttons and attachments,
 * and what each approver action writes to the server store. The static helpers chain: approvals
 * reaches a list, open taps the row with a title, and act types an opinion, taps a button, waits
 * for the screen to finish and returns the list it went back to. Tests that move a flow on then
 * log in again, often as another user, and reopen lists to see where the flow went. addFlow seeds
 * extra flows straight into the store for the paging test.
 */
package com.sellalia.oa.process;

import static com.sellalia.oa.process.ToReadTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.approve.ApproveAct;
import com.sellalia.oa.ui.common.HtmlBrowseAct;
import com.sellalia.oa.ui.process.ProcessAct;
import com.sellalia.oa.ui.process.ProcessApproveAct;
import com.sellalia.oa.ui.process.ProcessApproveListAct;
import com.sellalia.oa.ui.process.ProcessApproveRecordAct;
import com.sellalia.oa.ui.process.ProcessDetailFormAct;
import com.sellalia.oa.ui.process.ProcessReadListAct;
import com.sellalia.oa.ui.process.ProcessTaskListAct;
import com.sellalia.oa.ui.process.WordFormDisplayAct;
import com.sellalia.oa.ui.schedule.ScheduleCategoryAct;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** 任务中心 and 审批管理: the menus, the approval lists, an approval and what its approver does with it. */
public class ApprovalTest extends AppTest {

	/** From home, 审批管理 and its row (0 待我审批, 1 经我审批): the list, its first page loaded. */
	public static ProcessApproveListAct approvals(HomeAct home, int row) {
		// The menu's two rows come from the server, so the test waits for both before tapping one.
		ApproveAct approve = fromHome(home, 3, ApproveAct.class);
		ListView rows = list(approve, R.id.list_approve_category);
		waitUntil(() -> rows.getCount() == 2);
		tapRow(rows, row);
		return loaded(next(approve, ProcessApproveListAct.class));
	}

	/** Opens the approval of that title from the list, loaded. */
	public static ProcessApproveAct open(ProcessApproveListAct list, String title) {
		ListView lv = list(list, R.id.lv_pcc);
		// Rows start at 1 because position 0 is the list header; the loop has no end check of its
		// own, so the title must be on the loaded page.
		int row = 1;
		while (!rowText(lv, row).equals(title))
			row++;
		tapRow(lv, row);
		return loaded(next(list, ProcessApproveAct.class));
	}

	/** Logs in, opens the user's 待我审批 and the approval of that title. */
	ProcessApproveAct pending(String user, String title) {
		// Every test user here logs in with the same password.
		return open(approvals(login(user, "123456"), 0), title);
	}

	/** Types the opinion, taps the button, and returns the list the approval went back to. */
	static ProcessApproveListAct act(ProcessApproveAct approval, String opinion, int button, String toast) {
		((EditText) approval.findViewById(R.id.edt_pad_content)).setText(opinion);
		approval.findViewById(button).performClick();
		// The toast is read only after the screen finishes, so it is the one the action showed.
		waitUntil(() -> approval.isFinishing());
		assertEquals(toast, lastToast());
		return loaded(next(approval, ProcessApproveListAct.class));
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The "\\A" delimiter matches only the start of input, so next() returns the whole
			// body as one token; an empty body makes it throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** Adds a flow waiting at one step for the user. */
	private void addFlow(String title, String approver) {
		// One straight step with this user as its only approver, no next step and only the agree
		// button.
		String step = server.store.insert("steps", "flow", "0", "name", "审批", "approvers", ";" + approver + ";", "kind",
				"straight", "next", "", "offer", "", "buttons", ";agree;", "mode", "", "acted", "").get("id");
		// The flow waits at that step, its path holds only it, and done "0" keeps it open.
		server.store.insert("flows", "title", title, "applicant", "2", "started", "2026-12-08 09:00", "step", step, "done",
				"0", "path", ";" + step + ";", "files", "", "body", "");
	}

	@Test
	public void taskCenterShowsItsCountsAndEachRowOpensItsList() {
		HomeAct home = login();
		ProcessAct center = fromHome(home, 2, ProcessAct.class);
		Class<?>[] lists = { ProcessApproveListAct.class, ProcessReadListAct.class, ScheduleCategoryAct.class,
				ProcessTaskListAct.class };
		String[] rows = { "待我审批(1)", "待我阅读(0)", "日程待办(2)", "任务待办(0)" };
		for (int i = 0; i < lists.length; i++) {
			// Tapping a row finishes the center, so every row after the first is read from a newly
			// built ProcessAct.
			ProcessAct c = i == 0 ? center : Robolectric.buildActivity(ProcessAct.class).setup().get();
			ListView lv = list(c, R.id.list_info_category);
			waitUntil(() -> lv.getCount() == 4);
			assertEquals(rows[i], rowText(lv, i));
			tapRow(lv, i);
			assertTrue(c.isFinishing());
			Intent opened = shadowOf(c).getNextStartedActivity();
			assertEquals(lists[i].getName(), opened.getComponent().getClassName());
			if (i == 0) {
				// Only the approval list is built from the captured intent, to check its content
				// and that back returns to the center.
				ProcessApproveListAct list = loaded(Robolectric.buildActivity(ProcessApproveListAct.class, opened).setup().get());
				assertEquals("李四的请假申请;", titles(list));
				list.onBackPressed();
				next(list, ProcessAct.class);
			}
		}
		// 日程待办: the open schedules
		assertEquals(1, ScheduleCategoryAct.fromWhere);
		// Opening the schedule row leaves these static fields of the schedule list set to 1 and 0.
		assertEquals(0, ScheduleCategoryAct.mCategory);
	}

	@Test
	public void approvalListsArePagedAsTheUserScrollsAndRefreshedByPulling() {
		// Eleven flows for user 1 plus the seeded one make the 12 counted pending.
		for (int i = 1; i <= 11; i++)
			addFlow("加急审批" + i, "1");
		HomeAct home = login();
		ApproveAct approve = fromHome(home, 3, ApproveAct.class);
		ListView rows = list(approve, R.id.list_approve_category);
		waitUntil(() -> rows.getCount() == 2);
		assertEquals("待我审批(12)", rowText(rows, 0));
		assertEquals("经我审批(1)", rowText(rows, 1));

		ProcessApproveListAct done = approvals(login(), 1);
		assertEquals("王五的差旅报销;", titles(done));

		ProcessApproveListAct list = approvals(login(), 0);
		ListView lv = list(list, R.id.lv_pcc);
		// The adapter count includes the list's header and footer, so the first page holds ten
		// flows, newest first.
		assertEquals(12, lv.getAdapter().getCount());
		assertEquals("加急审批11", rowText(lv, 1));
		// Selecting row 11 reaches the end and loads the second page: two more flows make 14
		// items, with the seeded flow last at row 12.
		lv.setSelection(11);
		waitUntil(() -> lv.getAdapter().getCount() == 14);
		assertEquals("李四的请假申请", rowText(lv, 12));
		assertEquals("加载完毕，共12条", text(list, R.id.txt_footer_loading));

		addFlow("新到审批", "1");
		// Pulling reloads the first page only: the new flow is on top and the count drops back to
		// 12, dropping the second page.
		pull(lv);
		waitUntil(() -> "新到审批".equals(rowText(lv, 1)));
		assertEquals(12, lv.getAdapter().getCount());
	}

	@Test
	public void anApprovalShowsItsAttachmentsAndTheButtonsItsFlagsAllow() throws Exception {
		// A device with its SD card, room on it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage with free blocks lets the download write its file.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ProcessApproveAct approval = pending("zhangsan", "李四的请假申请");
		assertEquals("李四的请假申请", text(approval, R.id.tv_pad_title));
		assertEquals("", text(approval, R.id.edt_pad_content));
		// The pending flow's flags allow these five buttons and hide the other six.
		int[] shown = { R.id.btn_pad_check_form, R.id.btn_pad_check_doc, R.id.btn_pad_approve_record, R.id.btn_pad_agree,
				R.id.btn_pad_disagree };
		int[] hidden = { R.id.btn_pad_back, R.id.btn_distribute, R.id.btn_save, R.id.btn_add_tag, R.id.btn_proof,
				R.id.btn_has_read };
		for (int id : shown)
			assertEquals(View.VISIBLE, approval.findViewById(id).getVisibility());
		for (int id : hidden)
			assertEquals(View.GONE, approval.findViewById(id).getVisibility());

		// 下载: the attachment's bytes land in the app's folder, then the app offers to open it
		ViewGroup files = (ViewGroup) approval.findViewById(R.id.ll_pad_files);
		assertEquals(1, files.getChildCount());
		assertTrue(text(files).startsWith("请假制度.doc"));
		// Downloads are saved under the app's folder on external storage, keeping the attachment's
		// name.
		File saved = new File(Environment.getExternalStorageDirectory(), "协同OA系统/请假制度.doc");
		files.getChildAt(0).performClick();
		pick("下载");
		prompt("文件已下载到" + saved);
		assertEquals("员工请假须提前一天提交申请，经部门负责人审批。", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

		// 查阅: the file's page opens in the browser screen
		ShadowDialog.getLatestDialog().dismiss();
		files.getChildAt(0).performClick();
		pick("查阅");
		// The browser screen is started after a background step, so the test waits for the intent
		// first.
		waitUntil(() -> shadowOf(approval).peekNextStartedActivity() != null);
		Intent view = shadowOf(approval).getNextStartedActivity();
		assertEquals(HtmlBrowseAct.class.getName(), view.getComponent().getClassName());
		// The URL handed to the browser is fetched from the test server and must hold the
		// document's text.
		assertTrue(fetch(view.getStringExtra(HtmlBrowseAct.KEY_HTML_CONTENT_URL)).contains("经部门负责人审批"));

		// One already handled (经我审批) opens read-only with the opinion given
		ProcessApproveAct handled = open(approvals(login(), 1), "王五的差旅报销");
		// A flow already handled hides the whole button bar and shows the given opinion in a
		// disabled field.
		assertEquals(View.GONE, handled.findViewById(R.id.ll_pad_buttons).getVisibility());
		EditText opinion = (EditText) handled.findViewById(R.id.edt_pad_content);
		assertEquals("情况属实，同意报销。", text(opinion));
		assertFalse(opinion.isEnabled());
	}

	@Test
	public void formBodyAndRecordShowTheFlow() throws Exception {
		ProcessApproveAct approval = open(approvals(login(), 1), "王五的差旅报销");
		approval.findViewById(R.id.btn_pad_check_form).performClick();
		ProcessDetailFormAct form = loaded(next(approval, ProcessDetailFormAct.class));
		// Each table is read as one flattened string of labels and values, one block per detail
		// row for the sub-table.
		assertEquals("出差地点： 上海 报销金额： 3260", text(form, R.id.ll_pdf_main_table));
		assertEquals("细表名称：费用明细 记录行： 1 项目： 机票 金额： 1860 记录行： 2 项目： 住宿 金额： 1400",
				text(form, R.id.ll_pdf_sub_table));

		approval.findViewById(R.id.btn_pad_check_doc).performClick();
		WordFormDisplayAct body = next(approval, WordFormDisplayAct.class);
		WebView web = (WebView) body.findViewById(R.id.wv_html_content);
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The body page is loaded from the test server's address.
		assertEquals("http://" + address() + "/OAapp/trace/2.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("上海客户拜访"));

		approval.findViewById(R.id.btn_pad_approve_record).performClick();
		ProcessApproveRecordAct record = loaded(next(approval, ProcessApproveRecordAct.class));
		assertEquals("王五的差旅报销", text(record, R.id.tv_padr_title));
		assertEquals("王五", text(record, R.id.tv_padr_applyer));
		assertEquals("2026-12-03 10:00", text(record, R.id.tv_padr_apply_date));
		assertTrue(text(record, R.id.ll_padr_files).startsWith("会议纪要.txt"));
		// The step text is passed as the assertion message so a failure prints it; the .* gaps
		// accept extra text between the expected parts.
		assertTrue(text(record, R.id.ll_padr_steps), text(record, R.id.ll_padr_steps)
				.matches("第1步： 部门审批 .*张三.* 2026-12-03 15:00 .*同意.* 情况属实，同意报销。"));
	}

	@Test
	public void agreeingOnAStraightStepPassesTheFlowToTheNextApprover() {
		ProcessApproveAct approval = pending("zhangsan", "李四的请假申请");
		// After agreeing, the flow leaves this user's pending list, joins his handled list ahead
		// of the seeded flow, and appears in the next approver's pending list.
		ProcessApproveListAct list = act(approval, "同意请假。", R.id.btn_pad_agree, "已提交至下一步：办公室主任审批");
		assertEquals("", titles(list));
		assertEquals("李四的请假申请;王五的差旅报销;", titles(approvals(login(), 1)));
		assertEquals("李四的请假申请;", titles(approvals(login("zhengshi", "123456"), 0)));
	}

	@Test
	public void disagreeingStopsTheFlow() {
		// Disagreeing ends the flow with done "2", stores the result and opinion, and the next
		// approver gets nothing.
		act(pending("zhangsan", "李四的请假申请"), "理由不充分。", R.id.btn_pad_disagree, "已提交：不同意，流程已终止");
		Map<String, String> flow = server.store.row("flows", "1");
		assertEquals("2", flow.get("done"));
		assertEquals("不同意", last("records").get("result"));
		assertEquals("理由不充分。", last("records").get("opinion"));
		assertEquals("", titles(approvals(login("zhengshi", "123456"), 0)));
	}

	private Map<String, String> last(String table) {
		// Last means last inserted, as the store's rows list returns them.
		return server.store.rows(table).get(server.store.rows(table).size() - 1);
	}

	@Test
	public void saveProofAndReadRecordTheirActions() {
		ProcessApproveAct proof = pending("zhaoliu", "产品说明书定稿");
		// A proofreading step hides agree and offers save and proof instead.
		assertEquals(View.GONE, proof.findViewById(R.id.btn_pad_agree).getVisibility());
		assertEquals(View.VISIBLE, proof.findViewById(R.id.btn_save).getVisibility());
		assertEquals(View.VISIBLE, proof.findViewById(R.id.btn_proof).getVisibility());
		// Saving keeps the flow on this user's list, and reopening it shows the saved opinion.
		ProcessApproveListAct list = act(proof, "第三节待改。", R.id.btn_save, "保存成功");
		assertTrue(titles(list).contains("产品说明书定稿"));
		proof = open(list, "产品说明书定稿");
		assertEquals("第三节待改。", text(proof, R.id.edt_pad_content));
		// Proofing moves the flow to its next step, so it leaves the list.
		list = act(proof, "已校对。", R.id.btn_proof, "已提交至下一步：技术部会签");
		assertFalse(titles(list).contains("产品说明书定稿"));

		ProcessApproveAct read = open(list, "季度工作总结");
		assertEquals(View.VISIBLE, read.findViewById(R.id.btn_has_read).getVisibility());
		// Marking as read, even with an empty opinion, ends flow 10 with done "1".
		act(read, "", R.id.btn_has_read, "审批完成，流程已结束");
		String results = "";
		for (Map<String, String> r : server.store.rows("records"))
			results += r.get("user") + r.get("result") + ";";
		// Each record gives its user id and result: the seeded record, then the three actions of
		// user 4.
		assertEquals("1同意;4保存;4校对;4已阅;", results);
		assertEquals("1", server.store.row("flows", "10").get("done"));
	}

	@Test
	public void backStepReturnsTheFlowToThePreviousApprover() {
		ProcessApproveAct approval = pending("zhaoliu", "王五的差旅报销");
		// Back step asks for confirmation first; the opinion is typed while the prompt is open,
		// before OK is tapped.
		approval.findViewById(R.id.btn_pad_back).performClick();
		assertEquals("确定要执行此操作吗？", text(ShadowDialog.getLatestDialog(), R.id.txt_dialog_message));
		((EditText) approval.findViewById(R.id.edt_pad_content)).setText("票据不全。");
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> approval.isFinishing());
		assertEquals("已退回上一步：部门审批", lastToast());
		next(approval, ProcessApproveListAct.class);
		// The flow returns to the first approver's pending list, ahead of the leave request.
		assertEquals("王五的差旅报销;李四的请假申请;", titles(approvals(login(), 0)));
		assertEquals("退回", last("records").get("result"));
	}

	@Test
	public void backOnAPendingApprovalAsksFirst() {
		ProcessApproveAct approval = pending("zhangsan", "李四的请假申请");
		// Back on a pending approval starts nothing until the prompt's OK is tapped; the screen
		// then finishes to a list where the approval is still pending.
		approval.onBackPressed();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("确定要返回吗？", text(prompt, R.id.txt_dialog_message));
		assertNull(shadowOf(approval).getNextStartedActivity());
		tapInDialog(R.id.btn_dialog_ok);
		assertTrue(approval.isFinishing());
		ProcessApproveListAct list = loaded(next(approval, ProcessApproveListAct.class));
		assertEquals("李四的请假申请;", titles(list));
	}
}
