/*
 * Tests the contact pickers that other screens start for a result: a new message's receivers, a
 * task's performer, and a workflow step's approvers in single and multi form. Each test reaches
 * the picker through the real screens and acts in it. returnResult then delivers the picker's
 * result intent to the caller, whose views are read. The approver results carry a
 * semicolon-delimited id string and a JSON array of the selected users.
 */
package com.sellalia.oa.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sellalia.oa.R;
import com.sellalia.oa.process.ApprovalTest;
import com.sellalia.oa.process.StepRouteTest;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.contact.ContactCategoryAct;
import com.sellalia.oa.ui.contact.ContactDetailAct;
import com.sellalia.oa.ui.contact.ContactMultiSelectorAct;
import com.sellalia.oa.ui.contact.ContactSingleSelectorAct;
import com.sellalia.oa.ui.info.InfoAct;
import com.sellalia.oa.ui.info.InfoMsgCreateAct;
import com.sellalia.oa.ui.process.AddTagAct;
import com.sellalia.oa.ui.process.FreeStepSettingAct;
import com.sellalia.oa.ui.schedule.ScheduleAct;
import com.sellalia.oa.ui.schedule.ScheduleTaskAct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oastub.Json;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The pickers: message receivers, the task performer, the approvers of a workflow step. */
public class ContactPickerTest extends ContactSteps {

	/** Job 4: the new message's receivers: ticked contacts come back; 全部 brings back the all-staff receiver. */
	@Test
	public void messageReceivers() {
		HomeAct home = login();
		InfoAct info = fromHome(home, 0, InfoAct.class);
		info.findViewById(R.id.btn_ic_create).performClick();
		InfoMsgCreateAct msg = next(info, InfoMsgCreateAct.class);

		ContactCategoryAct book = pickReceivers(msg);
		// Opened to pick receivers, the book shows its footer with the OK and all buttons. Opened
		// for the task performer below, it hides the footer, because one tap returns at once.
		assertEquals(View.VISIBLE, book.findViewById(R.id.layout_cc_footer).getVisibility());
		ListView list = list(book, R.id.lv_contact);
		// Rows 3 and 5 are ticked, not opened. OK finishes with both, and they come back in list
		// order.
		tapRow(list, 3);
		tapRow(list, 5);
		book.findViewById(R.id.btn_cc_ok).performClick();
		returnResult(msg, book);
		assertEquals(Arrays.asList("王五-财务部", "孙七-技术部"), receivers(msg));

		book = pickReceivers(msg);
		// The all button returns a single all-staff receiver in place of the two picked before.
		book.findViewById(R.id.btn_cc_all).performClick();
		returnResult(msg, book);
		assertEquals(Arrays.asList("全体人员"), receivers(msg));
	}

	/** Job 5: the task's performer: one tap on a contact hands it back. */
	@Test
	public void taskPerformer() {
		HomeAct home = login();
		ScheduleAct schedules = fromHome(home, 1, ScheduleAct.class);
		schedules.findViewById(R.id.btn_sche_create_task).performClick();
		ScheduleTaskAct task = next(schedules, ScheduleTaskAct.class);
		// The performer button starts with the logged-in user's name.
		assertEquals("张三", text(task, R.id.btn_stc_dbr));
		task.findViewById(R.id.btn_stc_dbr).performClick();
		ContactCategoryAct book = loaded(next(task, ContactCategoryAct.class));
		assertEquals(View.GONE, book.findViewById(R.id.layout_cc_footer).getVisibility());
		tapRow(list(book, R.id.lv_contact), 7);
		// One tap finishes the picker at once, with no confirm step.
		assertTrue(book.isFinishing());
		returnResult(task, book);
		assertEquals("吴九", text(task, R.id.btn_stc_dbr));
	}

