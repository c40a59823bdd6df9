package com.sellalia.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.LoginAct;

import java.time.Duration;
import java.util.concurrent.Callable;

import oastub.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The base of the tests: a fresh OA server replacement (stubs/) for each test, and the steps a user
 * takes: logging in from the launcher, following the screens the app starts and waiting for them to
 * load, reading texts and lists, tapping, scrolling and pulling lists, picking in menus, confirming.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected OaServer server;

	@Before
	public void startServer() throws Exception {
		server = OaServer.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected String address() {
		return "127.0.0.1:" + server.port();
	}

	/** Idles the main looper until the condition holds (background tasks run on real threads). */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				if (System.currentTimeMillis() > end)
					fail("timed out waiting");
				Thread.sleep(30);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the screen lay itself out (runs what the main looper has due in the next 100 ms). */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Waits until the screen's loading block (rl_loading) is gone, or shows its fail view, and lets the
	 * screen lay itself out.
	 */
	protected static <T extends Activity> T loaded(T act) {
		waitUntil(() -> act.findViewById(R.id.rl_loading).getVisibility() == View.GONE || failed(act));
		idle();
		return act;
	}

	/** Whether the screen shows its load-fail view: 加载失败 with its retry button (iv_loading). */
	protected static boolean failed(Activity act) {
		return act.findViewById(R.id.iv_loading).getVisibility() == View.VISIBLE;
	}

	/** Opens the launcher, types the address, user and password, and taps the login button. */
	protected LoginAct typeLogin(String user, String pwd) {
		return typeLogin(address(), user, pwd);
	}

	protected static LoginAct typeLogin(String url, String user, String pwd) {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) login.findViewById(R.id.edt_url)).setText(url);
		((EditText) login.findViewById(R.id.edt_uname)).setText(user);
		((EditText) login.findViewById(R.id.edt_pwd)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Logs in and returns the home screen, its menu loaded. */
	protected HomeAct login(String user, String pwd) {
		LoginAct login = typeLogin(user, pwd);
		waitUntil(() -> login.isFinishing());
		HomeAct home = next(login, HomeAct.class);
		waitUntil(() -> list(home, R.id.list_info_category).getCount() > 0);
		return home;
	}

	protected HomeAct login() {
		return login("zhangsan", "123456");
	}

	/** From home, the screen the module in that row of its menu opens (0 信息中心, 1 日程安排, 2 任务中心, 3 审批管理, 4 知识中心, 5 通讯录). */
	protected static <T extends Activity> T fromHome(HomeAct home, int row, Class<T> type) {
		tapRow(list(home, R.id.list_info_category), row);
		return next(home, type);
	}

	/** The activity the given one started last, created and shown as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result a finished activity set back to the activity that started it for that result. */
	protected static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The list view of that id on the screen. */
	protected static ListView list(Activity act, int id) {
		return (ListView) act.findViewById(id);
	}

	/** Taps a row of a list as the user would. */
	protected static void tapRow(ListView list, int position) {
		shadowOf(list).populateItems();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	/** The texts a row of a list shows, joined by spaces. */
	protected static String rowText(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list)).trim();
	}

	/** The texts a view shows, each followed by a space. */
	public static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The text a view shows: a text view's own, or the texts of a group's views joined by single spaces. */
	protected static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		assertNotNull("no view", v);
		return texts(v).trim().replaceAll("\\s+", " ");
	}

	protected static String text(Activity act, int id) {
		return text(act.findViewById(id));
	}

	protected static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	protected static String text(Dialog dialog, int id) {
		return text(dialog.findViewById(id));
	}

	/** Scrolls the list to its last row, as a fling to the end does. */
	protected static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		idle();
	}

	/** Drags the list down from its top and lets go, as a user refreshes it. */
	protected static void pull(ListView list) {
		list.setSelection(0);
		idle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 450; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	/** Scrolls the list to its end and pulls it while the server holds its answers: a pull as the next page loads. */
	protected void pullWhileNextPageLoads(ListView list) {
		synchronized (server.store) {
			scrollToEnd(list);
			pull(list);
		}
	}

	/** Opens the dropdown and chooses the entry with this text. */
	protected static void choose(AutoCompleteTextView dropdown, String text) {
		dropdown.performClick();
		idle();
		ListAdapter a = dropdown.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i).toString().equals(text)) {
				dropdown.setListSelection(i);
				dropdown.performCompletion();
				return;
			}
		}
		throw new AssertionError("no " + text + " in the dropdown");
	}

	/** Picks the item with this text in the menu or list dialog shown last. */
	protected static void pick(String item) {
		waitUntil(() -> menu() != null && ShadowDialog.getLatestDialog().isShowing() && menu().getCount() > 0);
		ListView lv = menu();
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getCount(); i++)
			if (rowText(lv, i).equals(item)) {
				lv.performItemClick(lv.getChildAt(i), i, i);
				return;
			}
		throw new AssertionError("no " + item);
	}

	private static ListView menu() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (!(d instanceof AlertDialog))
			return null;
		return ((AlertDialog) d).getListView() != null ? ((AlertDialog) d).getListView() : (ListView) d.findViewById(R.id.lv_dialog);
	}

	/** The message of the prompt shown last, once one shows the text at its start. */
	protected static String prompt(String start) {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_message) != null
				&& text(ShadowDialog.getLatestDialog(), R.id.txt_dialog_message).startsWith(start));
		return text(ShadowDialog.getLatestDialog(), R.id.txt_dialog_message);
	}

	/** Taps the given button of the dialog shown last. */
	protected static void tapInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		View button = dialog.findViewById(id);
		button.performClick();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
