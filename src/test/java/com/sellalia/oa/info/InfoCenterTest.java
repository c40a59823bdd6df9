/*
 * Drives the info center from home against the test server: category counts and lists, paging as
 * the list scrolls, a message's details, composing, replying and forwarding, deleting, uploading a
 * local file, and downloading or viewing an attachment. Tests read the server's store to check
 * what a send or delete wrote, and some first insert rows into it so a category spans several
 * pages. A category list's count includes two rows beyond its messages, and its footer tip reports
 * when all are loaded and how many there are.
 */
package com.sellalia.oa.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sellalia.oa.R;
import com.sellalia.oa.ui.common.FileListAct;
import com.sellalia.oa.ui.common.HtmlBrowseAct;
import com.sellalia.oa.ui.info.InfoAct;
import com.sellalia.oa.ui.info.InfoCategoryAct;
import com.sellalia.oa.ui.info.InfoDetailAct;
import com.sellalia.oa.ui.info.InfoMsgCreateAct;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import oastub.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The info center's jobs, one test each, run from home as a user runs them. */
public class InfoCenterTest extends InfoSteps {

	@Test
	public void infoCenterShowsTheUsersCountsAndOpensEachCategory() {
		// Labels carry unread counts; 全部 holds the five messages of the other categories together.
		String[] rows = { "消息(1)", "通知(1)", "新闻(0)", "公告(0)", "文件(0)", "全部(2)" };
		String[] first = { "[新]周会安排 ", "[新]放假通知 ", "公司新闻 ", "年终总结会 ", "制度与资料 ", "制度与资料 " };
		int[] sizes = { 1, 1, 1, 1, 1, 5 };
		InfoAct info = openInfo(login());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], rowText(list(info, R.id.list_info_category), i));
			InfoCategoryAct category = openCategory(info, i);
			// The title is the label's first two characters, without its count.
			assertEquals(rows[i].substring(0, 2), text(category, R.id.tv_navigation_second));
			// The list holds two rows besides the messages, so one message gives a count of 3.
			assertEquals(sizes[i] + 2, list(category, R.id.lv_icc).getCount());
			assertTrue(rows(category).startsWith(first[i]));
			assertEquals("加载完毕，共" + sizes[i] + "条", text(category, R.id.txt_footer_loading));
			// Back yields a new InfoAct, copied into an effectively final local for the lambda;
			// waiting for all six rows keeps the next tap off a half-loaded list.
			category.onBackPressed();
			info = next(category, InfoAct.class);
			InfoAct shown = info;
			waitUntil(() -> list(shown, R.id.list_info_category).getCount() == 6);
		}
	}

	@Test
	public void aCategoryPagesAsTheUserScrollsAndPullsBackToPageOne() {
		InfoCategoryAct category = notices();
		ListView lv = list(category, R.id.lv_icc);
		// Pages hold 10 messages: the first page plus two extra rows gives 12, the second page 22,
		// and the last 4 of the 24 notices 26.
		assertEquals(12, lv.getCount());
		assertTrue(rows(category).startsWith("[新]放假通知 系统发送 2026-12-02 10:00\n通知23 系统发送 2026-11-23 08:00\n"));
		// Row 1, the existing notice, has no attachment icon; row 2, notice 23 inserted with file
		// 1, shows it.
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.img_info_attach).getVisibility());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.img_info_attach).getVisibility());
		scrollToEnd(lv);
		waitUntil(() -> lv.getCount() == 22);
		scrollToEnd(lv);
		waitUntil(() -> lv.getCount() == 26);
		assertEquals("加载完毕，共24条", text(category, R.id.txt_footer_loading));
		// Pulling down reloads from page one, back to 12 rows.
		pull(lv);
		waitUntil(() -> lv.getCount() == 12);
	}

	/** A slight scroll at the list's end while the next page loads adds that page once. */
	@Test
	public void aSlightScrollWhileAPageLoadsAddsItOnce() {
		InfoCategoryAct category = notices();
		ListView lv = list(category, R.id.lv_icc);
		// Both scrolls run while holding the store's monitor, so any server code synchronized on
		// the same store waits until both have been made.
		synchronized (server.store) {
			scrollToEnd(lv);
			nudgeUp(lv);
		}
		// At least 22 rather than exactly, since a page added twice would show as more rows.
		waitUntil(() -> lv.getCount() >= 22);
		scrollToEnd(lv);
		nudgeUp(lv);
		waitUntil(() -> text(category, R.id.txt_footer_loading).startsWith("加载完毕"));
		// 24 notices plus the two extra rows; a page added twice would give more.
		assertEquals(26, lv.getCount());
	}

	/** Scrolls the list up just until the row above the first shows. */
	private static void nudgeUp(ListView lv) {
		// Scrolling by the first child's top minus 2 leaves that child 2 pixels below the list's
		// top; with its top at -30 the list scrolls by -32, revealing the edge of the row above.
		lv.scrollListBy(lv.getChildAt(0).getTop() - 2);
		idle();
	}

	/** 通知 with 23 more notices (24, in three pages), its first page shown. */
	private InfoCategoryAct notices() {
		for (int i = 1; i <= 23; i++) {
			// Each notice is dated on the i-th day of the same month, so notice 23 is the newest
			// of them and lists right after the existing notice; only it carries file 1.
			Map<String, String> m = server.store.insert("messages", "type", "2", "title", "通知" + i, "content", "", "sender", "系统发送",
					"time", String.format("2026-11-%02d 08:00", i), "receivers", ";1;", "files", i == 23 ? ";1;" : "");
			// An inbox row links each message to user 1, read and not deleted.
			server.store.insert("inbox", "msg", m.get("id"), "user", "1", "read", "1", "deleted", "0");
		}
		return openCategory(1);
	}

	@Test
	public void aMessageShowsItsDetailsAllReceiversAndAttachments() {
		InfoDetailAct detail = openMessage(openCategory(3), 1);
		assertEquals("年终总结会", text(detail, R.id.tv_icd_title));
		assertEquals("2026-12-04 15:00", text(detail, R.id.tv_icd_date));
		assertEquals("郑十", text(detail, R.id.tv_icd_sender));
		// All eight receivers are joined by semicolons; tapping the field lists them in a dialog.
		assertEquals("张三;李四;王五;赵六;孙七;周八;吴九;郑十", text(detail, R.id.tv_icd_receiver));
		assertEquals("年终总结会定于下周一召开，纪要见附件。", text(detail, R.id.tv_icd_content));
		LinearLayout files = (LinearLayout) detail.findViewById(R.id.ll_icd_files);
		assertEquals(1, files.getChildCount());
		int size = Files.bytes(server.store.row("files", "1")).length;
		// The size is the stored byte count with one decimal and B, and texts ends each view's
		// text with a space.
		assertEquals("会议纪要.txt(" + size + ".0B) ", texts(files.getChildAt(0)));
		detail.findViewById(R.id.tv_icd_receiver).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView all = (ListView) dialog.findViewById(R.id.lv_more_receivers);
		assertEquals(8, all.getCount());
		assertEquals("郑十", all.getAdapter().getItem(7));
	}

	@Test
	public void aNewMessageToReceiversPickedInTheCompanyBookReachesTheirInbox() {
		InfoAct info = openInfo(login());
		info.findViewById(R.id.btn_ic_create).performClick();
		InfoMsgCreateAct create = next(info, InfoMsgCreateAct.class);
		create.findViewById(R.id.btn_iccr_send).performClick();
		// Sending with no receiver is refused with a toast and the form stays open.
		assertEquals("请选择接收人", lastToast());
		pickInBook(create, 2, 3);
		assertEquals("李四-办公室 王五-财务部 ", texts(create.findViewById(R.id.ll_icc_receivers)));
		((EditText) create.findViewById(R.id.edt_iccr_title)).setText("  ");
		((EditText) create.findViewById(R.id.edt_iccr_content)).setText("请周五前提交周报。");
		send(create);
		next(create, InfoAct.class);

		InfoCategoryAct inbox = openCategory(openInfo(login("wangwu", "123456")), 0);
		// The title of spaces was sent as 无标题, and the message shows first, marked 新, in the
		// receiver's inbox.
		assertTrue(rows(inbox).startsWith("[新]无标题 张三 "));
		assertEquals("请周五前提交周报。", text(openMessage(inbox, 1), R.id.tv_icd_content));
	}

	@Test
	public void replyReplyAllAndForwardPrefillTheFormAndSend() {
		InfoMsgCreateAct reply = compose(openMessage(openCategory(0), 1), R.id.btn_replay);
		assertEquals("回复：周会安排", text(reply, R.id.edt_iccr_title));
		assertTrue(text(reply, R.id.edt_iccr_content).endsWith("发件人：李四\n时间：2026-12-01 09:30\n本周五下午三点在三楼会议室开周会。"));
		assertEquals("李四-办公室 ", texts(reply.findViewById(R.id.ll_icc_receivers)));
		send(reply);
		// Receivers are stored as ids between semicolons; a reply goes only to the sender, id 2.
		assertEquals(";2;", lastMessage().get("receivers"));
		assertEquals("回复：周会安排", lastMessage().get("title"));
		// The receiver's inbox row starts unread.
		assertEquals("0", server.store.where("inbox", "msg", lastMessage().get("id")).get(0).get("read"));

		InfoMsgCreateAct replyAll = compose(loaded(next(reply, InfoDetailAct.class)), R.id.btn_replayall);
		assertEquals("李四-办公室 王五-财务部 ", texts(replyAll.findViewById(R.id.ll_icc_receivers)));
		send(replyAll);
		// Reply all adds the other receiver, so ids 2 and 3, each with an inbox row.
		assertEquals(";2;3;", lastMessage().get("receivers"));
		assertEquals(2, server.store.where("inbox", "msg", lastMessage().get("id")).size());

		InfoDetailAct files = openMessage(openCategory(openInfo(login()), 4), 1);
		InfoMsgCreateAct forward = compose(files, R.id.btn_transpond);
		assertEquals("转发：制度与资料", text(forward, R.id.edt_iccr_title));
		assertTrue(text(forward, R.id.edt_iccr_content).endsWith("请查收请假制度和产品资料。"));
		// Forwarding keeps the three attachments but no receivers.
		assertEquals("", texts(forward.findViewById(R.id.ll_icc_receivers)));
		String[] names = texts(forward.findViewById(R.id.ll_icc_files)).split(" ");
		assertEquals(3, names.length);
		assertEquals("请假制度.doc(" + Files.bytes(server.store.row("files", "2")).length + ".0B)", names[0]);
		pickInBook(forward, 8);
		send(forward);
		assertEquals(";8;", lastMessage().get("receivers"));
		// The forwarded attachments are stored by id, as ;2;3;4;.
		assertEquals(";2;3;4;", lastMessage().get("files"));
	}

	@Test
	public void deleteAfterConfirmingTakesTheMessageOffTheList() {
		InfoDetailAct detail = openMessage(openCategory(0), 1);
		detail.findViewById(R.id.btn_del).performClick();
		tapInDialog(R.id.btn_dialog_ok);
		InfoCategoryAct list = loaded(nextWhenFinished(detail, InfoCategoryAct.class));
		assertEquals("", rows(list));
		// Only the user's inbox row for the deleted message is marked; the other stays 0.
		assertEquals("1", server.store.row("inbox", "1").get("deleted"));
		assertEquals("0", server.store.row("inbox", "2").get("deleted"));
	}

	@Test
	public void aLocalFileIsUploadedInChunksAndSentWithTheReply() throws Exception {
		// 600 × 1024 + 7 bytes shows as 600.0KB, the 7 extra bytes lost in rounding to one
		// decimal.
		byte[] bytes = new byte[600 * 1024 + 7];
		new java.util.Random(5).nextBytes(bytes);
		device("资料/大文件.bin", bytes);
		device("资料/空.txt", new byte[0]);
		InfoMsgCreateAct reply = compose(openMessage(openCategory(0), 1), R.id.btn_replay);
		FileListAct files = attachLocal(reply, "资料", "空.txt");
		// The empty file is refused with a toast, and the file list stays open in 资料.
		assertEquals("请选择有效的文件", lastToast());
		assertTrue(text(files, R.id.current_path_edt).endsWith("/资料"));
		tapShown(list(files, R.id.file_list), 0);
		pick("上传");
		waitUntil(() -> files.isFinishing());
		// The file list's result is handed back to the reply form, which lists the file.
		returnResult(reply, files);
		assertEquals("大文件.bin(600.0KB) ", texts(reply.findViewById(R.id.ll_icc_files)));
		send(reply);
		List<Map<String, String>> sent = Files.list(server.store, lastMessage().get("files"));
		assertEquals("大文件.bin", sent.get(0).get("name"));
		// The bytes stored on the server match the local file exactly.
		assertArrayEquals(bytes, Files.bytes(sent.get(0)));
	}

	@Test
	public void anAttachmentDownloadsWithItsBytesAndOpensOnlineWhenViewable() throws Exception {
		InfoDetailAct detail = openMessage(openCategory(3), 1);
		View row = ((LinearLayout) detail.findViewById(R.id.ll_icd_files)).getChildAt(0);
		row.performClick();
		pick("下载");
		// Downloads go into 协同OA系统 on the shadowed external storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "协同OA系统/会议纪要.txt");
		assertEquals("文件已下载到" + saved + "，是否打开？", prompt("文件已下载到"));
		tapInDialog(R.id.btn_dialog_ok);
		assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());
		assertArrayEquals(Files.bytes(server.store.row("files", "1")), java.nio.file.Files.readAllBytes(saved.toPath()));

		row.performClick();
		pick("查阅");
		HtmlBrowseAct page = nextWhenStarted(detail, HtmlBrowseAct.class);
		String url = shadowOf((WebView) page.findViewById(R.id.wv_html_content)).getLastLoadedUrl();
		// Viewing file 1 loads the server's page for it, then its text is fetched to check the
		// content.
		assertEquals("http://" + address() + "/OAapp/view/1.html", url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("一、上周工作总结"));
		}
	}
}
