package com.garrator.yoli.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.Display;

import java.lang.reflect.Method;

public class DisplayUtil {
    /**
     * Forces font scale to 1 so the system font size setting does not change text. From M on,
     * density is also set to the display's initial density when it can be read, undoing a
     * changed display size.
     * Changes the given Resources and returns the same object.
     */
    public static Resources resetFontScale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (resources.getConfiguration().fontScale != 1) { //非默认值
                configuration.fontScale = 1; //设置默认值
            }
            int densityDpi = getRealDensityDpi();
            if (densityDpi != -1) {
                configuration.densityDpi = densityDpi;
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } else if (resources.getConfiguration().fontScale != 1) { //非默认值
            configuration.fontScale = 1; //设置默认值
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
    /**
     * Returns -1 if any reflective step fails.
     */
    public static int getRealDensityDpi() {
        int densityDpi = -1;
        try {
            Class<?> windowManagerGlobalClazz = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerServiceMethod = windowManagerGlobalClazz.getMethod("getWindowManagerService");
            getWindowManagerServiceMethod.setAccessible(true);
            // The method is static, so the class passed as receiver is ignored.
            Object wmService = getWindowManagerServiceMethod.invoke(windowManagerGlobalClazz);

            Method getInitialDisplayDensityMethod = wmService.getClass().getMethod("getInitialDisplayDensity", int.class);
            getInitialDisplayDensityMethod.setAccessible(true);
            densityDpi = (int) getInitialDisplayDensityMethod.invoke(wmService, Display.DEFAULT_DISPLAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return densityDpi;
    }
}
