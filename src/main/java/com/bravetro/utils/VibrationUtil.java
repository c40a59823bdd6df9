/*
 * Plays a short vibration when the system setting "vibrate_on" in Settings.System is 1, and reads
 * or writes that setting. The Vibrator is looked up on first use and kept in a static field for
 * later calls.
 */
package com.bravetro.utils;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

public class VibrationUtil
{
    /**
     * Shared by all callers and obtained from the first context passed to playVibrate.
     */
    private static Vibrator vibrateService;
    /**
     * 按键震动模式
     */
    private static long mVibratePattern[] =
        { 50, 50 };

    /**
     * The pattern {50, 50} waits 50 ms and then vibrates for 50 ms. The repeat index -1 plays it
     * once.
     */
    public static void playVibrate(Context context)
    {
        // 取震动设置状态，做出对应动作
        if (getVibrateEnabled(context))
        {
            if (vibrateService == null)
            {
                vibrateService = (Vibrator) context
                    .getSystemService(Context.VIBRATOR_SERVICE);
            }

            // 震动
            vibrateService.vibrate(mVibratePattern, -1);
        }
    }

    /**
     * 获取按键震动设置状态，判断手机是否开启按键震动（设置值1为开启，未设置时视为开启）
     * 
     * @param context
     */
    public static boolean getVibrateEnabled(Context context)
    {
        return Settings.System.getInt(context.getContentResolver(),
            "vibrate_on", 1) == 1;
    }

    /**
     * 设置按键震动设置状态，
     * 
     * @param context
     * @param vibrate
     *            true 震动 false 不震动
     */
    public static boolean setVibrateEnabled(Context context, boolean vibrate)
    {
        // Returns the result of putInt, which is true when the value was stored.
        return Settings.System.putInt(context.getContentResolver(),
            "vibrate_on", vibrate ? 1 : 0);
    }
}
