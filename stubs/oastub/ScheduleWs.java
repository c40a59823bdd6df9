// OA server replacement (stubs/): hiOasp10ManagerWs, the schedule (日程安排): the user's schedule items
// (table schedules), the cycles that make them (cycles: each keeps one open item, its next occurrence),
// the per-user showTask setting (schedule_settings), and new tasks for their performers (tasks).
package oastub;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ScheduleWs extends Service {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** The states as the list shows them; the app takes exactly "[进行中]" as unfinished. */
	static final String[] STATES = { "[进行中]", "[已完成]" };
	static final String[] LEVELS = { "普通", "重要" };
	/** The length of the short memo in the lists. */
	static final int MEMO = 12;
	static final String OK = "1", REFUSED = "2";

	public ScheduleWs(OaServer server) {
		super(server);
	}

	/** "1" when the user's task buttons (新建任务, 任务待办) show: their schedule_settings row, else 1. */
	public String showTask(Call c) {
		List<Map<String, String>> set = store.where("schedule_settings", "user", c.userId());
		return set.isEmpty() ? "1" : set.get(0).get("showTask");
	}

	public String hiOasp10ManagerMenuWithCount(Call c) {
		String uid = c.userId();
		int all = store.where("schedules", "owner", uid).size(), open = open(store, uid);
		return Json.write(Json.obj("doing", Call.count("进行中", open), "done", Call.count("已完成", all - open),
				"all", Call.count("全部", all)));
	}

	/**
	 * The user's items in state dongDate (0 进行中, 1 已完成, -1 全部), paged: open ones soonest first,
	 * then finished ones latest first.
	 */
	public String fetchCycleCalendarDetail(Call c) {
		String uid = c.userId();
		int state = c.num("dongDate");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : store.where("schedules", "owner", uid))
			if (state == -1 || s.get("state").equals(String.valueOf(state)))
				rows.add(s);
		rows.sort(Comparator.comparing((Map<String, String> s) -> s.get("state"))
				.thenComparing((a, b) -> a.get("state").equals("0") ? a.get("start").compareTo(b.get("start"))
						: b.get("start").compareTo(a.get("start"))));
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> s : rows) {
			String memo = s.get("memo");
			items.add(Json.obj("calendarDetailId", s.get("id"), "important", LEVELS[Integer.parseInt(s.get("important"))],
					"memo", memo.length() > MEMO ? memo.substring(0, MEMO) + "…" : memo, "memoAll", memo,
					"overTime", s.get("end"), "startTime", s.get("start"), "state", STATES[Integer.parseInt(s.get("state"))]));
		}
		return c.page(items);
	}

	/** Finishes an open item; a cycle's item makes the cycle's next occurrence. */
	public String finishedCalendarDetail(Call c) {
		Map<String, String> s = own(c);
		if (s == null || !s.get("state").equals("0"))
			return REFUSED;
		s.put("state", "1");
		Map<String, String> cycle = store.row("cycles", s.get("cycle"));
		if (cycle != null) {
			LocalDateTime now = LocalDateTime.now(), was = LocalDateTime.parse(s.get("start"), TIME);
			occur(cycle, was.isAfter(now) ? was : now);
		}
		return OK;
	}

	/** Deletes an item; deleting a cycle's open item ends the cycle. */
	public String delCalendarDetail(Call c) {
		Map<String, String> s = own(c);
		if (s == null)
			return REFUSED;
		store.rows("schedules").remove(s);
		if (s.get("state").equals("0"))
			store.rows("cycles").remove(store.row("cycles", s.get("cycle")));
		return OK;
	}

	/** A new open item from start to end. */
	public String saveCalendarDetail(Call c) {
		String uid = c.userId();
		LocalDateTime start = time(c.str("startDate") + " " + c.str("startTime")),
				end = time(c.str("overDate") + " " + c.str("overTime"));
		item(uid, start, end, c.num("important"), c.str("memo").trim(), "");
		return OK;
	}

	/**
	 * A cycle: cycleType 0 monthly on selectMonthDay (1..31; the month's last day when it is shorter),
	 * 1 weekly on selectWeekDay (0 一 .. 6 日), 2 every cycleDistanceDay days (1..31) from today; at
	 * cycleStartTime, reminded totalMinute before. Its first occurrence from now becomes an open item.
	 */
	public String saveCycleCalendarDetail(Call c) {
		String uid = c.userId(), type = c.str("cycleType");
		String day = "0".equals(type) ? c.str("selectMonthDay") : "1".equals(type) ? c.str("selectWeekDay")
				: c.str("cycleDistanceDay");
		Map<String, String> cycle = store.insert("cycles", "owner", uid, "type", type, "day", Integer.parseInt(day), "time",
				c.str("cycleStartTime"), "lead", c.num("totalMinute"), "important", c.num("important"), "memo", c.str("memo").trim(),
				"first", LocalDate.now());
		occur(cycle, LocalDateTime.now());
		return OK;
	}

	/**
	 * A task from the caller for one performer (a user's id), with its period, content and the
	 * attachments the UPF array names; it starts at 0% done.
	 */
	public String saveTaskList(Call c) {
		String uid = c.userId(), performer = c.str("taskPerformerList");
		LocalDateTime begin = time(c.str("beginTimeString")), end = time(c.str("planFinishTimeString"));
		String files = Files.ids(c.str("uploadFileNameAryJArrayString"));
		store.insert("tasks", "title", c.str("title").trim(), "content", c.str("content"), "creator", uid, "performer",
				performer, "begin", begin.format(TIME), "end", end.format(TIME), "percent", 0, "files", files,
				"created", Call.now());
		return OK;
	}

	/** The number of the user's schedules still in progress (state 0). */
	static int open(Store store, String uid) {
		int n = 0;
		for (Map<String, String> s : store.where("schedules", "owner", uid))
			if (s.get("state").equals("0"))
				n++;
		return n;
	}

	/** The item calendarDetailId, or null. */
	private Map<String, String> own(Call c) {
		c.user();
		return store.row("schedules", c.str("calendarDetailId"));
	}

	private void item(String uid, LocalDateTime start, LocalDateTime end, Object important, String memo, String cycle) {
		store.insert("schedules", "owner", uid, "start", start.format(TIME), "end", end.format(TIME), "important",
				important, "memo", memo, "state", 0, "cycle", cycle);
	}

	/** The cycle's first occurrence after the given time becomes an open item. */
	private void occur(Map<String, String> cycle, LocalDateTime after) {
		LocalDateTime at = next(cycle, after);
		item(cycle.get("owner"), at, at, cycle.get("important"), cycle.get("memo"), cycle.get("id"));
	}

	/** The cycle's first occurrence strictly after the given time. */
	static LocalDateTime next(Map<String, String> cycle, LocalDateTime after) {
		int n = Integer.parseInt(cycle.get("day"));
		LocalTime time = LocalTime.parse(cycle.get("time"));
		LocalDate d = after.toLocalDate();
		switch (cycle.get("type")) {
		case "0": // monthly: this month's day n (or its last day), else next month's
			for (;; d = d.withDayOfMonth(1).plusMonths(1)) {
				LocalDateTime at = d.withDayOfMonth(Math.min(n, d.lengthOfMonth())).atTime(time);
				if (at.isAfter(after))
					return at;
			}
		case "1": // weekly: the next weekday n (0 Monday) from that day on
			LocalDateTime at = d.with(TemporalAdjusters.nextOrSame(DayOfWeek.of(n + 1))).atTime(time);
			return at.isAfter(after) ? at : at.plusWeeks(1);
		default: // every n days from the day the cycle was made
			LocalDate first = LocalDate.parse(cycle.get("first"));
			long k = Math.max(0, ChronoUnit.DAYS.between(first, d) / n);
			for (;; k++) {
				at = first.plusDays(k * n).atTime(time);
				if (at.isAfter(after))
					return at;
			}
		}
	}

	private static LocalDateTime time(String text) {
		return LocalDateTime.parse(text, TIME);
	}
}
