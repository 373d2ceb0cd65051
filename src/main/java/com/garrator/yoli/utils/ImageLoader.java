/*
 * Loads an image URL into an ImageView as a bitmap with Glide, and does nothing for an empty URL
 * or a null view.
 */
package com.garrator.yoli.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    public static void loadImageCentered(Context context, String url, ImageView imageView) {
        // Only this centre-cropped variant skips a destroyed Activity, a check that needs API 17
        // or newer; loadImage hands the context to Glide unchecked.
        if (TextUtils.isEmpty(url) || imageView == null) return;
        // resolve activity destroyed error
        if (Build.VERSION.SDK_INT >= 17 && context instanceof Activity && ((Activity) context).isDestroyed())
            return;
        else
            Glide.with(context).load(url).asBitmap().centerCrop().into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) return;
        Glide.with(context).load(url).asBitmap().into(imageView);
    }
}
