/*
 * Covers the 待我阅读 list as wangwu sees it: paging and pull-to-refresh, an item with its
 * attachments, form and body, and marking an item read. It also holds static helpers that other
 * test classes import. fromCenter walks from home to 任务中心 and a row of it, titles reads a paged
 * list without its header and footer, and footer picks out that footer. handOut seeds extra
 * handout rows before the list is opened, which changes the counts the tests expect.
 */
package com.sellalia.oa.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.process.ProcessAct;
import com.sellalia.oa.ui.process.ProcessDetailFormAct;
import com.sellalia.oa.ui.process.ProcessReadAct;
import com.sellalia.oa.ui.process.ProcessReadListAct;
import com.sellalia.oa.ui.process.WordFormDisplayAct;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 待我阅读: the items handed out to the user, one item with its attachments, form and body, 已阅. */
public class ToReadTest extends AppTest {

	/** From home, 任务中心 and its row (1 待我阅读, 3 任务待办): the counts the row showed, and the list it opened. */
	public static <T extends Activity> T fromCenter(HomeAct home, int row, String count, Class<T> type) {
		// Home row 2 is 任务中心. Its category list is read only once it holds its four rows.
		ProcessAct center = fromHome(home, 2, ProcessAct.class);
		ListView rows = list(center, R.id.list_info_category);
		waitUntil(() -> rows.getCount() == 4);
		// The row text, count included, is asserted before the tap, so a wrong count fails here
		// and not later in the list.
		assertEquals(count, rowText(rows, row));
		tapRow(rows, row);
		return loaded(next(center, type));
	}

	ProcessReadListAct toRead(String count) {
		return fromCenter(login("wangwu", "123456"), 1, count, ProcessReadListAct.class);
	}

	/** The rows of a paged list, without its pull header and its footer. */
	public static String titles(Activity list) {
		ListView lv = list(list, R.id.lv_pcc);
		StringBuilder b = new StringBuilder();
		// Starts at 1 and stops before the last item, because item 0 is the pull header and the
		// last is the footer.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++)
			b.append(rowText(lv, i)).append(';');
		return b.toString();
	}

	/** The paged list's footer (loading…, 加载完毕). */
	static View footer(ListView lv) {
		// The footer is always the adapter's last item, built fresh here so its visibility and
		// text can be read.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	static ProcessReadAct open(ProcessReadListAct list, int row) {
		tapRow(list(list, R.id.lv_pcc), row);
		return loaded(next(list, ProcessReadAct.class));
	}

	private void handOut(String flow) {
		// User "3" is wangwu, the user toRead logs in as; the row starts unread with an empty
		// remark.
		server.store.insert("handouts", "flow", flow, "user", "3", "read", "0", "remark", "");
	}

	@Test
	public void theListIsPagedAsTheUserScrollsAndRefreshedByPulling() {
		// Ten hand-outs plus the two seeded items make 12. The first page holds 10 between header
		// and footer, and scrolling to the end brings the rest, for 14 items.
		for (int f = 1; f <= 10; f++)
			handOut(String.valueOf(f));
		ProcessReadListAct list = toRead("待我阅读(12)");
		ListView lv = list(list, R.id.lv_pcc);
		assertEquals(12, lv.getAdapter().getCount());
		assertEquals("季度工作总结", rowText(lv, 1));
		lv.setSelection(11);
		waitUntil(() -> lv.getAdapter().getCount() == 14);
		assertTrue(titles(list).endsWith(";季度工作总结;李四的请假申请;"));
		assertEquals("加载完毕，共12条", text(list, R.id.txt_footer_loading));

		handOut("7");
		// Handing out flow 7 again and pulling reloads from the first page. The count returns to
		// 12 and the newest hand-out tops the list.
		pull(lv);
		assertEquals(View.INVISIBLE, footer(lv).getVisibility());
		waitUntil(() -> lv.getAdapter().getCount() == 12);
		assertEquals("公司年会方案", rowText(lv, 1));
		// The footer is back once the first page is in (it stayed hidden after a pull)
		assertEquals(View.VISIBLE, footer(lv).getVisibility());
		// With more pages still to load, the footer shows its loading text, not the 加载完毕 total.
		assertEquals("正在加载...", text(footer(lv)));
	}

