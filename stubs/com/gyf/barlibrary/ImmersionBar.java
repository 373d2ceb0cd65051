// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary, not served): sets the window's status bar colour
// (API 21+) and marks the content view as fitting the system windows; nothing else.
package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {

    private Activity mActivity;
    private boolean mFitsSystemWindows = false;
    private int mStatusBarColorRes = 0;
    private boolean mStatusBarColorSet = false;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity不能为null");
        }
        return new ImmersionBar(activity);
    }

    /** Whether the content view fits the system windows (keeps clear of the status bar). */
    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFitsSystemWindows = fits;
        return this;
    }

    /** The status bar colour, as a colour resource. */
    public ImmersionBar statusBarColor(@ColorRes int statusBarColor) {
        mStatusBarColorRes = statusBarColor;
        mStatusBarColorSet = true;
        return this;
    }

    /** Applies the settings to the activity's window. */
    public void init() {
        if (mActivity == null) {
            return;
        }
        Window window = mActivity.getWindow();
        if (mStatusBarColorSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mActivity, mStatusBarColorRes));
        }
        if (mFitsSystemWindows) {
            View content = mActivity.findViewById(android.R.id.content);
            if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
                ((ViewGroup) content).getChildAt(0).setFitsSystemWindows(true);
            }
        }
    }

    /** Lets go of the activity. */
    public void destroy() {
        mActivity = null;
    }
}
