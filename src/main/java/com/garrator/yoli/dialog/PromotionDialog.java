/*
 * Shows a fixed-width image dialog with a close icon, which back and outside touches cannot close.
 * The three-argument constructor supplies the image URL that setupViews loads through ImageLoader
 * on first show. The one-argument constructor leaves the URL null, so no image is loaded. Tapping
 * the image calls onDetailClick and dismisses. The close icon dismisses whether or not a listener
 * is set.
 */
package com.garrator.yoli.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garrator.yoli.utils.ImageLoader;
import com.garrator.yoli.R;
import com.garrator.yoli.ui.BaseActivity;

public class PromotionDialog extends Dialog {
    private BaseActivity activity;
    private PromotionListener listener;
    private ImageView detailImage;
    private ImageView closeImage;
    private String imageUrl;
    private String extraText;

    public PromotionDialog(BaseActivity activity) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
    }

    public void setupViews() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.promotion_dialog, null);
        detailImage = (ImageView) contentView.findViewById(R.id.iv_detail);
        // Skipped for a null or empty URL, which leaves whatever the layout shows.
        if (!TextUtils.isEmpty(imageUrl))
            ImageLoader.loadImage(activity, imageUrl, detailImage);
        closeImage = (ImageView) contentView.findViewById(R.id.iv_close);
        setContentView(contentView);
        setCancelable(false);
        detailImage.setOnClickListener(clickListener);
        closeImage.setOnClickListener(clickListener);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (activity.getResources().getDimension(R.dimen.size_860)); // 宽度
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Close is handled before the listener check, so it works without a listener. The
            // click then ends at the check or fails the detail test, since the ids differ.
            if (v.getId() == R.id.iv_close)
                dismiss();
            if (listener == null)
                return;
            if (v.getId() == R.id.iv_detail) {
                listener.onDetailClick();
                dismiss();
            }
        }
    };

    /**
     * Returns null until the dialog has been shown once, because closeImage is assigned in
     * setupViews.
     */
    public ImageView getCloseImage() {
        return closeImage;
    }

    public void setListener(PromotionListener listener) {
        this.listener = listener;
    }

    public PromotionDialog(BaseActivity activity, String imageUrl, String extraText) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.extraText = extraText;
    }

    public interface PromotionListener {
        void onDetailClick();
        void cancel();
    }
}