	@Test
	public void aPullAsTheNextPageLoadsIsLetGoAndThePagesStayInOrder() {
		for (int f = 1; f <= 10; f++)
			handOut(String.valueOf(f));
		ProcessReadListAct list = toRead("待我阅读(12)");
		ListView lv = list(list, R.id.lv_pcc);
		// A pull starts while the second page loads. The checked tail shows the second page still
		// follows the first in order.
		pullWhileNextPageLoads(lv);
		waitUntil(() -> lv.getAdapter().getCount() == 14);
		assertTrue(titles(list).endsWith(";王五的差旅报销;李四的请假申请;季度工作总结;李四的请假申请;"));
	}

	@Test
	public void anItemOpensWithItsAttachmentsAndTheFormAndBodyItsFlagsAllow() throws Exception {
		ProcessReadListAct list = toRead("待我阅读(2)");
		assertEquals("季度工作总结;李四的请假申请;", titles(list));
		// Row 2 is the second item. Its form button opens the form screen, and its doc button
		// opens a WebView whose loaded URL is fetched to check the body text.
		ProcessReadAct item = open(list, 2);
		assertEquals("李四的请假申请", text(item, R.id.tv_prd_title));
		assertTrue(text(item, R.id.ll_prd_files).startsWith("请假制度.doc"));
		item.findViewById(R.id.btn_prd_check_form).performClick();
		ProcessDetailFormAct form = loaded(next(item, ProcessDetailFormAct.class));
		assertEquals("请假类型： 事假 请假天数： 2 事由： 家中有事", text(form, R.id.ll_pdf_main_table));
		item.findViewById(R.id.btn_prd_check_doc).performClick();
		WebView web = (WebView) next(item, WordFormDisplayAct.class).findViewById(R.id.wv_html_content);
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(ApprovalTest.fetch(shadowOf(web).getLastLoadedUrl()).contains("申请事假两天"));

		// One with a body only: no form button, no attachments
		item.onBackPressed();
		// Going back asks for confirmation and then reopens the list, loaded again.
		tapInDialog(R.id.btn_dialog_ok);
		ProcessReadListAct again = loaded(next(item, ProcessReadListAct.class));
		ProcessReadAct body = open(again, 1);
		assertEquals("季度工作总结", text(body, R.id.tv_prd_title));
		// An item with a body only hides the form button and adds no attachment views.
		assertEquals(View.GONE, body.findViewById(R.id.btn_prd_check_form).getVisibility());
		assertEquals(View.VISIBLE, body.findViewById(R.id.btn_prd_check_doc).getVisibility());
		assertEquals(0, ((ViewGroup) body.findViewById(R.id.ll_prd_files)).getChildCount());
	}

	@Test
	public void readWithAnOpinionTakesTheItemOffTheList() {
		ProcessReadAct item = open(toRead("待我阅读(2)"), 2);
		((EditText) item.findViewById(R.id.edt_prd_content)).setText("已阅，请按流程办理。");
		// The typed opinion is saved as the handout's remark, and read becomes "1" once the
		// confirmation is accepted.
		item.findViewById(R.id.btn_prd_read).performClick();
		assertEquals("确定要执行此操作吗？", text(ShadowDialog.getLatestDialog(), R.id.txt_dialog_message));
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> item.isFinishing());
		ProcessReadListAct list = loaded(next(item, ProcessReadListAct.class));
		assertEquals("季度工作总结;", titles(list));
		Map<String, String> h = server.store.row("handouts", "1");
		assertEquals("1", h.get("read"));
		assertEquals("已阅，请按流程办理。", h.get("remark"));
		// The 任务中心 count drops to 1 as well, which fromCenter asserts.
		toRead("待我阅读(1)");
	}

	@Test
	public void readOnAnItemReadElsewhereFailsAndTheItemStaysOpen() {
		ProcessReadAct item = open(toRead("待我阅读(2)"), 2);
		// The store row is marked read behind the open screen, so the server refuses the read.
		server.store.row("handouts", "1").put("read", "1");
		item.findViewById(R.id.btn_prd_read).performClick();
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> "操作失败".equals(lastToast()));
		assertFalse(item.isFinishing());
		// On failure the screen stays open with 操作失败, and the stored remark is left empty.
		assertEquals("", server.store.row("handouts", "1").get("remark"));
	}
}
