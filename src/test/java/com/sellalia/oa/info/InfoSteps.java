package com.sellalia.oa.info;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.common.FileListAct;
import com.sellalia.oa.ui.contact.ContactCategoryAct;
import com.sellalia.oa.ui.info.InfoAct;
import com.sellalia.oa.ui.info.InfoCategoryAct;
import com.sellalia.oa.ui.info.InfoDetailAct;
import com.sellalia.oa.ui.info.InfoMsgCreateAct;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The info center's steps as a user takes them: the menu, a category's list, a message, a reply. */
public abstract class InfoSteps extends AppTest {

	/** The device's external storage: mounted, with room to spare. */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** From home, 信息中心 with its counts loaded. */
	public static InfoAct openInfo(HomeAct home) {
		InfoAct info = fromHome(home, 0, InfoAct.class);
		waitUntil(() -> list(info, R.id.list_info_category).getCount() == 6);
		return info;
	}

	/** A category (its row in InfoAct) with its first page loaded. */
	public static InfoCategoryAct openCategory(InfoAct info, int row) {
		tapRow(list(info, R.id.list_info_category), row);
		return loaded(next(info, InfoCategoryAct.class));
	}

	InfoCategoryAct openCategory(int row) {
		return openCategory(openInfo(login()), row);
	}

	/** The message at a position of the list (the header is position 0), its details loaded. */
	public static InfoDetailAct openMessage(InfoCategoryAct category, int position) {
		tapRow(list(category, R.id.lv_icc), position);
		return loaded(next(category, InfoDetailAct.class));
	}

	/** Taps a button of a message (reply, reply all, forward) and returns the filled-in form. */
	public static InfoMsgCreateAct compose(InfoDetailAct detail, int button) {
		detail.findViewById(button).performClick();
		return loaded(next(detail, InfoMsgCreateAct.class));
	}

	/** Taps send and waits for the form to close. */
	static void send(InfoMsgCreateAct form) {
		form.findViewById(R.id.btn_iccr_send).performClick();
		waitUntil(() -> form.isFinishing());
	}

	/** Picks receivers (rows of the company book) for a form: 接收人, tick them, 确定. */
	static void pickInBook(InfoMsgCreateAct form, int... rows) {
		form.findViewById(R.id.btn_iccr_receiver).performClick();
		ContactCategoryAct book = loaded(next(form, ContactCategoryAct.class));
		for (int row : rows)
			tapRow(list(book, R.id.lv_contact), row);
		book.findViewById(R.id.btn_cc_ok).performClick();
		returnResult(form, book);
	}

	/** The message stored last. */
	Map<String, String> lastMessage() {
		List<Map<String, String>> all = server.store.rows("messages");
		return all.get(all.size() - 1);
	}

	/** Taps a row of a list that is on screen, as a finger does (so a context menu can open). */
	static void tapShown(ListView list, int position) {
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** A file under the device's external storage. */
	static File device(String path, byte[] bytes) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), bytes);
		return f;
	}

	/** From a form: 添加 > 本地文件, then the folder and the file tapped and 上传 picked in FileListAct. */
	static FileListAct attachLocal(InfoMsgCreateAct form, String folder, String name) {
		form.findViewById(R.id.btn_iccr_add).performClick();
		pick("本地文件");
		FileListAct files = next(form, FileListAct.class);
		tapShown(list(files, R.id.file_list), position(files, folder));
		tapShown(list(files, R.id.file_list), position(files, name));
		pick("上传");
		return files;
	}

	private static int position(FileListAct files, String name) {
		ListView lv = list(files, R.id.file_list);
		for (int i = 0; i < lv.getCount(); i++)
			if (rowText(lv, i).startsWith(name))
				return i;
		throw new AssertionError("no " + name);
	}

	/** The activity one started from a background task, once it has started it. */
	static <T extends Activity> T nextWhenStarted(Activity from, Class<T> type) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	/** The activity one goes to when it finishes after a background task. */
	static <T extends Activity> T nextWhenFinished(Activity from, Class<T> type) {
		waitUntil(() -> from.isFinishing());
		return next(from, type);
	}

	/** The prompt shown last once its message starts with the text; its OK button is then tapped. */
	static void confirm(String message) {
		prompt(message);
		tapInDialog(R.id.btn_dialog_ok);
	}

	/** The texts of the message rows of a category's list (without its header and footer). */
	static String rows(InfoCategoryAct category) {
		ListView lv = list(category, R.id.lv_icc);
		StringBuilder b = new StringBuilder();
		for (int i = 1; i < lv.getCount() - 1; i++)
			b.append(rowText(lv, i)).append('\n');
		return b.toString();
	}
}
