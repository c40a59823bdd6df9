/*
 * Checks the info center's rules by driving Robolectric activities through the InfoSteps helpers,
 * with the test server's in-memory store both seeded and inspected. Each test walks a user's path
 * (home, info menu, category list, message detail, compose form) and then checks screen text,
 * button visibility, toasts, dialogs or the rows the server stored. Several tests change the store
 * between two screen steps, such as marking an inbox row deleted or adding a message or file, so
 * the next server call meets data the screen has not seen. The file tests write to the external
 * storage that InfoSteps mounts before each test.
 */
package com.sellalia.oa.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sellalia.oa.R;
import com.sellalia.oa.contact.ContactSteps;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.common.FileListAct;
import com.sellalia.oa.ui.contact.ContactDetailAct;
import com.sellalia.oa.ui.info.InfoAct;
import com.sellalia.oa.ui.info.InfoCategoryAct;
import com.sellalia.oa.ui.info.InfoDetailAct;
import com.sellalia.oa.ui.info.InfoMsgCreateAct;

import java.io.File;
import java.util.Map;

import oastub.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the info center's jobs rest on: reading, a message deleted elsewhere, reply buttons, refusals, files. */
public class InfoRulesTest extends InfoSteps {

	@Test
	public void readingAMessageClearsItsNewMarkAndTheCounts() {
		// Position 1 is the first message because position 0 of a category list is its header;
		// opening the detail is what reads it.
		InfoDetailAct detail = openMessage(openCategory(0), 1);
		detail.onBackPressed();
		// Back from the detail lands on a new category list, whose first row must now start with
		// the title and sender alone, with no new mark in front.
		InfoCategoryAct list = loaded(next(detail, InfoCategoryAct.class));
		assertTrue(rows(list).startsWith("周会安排 李四"));
		assertEquals("加载完毕，共1条", text(list, R.id.txt_footer_loading));
		list.onBackPressed();
		InfoAct info = next(list, InfoAct.class);
		// The menu's six rows arrive from the server, so the test waits for all of them before
		// reading counts.
		waitUntil(() -> list(info, R.id.list_info_category).getCount() == 6);
		// The unread count of row 0 drops to 0, while row 5 still counts the one message itself.
		assertEquals("消息(0)", rowText(list(info, R.id.list_info_category), 0));
		assertEquals("全部(1)", rowText(list(info, R.id.list_info_category), 5));
		info.onBackPressed();
		HomeAct home = next(info, HomeAct.class);
		waitUntil(() -> list(home, R.id.list_info_category).getCount() > 0);
		// Home's first row carries the info center's own count after returning.
		assertEquals("信息中心(1)", rowText(list(home, R.id.list_info_category), 0));
	}

	@Test
	public void aMessageDeletedElsewhereFailsToOpen() {
		InfoCategoryAct inbox = openCategory(0);
		// The inbox row is marked deleted after the list loaded, so the list still shows the
		// message but the detail's server call must fail.
		server.store.row("inbox", "1").put("deleted", "1");
		tapRow(list(inbox, R.id.lv_icc), 1);
		InfoDetailAct gone = next(inbox, InfoDetailAct.class);
		waitUntil(() -> failed(gone));
	}

	@Test
	public void replyButtonsFollowTheSenderAndReceivers() {
		InfoDetailAct fromUser = openMessage(openCategory(0), 1);
		assertEquals(View.VISIBLE, fromUser.findViewById(R.id.btn_replay).getVisibility());
		// Tapping the receivers line of a message from a user opens no alert dialog.
		fromUser.findViewById(R.id.tv_icd_receiver).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Receivers are stored as semicolon-wrapped ids, so ";1;" is a notice for user 1 alone;
		// its inbox row makes it show up in category row 1.
		Map<String, String> m = server.store.insert("messages", "type", "2", "title", "系统维护", "content", "今晚维护。", "sender",
				"系统发送", "time", "2026-12-06 08:00", "receivers", ";1;", "files", "");
		server.store.insert("inbox", "msg", m.get("id"), "user", "1", "read", "0", "deleted", "0");
		// A fresh login loads the menu and list after the insert, and the new notice is opened at
		// position 1.
		InfoCategoryAct notices = openCategory(openInfo(login()), 1);
		InfoDetailAct toOne = openMessage(notices, 1);
		// A notice sent to one user by the system offers neither reply nor reply all; INVISIBLE
		// keeps the buttons' space in the layout.
		assertEquals(View.INVISIBLE, toOne.findViewById(R.id.btn_replay).getVisibility());
		assertEquals(View.INVISIBLE, toOne.findViewById(R.id.btn_replayall).getVisibility());

		// Position 2 is the notice sent to everyone: reply stays hidden, but reply all is offered.
		InfoDetailAct toAll = openMessage(openCategory(openInfo(login()), 1), 2);
		assertEquals(View.INVISIBLE, toAll.findViewById(R.id.btn_replay).getVisibility());
		InfoMsgCreateAct replyAll = compose(toAll, R.id.btn_replayall);
		assertEquals("全体人员 ", texts(replyAll.findViewById(R.id.ll_icc_receivers)));
		send(replyAll);
		// Sending expands the single 全体人员 entry into all eight user ids, and one inbox row is
		// stored per receiver.
		assertEquals(";1;2;3;4;5;6;7;8;", lastMessage().get("receivers"));
		assertEquals(8, server.store.where("inbox", "msg", lastMessage().get("id")).size());
	}

