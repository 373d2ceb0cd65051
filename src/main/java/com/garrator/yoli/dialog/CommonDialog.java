/*
 * Reusable two-button dialog. Its title, subtitle, button labels, close-button visibility and
 * hidden-title flag are stored by setters and applied by buildContent() from onCreate. Because
 * Dialog runs onCreate once, before the first show, the setters must be called before showing;
 * later calls do not change the built views. Button taps go to a CommonDialogListener.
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
 * @Description 通用对话框
 */
public class CommonDialog extends Dialog {
    String subtitle;
    TextView titleView;
    View dividerLine;
    String title;

    private ImageView closeButton;
    private Activity activity;
    private String leftText;
    private String rightText;
    /**
     * Only makes the close icon visible; its click handler is attached either way.
     */
    private boolean showClose = false;
    boolean titleHidden = false;
    private CommonDialogListener listener;

    public CommonDialog(Activity activity) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
    }
    public CommonDialog(Activity activity, boolean showClose) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
        this.showClose = showClose;
    }

    public void buildContent() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View contentView = inflater.inflate(R.layout.custom_dialog, null);
        titleView = contentView.findViewById(R.id.title);
        TextView subtitleView = contentView.findViewById(R.id.sub_title);
        dividerLine = contentView.findViewById(R.id.divider_line);
        closeButton = contentView.findViewById(R.id.iv_close);
        if(showClose) closeButton.setVisibility(View.VISIBLE);
        // Empty or null values leave the layout's own text in place.
        if(!TextUtils.isEmpty(title)) titleView.setText(title);
        if(!TextUtils.isEmpty(subtitle)) subtitleView.setText(subtitle);
        if(titleHidden) {
            titleView.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
        setContentView(contentView);
        // The back key and outside touches are disabled, so only the buttons close the dialog.
        setCancelable(false);


        TextView btnLeft = contentView.findViewById(R.id.tvBtnLeft);
        TextView btnRight = contentView.findViewById(R.id.tvBtnRight);
        if (!TextUtils.isEmpty(leftText)) {
            btnLeft.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            btnRight.setText(rightText);
        }
        btnLeft.setOnClickListener(clickListener);
        btnRight.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The width comes from the size_860 dimension, converted to pixels for the current screen;
        // the window keeps its other attributes.
        lp.width = (int) activity.getResources().getDimension(R.dimen.size_860);//宽
        dialogWindow.setAttributes(lp);

    }

    public void setSubtitleText(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildContent();
    }

    /**
     * The close icon dismisses even with no listener, but without one the left and right buttons
     * do nothing. Left calls cancel() before dismissing; right dismisses first, so onConfirm()
     * runs after the dialog has closed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.iv_close) {
                dismiss();
            }
            if (listener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.tvBtnLeft:
                    listener.cancel();
                    dismiss();
                    break;
                case R.id.tvBtnRight:
                    dismiss();
                    listener.onConfirm();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Null until buildContent() has run, that is, before the dialog is first created.
     */
    public ImageView getCloseButton() {
        return closeButton;
    }

    /**
     * Hides both the title and its divider line when the content is built.
     */
    public void hideTitleBar() { titleHidden = true; }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public void setListener(CommonDialogListener listener) {
        this.listener = listener;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    /**
     * onConfirm follows the right button and cancel follows the left one; neither is called for
     * the close icon.
     */
    public interface CommonDialogListener {
        void onConfirm();

        void cancel();
    }
}
