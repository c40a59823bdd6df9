package com.sellalia.oa.doc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.sellalia.oa.R;
import com.sellalia.oa.info.InfoSteps;
import com.sellalia.oa.process.ApprovalTest;
import com.sellalia.oa.process.TaskTest;
import com.sellalia.oa.process.ToReadTest;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.doc.DocAct;
import com.sellalia.oa.ui.doc.DocCategoryAct;
import com.sellalia.oa.ui.info.InfoDetailAct;
import com.sellalia.oa.ui.info.InfoMsgCreateAct;
import com.sellalia.oa.ui.process.ProcessApproveAct;
import com.sellalia.oa.ui.process.ProcessTaskDetailAct;
import com.sellalia.oa.ui.process.ProcessTaskListAct;
import com.sellalia.oa.ui.schedule.ScheduleAct;
import com.sellalia.oa.ui.schedule.ScheduleTaskAct;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oastub.Files;

import org.junit.Test;

/** Saving an attachment into the document center (转存), and attaching documents to a message or a task. */
public class DocSaveAttachTest extends DocSteps {

	/** Job 6: 转存 into the folder shown (after going up a level); it is listed there; saving again asks to replace, which keeps one copy. */
	@Test
	public void anAttachmentIsSavedIntoAFolderAndReplacedWhenSavedAgain() {
		InfoDetailAct detail = openMessage(login(), 3, 1);
		DocCategoryAct folder = openModule(dump(detail, R.id.ll_icd_files), 0);
		tap(tap(folder, "技术文档"), "接口说明");
		tap(folder, "返回上一级");
		save(folder);
		assertEquals("转存成功", lastToast());
		assertTrue(folder.isFinishing());
		assertEquals(Arrays.asList("开发规范.txt", "接口文档.doc", "会议纪要.txt"), stored("2"));
		assertArrayEquals(Files.bytes(server.store.row("files", "1")), storedBytes("2", "会议纪要.txt"));

		Files.setBytes(server.store.row("files", "1"), "改过的纪要".getBytes(StandardCharsets.UTF_8));
		DocCategoryAct again = tap(openModule(dump(detail, R.id.ll_icd_files), 0), "技术文档");
		assertEquals("会议纪要.txt(" + storedBytes("2", "会议纪要.txt").length + ".0B)", rows(again).get(3));
		save(again);
		assertEquals("该文件已存在，是否替换？", prompt("该文件已存在"));
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> again.isFinishing());
		assertEquals("转存成功", lastToast());
		assertEquals(Arrays.asList("开发规范.txt", "接口文档.doc", "会议纪要.txt"), stored("2"));
		assertArrayEquals("改过的纪要".getBytes(StandardCharsets.UTF_8), storedBytes("2", "会议纪要.txt"));
	}

	/**
	 * 转存 of an approval's attachment is refused where the user may not write, and goes into a folder
	 * found by search; that of a task's attachment into the module chosen again after back.
	 */
	@Test
	public void savingGoesWhereTheUserMayWriteFoundBySearchOrAfterBack() {
		ProcessApproveAct approval = ApprovalTest.open(ApprovalTest.approvals(login(), 0), "李四的请假申请");
		DocCategoryAct folder = tap(openModule(dump(approval, R.id.ll_pad_files), 0), "培训资料");
		save(folder);
		assertEquals("您没有该文件夹的修改权限", lastToast());
		assertFalse(folder.isFinishing());
		search(folder, "接口");
		tap(folder, "接口说明");
		save(folder);
		assertEquals("转存成功", lastToast());
		assertEquals(Arrays.asList("接口列表.xls", "请假制度.doc"), stored("3"));

		ProcessTaskDetailAct task = TaskTest.open(ToReadTest.fromCenter(login("lisi", "123456"), 3, "任务待办(1)", ProcessTaskListAct.class), 1);
		DocCategoryAct other = openModule(dump(task, R.id.ll_ptd_files), 0);
		other.findViewById(R.id.btn_navigation).performClick();
		DocAct docs = next(other, DocAct.class);
		waitUntil(() -> list(docs, R.id.list_info_category).getCount() == 5);
		DocCategoryAct mine = tap(openModule(docs, 4), "私人");
		save(mine);
		assertEquals("转存成功", lastToast());
		assertEquals(Arrays.asList("私人笔记.txt", "会议纪要.txt"), stored("15"));
	}

	/** Job 7: documents picked from a module come back as a reply's attachments, and the sent reply carries them. */
	@Test
	public void documentsAttachedToAReplyAreSentWithIt() {
		InfoMsgCreateAct reply = InfoSteps.compose(openMessage(login(), 0, 1), R.id.btn_replay);
		DocCategoryAct picker = pickIn(reply, R.id.btn_iccr_add, "知识管理");
		assertEquals("确定选择", text(picker, R.id.btn_doc_share));
		tap(tap(picker, "技术文档"), "开发规范.txt");
		tap(picker, "接口文档.doc");
		attach(reply, picker);
		LinearLayout files = (LinearLayout) reply.findViewById(R.id.ll_icc_files);
		assertEquals(2, files.getChildCount());
		assertEquals("开发规范.txt(57.0B)", text(files.getChildAt(0), R.id.tv_iccfa_file));
		reply.findViewById(R.id.btn_iccr_send).performClick();
		waitUntil(() -> reply.isFinishing());
		List<Map<String, String>> messages = server.store.rows("messages");
		List<Map<String, String>> sent = Files.list(server.store, messages.get(messages.size() - 1).get("files"));
		assertEquals(2, sent.size());
		assertEquals("接口文档.doc", sent.get(1).get("name"));
		assertArrayEquals(Files.bytes(server.store.row("files", "13")), Files.bytes(sent.get(1)));
	}

	/** Job 7 on the task screen: documents picked from a module come back as the new task's attachments. */
	@Test
	public void documentsComeBackAsANewTasksAttachments() {
		HomeAct home = login();
		ScheduleAct center = loaded(fromHome(home, 1, ScheduleAct.class));
		center.findViewById(R.id.btn_sche_create_task).performClick();
		ScheduleTaskAct task = next(center, ScheduleTaskAct.class);
		DocCategoryAct picker = pickIn(task, R.id.btn_stc_addFile, "下载中心");
		tap(picker, "客户端安装包.zip");
		attach(task, picker);
		LinearLayout files = (LinearLayout) task.findViewById(R.id.ll_stc_files);
		assertEquals(1, files.getChildCount());
		assertEquals("客户端安装包.zip(24.0B)", text(files.getChildAt(0), R.id.tv_iccfa_file));
	}

	/** From a form, its add button, 文档中心 and the module: the module's root folder, to pick documents in. */
	static DocCategoryAct pickIn(Activity form, int add, String module) {
		form.findViewById(add).performClick();
		pick("文档中心");
		pick(module);
		DocCategoryAct picker = loaded(next(form, DocCategoryAct.class));
		assertEquals(module, text(picker, R.id.tv_navigation_second));
		return picker;
	}

	/** Taps 确定选择 and hands the documents picked back to the form. */
	static void attach(Activity form, DocCategoryAct picker) {
		picker.findViewById(R.id.btn_doc_share).performClick();
		waitUntil(() -> picker.isFinishing());
		returnResult(form, picker);
	}
}
