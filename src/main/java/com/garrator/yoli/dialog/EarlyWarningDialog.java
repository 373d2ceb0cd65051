/*
 * Collects a name and a mobile number in a dialog that can be left only through its buttons, and
 * reports the result to an EarlyWarningListener. Passing a WarningBean to the constructor switches
 * it to edit mode: the inputs start with the bean's values and a delete button appears. Confirm
 * checks both inputs, and on a bad value it shows a toast through the BaseActivity and keeps the
 * dialog open. It calls onConfirm only when both inputs pass. Cancel and delete call their
 * listener methods and then dismiss.
 */
package com.garrator.yoli.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrator.yoli.R;
import com.garrator.yoli.bean.WarningBean;
import com.garrator.yoli.ui.BaseActivity;
import com.garrator.yoli.ui.view.LineEditText;
import com.garrator.yoli.utils.CommonUtils;

public class EarlyWarningDialog extends Dialog {
    BaseActivity activity;
    WarningBean warning;
    private EarlyWarningListener listener;
    private LineEditText usernameInput;
    private LineEditText mobileInput;

    /**
     * warning may be null, which means a new entry. A non-null bean is only read to prefill the
     * inputs.
     */
    public EarlyWarningDialog(@NonNull BaseActivity activity, WarningBean warning) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
        this.warning = warning;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    public void setListener(EarlyWarningListener listener) {
        this.listener = listener;
    }

    private void setupViews() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_early_warning_layout, null);
        usernameInput = (LineEditText) contentView.findViewById(R.id.edit_text);
        mobileInput = (LineEditText) contentView.findViewById(R.id.mobile_edit_text);
        setContentView(contentView);
        // Back and outside touches do not close it. Only cancel, delete or a valid confirm do, and
        // each of those needs a listener.
        setCancelable(false);
        TextView btnLeft = (TextView) contentView.findViewById(R.id.tvBtnLeft);
        // The delete button is made visible and wired only in edit mode. Otherwise it keeps the
        // visibility set by the layout.
        if (warning != null) {
            TextView delete = (TextView) contentView.findViewById(R.id.delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(clickListener);
            usernameInput.setText(warning.getUsername());
            mobileInput.setText(warning.getMobile());
        }
        TextView btnRight = (TextView) contentView.findViewById(R.id.tvBtnRight);
        btnLeft.setOnClickListener(clickListener);
        btnRight.setOnClickListener(clickListener);

        usernameInput = (LineEditText) contentView.findViewById(R.id.edit_text);
        mobileInput = (LineEditText) contentView.findViewById(R.id.mobile_edit_text);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (activity.getResources().getDimension(R.dimen.size_860)); // 宽度
        dialogWindow.setAttributes(lp);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener every button returns here, so the dialog stays open.
            if (listener == null)
                return;
            switch (v.getId()) {
                case R.id.tvBtnLeft:
                    listener.cancel();
                    dismiss();
                    break;
                case R.id.delete:
                    listener.onDelete();
                    dismiss();
                    break;
                case R.id.tvBtnRight:
                    // An empty name or number returns silently, with no toast, and leaves the
                    // dialog open for editing.
                    if (TextUtils.isEmpty(usernameInput.getText().toString())
                            || TextUtils.isEmpty(mobileInput.getText().toString())) {
                        return;
                    }
                    // The name is checked before the number. When both are bad, only the
                    // nick_error toast appears, and the number is checked on the next confirm.
                    if (CommonUtils.containsSpecialChars(usernameInput.getText().toString())) {
                        activity.showToast(activity.getString(R.string.nick_error));
                        return;
                    } else if (!CommonUtils.isPhoneNumber(mobileInput.getText().toString())) {
                        activity.showToast(activity.getResources().getString(R.string.account_error));
                        return;
                    }
                    // The listener runs before dismiss and receives the input text exactly as
                    // typed, with no trimming.
                    listener.onConfirm(usernameInput.getText().toString(), mobileInput.getText().toString());
                    dismiss();
                    break;
            }
        }
    };

    public interface EarlyWarningListener {
        void cancel();
        void onConfirm(String username, String mobile);
        void onDelete();
    }
}
