/*
 * Shows text as a short toast at the exact screen centre, with zero offset, using the caller's
 * context.
 */
package com.garrator.yoli.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {


    /**
     * 在屏幕正中央显示Toast的简单封装
     *
     * @param context
     * @param text
     */
    public static void showCenteredToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
