/*
 * Drives the address-book screens end to end against the stub server: log in, open a book from
 * home, then read the list's names and columns. Tests change rows in server.store mid-test to
 * alter what the next load returns. Changing a user's password makes the app's requests be refused
 * until it is restored. Holding the store's lock makes two requests overlap.
 */
package com.sellalia.oa.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sellalia.oa.R;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.contact.ContactCategoryAct;
import com.sellalia.oa.ui.contact.ContactDetailAct;
import com.sellalia.oa.ui.info.InfoMsgCreateAct;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The address books: browsing, paging, searching, filtering, a contact's details. */
public class ContactBookTest extends ContactSteps {

	/** Job 1: the three books open their lists; the public one pages in as it scrolls, and a pull reloads it. */
	@Test
	public void booksOpenPageAndRefresh() {
		HomeAct home = login();
		ContactCategoryAct company = openBook(home, 0);
		assertEquals("公司", text(company, R.id.tv_navigation_second));
		assertEquals(Arrays.asList("张三", "李四", "王五", "赵六", "孙七", "周八", "吴九", "郑十"), names(company));
		assertEquals("办公室", column(list(company, R.id.lv_contact), R.id.tv_cca_dept).get(0));

		ContactCategoryAct common = openBook(back(company), 1);
		ListView list = list(common, R.id.lv_contact);
		// The public book shows a first page of 10 of its 12 entries. Scrolling to the last row
		// asks for the next page, which brings the last 2 and the footer's completion tip.
		assertEquals(10, names(common).size());
		scrollToEnd(list);
		waitUntil(() -> names(common).size() == 12);
		assertEquals("医务室", names(common).get(11));
		assertEquals("加载完毕，共12条", footerTip(common));
		// Renaming row a1 on the server makes the refresh visible. The wait passes only once the
		// list has reloaded from page one, back to 10 rows, with the new first name.
		server.store.row("addressbook", "a1").put("name", "总台");
		pull(list);
		waitUntil(() -> names(common).size() == 10 && names(common).get(0).equals("总台"));

		ContactCategoryAct own = openBook(back(common), 2);
		assertEquals(Arrays.asList("刘经理", "陈会计", "王老师"), names(own));
	}

	/** Job 2: in the company book the department filter and a search by name narrow the list; no match leaves it empty. */
	@Test
	public void companyFilterAndSearch() {
		ContactCategoryAct company = openBook(login(), 0);
		choose((AutoCompleteTextView) company.findViewById(R.id.actv_cc_dept), "财务部");
		assertEquals(8, names(company).size());
		// Choosing the department alone leaves all 8 rows. The empty search applies the filter and
		// leaves that department's 2.
		search(company, "");
		assertEquals(Arrays.asList("王五", "赵六"), names(company));
		assertEquals(Arrays.asList("财务部", "财务部"), column(list(company, R.id.lv_contact), R.id.tv_cca_dept));
		search(company, "赵");
		assertEquals(Arrays.asList("赵六"), names(company));
		search(company, "孙");
		assertEquals(Arrays.asList(), names(company));
	}

	/** A search tapped while another loads, or a pull while the next page loads, lists what was asked last. */
	@Test
	public void theLastSearchOrPullWins() {
		ContactCategoryAct company = openBook(login(), 0);
		((EditText) company.findViewById(R.id.edt_cc_serch)).setText("赵");
		// The first search is started but not awaited, so the awaited second search overlaps it.
		// The list must end with the second search's single match.
		company.findViewById(R.id.btn_cc_search).performClick();
		search(company, "孙");
		assertEquals(Arrays.asList("孙七"), names(company));

		ContactCategoryAct common = openBook(back(company), 1);
		ListView list = list(common, R.id.lv_contact);
		// Holding the store's monitor holds back the server's answers. The next-page request from
		// scrolling and the refresh from the pull are then both pending; the list must end as the
		// 10-row first page with no page appended.
		synchronized (server.store) {
			scrollToEnd(list);
			pull(list);
		}
		waitUntil(() -> names(common).size() > 0);
		assertEquals(10, names(common).size());
	}

