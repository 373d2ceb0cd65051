/*
 * Shows a warning bubble below an anchor. The content is measured once at construction so that
 * show() can offset the bubble by its width.
 */
package com.garrator.yoli.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.garrator.yoli.R;

public class EarlyWarningPopWindow {
    private PopupWindow popupWindow;
    RelativeLayout contentView;
    private Context context;
    int width = 500;

    public EarlyWarningPopWindow(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        contentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pop_early_warning, null);
        // 预先测量内容，以便显示时计算偏移
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        contentView.measure(spec, spec);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
    }

    public void show(View anchor) {
        // With content 400 pixels wide and an anchor 100 wide, the offset is -400 + 100 + 50 =
        // -250, which puts the popup's right edge half an anchor width past the anchor's right
        // edge.
        popupWindow.showAsDropDown(anchor, -contentView.getMeasuredWidth() + anchor.getMeasuredWidth() + (anchor
                .getMeasuredWidth() / 2), 0);
    }
}
