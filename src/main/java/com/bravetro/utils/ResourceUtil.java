/*
 * Turns a drawable resource id, or a Drawable, into its Bitmap.
 */
package com.bravetro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 资源工具类
 *
 */
public class ResourceUtil
{

    public static Bitmap getBitmapFromResource(Context context, int resourceId)
    {
        Drawable d = context.getResources().getDrawable(resourceId);
        return getBitmapFromDrawable(d);
    }

    public static Bitmap getBitmapFromDrawable(Drawable d)
    {
        // Works only for a BitmapDrawable: any other Drawable type fails the cast, and null fails
        // on getBitmap.
        return ((BitmapDrawable) d).getBitmap();
    }
}
