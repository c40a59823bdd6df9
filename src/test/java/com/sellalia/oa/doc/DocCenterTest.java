/*
 * Runs the document center's jobs end to end against the test server, each test starting from a
 * login and reaching its screens through the DocSteps helpers. Screens are chained by tapping and
 * then taking the started activity with next, and a list is read only after loaded or waitUntil
 * has let the server's answer arrive. Folder lists are read through rows, which skips the back row
 * at position 0, so each expected list holds folders first, then files with their sizes. The
 * download test rewrites a stored file's bytes first, so both its listed size and the saved file
 * reflect the new content.
 */
package com.sellalia.oa.doc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.ui.common.HtmlBrowseAct;
import com.sellalia.oa.ui.doc.DocAct;
import com.sellalia.oa.ui.doc.DocCategoryAct;
import com.sellalia.oa.ui.doc.DocShareContactAct;
import com.sellalia.oa.ui.doc.DocShareDocAct;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;
import java.util.Scanner;

import oastub.Files;

import org.junit.Test;

/** The document center from home: modules, browsing, search, a file's view and download, shared files. */
public class DocCenterTest extends DocSteps {

	/** Job 1: the modules with their icons; each opens its root folder under its name. */
	@Test
	public void modulesShowTheirIconsAndOpenTheirRootFolders() {
		DocAct docs = openDocs(login());
		ListView lv = list(docs, R.id.list_info_category);
		// The three arrays are read together by index: row i's name, its icon resource and the
		// first row after the back row in its root folder.
		String[] names = { "知识管理", "电子期刊", "规章制度", "下载中心", "个人文件柜" };
		int[] icons = { R.drawable.doc_knowledge, R.drawable.doc_journal, R.drawable.doc_rules, R.drawable.doc_download,
				R.drawable.doc_personal };
		// File rows carry their size in parentheses after the name, as 客户端安装包.zip(24.0B); folder
		// rows show the bare name.
		String[] firstRows = { "技术文档", "2026年第12期", "人事制度", "客户端安装包.zip(24.0B)", "我的文档" };
		assertEquals(names.length, lv.getCount());
		for (int i = 0; i < names.length; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(names[i], rowText(lv, i));
			// The icon is checked through the Robolectric shadow of the row's drawable, which
			// records the resource it was created from.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.left_icon)).getDrawable()).getCreatedFromResId());
			DocCategoryAct module = openModule(docs, i);
			assertEquals(names[i], text(module, R.id.tv_navigation_second));
			assertEquals(firstRows[i], rows(module).get(0));
			// Only the fifth module, 个人文件柜 at index 4, shows the personal share layout; the other
			// four have it GONE.
			assertEquals(i == 4 ? View.VISIBLE : View.GONE, module.findViewById(R.id.layout_doc_personal_share).getVisibility());
			module.findViewById(R.id.btn_navigation).performClick();
			// Going back starts a new DocAct, so docs and lv are taken again from it before the
			// next pass taps a row.
			docs = next(module, DocAct.class);
			lv = list(docs, R.id.list_info_category);
			// The lambda needs an effectively final local, hence the copy; waiting for all 5 rows
			// keeps the next pass from tapping a half-loaded list.
			ListView shown = lv;
			waitUntil(() -> shown.getCount() == 5);
		}
	}

	/** Job 2: folders, then files with their sizes; a folder opens; the back row goes up one level. */
	@Test
	public void browsingOpensFoldersAndTheBackRowGoesUp() {
		DocCategoryAct module = openModule(0);
		// Module 0's list begins with the back row 返回上一级, which rows leaves out of every list
		// compared below.
		assertEquals("返回上一级", rowText(list(module, R.id.lv_dcc), 0));
		assertEquals(Arrays.asList("技术文档", "培训资料", "公司简介.txt(70.0B)"), rows(module));
		// tap waits for the opened folder to load, so the next assertion already reads its
		// contents.
		tap(module, "技术文档");
		assertEquals(Arrays.asList("接口说明", "开发规范.txt(57.0B)", "接口文档.doc(51.0B)"), rows(module));
		tap(module, "接口说明");
		assertEquals(Arrays.asList("接口列表.xls(38.0B)"), rows(module));
		// Each back tap goes up one level: from 接口说明 to 技术文档, then to the module's root.
		tap(module, "返回上一级");
		assertEquals(Arrays.asList("接口说明", "开发规范.txt(57.0B)", "接口文档.doc(51.0B)"), rows(module));
		tap(module, "返回上一级");
		assertEquals(Arrays.asList("技术文档", "培训资料", "公司简介.txt(70.0B)"), rows(module));
	}

