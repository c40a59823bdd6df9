/*
 * Covers the 任务待办 list that lisi opens from 任务中心 row 3: its rows, paging and pull-to-refresh, a
 * task's detail and a feedback entry, and the 反馈 screen that saves a new percent. addTask seeds
 * extra tasks before the list opens, because the list and its count load when the screen opens.
 * The helpers chain screens: list row to detail, detail to feedback, and after saving, on to a
 * freshly loaded detail. Saved values are checked on screen and in the store's tasks and feedbacks
 * rows.
 */
package com.sellalia.oa.process;

import static com.sellalia.oa.process.ToReadTest.footer;
import static com.sellalia.oa.process.ToReadTest.fromCenter;
import static com.sellalia.oa.process.ToReadTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.ui.process.ProcessTaskDetailAct;
import com.sellalia.oa.ui.process.ProcessTaskFeedbackAct;
import com.sellalia.oa.ui.process.ProcessTaskFeedbackOpinionAct;
import com.sellalia.oa.ui.process.ProcessTaskListAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 任务待办: the user's tasks, a task with its attachments and feedback, 反馈 with a new percent. */
public class TaskTest extends AppTest {

	ProcessTaskListAct tasks(String count) {
		// The count argument is the whole 任务待办 row text, e.g. 任务待办(1), which fromCenter asserts
		// before opening the list.
		return fromCenter(login("lisi", "123456"), 3, count, ProcessTaskListAct.class);
	}

	/** Gives 李四 a task from 王五, at that percent. */
	private void addTask(String title, String percent) {
		// Only the title and percent vary. A task at "100" lists as 已完成 and does not raise the
		// 任务待办 count.
		server.store.insert("tasks", "title", title, "content", "", "creator", "3", "performer", "2", "begin", "2026-12-16 09:00",
				"end", "2026-12-31 18:00", "percent", percent, "files", "", "created", "2026-12-16 08:00");
	}

	/** Opens the task in that row of the list, loaded. */
	public static ProcessTaskDetailAct open(ProcessTaskListAct list, int row) {
		// Row 0 is the pull header, so the first task is row 1.
		tapRow(list(list, R.id.lv_pcc), row);
		return loaded(next(list, ProcessTaskDetailAct.class));
	}

	/** Types the percent and the opinion and taps 保存. */
	static void save(ProcessTaskFeedbackAct feedback, String percent, String opinion) {
		((EditText) feedback.findViewById(R.id.edt_ptf_state)).setText(percent);
		((EditText) feedback.findViewById(R.id.edt_ptf_idea)).setText(opinion);
		feedback.findViewById(R.id.btn_ptf_save).performClick();
	}

	/** Feeds back on the task from its screen and returns the task reopened after saving. */
	static ProcessTaskDetailAct feedBack(ProcessTaskDetailAct task, String percent, String opinion) {
		task.findViewById(R.id.btn_ptd_feed).performClick();
		// Saving finishes the feedback screen and starts a new detail screen. Callers must use the
		// returned screen, not the task they passed in.
		ProcessTaskFeedbackAct feedback = next(task, ProcessTaskFeedbackAct.class);
		save(feedback, percent, opinion);
		waitUntil(() -> feedback.isFinishing());
		return loaded(next(feedback, ProcessTaskDetailAct.class));
	}

	@Test
	public void theTaskListShowsTheUsersTasksAndATaskOpensWithItsFeedback() {
		addTask("提交季度报表", "100");
		ProcessTaskListAct list = tasks("任务待办(1)");
		assertEquals("已完成 王五 提交季度报表;进行中 张三 整理客户资料;", titles(list));
		// Row 2 is the second task, 整理客户资料, because row 0 is the header.
		ProcessTaskDetailAct task = open(list, 2);
		assertEquals("整理客户资料", text(task, R.id.tv_ptd_title));
		assertEquals("把今年新签客户的合同和联系方式整理成表。", text(task, R.id.edt_ptd_content));
		assertEquals("2026-12-14 09:00 至\n2026-12-25 18:00", text(task, R.id.tv_ptd_task_date));
		assertEquals("张三", text(task, R.id.tv_ptd_distributer));
		assertEquals("李四", text(task, R.id.tv_ptd_commission));
		assertEquals("30%", text(task, R.id.tv_ptd_state));
		assertTrue(text(task, R.id.ll_ptd_files).startsWith("会议纪要.txt"));
		assertEquals("李四 2026-12-16 17:30 已整理完一半客户的资料。", text(task, R.id.ll_ptd_ideas));
		assertEquals(View.VISIBLE, task.findViewById(R.id.ll_ptd_feedback).getVisibility());

		((ViewGroup) task.findViewById(R.id.ll_ptd_ideas)).getChildAt(0).performClick();
		ProcessTaskFeedbackOpinionAct entry = next(task, ProcessTaskFeedbackOpinionAct.class);
		assertEquals("李四", text(entry, R.id.tv_pfbidd_feedbacker));
		assertEquals("已整理完一半客户的资料。", text(entry, R.id.tv_pfbidd_content));
		assertEquals("2026-12-16 17:30", text(entry, R.id.tv_pfbidd_date));
		entry.findViewById(R.id.btn_i_see).performClick();
		assertTrue(entry.isFinishing());
	}

