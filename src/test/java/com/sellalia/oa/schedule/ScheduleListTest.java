package com.sellalia.oa.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.ui.schedule.ScheduleAct;
import com.sellalia.oa.ui.schedule.ScheduleCategoryAct;
import com.sellalia.oa.ui.schedule.ScheduleDetailAct;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The schedule center, its lists and a schedule's detail. */
public class ScheduleListTest extends ScheduleSteps {

	/** Job 1: the three rows with the user's counts; the create-task button as the user's showTask says. */
	@Test
	public void centerShowsCountsAndTaskButtonBySetting() {
		ScheduleAct center = center(login());
		ListView rows = list(center, R.id.list_info_category);
		assertEquals(Arrays.asList("进行中(2)", "已完成(11)", "全部(13)"),
				Arrays.asList(rowText(rows, 0), rowText(rows, 1), rowText(rows, 2)));
		assertEquals(View.VISIBLE, center.findViewById(R.id.btn_sche_create_task).getVisibility());

		ScheduleAct other = center(login("zhengshi", "123456"));
		rows = list(other, R.id.list_info_category);
		assertEquals("全部(0)", rowText(rows, 2));
		assertEquals(View.GONE, other.findViewById(R.id.btn_sche_create_task).getVisibility());
	}

	/** Job 2: rows show state, level and memo, open ones red in 全部; more come as the list scrolls; a pull reloads it. */
	@Test
	public void listsShowPageAndRefresh() {
		ScheduleCategoryAct all = openList(center(login()), 2);
		assertEquals("全部", text(all, R.id.tv_navigation_second));
		ListView list = rows(all);
		assertEquals(10, texts(list).size());
		assertEquals(Arrays.asList("[进行中] 普通 部门例会", "[进行中] 重要 向客户演示新版本", "[已完成] 普通 提交月度报告"),
				texts(list).subList(0, 3));
		assertEquals("[已完成] 重要 与财务部核对第四季度预算…", texts(list).get(4));
		assertEquals(Color.RED, state(list, 1));
		assertEquals(Color.BLACK, state(list, 3));
		scrollToEnd(list);
		waitUntil(() -> texts(list).size() == 13);
		assertEquals("[已完成] 普通 提交周报", texts(list).get(12));
		assertEquals("加载完毕，共13条", text(all, R.id.txt_footer_loading));

		server.store.insert("schedules", "owner", "1", "start", "2026-12-19 08:00", "end", "2026-12-19 09:00",
				"important", "0", "memo", "检查机房", "state", "0", "cycle", "");
		pull(list);
		waitUntil(() -> texts(list).size() == 10 && texts(list).get(0).equals("[进行中] 普通 检查机房"));
	}

	/** Job 2: a pull as the next page loads is let go, also once the window lost its focus and got it back meanwhile. */
	@Test
	public void pullWhileTheNextPageLoadsShowsEachRowOnce() {
		ScheduleAct center = center(login());
		tapRow(list(center, R.id.list_info_category), 2);
		ActivityController<ScheduleCategoryAct> screen = Robolectric
				.buildActivity(ScheduleCategoryAct.class, shadowOf(center).getNextStartedActivity()).setup();
		ListView list = rows(loaded(screen.get()));
		pullWhileNextPageLoads(list);
		waitUntil(() -> texts(list).size() == 13);
		assertEquals("[进行中] 普通 部门例会", texts(list).get(0));

		pull(list);
		waitUntil(() -> texts(list).size() == 10);
		synchronized (server.store) {
			scrollToEnd(list);
			// the notification shade pulled down and up again
			screen.windowFocusChanged(false).windowFocusChanged(true);
			pull(list);
		}
		waitUntil(() -> texts(list).size() == 13);
		assertEquals("[进行中] 普通 部门例会", texts(list).get(0));
		assertEquals("[已完成] 普通 提交周报", texts(list).get(12));
	}

	/** Job 3: the detail shows the item; 完成 moves it to 已完成, where 完成 is gone and 删除 removes it. */
	@Test
	public void detailCompletesAndDeletes() {
		ScheduleCategoryAct doing = openList(center(login()), 0);
		assertEquals(Arrays.asList("[进行中] 普通 部门例会", "[进行中] 重要 向客户演示新版本"), texts(rows(doing)));
		tapRow(rows(doing), 2);
		ScheduleDetailAct detail = next(doing, ScheduleDetailAct.class);
		assertEquals("2026-12-21 14:00", text(detail, R.id.tv_sd_start_date));
		assertEquals("2026-12-21 16:00", text(detail, R.id.tv_sd_end_date));
		assertEquals("重要", text(detail, R.id.tv_sd_level));
		assertEquals("向客户演示新版本", text(detail, R.id.edt_sd_content));
		detail.findViewById(R.id.btn_sd_complete).performClick();
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> detail.isFinishing());
		doing = loaded(next(detail, ScheduleCategoryAct.class));
		assertEquals(Arrays.asList("[进行中] 普通 部门例会"), texts(rows(doing)));

		ScheduleCategoryAct done = openList(center(login()), 1);
		tapRow(rows(done), position(rows(done), "[已完成] 重要 向客户演示新版本"));
		ScheduleDetailAct finished = next(done, ScheduleDetailAct.class);
		assertEquals(View.INVISIBLE, finished.findViewById(R.id.btn_sd_complete).getVisibility());
		finished.findViewById(R.id.btn_sd_del).performClick();
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> finished.isFinishing());
		done = loaded(next(finished, ScheduleCategoryAct.class));
		assertFalse(texts(rows(done)).contains("[已完成] 重要 向客户演示新版本"));
		assertEquals(12, schedules("1").size());
	}

	private static int state(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_sca_state))
				.getCurrentTextColor();
	}
}