	/** While a folder, a search or the shared files of a user load, the list holds none of the rows it showed. */
	@Test
	public void aLoadingListHoldsNoRowsItShowed() {
		DocCategoryAct mine = openModule(4);
		// Row 1 of the personal cabinet is its folder 我的文档; tapAndWait checks the list empties at
		// once and returns only when the folder's rows have arrived.
		assertEquals(Arrays.asList("工作周报.txt(33.0B)"), rows(tapAndWait(mine, 1)));
		((TextView) mine.findViewById(R.id.edt_file_name_for_search)).setText("我的");
		// The search clears the list before its answer, checked here before loaded lets the answer
		// in.
		mine.findViewById(R.id.iv_dcc).performClick();
		assertEquals(Arrays.asList(), rows(mine));
		assertEquals(Arrays.asList("我的文档"), rows(loaded(mine)));

		// The share button lists the users who share; row 0 opens that user's shared folders.
		mine.findViewById(R.id.btn_doc_share).performClick();
		DocShareContactAct users = loaded(next(mine, DocShareContactAct.class));
		tapRow(list(users, R.id.lv_dc_share_contacts), 0);
		DocShareDocAct shared = loaded(next(users, DocShareDocAct.class));
		assertEquals(Arrays.asList("需求", "需求说明.doc(36.0B)"), rows(tapAndWait(shared, 1)));
		// Row 0 is the back row, so this load goes up a level and also starts from an empty list.
		assertEquals(Arrays.asList("项目资料"), rows(tapAndWait(shared, 0)));
	}

	/** Job 3: a search by name lists the matching folders, then files, of the whole module; a folder found opens. */
	@Test
	public void searchListsMatchingFoldersAndFiles() {
		DocCategoryAct module = openModule(0);
		search(module, "接口");
		assertEquals(Arrays.asList("接口说明", "接口文档.doc(51.0B)", "接口列表.xls(38.0B)"), rows(module));
		// The search box is emptied once the search has run.
		assertEquals("", text(module, R.id.edt_file_name_for_search));
		tap(module, "接口说明");
		assertEquals(Arrays.asList("接口列表.xls(38.0B)"), rows(module));
		search(module, "没有这个");
		// A search with no match gives an empty list and a toast.
		assertEquals(Arrays.asList(), rows(module));
		assertEquals("没有符合条件的记录", lastToast());
	}

	/** Taps the row (0 the back row): before the answer comes the list holds no rows; then its rows show. */
	private static <T extends Activity> T tapAndWait(T act, int position) {
		ListView lv = list(act, R.id.lv_dcc);
		// Unlike tap, the child index is not offset by getFirstVisiblePosition, so the row must be
		// among the first shown children.
		lv.performItemClick(lv.getChildAt(position), position, position);
		// Checked before loaded lets the answer arrive, so it sees the list as it is while the
		// request is pending.
		assertEquals(Arrays.asList(), rows(act));
		return loaded(act);
	}

