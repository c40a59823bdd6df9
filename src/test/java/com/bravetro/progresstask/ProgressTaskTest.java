/*
 * Tests SpinnerProgressTask and HorizontalProgressTask under Robolectric. Each task's
 * doInBackground runs on a real worker thread and blocks on the semaphore go, so a test can
 * inspect the dialog while the work is still running before it releases the worker. Callbacks are
 * posted to the main looper, and waitUntil runs that looper until a condition holds. The anonymous
 * spinner task records what reached it in the fields delivered and dismissed, which the assertions
 * then read. waitUntil is also used by other tests through a static import.
 */
package com.bravetro.progresstask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.bravetro.utils.ReflectUtil;
import com.sellalia.oa.R;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressTaskTest {

	/**
	 * JUnit makes a new test instance per test, so each test gets its own set-up Activity to host
	 * the dialog.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Starts with zero permits, so a worker that acquires it waits until the test calls release.
	 */
	private final Semaphore go = new Semaphore(0);
	/**
	 * Stays null unless onPostExecute runs, so null after a cancellation shows that no result was
	 * delivered.
	 */
	private String delivered;
	private boolean dismissed;

	/** Runs the main looper until the condition holds (the work runs on a real thread). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Checks every 20 ms for up to 10 s, idling the main looper each time so that posted
		// callbacks run. The final assert fails after the timeout instead of letting the test
		// hang.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	private SpinnerProgressTask<String, String> spinner() {
		return new SpinnerProgressTask<String, String>(activity, R.string.loading, R.string.prompt) {
			@Override
			protected String doInBackground(String... params) {
				// Holds the task in its running state until the test releases the semaphore.
				go.acquireUninterruptibly();
				return "done " + params[0];
			}

			@Override
			protected void onPostExecute(String result) {
				// Calls super first so the base class's end-of-work handling still runs before the
				// result is recorded.
				super.onPostExecute(result);
				delivered = result;
			}

			@Override
			protected void onDismiss() {
				// Read by the cancellation test to confirm the dismiss hook fired.
				dismissed = true;
			}
		};
	}

	/** The spinner dialog shows its message and title while the work runs, and goes at the end. */
	@Test
	public void spinnerShowsWhileWorkingAndDismissesAtTheEnd() throws Exception {
		SpinnerProgressTask<String, String> task = spinner();
		task.execute("x");
		// onPreExecute runs on the calling thread, so the dialog is already showing when execute
		// returns.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("正在加载...", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		// Lets doInBackground return, giving "done " + "x" = "done x".
		go.release();
		waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("done x", delivered);
		assertFalse(dialog.isShowing());
	}

	/** Dismissing the dialog while it works calls onDismiss and cancels the task: no result. */
	@Test
	public void dismissingTheDialogCancelsTheTask() throws Exception {
		SpinnerProgressTask<String, String> task = spinner();
		task.execute("x");
		// Dismisses the dialog while the worker is still blocked. The idle that follows runs the
		// dismiss handling on the main thread.
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dismissed && task.isCancelled());
		// A cancelled AsyncTask gets onCancelled in place of onPostExecute, so delivered stays
		// null once it finishes.
		go.release();
		waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(delivered);
	}

	/** The bar shows "count/total" once a total is published, and is dismissed at the end. */
	@Test
	public void horizontalShowsCountAndTotal() throws Exception {
		// Publishes a total of 50 and a progress of 10 before blocking, which fixes the mid-work
		// state the test checks.
		AsyncTask<Void, ?, ?> task = new HorizontalProgressTask<Void, String>(activity, "下载", 0) {
			@Override
			protected String doInBackground(Void... params) {
				publishProgressTotal(50);
				publishProgress(10);
				go.acquireUninterruptibly();
				publishProgress(50);
				return "ok";
			}
		}.execute();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Progress updates arrive through the main looper, so the test waits here before reading
		// the bar.
		waitUntil(() -> dialog.getProgress() == 10);
		// ProgressDialog has no public getter for its "count/total" text, so the private TextView
		// is read by reflection.
		assertEquals("10/50", ((TextView) ReflectUtil.getFieldValue(dialog, "mProgressNumber")).getText().toString());
		assertEquals(50, dialog.getMax());
		go.release();
		waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		// The final publishProgress(50) was delivered before the task finished.
		assertEquals(50, dialog.getProgress());
		assertFalse(dialog.isShowing());
	}
}