	/** Job 6, one approver (王五 agreeing on a free step): the step's department is preselected, another lists its people, the confirmed one comes back. */
	@Test
	public void singleApprover() {
		FreeStepSettingAct caller = fromApproval("孙七的项目立项申请", R.id.btn_pad_agree, FreeStepSettingAct.class);
		caller.findViewById(R.id.btn_choose_approver).performClick();
		ContactSingleSelectorAct picker = next(caller, ContactSingleSelectorAct.class);
		ListView people = list(picker, R.id.lv_contacts);
		// Waiting until the list has an adapter makes sure its rows exist before they are read.
		waitUntil(() -> people.getAdapter() != null);
		assertEquals("财务部", text(picker, R.id.actv_dept));
		assertEquals(Arrays.asList("王五", "赵六"), column(people, R.id.tv_name));
		assertEquals(Arrays.asList("财务部", "财务部"), column(people, R.id.tv_dept));

		choose((AutoCompleteTextView) picker.findViewById(R.id.actv_dept), "技术部");
		waitUntil(() -> column(people, R.id.tv_name).equals(Arrays.asList("孙七", "周八", "吴九")));
		// Tapping a row opens a confirmation dialog naming the person. After OK the picker
		// finishes only once the server accepts.
		tapRow(people, 1);
		assertEquals("你选择的人员为：周八", text(ShadowDialog.getLatestDialog(), R.id.txt_dialog_message));
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> picker.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		returnResult(caller, picker);
		LinearLayout approver = (LinearLayout) caller.findViewById(R.id.ll_approver);
		assertEquals("周八", text(approver, R.id.tv_name));
		assertEquals("技术部", text(approver, R.id.tv_dept));
		// The single picker also returns the JSON selection: row 1 of the technical department is
		// user id 6.
		assertEquals("6", userIds(shadowOf(picker).getResultIntent()).get(0));
	}

	/** Job 6, several approvers: the ticked people of the chosen department come back; a second pick adds to the first, each once. */
	@Test
	public void multiApprovers() {
		AddTagAct caller = addTag();
		ContactMultiSelectorAct picker = pickApprovers(caller);
		assertEquals("财务部", text(picker, R.id.actv_dept));
		ListView people = list(picker, R.id.lv_contacts);
		assertEquals(Arrays.asList("王五", "赵六"), column(people, R.id.tv_name));
		technical(picker);
		tapRow(people, 0);
		tapRow(people, 1);
		confirm(picker);
		// Rows 0 and 1 of the technical department are ids 5 and 6. They are written as ;5;6;,
		// with a semicolon on each side of every id.
		assertEquals(";5;6;", shadowOf(picker).getResultIntent().getStringExtra("selectedUserList"));
		returnResult(caller, picker);
		assertEquals(Arrays.asList("孙七", "周八"), column(list(caller, R.id.lv_approvers), R.id.tv_name));

		ContactMultiSelectorAct again = pickApprovers(caller);
		technical(again);
		// The second pick ticks rows 1 and 2, ids 6 and 7. The result ;5;6;7; shows that the
		// earlier selection was carried in and that the shared id 6 is kept once, so the caller's
		// list grows by one.
		tapRow(list(again, R.id.lv_contacts), 1);
		tapRow(list(again, R.id.lv_contacts), 2);
		confirm(again);
		assertEquals(";5;6;7;", shadowOf(again).getResultIntent().getStringExtra("selectedUserList"));
		assertEquals(Arrays.asList("5", "6", "7"), userIds(shadowOf(again).getResultIntent()));
		returnResult(caller, again);
		assertEquals(Arrays.asList("孙七", "周八", "吴九"), column(list(caller, R.id.lv_approvers), R.id.tv_name));
	}

	/** Both pickers: nothing ticked is refused; a confirmation the server refuses closes the spinner, says so and keeps the screen for another try. */
	@Test
	public void refusedConfirmation() {
		ContactMultiSelectorAct picker = pickApprovers(addTag());
		picker.findViewById(R.id.btn_choose_ok).performClick();
		assertEquals("请选择审批人", lastToast());
		tapRow(list(picker, R.id.lv_contacts), 1);
		// Changing user 3's stored password makes the server refuse the confirmation while row 1
		// stays ticked.
		server.store.row("users", "3").put("password", "changed");
		picker.findViewById(R.id.btn_choose_ok).performClick();
		waitUntil(() -> "操作失败".equals(lastToast()));
		// The spinner is dismissed and the activity is not finishing, so the tick survives. After
		// the password is restored, the same confirm succeeds and returns id 4 alone.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(picker.isFinishing());
		server.store.row("users", "3").put("password", "123456");
		confirm(picker);
		assertEquals(Arrays.asList("4"), userIds(shadowOf(picker).getResultIntent()));
	}

	/** Confirming in a picker whose people failed to load asks for approvers, as with none ticked. */
	@Test
	public void confirmWithNoPeopleLoaded() {
		AddTagAct caller = addTag();
		// Refusing the requests before the picker opens makes its people load fail. With no list,
		// confirming falls into the nothing-ticked case.
		server.store.row("users", "3").put("password", "changed");
		caller.findViewById(R.id.btn_choose_approver).performClick();
		ContactMultiSelectorAct picker = loaded(next(caller, ContactMultiSelectorAct.class));
		assertTrue(failed(picker));
		picker.findViewById(R.id.btn_choose_ok).performClick();
		assertEquals("请选择审批人", lastToast());
	}