	@Test
	public void aReplyWhoseMessageWasDeletedMeanwhileIsRefused() {
		// The form is opened before the original's inbox row is deleted, so the refusal can only
		// come from the send itself.
		InfoMsgCreateAct reply = compose(openMessage(openCategory(0), 1), R.id.btn_replay);
		server.store.row("inbox", "1").put("deleted", "1");
		int before = server.store.rows("messages").size();
		reply.findViewById(R.id.btn_iccr_send).performClick();
		waitUntil(() -> "发送失败".equals(lastToast()));
		assertTrue(!reply.isFinishing());
		// The refused send stores no message, and the form stays open with its text.
		assertEquals(before, server.store.rows("messages").size());
	}

	@Test
	public void aMessageFromAContactsDetailGoesToCompanyUsersOnly() {
		ContactDetailAct lisi = ContactSteps.openContact(ContactSteps.openBook(login(), 0), 2);
		lisi.findViewById(R.id.btn_create_info).performClick();
		InfoMsgCreateAct toUser = next(lisi, InfoMsgCreateAct.class);
		((EditText) toUser.findViewById(R.id.edt_iccr_content)).setText("明天见。");
		send(toUser);
		next(toUser, ContactDetailAct.class);
		// The receivers hold only the contact's id, 2, in the semicolon-wrapped form.
		assertEquals(";2;", lastMessage().get("receivers"));
		assertEquals("明天见。", lastMessage().get("content"));

		ContactDetailAct desk = ContactSteps.openContact(ContactSteps.openBook(login(), 1), 1);
		// A row of book 1 is not a company user, so it gets no create-info button at all.
		assertEquals(View.GONE, desk.findViewById(R.id.btn_create_info).getVisibility());
	}

	@Test
	public void attachingAgainKeepsEachFileOnceAndRefusesASameNamedFile() throws Exception {
		// Each three-character text is 9 bytes in UTF-8 (3 bytes per character), which is the 9.0B
		// shown in the form.
		device("资料/一.txt", "第一个".getBytes("UTF-8"));
		device("资料/二.txt", "第二个".getBytes("UTF-8"));
		InfoMsgCreateAct reply = compose(openMessage(openCategory(0), 1), R.id.btn_replay);
		// Each file is attached through its own FileListAct, whose result is handed back to the
		// form once it finishes.
		for (String name : new String[] { "一.txt", "二.txt" }) {
			FileListAct files = attachLocal(reply, "资料", name);
			waitUntil(() -> files.isFinishing());
			returnResult(reply, files);
		}
		assertEquals("一.txt(9.0B) 二.txt(9.0B) ", texts(reply.findViewById(R.id.ll_icc_files)));
		FileListAct again = attachLocal(reply, "资料", "一.txt");
		// A file of the same name is refused with a toast, and the picker stays open.
		waitUntil(() -> "该文件已存在".equals(lastToast()));
		assertTrue(!again.isFinishing());
		send(reply);
		String sent = "";
		// The sent message stores file ids; Files.list turns them into file rows, so each name
		// appears exactly once.
		for (Map<String, String> f : Files.list(server.store, lastMessage().get("files")))
			sent += f.get("name") + " ";
		assertEquals("一.txt 二.txt ", sent);
	}

	@Test
	public void downloadsABigFileWholeReplacesAnOldCopyAndOffersFilesNotViewableOnline() throws Exception {
		// 1200 × 1024 + 3 = 1,228,803 bytes; the seeded Random makes the bytes the same on each
		// run.
		byte[] big = new byte[1200 * 1024 + 3];
		new java.util.Random(7).nextBytes(big);
		Map<String, String> file = server.store.insert("files", "name", "大文件.bin");
		Files.setBytes(file, big);
		// File 4 comes first in the list, then the new file, so view row 0 is file 4 and row 1 the
		// big file.
		server.store.row("messages", "5").put("files", ";4;" + file.get("id") + ";");
		InfoDetailAct detail = openMessage(openCategory(4), 1);
		LinearLayout rows = (LinearLayout) detail.findViewById(R.id.ll_icd_files);
		File dir = new File(Environment.getExternalStorageDirectory(), "协同OA系统");

		rows.getChildAt(0).performClick();
		pick("查阅");
		// Viewing file 4 online is refused; confirming downloads it, under the name 资料包.zip in the
		// app's folder.
		confirm("该文件不能在线查阅，是否下载？");
		confirm("文件已下载到" + dir + "/资料包.zip");
		assertArrayEquals(Files.bytes(server.store.row("files", "4")), java.nio.file.Files.readAllBytes(new File(dir, "资料包.zip").toPath()));

		// The first download writes the file; the second finds it and asks to replace it, and both
		// times every byte must match.
		for (int i = 0; i < 2; i++) {
			rows.getChildAt(1).performClick();
			pick("下载");
			if (i == 1)
				confirm("文件已存在，是否替换？");
			confirm("文件已下载到" + dir + "/大文件.bin");
			assertArrayEquals(big, java.nio.file.Files.readAllBytes(new File(dir, "大文件.bin").toPath()));
		}
	}
}
