/*
 * Asks for a remark in a fixed-width dialog and passes it to a ModifyRemarkListener. Confirm
 * ignores empty input and rejects text with special characters through a toast on the
 * BaseActivity. Otherwise it dismisses and calls onConfirm. The left button calls cancel and
 * dismisses. The dialog keeps the default cancelable setting, so back can close it without any
 * listener call.
 */
package com.garrator.yoli.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrator.yoli.R;
import com.garrator.yoli.ui.BaseActivity;
import com.garrator.yoli.ui.view.LineEditText;
import com.garrator.yoli.utils.CommonUtils;

/**
 * 修改备注对话框
 */
public class ModifyRemarkDialog extends Dialog {
    private BaseActivity activity;
    private ModifyRemarkListener listener;
    private LineEditText input;

    public ModifyRemarkDialog(BaseActivity activity) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    public void setListener(ModifyRemarkListener listener) {
        this.listener = listener;
    }

    /**
     * Runs from onCreate, so input exists only after the first show.
     */
    private void setupViews() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_modif_remark_layout, null);
        setContentView(contentView);
        TextView btnLeft = (TextView) contentView.findViewById(R.id.tvBtnLeft);
        TextView btnRight = (TextView) contentView.findViewById(R.id.tvBtnRight);
        input = (LineEditText) contentView.findViewById(R.id.edit_text);
        btnLeft.setOnClickListener(clickListener);
        btnRight.setOnClickListener(clickListener);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (activity.getResources().getDimension(R.dimen.size_860)); // 宽度
        dialogWindow.setAttributes(lp);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener both buttons return here and do nothing.
            if (listener == null)
                return;
            switch (v.getId()) {
                case R.id.tvBtnLeft:
                    listener.cancel();
                    dismiss();
                    break;
                case R.id.tvBtnRight:
                    // Empty text returns without a toast. Whitespace-only text is not empty here,
                    // so it goes on to the special-character check.
                    if (TextUtils.isEmpty(input.getText().toString()))
                        return;
                    if (CommonUtils.containsSpecialChars(input.getText().toString())) {
                        activity.showToast(activity.getString(R.string.nick_error));
                        return;
                    }
                    // The dialog is dismissed before the listener gets the untrimmed text.
                    dismiss();
                    listener.onConfirm(input.getText().toString());
                    break;
            }
        }
    };

    public interface ModifyRemarkListener {
        void cancel();
        void onConfirm(String remark);
    }
}
