/*
 * Tooltip-style window that shows glossary text above an anchor. Each show() call toggles it: it
 * dismisses the window if open and otherwise places it. The text is set separately through
 * setGlossaryText, which works whether or not the window is showing.
 */
package com.garrator.yoli.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.garrator.yoli.R;

public class GlossaryPopupWindow {
    private PopupWindow popupWindow;
    private TextView glossaryText;
    private Context context;
    int width = 500;
    int height = 500;

    public GlossaryPopupWindow(Context context) {
        this.context = context;
        initView();
    }

    public void initView() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate
                (R.layout.popup_glossary_layout, null);
        glossaryText = contentView.findViewById(R.id.tv_glossary);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);

        // 设置弹出窗体可点击
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ff00ff")));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * position chooses the side. An even value shifts the window left of the screen's horizontal
     * center by half the anchor width, and an odd value shifts it right. With a 300-pixel anchor
     * and position 3, the x offset is 150.
     */
    public void show(final View anchor, int position) {
        if (popupWindow == null) {
            return;
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            int xy[] = new int[2];
            anchor.getLocationOnScreen(xy);
            int xOffsize = -anchor.getWidth() / 2;
            if (position % 2 != 0) {
                xOffsize = anchor.getWidth() / 2;
            }
            // With TOP gravity, the y offset is the anchor's top on screen minus 50 dp, so the
            // window's top sits 50 dp above the anchor's top.
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffsize, xy[1] - SizeUtils.dp2px(50F));
        }
    }

    public void setGlossaryText(String text) {
        glossaryText.setText(text);
    }
}
