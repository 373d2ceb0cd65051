/*
 * Shows a non-cancelable update prompt with a title, version number and description, plus update,
 * cancel and close controls. The version text comes from the three-argument constructor or from
 * setVersionInfo, and the title from setDialogTitle. All three are read once, when onCreate runs
 * setUpView. Each control dismisses the dialog first and then calls its listener if one is set.
 * The close icon reports to a separate OnCloseListener.
 */
package com.garrator.yoli.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrator.yoli.R;

/**
 * 系统更新对话框
 */
public class UpdateDialog extends Dialog {
    private Activity activity;
    //自定义选择回调监听器
    private OnUpdateListener listener;
    String title;
    String message;
    private String updateNote;
    private String extraInfo;
    TextView titleView;
    View dividerLine;/*分隔线*/
    private ImageView closeButton;
    private boolean closed = false;
    boolean visible = false;
    private OnCloseListener closeListener;


    /**
     * Returns null until setUpView has run from onCreate.
     */
    public ImageView getCloseButton() {
        return closeButton;
    }

    public void setUpView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.update_dialog, null);
        titleView = (TextView) view.findViewById(R.id.title);
        TextView versionNumberView = (TextView) view.findViewById(R.id.version_number);
        TextView versionDescriptionView = (TextView) view.findViewById(R.id.version_description);

        // A null or empty version still fills the format string with an empty argument, so the
        // label text always appears.
        if (!TextUtils.isEmpty(versionNumber)) {
            versionNumberView.setText(activity.getString(R.string.version_code, versionNumber));
        } else {
            versionNumberView.setText(activity.getString(R.string.version_code, ""));
        }

        if (!TextUtils.isEmpty(versionDescription)) {
            versionDescriptionView.setText(activity.getString(R.string.version_description, versionDescription));
        } else {
            versionDescriptionView.setText(activity.getString(R.string.version_description, ""));
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        dividerLine = view.findViewById(R.id.divider_line);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);

        setContentView(view);
        // Back presses and outside touches are ignored; only the three controls dismiss the
        // dialog.
        setCancelable(false);

        TextView btnLeft = (TextView) view.findViewById(R.id.tvBtnLeft);
        TextView btnRight = (TextView) view.findViewById(R.id.tvBtnRight);

        btnLeft.setOnClickListener(buttonClickListener);
        btnRight.setOnClickListener(buttonClickListener);
        // The close icon shares the button handler, which tells the controls apart by view id.
        closeButton.setOnClickListener(buttonClickListener);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) activity.getResources().getDimension(R.dimen.size_860);
        window.setAttributes(lp);
    }

    /**
     * 设置版本信息
     */
    public void setVersionInfo(String versionNumber, String versionDescription) {
        // Overrides the constructor values, but only takes effect if called before the first show.
        this.versionNumber = versionNumber;
        this.versionDescription = versionDescription;
    }

    /**
     * 设置标题
     */
    public void setDialogTitle(String title) {
        this.title = title;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The close icon is handled before the switch. Its id matches no case below, so
            // clicking it reaches only closeListener.
            if (v.getId() == R.id.iv_close) {
                dismiss();
                if (closeListener != null) {
                    closeListener.close();
                }
            }
            switch (v.getId()) {
                case R.id.tvBtnLeft: {
                    dismiss();
                    // Thanks to these null checks, the buttons still dismiss the dialog when no
                    // listener is set.
                    if (listener != null) {
                        listener.cancel();
                    }
                    break;
                }
                case R.id.tvBtnRight: {
                    dismiss();
                    if (listener != null) {
                        listener.onUpdate();
                    }
                    break;
                }
            }
        }
    };

    /**
     * 设置版本更新内容
     */
    private String versionNumber;//版本号
    private String versionDescription;//版本描述

    /**
     * Works like the one-argument constructor but also seeds the version fields, so setVersionInfo
     * is not needed.
     */
    public UpdateDialog(Activity context, String versionNumber, String versionDescription) {
        super(context, R.style.CommonDialogStyle);
        this.activity = context;
        this.versionNumber = versionNumber;
        this.versionDescription = versionDescription;
    }

    public UpdateDialog(Activity activity) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpView();
    }

    public void setListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * 自定义按钮回调接口
     */
    public interface OnUpdateListener {
        void onUpdate();

        void cancel();
    }

    public interface OnCloseListener {
        void close();
    }
}
