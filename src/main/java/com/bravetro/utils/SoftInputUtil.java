/*
 * Sets the activity window's soft input state so the keyboard stays hidden when the window gains
 * focus.
 */
package com.bravetro.utils;

import android.app.Activity;
import android.view.WindowManager;

public class SoftInputUtil
{
    // 屏蔽默认弹出软键盘
    public static void hideSoftInput(Activity activity)
    {
        activity.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