	@Test
	public void feedbackSavesAHigherPercentAndRefusesOthers() {
		ProcessTaskDetailAct task = open(tasks("任务待办(1)"), 1);
		task.findViewById(R.id.btn_ptd_feed).performClick();
		ProcessTaskFeedbackAct feedback = next(task, ProcessTaskFeedbackAct.class);
		assertEquals("30", text(feedback, R.id.edt_ptf_state));
		assertEquals("张三", text(feedback, R.id.tv_ptf_distributer));
		String[][] refused = { { "20", "任务进度不能小于当前进度" }, { "30", "任务进度没有变化" }, { "120", "任务进度应在0到100之间" } };
		// Each refused value keeps the screen open with its own message: below the current 30,
		// equal to it, or outside 0 to 100.
		for (String[] r : refused) {
			save(feedback, r[0], "试试");
			assertEquals(r[1], lastToast());
			assertFalse(feedback.isFinishing());
		}
		// None of the refused saves adds a feedback row, so the store still holds only the one
		// seeded entry.
		assertEquals(1, server.store.rows("feedbacks").size());

		save(feedback, "60", "合同部分已整理完。");
		waitUntil(() -> feedback.isFinishing());
		ProcessTaskDetailAct saved = loaded(next(feedback, ProcessTaskDetailAct.class));
		assertEquals("60%", text(saved, R.id.tv_ptd_state));
		// The new entry's time is whenever it was saved, so the pattern accepts any two non-space
		// tokens there.
		assertTrue(text(saved, R.id.ll_ptd_ideas).matches("李四 2026-12-16 17:30 已整理完一半客户的资料。 李四 \\S+ \\S+ 合同部分已整理完。"));

		ProcessTaskDetailAct done = feedBack(saved, "100", "全部整理完毕。");
		assertEquals("100%", text(done, R.id.tv_ptd_state));
		// At 100% the feedback section is hidden, the store keeps "100", and the task no longer
		// counts toward 任务待办.
		assertEquals(View.GONE, done.findViewById(R.id.ll_ptd_feedback).getVisibility());
		assertEquals("100", server.store.row("tasks", "1").get("percent"));
		assertEquals("已完成 张三 整理客户资料;", titles(tasks("任务待办(0)")));
	}

	@Test
	public void theTaskListIsPagedAndRefreshedByPulling() {
		// Eleven new tasks plus the seeded one make 12. A page shows 10 between header and footer,
		// so the first load has 12 adapter items.
		for (int i = 1; i <= 11; i++)
			addTask("日常任务" + i, "10");
		ProcessTaskListAct list = tasks("任务待办(12)");
		ListView lv = list(list, R.id.lv_pcc);
		assertEquals(12, lv.getAdapter().getCount());
		// Selecting the last item loads the next page: 12 tasks plus header and footer give 14
		// items, and the footer reports the total.
		lv.setSelection(11);
		waitUntil(() -> lv.getAdapter().getCount() == 14);
		assertTrue(titles(list).endsWith(";进行中 王五 日常任务1;进行中 张三 整理客户资料;"));
		assertEquals("加载完毕，共12条", text(list, R.id.txt_footer_loading));

		addTask("新到任务", "0");
		pull(lv);
		// The footer hides while the list reloads; the screen's loading block stays out of the way
		assertEquals(View.INVISIBLE, footer(lv).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.rl_loading).getVisibility());
		// The new task at 0 percent shows as 未开始 in row 1 once the reload is in, and the footer
		// then shows again.
		waitUntil(() -> rowText(lv, 1).equals("未开始 王五 新到任务"));
		assertEquals(View.VISIBLE, footer(lv).getVisibility());
	}

	@Test
	public void aPullAsTheNextPageLoadsIsLetGoAndThePagesStayInOrder() {
		for (int i = 1; i <= 11; i++)
			addTask("日常任务" + i, "10");
		ProcessTaskListAct list = tasks("任务待办(12)");
		ListView lv = list(list, R.id.lv_pcc);
		// A pull starts while the second page loads. The tail checked below shows the pages still
		// end with the oldest tasks in order, and the count shows none is lost or repeated.
		pullWhileNextPageLoads(lv);
		waitUntil(() -> lv.getAdapter().getCount() == 14);
		assertTrue(titles(list).endsWith(" 日常任务2;进行中 王五 日常任务1;进行中 张三 整理客户资料;"));
	}

	@Test
	public void backFromFeedbackAsksOnceAndReturnsToTheTask() {
		ProcessTaskDetailAct task = open(tasks("任务待办(1)"), 1);
		task.findViewById(R.id.btn_ptd_feed).performClick();
		ProcessTaskFeedbackAct feedback = next(task, ProcessTaskFeedbackAct.class);
		feedback.findViewById(R.id.btn_navigation).performClick();
		// Back asks for confirmation once. Confirming finishes the feedback screen and returns to
		// the detail of the same task, id "1".
		assertEquals("确定要返回吗？", text(ShadowDialog.getLatestDialog(), R.id.txt_dialog_message));
		tapInDialog(R.id.btn_dialog_ok);
		assertTrue(feedback.isFinishing());
		assertEquals("1", next(feedback, ProcessTaskDetailAct.class).getIntent().getStringExtra("id"));
	}
}