	/** Job 4: 查阅 opens the server's page of the file (a ppt offers download instead); 下载 saves its bytes. */
	@Test
	public void aFileIsViewedOnlineAndDownloaded() throws Exception {
		DocCategoryAct module = openModule(0);
		// tap returns the activity once loaded, so the calls chain: into 技术文档, then onto the
		// file's row, which brings up its menu.
		tap(tap(module, "技术文档"), "接口文档.doc");
		pick("查阅");
		// The viewer starts asynchronously; waiting for a queued start keeps next from finding
		// none.
		waitUntil(() -> shadowOf(module).peekNextStartedActivity() != null);
		HtmlBrowseAct page = next(module, HtmlBrowseAct.class);
		String url = shadowOf((WebView) page.findViewById(R.id.wv_html_content)).getLastLoadedUrl();
		// The viewer loads the server's page for file 13, and the page's text is then fetched over
		// HTTP to check its content.
		assertEquals("http://" + address() + "/OAapp/view/13.html", url);
		try (InputStream in = new URL(url).openStream()) {
			// With the \A delimiter Scanner.next returns the whole stream as one string.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("接口一览"));
		}

		// 700000 bytes from a fixed seed replace file 12's content, so its row reads 683.6KB
		// (700000 / 1024 = 683.59) and the download is compared byte for byte.
		byte[] bytes = new byte[700000];
		new Random(7).nextBytes(bytes);
		Files.setBytes(server.store.row("files", "12"), bytes);
		// Leaving and entering 技术文档 again reloads the folder, so the new size is listed.
		tap(module, "返回上一级");
		tap(module, "技术文档");
		tap(module, "开发规范.txt(683.6KB)");
		pick("下载");
		// Downloads go into 协同OA系统 on the external storage that DocSteps mounts before each test.
		File saved = new File(Environment.getExternalStorageDirectory(), "协同OA系统/开发规范.txt");
		assertEquals("文件已下载到" + saved + "，是否打开？", prompt("文件已下载到"));
		tapInDialog(R.id.btn_dialog_ok);
		// Confirming the prompt starts an ACTION_VIEW intent for the saved file.
		assertEquals(Intent.ACTION_VIEW, shadowOf(module).getNextStartedActivity().getAction());
		assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(saved.toPath()));

		tap(module, "返回上一级");
		tap(module, "培训资料");
		tap(module, "新员工培训.ppt");
		pick("查阅");
		prompt("该文件不能在线查阅");
		// A ppt is not viewable online: 查阅 only prompts, and no activity starts.
		assertNull(shadowOf(module).getNextStartedActivity());
	}

	/** Job 5: 个人文件柜's shared files: the users who share, their shared folders, browsing them. */
	@Test
	public void sharedFilesListTheirUsersThenTheirFolders() {
		DocCategoryAct mine = openModule(4);
		mine.findViewById(R.id.btn_doc_share).performClick();
		DocShareContactAct users = loaded(next(mine, DocShareContactAct.class));
		ListView lv = list(users, R.id.lv_dc_share_contacts);
		// Exactly two users share files, listed as 李四 then 王五.
		assertEquals(2, lv.getCount());
		assertEquals("李四", rowText(lv, 0));
		assertEquals("王五", rowText(lv, 1));
		tapRow(lv, 0);
		DocShareDocAct shared = loaded(next(users, DocShareDocAct.class));
		// The title names the user picked in the row tapped.
		assertEquals("李四共享的文件", text(shared, R.id.tv_navigation_second));
		assertEquals(Arrays.asList("项目资料"), rows(shared));
		tap(shared, "项目资料");
		assertEquals(Arrays.asList("需求", "需求说明.doc(36.0B)"), rows(shared));
		tap(shared, "需求");
		assertEquals(Arrays.asList("用户故事.txt(51.0B)"), rows(shared));
		tap(shared, "返回上一级");
		// Two back taps from 需求 return to the user's top level, which lists 项目资料 again.
		tap(shared, "返回上一级");
		assertEquals(Arrays.asList("项目资料"), rows(shared));

		shared.findViewById(R.id.btn_navigation).performClick();
		// The navigation button leads to a newly loaded personal cabinet, not back to the list of
		// users.
		DocCategoryAct back = loaded(next(shared, DocCategoryAct.class));
		assertEquals("个人文件柜", text(back, R.id.tv_navigation_second));
		assertEquals(Arrays.asList("我的文档"), rows(back));
	}
}
