/*
 * Shows a hint that back and outside touches cannot close, placed over a given anchor view and
 * closed only by an underlined text inside it. setupViews runs from onCreate and places the
 * window's top-left corner at an offset into the anchor. The anchor therefore needs to be laid out
 * before the dialog is first shown.
 */
package com.garrator.yoli.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrator.yoli.R;

public class LocationHintDialog extends Dialog {
    private final Activity activity;
    private LinearLayout anchorView;

    public LocationHintDialog(Activity activity, LinearLayout anchorView) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
        this.anchorView = anchorView;
    }

    public void setupViews() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.location_dialog, null);
        TextView knowText = (TextView) contentView.findViewById(R.id.tv_know);
        // ORs in the underline flag, so the paint's existing flags are kept.
        knowText.getPaint().setFlags(knowText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        knowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        setCancelable(false);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        // The offset is a fifth of the anchor's width and a quarter of its height, using integer
        // division. For example, an anchor at (40, 300) sized 500 by 90 puts the window at x = 40
        // + 100 = 140 and y = 300 + 22 = 322.
        lp.x = location[0] + anchorView.getWidth() / 5;
        lp.y = location[1] + anchorView.getHeight() / 4;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }
}
