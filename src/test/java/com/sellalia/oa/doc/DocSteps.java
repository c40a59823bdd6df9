package com.sellalia.oa.doc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.doc.DocAct;
import com.sellalia.oa.ui.doc.DocCategoryAct;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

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
		tapRow(list(home, R.id.list_info_category), 4);
		DocAct docs = next(home, DocAct.class);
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

	/** Picks an item of the menu shown last (a file's 查阅 / 下载). */
	static void pick(String item) {
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView lv = ((android.app.AlertDialog) menu).getListView();
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getAdapter().getItem(i).toString().equals(item)) {
				lv.performItemClick(lv.getChildAt(i), i, i);
				return;
			}
		throw new AssertionError("no " + item);
	}

	/** The message of the prompt shown last, once one shows the text at its start. */
	static String prompt(String start) {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_message) != null
				&& text(ShadowDialog.getLatestDialog(), R.id.txt_dialog_message).startsWith(start));
		return text(ShadowDialog.getLatestDialog(), R.id.txt_dialog_message);
	}

	static <T extends Activity> T loaded(T act) {
		waitUntil(() -> act.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
		return act;
	}

	static ListView list(Activity act, int id) {
		return (ListView) act.findViewById(id);
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
