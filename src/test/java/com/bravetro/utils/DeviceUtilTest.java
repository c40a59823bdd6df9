package com.bravetro.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager.KeyguardLock;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Looper;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.bravetro.utils.DeviceUtil.ScreenOnOff;
import com.sellalia.oa.R;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The device's services: DeviceUtil, SMSUtil, ShortcutUtil. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	/** The ids and SIM state come from the device's services; the unique id falls back in turn. */
	@Test
	public void returnsTheDeviceIdsAndStates() {
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setDeviceId("imei");
		tm.setSimSerialNumber("iccid");
		tm.setSubscriberId("imsi");
		tm.setLine1Number("13800138000");
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("mac");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "aid");
		ShadowSystemProperties.override("ro.serialno", "serial");

		assertEquals("imei", DeviceUtil.getDeviceId(app));
		assertEquals("iccid", DeviceUtil.getSimSerialNumber(app));
		assertEquals("imsi", DeviceUtil.getPhoneSubscriberId(app));
		assertEquals("13800138000", DeviceUtil.getPhoneNumber(app));
		assertEquals("mac", DeviceUtil.getMacAddress(app));
		assertEquals("aid", DeviceUtil.getAndroidId(app));
		assertEquals("serial", DeviceUtil.getReflectedSerialNumber(app));
		assertEquals(TelephonyManager.SIM_STATE_READY, DeviceUtil.getSimState(app));
		assertTrue(DeviceUtil.isSimAvaiable(app, R.string.no_sdcard));
		tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(DeviceUtil.isSimAvaiable(app, R.string.no_sdcard));
		assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());

		assertEquals("imei", DeviceUtil.getUniqueId(app));
		tm.setDeviceId(null);
		assertEquals("mac", DeviceUtil.getUniqueId(app));
		shadowOf(wifi).setMacAddress(null);
		assertEquals("aid", DeviceUtil.getUniqueId(app));
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, null);
		assertEquals("iccid", DeviceUtil.getUniqueId(app));
	}

	private static Object lock(String name) throws Exception {
		return ReflectUtil.getFieldValue(ScreenOnOff.class, name);
	}

	/**
	 * After init, screenWakeup holds the wake-up lock with a long screen timeout; screenSleep
	 * swaps it for the partial lock, a short timeout and no keyguard. One call frees the other's
	 * lock, however often that was called. The app asks for the permissions these need.
	 */
	@Test
	public void wakesAndSleepsTheScreenAfterInit() throws Exception {
		ScreenOnOff.init(app);
		WakeLock wakeup = (WakeLock) lock("wakeupLock");
		WakeLock sleep = (WakeLock) lock("sleepLock");
		ScreenOnOff.screenWakeup();
		ScreenOnOff.screenWakeup();
		assertTrue(wakeup.isHeld() && !sleep.isHeld());
		assertEquals(86400000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
		ScreenOnOff.screenSleep();
		assertTrue(!wakeup.isHeld() && sleep.isHeld());
		assertEquals(2000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
		assertFalse(shadowOf((KeyguardLock) lock("keyguardLock")).isEnabled());
		ScreenOnOff.screenSleep();
		ScreenOnOff.screenWakeup();
		assertTrue(wakeup.isHeld() && !sleep.isHeld());

		String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(asked).containsAll(Arrays.asList("android.permission.WAKE_LOCK",
				"android.permission.DISABLE_KEYGUARD", "android.permission.WRITE_SETTINGS")));
	}

	/** Without init, each screen call says to call init() first, naming itself. */
	@Test
	public void screenCallsNeedInit() throws Exception {
		ReflectUtil.setFieldValue(ScreenOnOff.class, "mContext", null);
		assertTrue(assertThrows(RuntimeException.class, ScreenOnOff::screenWakeup).getMessage().endsWith("by screenWakeup()"));
		assertTrue(assertThrows(RuntimeException.class, ScreenOnOff::screenSleep).getMessage().endsWith("by screenSleep()"));
	}

	private final StringBuilder calls = new StringBuilder();

	/** Fires a report the way the system does: the PendingIntent's broadcast with a result code. */
	private void report(PendingIntent pi, int resultCode) {
		app.sendOrderedBroadcast(shadowOf(pi).getSavedIntent(), null, null, null, resultCode, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextSmsParams lastSent() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/**
	 * The text goes to SmsManager; failed sending or delivery reports call onFault, a delivered
	 * one onSuccess. The listening ends once each part failed to send or reported delivery. A
	 * missing number sends nothing.
	 */
	@Test
	public void smsUtilSendsAndReportsTheOutcome() {
		// the device's SMS service, which SmsManager asks for the subscription to split the text for
		ISms isms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class[] { ISms.class },
				(proxy, method, args) -> method.getReturnType() == int.class ? 1
						: method.getReturnType() == boolean.class ? false : new Binder());
		ShadowServiceManager.addBinderService("isms", ISms.class, isms);
		SMSUtil sms = new SMSUtil() {
			@Override
			public void onSuccess() {
				calls.append("success ");
			}

			@Override
			public void onFault() {
				calls.append("fault ");
			}
		};
		sms.sendSMS(app, "13800138000", "会议改到三点");
		TextSmsParams sent = lastSent();
		assertEquals("13800138000", sent.getDestinationAddress());
		assertEquals("会议改到三点", sent.getText());
		report(sent.getSentIntent(), Activity.RESULT_OK);
		assertEquals("", calls.toString());
		report(sent.getDeliveryIntent(), Activity.RESULT_OK);
		assertEquals("success ", calls.toString());
		report(sent.getDeliveryIntent(), Activity.RESULT_CANCELED);
		assertEquals("success ", calls.toString());

		// a part that fails to send reports no delivery: the listening ends there
		sms.sendSMS(app, "13800138000", "x");
		report(lastSent().getSentIntent(), SmsManager.RESULT_ERROR_RADIO_OFF);
		assertEquals("success fault ", calls.toString());
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());

		// a text of two parts: each part's delivery report is heard
		char[] text = new char[200];
		Arrays.fill(text, 'a');
		sms.sendSMS(app, "13800138000", new String(text));
		TextSmsParams part = lastSent();
		assertTrue(part.getText().length() < 200);
		report(part.getDeliveryIntent(), Activity.RESULT_OK);
		report(part.getDeliveryIntent(), Activity.RESULT_CANCELED);
		assertEquals("success fault success fault ", calls.toString());
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());

		sms.sendSMS(app, null, "y");
		assertSame(part, lastSent());
		assertEquals("success fault success fault ", calls.toString());
	}


	private static final String LOGIN = "com.sellalia.oa.ui.LoginAct";

	private static Intent check(Intent broadcast, String action) {
		assertEquals("com.android.launcher.action." + action, broadcast.getAction());
		assertEquals("协同OA", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(LOGIN, target.getComponent().getClassName());
		return target;
	}

	/**
	 * The install broadcasts name the shortcut and start the given activity, with the icon given
	 * or the app's; the uninstall broadcast describes the same shortcut as addShortcut's.
	 */
	@Test
	public void shortcutUtilBroadcastsInstallAndUninstall() {
		ShortcutUtil.createShortcut(app, LOGIN, R.string.app_name, R.drawable.icon);
		ShortcutUtil.addShortcut(app, LOGIN, R.string.app_name);
		ShortcutUtil.delShortcut(app, LOGIN, R.string.app_name);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(3, sent.size());

		assertEquals(Intent.ACTION_MAIN, check(sent.get(0), "INSTALL_SHORTCUT").getAction());
		assertNotNull((Bitmap) sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

		Intent added = check(sent.get(1), "INSTALL_SHORTCUT");
		Intent.ShortcutIconResource icon = sent.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("com.sellalia.oa:drawable/icon", icon.resourceName);
		assertTrue(check(sent.get(2), "UNINSTALL_SHORTCUT").filterEquals(added));
	}
}
