package com.sellalia.oa.doc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.info.InfoSteps;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.doc.DocAct;
import com.sellalia.oa.ui.doc.DocCategoryAct;
import com.sellalia.oa.ui.info.InfoDetailAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oastub.Files;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The document center's steps as a user takes them: the modules, a folder's list, a file's menu. */
abstract class DocSteps extends AppTest {

	/** The device's external storage: mounted, with room to spare. */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** From home, 知识中心 with its modules listed. */
	static DocAct openDocs(HomeAct home) {
		DocAct docs = fromHome(home, 4, DocAct.class);
		waitUntil(() -> list(docs, R.id.list_info_category).getCount() > 0);
		return docs;
	}

	/** A module (its row in DocAct), its root folder listed. */
	static DocCategoryAct openModule(DocAct docs, int row) {
		tapRow(list(docs, R.id.list_info_category), row);
		return loaded(next(docs, DocCategoryAct.class));
	}

	DocCategoryAct openModule(int row) {
		return openModule(openDocs(login()), row);
	}

	/** From home, 信息中心, the category (its row) and the message at that position of its list, its details shown. */
	static InfoDetailAct openMessage(HomeAct home, int category, int position) {
		return InfoSteps.openMessage(InfoSteps.openCategory(InfoSteps.openInfo(home), category), position);
	}

	/** 转存 of the first attachment in a screen's list of them: the modules to save into. */
	static DocAct dump(Activity screen, int files) {
		((LinearLayout) screen.findViewById(files)).getChildAt(0).performClick();
		pick("转存");
		DocAct docs = next(screen, DocAct.class);
		waitUntil(() -> list(docs, R.id.list_info_category).getCount() > 0);
		return docs;
	}

	/** Taps 保存 (in 转存) and waits for the answer: the screen closing, or a toast or prompt. */
	static void save(DocCategoryAct folder) {
		ShadowToast.reset();
		ShadowDialog.reset();
		folder.findViewById(R.id.btn_doc_share).performClick();
		waitUntil(() -> lastToast() != null || ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_message) != null);
	}

	/** The names of a folder's files in the store, and their bytes. */
	List<String> stored(String folder) {
		List<String> names = new ArrayList<String>();
		for (Map<String, String> e : server.store.where("docfiles", "folder", folder))
			names.add(server.store.row("files", e.get("file")).get("name"));
		return names;
	}

	byte[] storedBytes(String folder, String name) {
		for (Map<String, String> e : server.store.where("docfiles", "folder", folder))
			if (server.store.row("files", e.get("file")).get("name").equals(name))
				return Files.bytes(server.store.row("files", e.get("file")));
		throw new AssertionError("no " + name + " in folder " + folder);
	}

	/** Taps the row of the folder list that starts with the text (the back row is 返回上一级) and waits for what it loads. */
	static <T extends Activity> T tap(T act, String text) {
		ListView lv = list(act, R.id.lv_dcc);
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getCount(); i++) {
			if (rowText(lv, i).startsWith(text)) {
				lv.setSelection(i);
				shadowOf(lv).populateItems();
				lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, i);
				return loaded(act);
			}
		}
		throw new AssertionError("no row " + text + " in " + rows(act));
	}

	/** The rows of a folder list after its back row. */
	static List<String> rows(Activity act) {
		ListView lv = list(act, R.id.lv_dcc);
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i < lv.getCount(); i++)
			rows.add(rowText(lv, i));
		return rows;
	}

	/** Types a search and taps 搜索. */
	static void search(DocCategoryAct act, String text) {
		((TextView) act.findViewById(R.id.edt_file_name_for_search)).setText(text);
		act.findViewById(R.id.iv_dcc).performClick();
		loaded(act);
	}
}
