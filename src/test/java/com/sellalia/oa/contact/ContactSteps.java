package com.sellalia.oa.contact;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.contact.ContactAct;
import com.sellalia.oa.ui.contact.ContactCategoryAct;
import com.sellalia.oa.ui.contact.ContactDetailAct;

import java.util.ArrayList;
import java.util.List;

/** The steps of the contact tests: opening a book from home and a contact in it, reading its list and its footer, searching it. */
public abstract class ContactSteps extends AppTest {

	/** From home, 通讯录, then the book's row (0 公司, 1 公共, 2 个人), its first page shown. */
	public static ContactCategoryAct openBook(HomeAct home, int row) {
		return openBook(fromHome(home, 5, ContactAct.class), row);
	}

	/** Back from a book to the list of books. */
	protected static ContactAct back(ContactCategoryAct book) {
		book.findViewById(R.id.btn_navigation).performClick();
		return next(book, ContactAct.class);
	}

	/** From the list of books, the book's row, its first page shown. */
	protected static ContactCategoryAct openBook(ContactAct books, int row) {
		tapRow(list(books, R.id.list_contact_category), row);
		return loaded(next(books, ContactCategoryAct.class));
	}

	/** The contact in that row of the book's list, its details shown. */
	public static ContactDetailAct openContact(ContactCategoryAct book, int row) {
		tapRow(list(book, R.id.lv_contact), row);
		return loaded(next(book, ContactDetailAct.class));
	}

	/** The texts of a view in each data row of the list (the header and footer left out). */
	protected static List<String> column(ListView list, int viewId) {
		List<String> texts = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItemViewType(i) == android.widget.AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER)
				continue;
			texts.add(text(a.getView(i, null, list), viewId));
		}
		return texts;
	}

	protected static List<String> names(ContactCategoryAct book) {
		return column(list(book, R.id.lv_contact), R.id.tv_cca_name);
	}

	/** The tip under the book's list: loading, or all loaded with the count. */
	protected static String footerTip(ContactCategoryAct book) {
		ListView list = list(book, R.id.lv_contact);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return text(footer, R.id.txt_footer_loading);
	}

	/** Types the name and taps search, the list reloaded (it fits in one page). */
	protected static void search(ContactCategoryAct book, String name) {
		((EditText) book.findViewById(R.id.edt_cc_serch)).setText(name);
		book.findViewById(R.id.btn_cc_search).performClick();
		waitUntil(() -> footerTip(book).startsWith("加载完毕"));
	}
}
