package com.garrator.yoli.utils.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the height of the soft keyboard: the part of the window that its visible frame no longer
 * covers. A gap under 15% of the window (e.g. the navigation bar) counts as no keyboard.
 */
public class KeyboardHeightProvider implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface HeightListener {
        void onHeightChanged(int height);
    }

    private final Activity activity;
    private View rootView;
    private HeightListener listener;
    private int lastHeight = 0;

    public KeyboardHeightProvider(Activity activity) {
        this.activity = activity;
    }

    public KeyboardHeightProvider init() {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return this;
    }

    public KeyboardHeightProvider setHeightListener(HeightListener listener) {
        this.listener = listener;
        return this;
    }

    public void close() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        listener = null;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int windowHeight = rootView.getHeight();
        int height = windowHeight - visible.bottom;
        if (height < windowHeight * 0.15) height = 0;
        if (height != lastHeight) {
            lastHeight = height;
            if (listener != null) listener.onHeightChanged(height);
        }
    }
}
