package com.sellalia.oa.schedule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.schedule.ScheduleAct;
import com.sellalia.oa.ui.schedule.ScheduleCategoryAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

/** The steps of the schedule tests: the schedule center, its lists, pickers, dropdowns and menus. */
abstract class ScheduleSteps extends AppTest {

	/** From home, 日程安排, its counts shown. */
	protected static ScheduleAct center(HomeAct home) {
		return loaded(fromHome(home, 1, ScheduleAct.class));
	}

	/** The list of row 0 进行中, 1 已完成 or 2 全部 of the schedule center, its first page shown. */
	protected static ScheduleCategoryAct openList(ScheduleAct center, int row) {
		tapRow(list(center, R.id.list_info_category), row);
		return loaded(next(center, ScheduleCategoryAct.class));
	}

	protected static ListView rows(ScheduleCategoryAct act) {
		return list(act, R.id.lv_sc);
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

	/** Taps a button that opens a context menu (null: the menu is open), and the menu's item with this text. */
	protected static void menu(View button, String item) {
		if (button != null)
			button.performClick();
		pick(item);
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
		choose((AutoCompleteTextView) act.findViewById(dropdown), text);
	}

	/** The user's schedules in the store. */
	protected List<Map<String, String>> schedules(String uid) {
		return server.store.where("schedules", "owner", uid);
	}
}
