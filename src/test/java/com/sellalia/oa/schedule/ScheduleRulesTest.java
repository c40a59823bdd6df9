/*
 * Checks the refusals and failures of the schedule screens against the stub server. The tests
 * drive screens through the ScheduleSteps helpers and change server.store rows directly to force
 * failures. Deleting a schedule row makes complete and delete fail. Changing user 1's stored
 * password makes every call fail, because Call.user compares it with the pwd in checkUserInfo and
 * throws a Fault, which the app takes as failure. The password is put back to 123456 before each
 * later step, since the next screens need a working load.
 */
package com.sellalia.oa.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.sellalia.oa.R;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.schedule.ScheduleAct;
import com.sellalia.oa.ui.schedule.ScheduleCategoryAct;
import com.sellalia.oa.ui.schedule.ScheduleCycleCreateAct;
import com.sellalia.oa.ui.schedule.ScheduleDetailAct;
import com.sellalia.oa.ui.schedule.ScheduleGeneralCreateAct;
import com.sellalia.oa.ui.schedule.ScheduleTaskAct;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** The rules the schedule jobs rest on: refusals and failures. */
public class ScheduleRulesTest extends ScheduleSteps {

	/** Completing or deleting an item gone from the server shows its toast and stays; the lists show only the user's own items. */
	@Test
	public void completeAndDeleteOfAGoneItemFail() {
		// The first user's schedules are not shown here: lisi's 进行中 list holds only lisi's own
		// single item.
		ScheduleCategoryAct doing = openList(center(login("lisi", "123456")), 0);
		assertEquals(Arrays.asList("[进行中] 普通 每周一提交周报"), texts(rows(doing)));
		ScheduleDetailAct detail = open(doing, "[进行中] 普通 每周一提交周报");
		// Removes the row with id 14, the item the open detail shows, straight from the table, so
		// the server can no longer find it while the screen still holds it.
		server.store.rows("schedules").remove(server.store.row("schedules", "14"));
		detail.findViewById(R.id.btn_sd_complete).performClick();
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> "操作失败".equals(lastToast()));
		detail.findViewById(R.id.btn_sd_del).performClick();
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> "删除失败".equals(lastToast()));
		// After both failures the detail stays open instead of returning to the list.
		assertTrue(!detail.isFinishing());
	}

	/** A load that fails shows the retry view; retry loads the center, and a list, once the server answers again. */
	@Test
	public void failedLoadsRetry() {
		HomeAct home = login();
		// The row of the user login() signs in as; a changed password makes each of its calls
		// answer with a fault.
		Map<String, String> user = server.store.row("users", "1");
		user.put("password", "changed");
		ScheduleAct again = center(home);
		// The center's failed load leaves iv_loading visible, and that view is also the retry
		// button.
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_loading).getVisibility());
		user.put("password", "123456");
		// The password is restored before the tap, so the reload started by the retry gets an
		// answer.
		again.findViewById(R.id.iv_loading).performClick();
		loaded(again);
		assertEquals("进行中(2)", rowText(list(again, R.id.list_info_category), 0));

		user.put("password", "changed");
		ScheduleCategoryAct all = openList(again, 2);
		assertEquals(View.VISIBLE, all.findViewById(R.id.iv_loading).getVisibility());
		user.put("password", "123456");
		all.findViewById(R.id.iv_loading).performClick();
		waitUntil(() -> texts(rows(all)).size() == 10);
	}

	/** Empty content or title, an end before the start and a cycle of over 31 days get their toasts and nothing is sent; a refused save says so; a task goes by default to its creator. */
	@Test
	public void createFormsRefuseBadInput() {
		// The empty-content save is refused by the form itself, with no call; the second save
		// reaches the server and fails because of the changed password.
		ScheduleAct center = center(login());
		menu(center.findViewById(R.id.btn_sche_create_sche), "普通日程");
		ScheduleGeneralCreateAct general = next(center, ScheduleGeneralCreateAct.class);
		general.findViewById(R.id.btn_sgc_save).performClick();
		assertEquals("日程内容不能为空", lastToast());
		((EditText) general.findViewById(R.id.edt_sgc_content)).setText("会议");
		server.store.row("users", "1").put("password", "changed");
		general.findViewById(R.id.btn_sgc_save).performClick();
		waitUntil(() -> "保存失败".equals(lastToast()));
		server.store.row("users", "1").put("password", "123456");

		// Leaving a create form asks for confirmation first; OK returns to the center.
		general.findViewById(R.id.btn_navigation).performClick();
		tapInDialog(R.id.btn_dialog_ok);
		center = loaded(next(general, ScheduleAct.class));
		menu(center.findViewById(R.id.btn_sche_create_sche), "周期日程");
		ScheduleCycleCreateAct cycle = next(center, ScheduleCycleCreateAct.class);
		cycle.findViewById(R.id.rb_scc_day).performClick();
		((EditText) cycle.findViewById(R.id.edt_scc_day)).setText("40");
		assertEquals("超出周期范围", lastToast());
		assertEquals("1", text(cycle, R.id.edt_scc_day));
		cycle.findViewById(R.id.btn_scc_save).performClick();
		assertEquals("日程内容不能为空", lastToast());

		cycle.findViewById(R.id.btn_navigation).performClick();
		tapInDialog(R.id.btn_dialog_ok);
		center = loaded(next(cycle, ScheduleAct.class));
		center.findViewById(R.id.btn_sche_create_task).performClick();
		ScheduleTaskAct task = next(center, ScheduleTaskAct.class);
		task.findViewById(R.id.btn_stc_save).performClick();
		assertEquals("任务标题不能为空", lastToast());
		((EditText) task.findViewById(R.id.edt_stc_rwbt)).setText("标题");
		task.findViewById(R.id.btn_stc_save).performClick();
		assertEquals("任务内容不能为空", lastToast());
		((EditText) task.findViewById(R.id.edt_stc_content)).setText("内容");
		// The default dates are the same, so an end at 9:59 and a start at 10:00 give an end
		// before the start.
		pickTime(task, R.id.edt_st_start_time, 10, 0);
		pickTime(task, R.id.edt_st_end_time, 9, 59);
		task.findViewById(R.id.btn_stc_save).performClick();
		assertEquals("结束时间必须晚于开始时间", lastToast());
		// None of the refused saves stored anything: the owner still has 13 schedules, and there
		// is still one cycle and one task.
		assertEquals(13, schedules("1").size());
		assertEquals(1, server.store.rows("cycles").size());
		assertEquals(1, server.store.rows("tasks").size());

		// An end equal to the start, 10:00 and 10:00, is accepted, so only an earlier end is
		// refused.
		pickTime(task, R.id.edt_st_end_time, 10, 0);
		task.findViewById(R.id.btn_stc_save).performClick();
		waitUntil(() -> task.isFinishing());
		// The new task is row 2, after the single task already stored. Creator and performer are
		// both 1 because the performer defaults to the creator, and it has no files and a percent
		// of 0.
		Map<String, String> saved = server.store.row("tasks", "2");
		assertEquals(Arrays.asList("标题", "1", "1", "", "0"), Arrays.asList(saved.get("title"), saved.get("creator"),
				saved.get("performer"), saved.get("files"), saved.get("percent")));
	}

	private static ScheduleDetailAct open(ScheduleCategoryAct list, String row) {
		// position adds 1 for the list header, so tapRow gets the list position and not the data
		// index.
		tapRow(rows(list), position(rows(list), row));
		return next(list, ScheduleDetailAct.class);
	}

	/** Taps the detail's button, OK in its prompt, and returns to the list. */
	private static ScheduleCategoryAct confirm(ScheduleDetailAct detail, int button) {
		detail.findViewById(button).performClick();
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> detail.isFinishing());
		return loaded(next(detail, ScheduleCategoryAct.class));
	}

	/**
	 * The back button on a detail returns to the list without a confirmation prompt, unlike the
	 * create forms.
	 */
	private static ScheduleCategoryAct back(ScheduleDetailAct detail) {
		detail.findViewById(R.id.btn_navigation).performClick();
		return next(detail, ScheduleCategoryAct.class);
	}
}
