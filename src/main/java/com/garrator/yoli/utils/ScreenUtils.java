/*
 * Reads screen size and density from the application context's display metrics, and converts dp or
 * sp to pixels by multiplying and rounding.
 */
package com.garrator.yoli.utils;

import com.garrator.yoli.YoliApplication;

public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenHeight() {
        return YoliApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return YoliApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(float dp) {
        float density = YoliApplication.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values, for
        // example 10 dp at density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dp * density + 0.5f);
    }

    public static int spToPx(float sp) {
        float scaledDensity = YoliApplication.getAppContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

}
