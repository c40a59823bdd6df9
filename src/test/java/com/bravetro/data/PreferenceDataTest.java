package com.bravetro.data;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceDataTest {

	/** A typed preference store, as a subclass would write one. */
	static class UserPrefs extends PreferenceData {
		UserPrefs(Context context, String group) {
			super(context, group);
		}

		void setUser(String user) {
			getSharedPreferencesEditor().putString("user", user).commit();
		}

		String getUser() {
			return getSharedPreferences().getString("user", "");
		}
	}

	/** Values go to the preferences named by the group, private to the app, and only there. */
	@Test
	public void subclassStoresInItsNamedPreferences() {
		Context context = RuntimeEnvironment.getApplication();
		new UserPrefs(context, "login").setUser("zhangsan");
		assertEquals("zhangsan", new UserPrefs(context, "login").getUser());
		assertEquals("zhangsan", context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("user", null));
		assertEquals("", new UserPrefs(context, "other").getUser());
		assertFalse(context.getSharedPreferences("other", Context.MODE_PRIVATE).contains("user"));
	}
}
