package com.sellalia.oa.contact;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.contact.ContactAct;
import com.sellalia.oa.ui.contact.ContactCategoryAct;
import com.sellalia.oa.ui.contact.ContactDetailAct;

import java.util.ArrayList;
import java.util.List;

/** The steps of the contact tests: opening a book from home, reading, scrolling and pulling its list, choosing a department. */
abstract class ContactSteps extends AppTest {

	/** From home, 通讯录, then the book's row (0 公司, 1 公共, 2 个人), its first page shown. */
	protected ContactCategoryAct openBook(HomeAct home, int row) {
		tapRow((ListView) home.findViewById(R.id.list_info_category), 5);
		return openBook(next(home, ContactAct.class), row);
	}

	/** Back from a book to the list of books. */
	protected static ContactAct back(ContactCategoryAct book) {
		book.findViewById(R.id.btn_navigation).performClick();
		return next(book, ContactAct.class);
	}

	/** From the list of books, the book's row, its first page shown. */
	protected static ContactCategoryAct openBook(ContactAct books, int row) {
		tapRow((ListView) books.findViewById(R.id.list_contact_category), row);
		return loaded(next(books, ContactCategoryAct.class));
	}

	protected static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static ContactCategoryAct loaded(ContactCategoryAct book) {
		waitUntil(() -> book.findViewById(R.id.rl_loading).getVisibility() == View.GONE || failed(book));
		idle();
		return book;
	}

	protected static ContactDetailAct loaded(ContactDetailAct detail) {
		waitUntil(() -> detail.findViewById(R.id.rl_loading).getVisibility() == View.GONE || failed(detail));
		return detail;
	}

	protected static boolean failed(android.app.Activity act) {
		return act.findViewById(R.id.iv_loading).getVisibility() == View.VISIBLE;
	}

	/** The texts of a view in each data row of the list (the header and footer left out). */
	protected static List<String> column(ListView list, int viewId) {
		List<String> texts = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItemViewType(i) == android.widget.AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER)
				continue;
			View row = a.getView(i, null, list);
			texts.add(((TextView) row.findViewById(viewId)).getText().toString());
		}
		return texts;
	}

	protected static List<String> names(ContactCategoryAct book) {
		return column((ListView) book.findViewById(R.id.lv_contact), R.id.tv_cca_name);
	}

	/** Lets the screen lay itself out. */
	protected static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	/** The tip under the book's list: loading, or all loaded with the count. */
	protected static String footerTip(ContactCategoryAct book) {
		ListView list = (ListView) book.findViewById(R.id.lv_contact);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return text(footer, R.id.txt_footer_loading);
	}

	/** Types the name and taps search, the list reloaded (it fits in one page). */
	protected static void search(ContactCategoryAct book, String name) {
		((EditText) book.findViewById(R.id.edt_cc_serch)).setText(name);
		book.findViewById(R.id.btn_cc_search).performClick();
		waitUntil(() -> footerTip(book).startsWith("加载完毕"));
	}

	/** Scrolls the list to its last row, as a fling to the end does. */
	protected static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		idle();
	}

	/** Drags the list down from its top and lets go. */
	protected static void pull(ListView list) {
		list.setSelection(0);
		idle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 400; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/** Opens the dropdown and chooses the department shown with this text. */
	protected static void choose(AutoCompleteTextView dropdown, String text) {
		dropdown.performClick();
		idle();
		ListAdapter a = dropdown.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i).toString().equals(text)) {
				dropdown.setListSelection(i);
				dropdown.performCompletion();
				return;
			}
		}
		throw new AssertionError("no " + text + " in the dropdown");
	}
}
