package com.sellalia.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.LoginAct;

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
 * takes: logging in from the launcher, following the screens the app starts, tapping, confirming.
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
		waitUntil(() -> ((ListView) home.findViewById(R.id.list_info_category)).getCount() > 0);
		return home;
	}

	protected HomeAct login() {
		return login("zhangsan", "123456");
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