	/** Job 3: a contact's details; Call dials and SMS writes to the number; 发信息 opens a new message to that contact. */
	@Test
	public void contactDetailCallSmsAndMessage() {
		ContactDetailAct detail = openContact(openBook(login(), 0), 2);
		assertEquals("李四", text(detail, R.id.tv_cd_name));
		// The business phone is empty, so only the mobile exists, and Call and SMS below start
		// their intents without a chooser.
		assertEquals("", text(detail, R.id.tv_cd_biz_tel));
		assertEquals("13800000002", text(detail, R.id.tv_cd_tel));
		assertEquals("lisi@sellalia.com", text(detail, R.id.tv_cd_email));
		detail.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
		detail.findViewById(R.id.btn_send_sms).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
		detail.findViewById(R.id.btn_create_info).performClick();
		InfoMsgCreateAct msg = next(detail, InfoMsgCreateAct.class);
		LinearLayout receivers = (LinearLayout) msg.findViewById(R.id.ll_icc_receivers);
		assertEquals(1, receivers.getChildCount());
		assertEquals("李四-办公室", text(receivers, R.id.tv_iccra_recevier));
	}

	/** Without numbers Call and SMS do nothing; with both they let the user choose one; without a SIM card nothing is dialled. */
	@Test
	public void noNumberNumberChoiceNoSim() {
		ContactDetailAct none = openContact(openBook(login(), 0), 8);
		assertEquals("郑十", text(none, R.id.tv_cd_name));
		// The latest dialog is captured before the taps, so assertSame proves that neither button
		// opened a new dialog.
		Dialog shown = ShadowDialog.getLatestDialog();
		none.findViewById(R.id.btn_call).performClick();
		none.findViewById(R.id.btn_send_sms).performClick();
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(none).getNextStartedActivity());

		none.findViewById(R.id.btn_navigation).performClick();
		// Navigating back from the detail starts the book anew, so it must be loaded before
		// another row is opened.
		ContactDetailAct detail = openContact(loaded(next(none, ContactCategoryAct.class)), 1);
		detail.findViewById(R.id.btn_call).performClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// With both numbers the chooser lists the office number first and the mobile second. Row 1
		// dials the mobile, and row 0 sends the SMS to the office number.
		assertEquals("办公电话：010-65000001", menu.getAdapter().getItem(0).toString());
		assertEquals("手机：13800000001", menu.getAdapter().getItem(1).toString());
		tapRow(menu, 1);
		assertEquals("tel:13800000001", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.btn_send_sms).performClick();
		tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
		assertEquals("smsto:010-65000001", shadowOf(detail).getNextStartedActivity().getDataString());

		// With no SIM, picking a number only shows a toast. The earlier intents were already
		// taken, so getNextStartedActivity is null.
		shadowOf(detail.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		detail.findViewById(R.id.btn_call).performClick();
		tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
		assertEquals("没有SIM卡", lastToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** A load the server refuses shows the failure view; retry loads the book. */
	@Test
	public void refusedLoadThenRetry() {
		HomeAct home = login();
		// Changing user 1's password after login makes the server refuse the book's request, so
		// the fail view shows. Restoring it before tapping the retry image lets the reload
		// succeed.
		server.store.row("users", "1").put("password", "changed");
		ContactCategoryAct common = openBook(home, 1);
		assertTrue(failed(common));
		assertEquals("加载失败", text(common, R.id.tv_loading));
		server.store.row("users", "1").put("password", "123456");
		common.findViewById(R.id.iv_loading).performClick();
		waitUntil(() -> names(common).size() == 10);
		assertEquals(View.GONE, common.findViewById(R.id.rl_loading).getVisibility());
	}
}
