/*
 * Static helpers for showing a toast. The String overloads parse their text as HTML, so tags
 * render and a literal "<" or "&" must be escaped. The int overloads take a string resource ID.
 */
package com.belrovio.util;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

/**
 * Toast工具类 使用系统自带的短时间显示
 */

public class ToastUtil {
    public static void show(Context ctx, String info) {
        Toast.makeText(ctx, Html.fromHtml(info), Toast.LENGTH_SHORT).show();
    }
    public static void show(Context ctx, int info) {
        Toast.makeText(ctx, info, Toast.LENGTH_SHORT).show();
    }
    /**
     * @param info     显示内容
     * @param duration 显示时长 LONG OR SHORT
     */
    public static void show(Context ctx, String info, int duration) {
         Toast.makeText(ctx, Html.fromHtml(info), duration).show();
    }
    public static void show(Context ctx, int info, int duration) {
        Toast.makeText(ctx, info, duration).show();
    }
}
