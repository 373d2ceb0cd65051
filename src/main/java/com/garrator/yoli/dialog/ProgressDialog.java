/*
 * Loading dialog built through LoadingDialogFactory.create. That method sets the loading layout,
 * centers the window and blocks dismissal by an outside touch; the caller must show and dismiss
 * the dialog.
 */
package com.garrator.yoli.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.garrator.yoli.R;

public class ProgressDialog extends Dialog {
    private Context context = null;

    public ProgressDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        this.context = context;
    }

    /**
     * 使用工厂创建弹窗,但这里无法点击屏幕取消弹窗
     */
    public static class LoadingDialogFactory {
        public static ProgressDialog create(Context context) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setContentView(R.layout.loading_dialog_layout);//加载布局
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();//获得窗体的属性
            layoutParams.gravity = Gravity.CENTER;//窗体的位置居中
            dialog.setCanceledOnTouchOutside(false);//点击屏幕外不取消
            // This also stops the back key, so only code can close the dialog.
            dialog.setCancelable(false);//不能取消
            return dialog;
        }
    }
}
