/*
 * Finds the launcher activity through the package manager's launch intent instead of naming a
 * class, then builds it with that intent. It checks that the four login controls are visible,
 * shown and enabled.
 */
package com.sellalia.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {

	/** The launcher activity that the manifest names opens with the address, user and password fields and the login button. */
	@Test
	public void launcherShowsLoginForm() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.sellalia.oa");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity act = Robolectric.buildActivity(type, launch).setup().get();
		for (int id : new int[] { R.id.edt_url, R.id.edt_uname, R.id.edt_pwd, R.id.btn_login }) {
			View v = act.findViewById(id);
			assertEquals(View.VISIBLE, v.getVisibility());
			// isShown also needs every ancestor to be visible, so it catches a field that its
			// parent hides even when the field's own visibility is VISIBLE.
			assertTrue(v.isShown() && v.isEnabled());
		}
	}
}
