/*
 * Creates a task from start to finish. It writes a text file to the device storage, fills the task
 * form, attaches the file through the file list's upload, and picks 吴九 from the company book as
 * performer. After saving, it checks the stored task row, the uploaded file's bytes, and that 吴九
 * sees the task in 任务待办. The steps come from ScheduleSteps and ToReadTest.
 */
package com.sellalia.oa.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sellalia.oa.R;
import com.sellalia.oa.process.ToReadTest;
import com.sellalia.oa.ui.common.FileListAct;
import com.sellalia.oa.ui.contact.ContactCategoryAct;
import com.sellalia.oa.ui.process.ProcessTaskListAct;
import com.sellalia.oa.ui.schedule.ScheduleAct;
import com.sellalia.oa.ui.schedule.ScheduleTaskAct;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** Creating a task (新建任务). */
public class ScheduleTaskTest extends ScheduleSteps {

	/** Job 6: title, content, period, a performer picked in the company book and a file from the device; the performer sees the task in 任务待办. */
	@Test
	public void createTaskWithLocalFile() throws Exception {
		// Storage must be reported as mounted for the file list to read the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), "周报.txt");
		// The text is ten characters of three UTF-8 bytes each, so 30 bytes, which is why the file
		// list shows 周报.txt(30.0B).
		Files.write(file.toPath(), "本周完成了客户回访。".getBytes(StandardCharsets.UTF_8));

		ScheduleAct center = center(login());
		center.findViewById(R.id.btn_sche_create_task).performClick();
		ScheduleTaskAct task = next(center, ScheduleTaskAct.class);
		// Both the creator label and the performer button start as the logged-in user.
		assertEquals("张三", text(task, R.id.tv_stc_fpr));
		assertEquals("张三", text(task, R.id.btn_stc_dbr));
		((EditText) task.findViewById(R.id.edt_stc_rwbt)).setText("编写年度总结");
		((EditText) task.findViewById(R.id.edt_stc_content)).setText("总结本部门一年的工作。");
		pickDate(task, R.id.edt_st_start_date, 2026, 12, 17);
		pickTime(task, R.id.edt_st_start_time, 9, 0);
		pickDate(task, R.id.edt_st_end_date, 2026, 12, 30);
		pickTime(task, R.id.edt_st_end_time, 18, 0);

		menu(task.findViewById(R.id.btn_stc_addFile), "本地文件");
		FileListAct files = next(task, FileListAct.class);
		ListView list = list(files, R.id.file_list);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(texts(list).indexOf("周报.txt(30.0B)"));
		// The item click has already opened the context menu, so the button is null; 上传 uploads
		// the file and closes the list.
		menu(null, "上传");
		waitUntil(() -> files.isFinishing());
		// Passes the finished file list's result back to the task form, which adds the file to
		// ll_stc_files.
		returnResult(task, files);
		LinearLayout attached = (LinearLayout) task.findViewById(R.id.ll_stc_files);
		assertEquals(1, attached.getChildCount());
		assertEquals("周报.txt(30.0B)", text(attached, R.id.tv_iccfa_file));

		task.findViewById(R.id.btn_stc_dbr).performClick();
		ContactCategoryAct book = loaded(next(task, ContactCategoryAct.class));
		ListView people = list(book, R.id.lv_contact);
		// Adds 1 because texts leaves out the header row that tapRow's list position counts.
		tapRow(people, texts(people).indexOf("吴九 技术部 13800000007") + 1);
		returnResult(task, book);
		assertEquals("吴九", text(task, R.id.btn_stc_dbr));

		task.findViewById(R.id.btn_stc_save).performClick();
		waitUntil(() -> task.isFinishing());
		loaded(next(task, ScheduleAct.class));
		List<Map<String, String>> tasks = server.store.where("tasks", "performer", "7");
		assertEquals(1, tasks.size());
		Map<String, String> t = tasks.get(0);
		assertEquals("编写年度总结", t.get("title"));
		assertEquals("总结本部门一年的工作。", t.get("content"));
		assertEquals("1", t.get("creator"));
		assertEquals("2026-12-17 09:00", t.get("begin"));
		assertEquals("2026-12-30 18:00", t.get("end"));
		// The task's files field is a ";id;" list; stripping the semicolons yields the id only
		// because one file is attached.
		Map<String, String> stored = server.store.row("files", t.get("files").replace(";", ""));
		assertEquals("周报.txt", stored.get("name"));
		assertEquals("本周完成了客户回访。", new String(oastub.Files.bytes(stored), StandardCharsets.UTF_8));

		// Row 3 of the process center must read 任务待办(1) for wujiu, the performer.
		ProcessTaskListAct taskList = ToReadTest.fromCenter(login("wujiu", "123456"), 3, "任务待办(1)", ProcessTaskListAct.class);
		assertTrue(ToReadTest.titles(taskList).contains("编写年度总结"));
	}
}
