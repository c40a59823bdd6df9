/*
 * Builds launcher shortcut intents and broadcasts them with the INSTALL_SHORTCUT or
 * UNINSTALL_SHORTCUT action. Each method wraps an inner launch intent, which names an activity
 * class of this app, inside an outer intent that carries the shortcut name and icon.
 * createShortcut and addShortcut send an install request and delShortcut a removal.
 * addShortcutToOptions only fills an intent that it neither sends nor returns.
 */
package com.bravetro.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

/**
 * 快捷方式工具类。
 * 包静态工具类。
 * 
 * 设置android的Intent，设置一些基本下的shortcut，等于快捷方式的意思。
 */
public class ShortcutUtil
{
    /**
     * mainActivity must be a full class name, paired with this app's package name. appName is a
     * string resource for the label. icon is a drawable resource that must be a BitmapDrawable, as
     * the cast below requires.
     */
    public static void createShortcut(Context context, String mainActivity, int appName, int icon) {
        Log.i("ShortcutUtil", "Creating shortcut");
        //快捷方式的intent与一般activity的intent是一样的
        final Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setComponent(new ComponentName(context.getPackageName(), mainActivity));
        //传递给系统的intent
        final Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent); //实际使用的intent
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(appName));
        // The icon goes into the intent as a Bitmap, while addShortcut passes a
        // ShortcutIconResource that names the app's icon.
        final Bitmap iconBmap = ((BitmapDrawable)context.getResources().getDrawable(icon)).getBitmap();
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBmap);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        //发送给系统桌面创建一个快捷方式
        context.sendBroadcast(intent);
        Log.i("ShortcutUtil", "Shortcut created");
    }
    
    // 构造快捷方式选项的Intent（不发送）
    protected static void addShortcutToOptions(Context context, String className, int rsId) {
        // 快捷方式的意图
        Intent shortcutoptions = new Intent();
        // 快捷方式的名称
        shortcutoptions.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(rsId));
        // 不允许重复创建
        shortcutoptions.putExtra("duplicate", false);
        // 源程序信息
        ComponentName comp = new ComponentName(context.getPackageName(), className);
        // 设置目标
        shortcutoptions.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, rsId);
        // 显示快捷方式的图标
        shortcutoptions.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
    }
    
    /**
     * The shortcut target is className (fully qualified, inside this package) with the action set
     * below; the icon is the app's icon.
     */
    protected static void addShortcut(Context context, String className, int rsId) {
        // 快捷方式的意图
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式的名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(rsId));
        // 不允许重复创建
        shortcut.putExtra("duplicate", false);
        // 设置启动程序
        String appClass = "com.android.action.test";
        // setClassName(context, className) takes the package from the context, so the target must
        // be a class of this app; the fixed action string is set on the launch intent as well.
        Intent intent = new Intent().setClassName(context, className);
        intent.setAction(appClass);
        // 设置启动程序的参数
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // 发出广播
        context.sendBroadcast(shortcut);
    }
    
    
    /**
     * Builds the same name and the same launch intent as addShortcut, with the class and the fixed
     * action, so the removal request describes what addShortcut installed.
     */
    protected static void delShortcut(Context context, String className, int rsId) {
        // 快捷方式的意图
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // 快捷方式的名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(rsId));
        // 设置卸载快捷方式的启动程序
        String appClass = "com.android.action.test";
        Intent intent = new Intent().setClassName(context, className);
        intent.setAction(appClass);
        // 设置启动程序的参数
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcut);
    }
}
