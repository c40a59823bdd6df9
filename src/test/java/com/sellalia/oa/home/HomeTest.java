/*
 * Checks login, the home menu, remembered credentials, logging out and the full-version link, each
 * driven through the login screen against the test server. Results are read from the last toast,
 * the fields of a freshly built LoginAct and the queue of started activities.
 */
package com.sellalia.oa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.sellalia.oa.App;
import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.LoginAct;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

	@Test
	public void loginOpensHomeWithTheUsersCounts() {
		HomeAct home = login();
		assertEquals("张三", text(home, R.id.tv_head_user));
		// After login both logo files exist with content, and the header shows a bitmap.
		assertTrue(new File(App.bigLogoPath).length() > 0);
		assertTrue(new File(App.smallLogoPath).length() > 0);
		assertTrue(((ImageView) home.findViewById(R.id.iv_head_app)).getDrawable() instanceof BitmapDrawable);
		ListView menu = list(home, R.id.list_info_category);
		// The counts in parentheses come from the user's data; 知识中心, 通讯录 and 进入完整版 carry none.
		String[] rows = { "信息中心(2)", "日程安排(2)", "任务中心(1)", "审批管理(1)", "知识中心", "通讯录", "进入完整版" };
		assertEquals(rows.length, menu.getCount());
		for (int i = 0; i < rows.length; i++)
			assertEquals(rows[i], rowText(menu, i));
	}

	@Test
	public void refusedLoginsLeaveTheFormUsable() {
		// Each case holds address, user name, password and the expected toast; startsWith lets the
		// toast carry more text after it.
		String[][] cases = { { "", "zhangsan", "123456", "服务器地址不能为空" }, { address(), "", "123456", "用户名不能为空" },
				{ address(), "zhangsan", "", "密码不能为空" }, { address(), "zhangsan", "wrong", "用户名或密码错误" } };
		for (String[] c : cases) {
			LoginAct login = typeLogin(c[0], c[1], c[2]);
			waitUntil(() -> lastToast() != null && lastToast().startsWith(c[3]));
			assertTrue(login.findViewById(R.id.btn_login).isEnabled());
			assertTrue(login.findViewById(R.id.edt_pwd).isEnabled());
			// A refused login starts no screen.
			assertNull(shadowOf(login).getNextStartedActivity());
		}
		// With the server stopped, the next login fails to connect and the button stays enabled.
		server.stop();
		LoginAct login = typeLogin("zhangsan", "123456");
		waitUntil(() -> lastToast().startsWith("连接服务器失败"));
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
	}

	@Test
	public void rememberedLoginIsPrefilledOnTheNextStart() {
		login();
		// A LoginAct built after a login shows its fields prefilled from what that login
		// remembered.
		LoginAct again = Robolectric.buildActivity(LoginAct.class).setup().get();
		assertEquals(address(), text(again, R.id.edt_url));
		assertEquals("zhangsan", text(again, R.id.edt_uname));
		assertEquals("123456", text(again, R.id.edt_pwd));

		LoginAct forget = typeLogin("lisi", "123456");
		((CheckBox) forget.findViewById(R.id.chk_rpwd)).setChecked(false);
		forget.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> forget.isFinishing());
		LoginAct last = Robolectric.buildActivity(LoginAct.class).setup().get();
		assertEquals(address(), text(last, R.id.edt_url));
		assertEquals("", text(last, R.id.edt_uname));
		assertEquals("", text(last, R.id.edt_pwd));
	}

	@Test
	public void logOutReturnsToLoginAndBackClosesTheApp() {
		HomeAct home = login();
		home.findViewById(R.id.btn_head_exit).performClick();
		// Exit asks for confirmation; its OK finishes home and opens LoginAct.
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> home.isFinishing());
		next(home, LoginAct.class);

		HomeAct again = login();
		again.onBackPressed();
		// Confirming back on home finishes it without starting any other screen.
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void fullVersionLogsOutAndOpensTheServersPage() throws Exception {
		HomeAct home = login();
		// Row 6 is 进入完整版; it finishes home and starts an ACTION_VIEW intent for the server's page.
		tapRow(list(home, R.id.list_info_category), 6);
		waitUntil(() -> home.isFinishing());
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://" + address() + "/OAapp/wap/index.html", view.getDataString());
		try (InputStream in = new URL(view.getDataString()).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("完整版"));
		}
		// The current user is still set after the full version opens.
		assertNotNull(App.CURR_USER);
	}
}