	/** After handing back receivers the book is plain again: back from a contact's message to the book browses it. */
	@Test
	public void bookBrowsesAgainAfterAPick() {
		ContactCategoryAct company = openBook(login(), 0);
		ContactDetailAct detail = openContact(company, 2);
		detail.findViewById(R.id.btn_create_info).performClick();
		InfoMsgCreateAct msg = next(detail, InfoMsgCreateAct.class);
		ContactCategoryAct picker = pickReceivers(msg);
		tapRow(list(picker, R.id.lv_contact), 3);
		picker.findViewById(R.id.btn_cc_ok).performClick();
		returnResult(msg, picker);
		assertEquals(Arrays.asList("李四-办公室", "王五-财务部"), receivers(msg));

		// Leaving the message screen asks for confirmation first. OK returns to the contact's
		// detail, and going back from there opens the book.
		msg.findViewById(R.id.btn_navigation).performClick();
		tapInDialog(R.id.btn_dialog_ok);
		ContactDetailAct back = next(msg, ContactDetailAct.class);
		back.findViewById(R.id.btn_navigation).performClick();
		ContactCategoryAct book = loaded(next(back, ContactCategoryAct.class));
		// The hidden footer, and row 1 opening as a normal detail, show that the book is browsing
		// again and not still picking.
		assertEquals(View.GONE, book.findViewById(R.id.layout_cc_footer).getVisibility());
		assertEquals("张三", text(openContact(book, 1), R.id.tv_cd_name));
	}

	/**
	 * Taps the receiver button and waits for the book to load, so rows can be tapped right away.
	 */
	private ContactCategoryAct pickReceivers(InfoMsgCreateAct msg) {
		msg.findViewById(R.id.btn_iccr_receiver).performClick();
		return loaded(next(msg, ContactCategoryAct.class));
	}

	/**
	 * Reads each receiver row's label in the order the rows sit in the layout.
	 */
	private static List<String> receivers(InfoMsgCreateAct msg) {
		LinearLayout rows = (LinearLayout) msg.findViewById(R.id.ll_icc_receivers);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++)
			texts.add(text(rows.getChildAt(i), R.id.tv_iccra_recevier));
		return texts;
	}

	/** The add-approvers screen (加签) 王五, of 财务部, opens on his pending 办公用品采购合同. */
	private AddTagAct addTag() {
		return fromApproval("办公用品采购合同", R.id.btn_add_tag, AddTagAct.class);
	}

	/** Logs in as 王五, opens from home (审批管理, 待我审批) his approval of that title and taps the button: the screen it opens. */
	private <T extends Activity> T fromApproval(String title, int button, Class<T> screen) {
		return StepRouteTest.tap(ApprovalTest.open(ApprovalTest.approvals(login("wangwu", "123456"), 0), title), "", button, screen);
	}

	private static ContactMultiSelectorAct pickApprovers(AddTagAct caller) {
		caller.findViewById(R.id.btn_choose_approver).performClick();
		ContactMultiSelectorAct picker = next(caller, ContactMultiSelectorAct.class);
		// Waits for the adapter so callers can read or tap rows right away.
		waitUntil(() -> list(picker, R.id.lv_contacts).getAdapter() != null);
		return picker;
	}

	private static void technical(ContactMultiSelectorAct picker) {
		ListView people = list(picker, R.id.lv_contacts);
		choose((AutoCompleteTextView) picker.findViewById(R.id.actv_dept), "技术部");
		// Choosing a department reloads the list in the background. The wait ends only when the
		// three technical-department names show.
		waitUntil(() -> column(people, R.id.tv_name).equals(Arrays.asList("孙七", "周八", "吴九")));
	}

	private static void confirm(Activity picker) {
		picker.findViewById(R.id.btn_choose_ok).performClick();
		waitUntil(() -> picker.isFinishing());
		// Waiting for isFinishing covers the server round trip, and the spinner dialog must be
		// closed by then.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The user ids of the selection the picker handed back. */
	private static List<String> userIds(Intent result) {
		List<String> ids = new ArrayList<String>();
		// The extra is a JSON array of objects. Each userId is turned into a string so the ids
		// compare as text whatever JSON type holds them.
		for (Object o : Json.array(result.getStringExtra("arrayListJSONArrayString")))
			ids.add(String.valueOf(((java.util.Map<?, ?>) o).get("userId")));
		return ids;
	}
}
