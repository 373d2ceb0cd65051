/*
 * A confirm/cancel prompt that back and outside touches cannot close, with a title and subtitle
 * the caller can replace. setupViews runs from onCreate on first show. It puts any non-empty title
 * and subtitle over the layout's own text and wires both buttons to one handler. Each button calls
 * the listener and dismisses.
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
import android.widget.TextView;

import com.garrator.yoli.R;

/**
 * 设置监控范围的提示对话框
 */
public class MonitoringRangeDialog extends Dialog {
    private Activity activity;
    private TextView subtitleView;
    private MonitoringRangeListener listener;
    String title;
    String subtitle;

    public MonitoringRangeDialog(Activity activity) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
    }

    /**
     * Only stored here. The title view reads it in setupViews, so a call after the first show does
     * not change the text on screen.
     */
    public void setMonitorTitle(String title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    public void setupViews() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.monitoring_range_dialog, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.title);
        subtitleView = (TextView) contentView.findViewById(R.id.sub_title);
        // Null or empty values leave the layout's default text in place.
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        if (!TextUtils.isEmpty(subtitle))
            subtitleView.setText(subtitle);
        setContentView(contentView);
        setCancelable(false);
        TextView btnLeft = (TextView) contentView.findViewById(R.id.tvBtnLeft);
        TextView btnRight = (TextView) contentView.findViewById(R.id.tvBtnRight);
        btnLeft.setOnClickListener(clickListener);
        btnRight.setOnClickListener(clickListener);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (activity.getResources().getDimension(R.dimen.size_860)); // 宽度
        dialogWindow.setAttributes(lp);
    }

    /**
     * Before setupViews runs, subtitleView is null and the value is only stored for setupViews to
     * apply. After that, it is written to the view at once. An empty value is stored but leaves
     * the current text.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        if (!TextUtils.isEmpty(this.subtitle) && subtitleView != null)
            subtitleView.setText(this.subtitle);
    }

    public void setListener(MonitoringRangeListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener neither button responds, and the dialog stays on screen.
            if (listener == null)
                return;
            switch (v.getId()) {
                case R.id.tvBtnLeft:
                    listener.cancel();
                    dismiss();
                    break;
                // Here dismiss comes before onConfirm, while the cancel case calls the listener
                // first.
                case R.id.tvBtnRight:
                    dismiss();
                    listener.onConfirm();
                    break;
            }
        }
    };

    public interface MonitoringRangeListener {
        void cancel();
        void onConfirm();
    }
}
