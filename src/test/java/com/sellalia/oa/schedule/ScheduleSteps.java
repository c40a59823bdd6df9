package com.sellalia.oa.schedule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.schedule.ScheduleAct;
import com.sellalia.oa.ui.schedule.ScheduleCategoryAct;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

/** The steps of the schedule tests: the schedule center, its lists, pickers, dropdowns and menus. */
abstract class ScheduleSteps extends AppTest {

	/** From home, 日程安排, its counts shown. */
	protected static ScheduleAct center(HomeAct home) {
		tapRow((ListView) home.findViewById(R.id.list_info_category), 1);
		return loaded(next(home, ScheduleAct.class));
	}

	protected static <T extends Activity> T loaded(T act) {
		waitUntil(() -> act.findViewById(R.id.rl_loading).getVisibility() == View.GONE
				|| act.findViewById(R.id.iv_loading).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return act;
	}

	/** The list of row 0 进行中, 1 已完成 or 2 全部 of the schedule center, its first page shown. */
	protected static ScheduleCategoryAct list(ScheduleAct center, int row) {
		tapRow((ListView) center.findViewById(R.id.list_info_category), row);
		return loaded(next(center, ScheduleCategoryAct.class));
	}

	protected static ListView rows(ScheduleCategoryAct list) {
		return (ListView) list.findViewById(R.id.lv_sc);
	}

	/** The texts of the data rows of a list (the header and footer left out). */
	protected static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItemViewType(i) != android.widget.AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER)
				texts.add(rowText(list, i));
		return texts;
	}

	/** The data row (counted from 0) with the text, as a list position. */
	protected static int position(ListView list, String text) {
		List<String> texts = texts(list);
		assertTrue(text + " not in " + texts, texts.contains(text));
		return texts.indexOf(text) + 1;
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its last row, as a fling to the end does. */
	protected static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Drags the list down from its top and lets go. */
	protected static void pull(ListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 400; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/** Taps a button that opens a context menu (null: the menu is open), and the menu's item. */
	protected static void menu(View button, int item) {
		if (button != null)
			button.performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView items = ((AlertDialog) menu).getListView();
		shadowOf(items).populateItems();
		shadowOf(items).performItemClick(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a date field and sets the date in its picker (month 1..12). */
	protected static void pickDate(Activity act, int field, int y, int m, int d) {
		act.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(y, m - 1, d);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a time field and sets the time in its picker. */
	protected static void pickTime(Activity act, int field, int h, int min) {
		act.findViewById(field).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(h, min);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the dropdown and chooses the entry with this text. */
	protected static void choose(Activity act, int dropdown, String text) {
		AutoCompleteTextView field = (AutoCompleteTextView) act.findViewById(dropdown);
		field.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter a = field.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i).toString().equals(text)) {
				field.setListSelection(i);
				field.performCompletion();
				return;
			}
		}
		throw new AssertionError("no " + text + " in the dropdown");
	}

	/** The user's schedules in the store. */
	protected List<Map<String, String>> schedules(String uid) {
		return server.store.where("schedules", "owner", uid);
	}
}
