/*
 * Reads device identifiers and states through the telephony, Wi-Fi and settings services, installs
 * APKs through the system installer or the pm shell command, sets media volume, and controls
 * screen wake and sleep. The ScreenOnOff helper keeps its locks in static fields, so init must run
 * once before screenWakeup or screenSleep.
 */
package com.bravetro.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class DeviceUtil {
	public static int getSimState(Context context) {
		return getTelephonyManager(context).getSimState();
	}

	public static boolean isSimAvaiable(Context context) {
		// Every state other than SIM_STATE_ABSENT counts as available, including unknown or
		// PIN-locked.
		return getSimState(context) != TelephonyManager.SIM_STATE_ABSENT;
	}

	/**
	 * toastResId is a string resource shown only when no SIM is present.
	 */
	public static boolean isSimAvaiable(Context context, int toastResId) {
		boolean result = isSimAvaiable(context);
		if (!result) {
			AlertUtil.toast(context, toastResId);
		}
		return result;
	}

	public static String getDeviceId(Context context) {
		return getTelephonyManager(context).getDeviceId();
	}

	/**
	 * Tries sources in order and takes the first non-null one: device id, then Wi-Fi MAC, then
	 * Android ID, then SIM serial. For example, a null device id with a MAC available returns the
	 * MAC.
	 */
	public static String getUniqueId(Context context) {
		String deviceId = getDeviceId(context);
		if (deviceId == null) {
			deviceId = getWifiManager(context).getConnectionInfo()
					.getMacAddress();
			if (deviceId == null) {
				deviceId = getAndroidId(context);
				if (deviceId == null) {
					deviceId = getSimSerialNumber(context);
					if (deviceId == null) {
						// Reached only when all four sources return null.
						throw new RuntimeException(
								"Cannot get a unique id for device.");
					}
				}
			}
		}
		return deviceId;
	}

	public static String getMacAddress(Context context) {
		return getWifiManager(context).getConnectionInfo().getMacAddress();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getSimSerialNumber(Context context) {
		return getTelephonyManager(context).getSimSerialNumber();
	}

	public static String getPhoneSubscriberId(Context context) {
		return getTelephonyManager(context).getSubscriberId();
	}

	public static String getPhoneNumber(Context context) {
		return getTelephonyManager(context).getLine1Number();
	}

	/**
	 * Reads the "ro.serialno" system property through the hidden SystemProperties.get(String). The
	 * method is static, so the receiver passed to invoke is ignored. Any failure is logged and
	 * null is returned.
	 */
	public static String getReflectedSerialNumber(Context context) {
		String serialNumber = null;
		try {
			Class<?> systemProperties = Class
					.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			serialNumber = (String) get.invoke(systemProperties, "ro.serialno");
		} catch (Exception e) {
			Log.e("DeviceUtil", "getReflectedSerialNumber failed", e);
		}
		return serialNumber;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public static void install(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the intent to the system package installer, which
		// asks the user to confirm.
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Runs "pm install -r", which replaces an installed package of the same name, and returns the
	 * text "err:\n<stderr>\nout:\n<stdout>", decoded with the platform default charset.
	 */
	public static String installSliently(String apkPath) throws IOException {
		String[] args = new String[] { "pm", "install", "-r", apkPath };
		ProcessBuilder processBuilder = new ProcessBuilder(args);
		Process process = processBuilder.start();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write("err:\n".getBytes());
			InputStream errIs = process.getErrorStream();
			try {
				int d;
				// read returns -1 only once the process closes its error stream.
				while ((d = errIs.read()) != -1) {
					baos.write(d);
				}
			} finally {
				errIs.close();
			}

			baos.write('\n');

			baos.write("out:\n".getBytes());
			InputStream inIs = process.getInputStream();
			try {
				int d;
				while ((d = inIs.read()) != -1) {
					baos.write(d);
				}
			} finally {
				inIs.close();
			}

			byte[] data = baos.toByteArray();
			return new String(data);
		} finally {
			// Destroying the process in finally ends it even when reading throws.
			process.destroy();
		}
	}

	@SuppressWarnings("deprecation")
	public static void setMediaSound(Context mMainContext, int soundLevel) {
		AudioManager mAudioManager = (AudioManager) mMainContext
				.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC,
				soundLevel == -1 ? mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
						: soundLevel, AudioManager.FLAG_PLAY_SOUND);
	}

	/**
	 * screenWakeup and screenSleep switch between two wake locks, releasing whichever one is held
	 * before acquiring the other, so at most one of them is held after each call.
	 */
	public static class ScreenOnOff {
		private static KeyguardManager.KeyguardLock keyguardLock;
		private static KeyguardManager keyguardManager;
		private static PowerManager pm;
		final static String SCREEN_SLEEP = "SCREEN_SLEEP";
		final static String SCREEN_WAKEUP = "SCREEN_WAKEUP";

		private static PowerManager.WakeLock sleepLock;
		private static PowerManager.WakeLock wakeupLock;
		private static Context mContext;

		public static void init(Context context) {
			mContext = context;
			pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			keyguardManager = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);

			keyguardLock = keyguardManager.newKeyguardLock("Charge");
			// The partial lock keeps the CPU running while letting the screen go off; the other
			// lock keeps the screen bright and turns it on when acquired.
			sleepLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					SCREEN_SLEEP);
			wakeupLock = pm
					.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP,
							SCREEN_WAKEUP);
			// Not counted: one release frees a lock however many times it was acquired.
			sleepLock.setReferenceCounted(false);
			wakeupLock.setReferenceCounted(false);
		}

		public static void screenWakeup() {
			if (mContext == null) {
				throw new RuntimeException(
						"You must call init() before making screen wakeup by screenWakeup()");
			}
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, 24 * 60 * 60 * 1000);
			if(sleepLock.isHeld()) {
				Log.e("screenWakeup", "sleepLock will be released");
				sleepLock.release();
			}
			wakeupLock.acquire();
		}

		public static void screenSleep() {
			if (mContext == null) {
				throw new RuntimeException(
						"You must call init() before making screen sleep by screenSleep()");
			}
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, 2000);
			if(wakeupLock.isHeld()) {
				Log.e("screenSleep", "wakeupLock will be released");
				wakeupLock.release();
			}
			sleepLock.acquire();
			// Disabling the keyguard keeps the lock screen from appearing once the screen goes
			// off.
			keyguardLock.disableKeyguard();
		}
		
		/**
		 * Depends on init, the only place keyguardLock is set.
		 */
		public static void disableKeyguard() {
			keyguardLock.disableKeyguard();
		}
	}
}
