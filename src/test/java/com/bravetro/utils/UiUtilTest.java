/*
 * Tests three UI helpers against a Robolectric activity: alert dialogs and toasts, the window's
 * soft-input mode, and vibration gated by a stored on/off flag. Each dialog button click is
 * followed by idling the main looper, so the dismissal and the listener have run before the
 * assertions read them.
 */
package com.bravetro.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.oa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** AlertUtil, SoftInputUtil, VibrationUtil. */
@RunWith(RobolectricTestRunner.class)
public class UiUtilTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own activity; setup() takes
	 * it through create, start and resume so dialogs can attach to its window.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Without this idle, isShowing and the recorded button could still show the state from
		// before the click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialogs show at once with their title, message or view and buttons; toasts are long. */
	@Test
	public void alertUtilShowsDialogsAndToasts() {
		// The lambda records the button constant in a one-element array, because a captured local
		// must be effectively final.
		int[] clicked = new int[1];
		DialogInterface.OnClickListener listener = (dialog, which) -> clicked[0] = which;
		AlertDialog ok = AlertUtil.alert(activity, "提示", "已保存", "确定", listener);
		assertTrue(ok.isShowing());
		assertEquals("提示", shadowOf(ok).getTitle().toString());
		assertEquals("已保存", shadowOf(ok).getMessage().toString());
		// The single-button form leaves the negative button hidden, so only the positive button
		// can close this dialog.
		assertEquals(View.GONE, ok.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		click(ok, AlertDialog.BUTTON_POSITIVE);
		assertEquals(AlertDialog.BUTTON_POSITIVE, clicked[0]);
		assertFalse(ok.isShowing());

		TextView body = new TextView(activity);
		AlertDialog both = AlertUtil.alert(activity, "删除", body, "确定", null, "取消", listener);
		assertSame(body, shadowOf(both).getView());
		assertEquals("取消", both.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(both, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(AlertDialog.BUTTON_NEGATIVE, clicked[0]);

		AlertUtil.toast(activity, R.string.no_sdcard);
		assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
		AlertUtil.toast(activity, "完成");
		assertEquals("完成", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	/** The activity's window keeps the soft keyboard hidden. */
	@Test
	public void softInputUtilHidesTheKeyboard() {
		SoftInputUtil.hideSoftInput(activity);
		// Masking with SOFT_INPUT_MASK_STATE keeps only the state bits, so the check holds
		// whatever adjust mode the window also carries.
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
				activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
	}

	/** Enabled (also when never set): one 50/50 ms pattern; disabled: no vibration. */
	@Test
	public void vibrationUtilVibratesOnlyWhenEnabled() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// This is true before any call to set, so the stored flag defaults to enabled;
		// setVibrateEnabled returns true when the write succeeds.
		assertTrue(VibrationUtil.getVibrateEnabled(activity));
		assertTrue(VibrationUtil.setVibrateEnabled(activity, false));
		VibrationUtil.playVibrate(activity);
		assertFalse(shadowOf(vibrator).isVibrating());

		VibrationUtil.setVibrateEnabled(activity, true);
		VibrationUtil.playVibrate(activity);
		assertTrue(shadowOf(vibrator).isVibrating());
		// In the pattern {50, 50}, the first 50 ms is a pause and the second is the buzz; a repeat
		// index of -1 plays the pattern once.
		assertArrayEquals(new long[] { 50, 50 }, shadowOf(vibrator).getPattern());
		assertEquals(-1, shadowOf(vibrator).getRepeat());
	}
}
