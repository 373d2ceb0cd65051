/*
 * Non-cancelable consent dialog whose body text turns the 《隐私政策》 marker into a link that opens
 * BrowserActivity on a privacy-policy page. The constructor only applies the style. initView()
 * must be called to inflate the layout, wire the confirm and cancel buttons and set up the link.
 * Clicks are reported to a CommonDialog.CommonDialogListener set through setListener().
 */
package com.garrator.yoli.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrator.yoli.R;
import com.garrator.yoli.ui.BrowserActivity;

public class AuthorizeDialog extends Dialog {
    private Activity activity;
    private CommonDialog.CommonDialogListener listener;

    public AuthorizeDialog(Activity activity) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View contentView = inflater.inflate(R.layout.dialog_authorize, null);
        TextView btnConfirm = contentView.findViewById(R.id.confirm_tv);
        TextView btnCancel = contentView.findViewById(R.id.cancel_tv);
        btnConfirm.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        setContentView(contentView);
        // Neither the back key nor an outside touch closes the dialog, so the buttons are the only
        // way out.
        setCancelable(false);

        TextView tv = contentView.findViewById(R.id.tv_content);
        // The content must contain the marker. Otherwise indexOf returns -1 and setSpan throws on
        // the negative range.
        String content = tv.getText().toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // The span ends six characters after the marker's start, which is exactly the length of
        // 《隐私政策》, so only the bracketed title is clickable.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(activity, BrowserActivity.class);
                intent.putExtra("url", "https://www.company.example/privacy.html");
                intent.putExtra("title", "隐私政策");
                activity.startActivity(intent);
            }

        }, content.indexOf("《隐私政策》"), content.indexOf("《隐私政策》") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The close id dismisses even without a listener. The left or cancel id calls cancel() before
     * dismissing, while the right or confirm id dismisses before onConfirm().
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_close) {
                dismiss();
            }
            if (listener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.tvBtnLeft:
                case R.id.cancel_tv:
                    listener.cancel();
                    dismiss();
                    break;
                case R.id.tvBtnRight:
                case R.id.confirm_tv:
                    dismiss();
                    listener.onConfirm();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Can be set before or after initView(), because the click handler reads the field at click
     * time.
     */
    public void setListener(CommonDialog.CommonDialogListener listener) {
        this.listener = listener;
    }
}
