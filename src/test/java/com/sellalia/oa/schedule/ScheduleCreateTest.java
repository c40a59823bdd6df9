/*
 * Creates schedules through the schedule screens and checks them in the lists and in the server
 * store. The general test picks start and end with date and time pickers. It saves once with the
 * end before the start to get the refusal, then corrects only the end date and saves. The cycle
 * test chains cycle three times, each call returning the list it lands on for the next to start
 * from. The stored start times are then checked against the current clock, because a cycle's next
 * occurrence depends on when the test runs.
 */
package com.sellalia.oa.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sellalia.oa.R;
import com.sellalia.oa.ui.schedule.ScheduleAct;
import com.sellalia.oa.ui.schedule.ScheduleCategoryAct;
import com.sellalia.oa.ui.schedule.ScheduleCycleCreateAct;
import com.sellalia.oa.ui.schedule.ScheduleGeneralCreateAct;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Creating general and cycle schedules. */
public class ScheduleCreateTest extends ScheduleSteps {

	/** Job 4: a general schedule from the pickers, level and memo shows in 进行中; an end before the start is refused. */
	@Test
	public void createGeneralSchedule() {
		ScheduleAct center = center(login());
		menu(center.findViewById(R.id.btn_sche_create_sche), "普通日程");
		ScheduleGeneralCreateAct create = next(center, ScheduleGeneralCreateAct.class);
		pickDate(create, R.id.edt_sgc_start_date, 2026, 12, 24);
		pickTime(create, R.id.edt_sgc_start_time, 9, 5);
		// The end date falls one day before the start. The save is refused and the screen stays
		// open with every other field kept.
		pickDate(create, R.id.edt_sgc_end_date, 2026, 12, 23);
		pickTime(create, R.id.edt_sgc_end_time, 11, 30);
		choose(create, R.id.actv_sgc_level, "重要");
		((EditText) create.findViewById(R.id.edt_sgc_content)).setText("季度总结会");
		create.findViewById(R.id.btn_sgc_save).performClick();
		assertEquals("结束时间必须晚于开始时间", lastToast());

		pickDate(create, R.id.edt_sgc_end_date, 2026, 12, 24);
		create.findViewById(R.id.btn_sgc_save).performClick();
		waitUntil(() -> create.isFinishing());
		center = loaded(next(create, ScheduleAct.class));
		// The 进行中 count includes the new schedule, which appears as the third row of that list.
		assertEquals("进行中(3)", rowText(list(center, R.id.list_info_category), 0));
		ScheduleCategoryAct doing = openList(center, 0);
		assertEquals("[进行中] 重要 季度总结会", texts(rows(doing)).get(2));
		// The newest of user 1's stored schedules holds the picked date and time joined, e.g.
		// 09:05 for start and 11:30 for end.
		Map<String, String> s = schedules("1").get(schedules("1").size() - 1);
		assertEquals("2026-12-24 09:05", s.get("start"));
		assertEquals("2026-12-24 11:30", s.get("end"));
	}

	/** Job 5: monthly, weekly and every-N-days cycles, at a start time with a lead time; each one's next occurrence shows in the lists. */
	@Test
	public void createCycleSchedules() {
		ScheduleCategoryAct doing = openList(center(login()), 0);
		doing = cycle(doing, R.id.rb_scc_month, R.id.actv_scc_month, "28", "月会", "重要");
		doing = cycle(doing, R.id.rb_scc_week, R.id.actv_scc_week, "五", "周五例会", "普通");
		doing = cycle(doing, R.id.rb_scc_day, R.id.edt_scc_day, "3", "巡检", "普通");
		List<String> rows = texts(rows(doing));
		assertTrue(rows.toString(), rows.containsAll(List.of("[进行中] 重要 月会", "[进行中] 普通 周五例会", "[进行中] 普通 巡检")));

		LocalDateTime now = LocalDateTime.now();
		// Indexes 13 to 15 are the three cycle schedules just saved, in creation order: monthly,
		// weekly, every 3 days.
		List<Map<String, String>> items = schedules("1").subList(13, 16);
		LocalDateTime[] at = new LocalDateTime[3];
		for (int i = 0; i < 3; i++) {
			at[i] = LocalDateTime.parse(items.get(i).get("start"), TIME);
			// Each next occurrence lies after now, at the picked 07:45, and its cycle row stores
			// the 30分钟 lead as "30".
			assertTrue(at[i].isAfter(now));
			assertEquals("07:45", at[i].toLocalTime().toString());
			assertEquals("30", server.store.row("cycles", items.get(i).get("cycle")).get("lead"));
		}
		// The monthly cycle lands on the 28th, no later than a month and a day from now.
		assertEquals(Math.min(28, at[0].toLocalDate().lengthOfMonth()), at[0].getDayOfMonth());
		assertTrue(at[0].isBefore(now.plusMonths(1).plusDays(1)));
		// The weekly one is a Friday within a week, and the every-3-days one comes within three
		// days.
		assertEquals(DayOfWeek.FRIDAY, at[1].getDayOfWeek());
		assertTrue(at[1].isBefore(now.plusWeeks(1)));
		assertTrue(at[2].isBefore(now.plusDays(3)));
	}

	/**
	 * Pattern of the stored start and end fields, used to parse them back.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** From a list, 新建日程, 周期日程: the frequency and its day, start 07:45, lead 30分钟, the level and memo; saved, back to the list. */
	private static ScheduleCategoryAct cycle(ScheduleCategoryAct from, int frequency, int day, String value, String memo,
			String level) {
		menu(from.findViewById(R.id.btn_sc_create_sche), "周期日程");
		ScheduleCycleCreateAct create = next(from, ScheduleCycleCreateAct.class);
		create.findViewById(frequency).performClick();
		// Only the every-N-days frequency takes a typed number. The month and week choices are
		// dropdowns picked by their text.
		if (day == R.id.edt_scc_day)
			((EditText) create.findViewById(day)).setText(value);
		else
			choose(create, day, value);
		pickTime(create, R.id.edt_scc_start_time, 7, 45);
		choose(create, R.id.actv_scc_execute_timeout, "30分钟");
		choose(create, R.id.actv_scc_level, level);
		((EditText) create.findViewById(R.id.edt_scc_content)).setText(memo);
		create.findViewById(R.id.btn_scc_save).performClick();
		waitUntil(() -> create.isFinishing());
		// Saving finishes the create screen and starts the list again, so callers continue from
		// the returned list.
		return loaded(next(create, ScheduleCategoryAct.class));
	}
}
