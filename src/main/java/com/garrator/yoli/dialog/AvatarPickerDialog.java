/*
 * Shows a fixed-size dialog that offers two ways to get an avatar image and passes the user's
 * choice to a listener set by the caller. onCreate inflates the layout and sizes the window
 * through setupViews. One click handler serves the close icon and both options. Each option click
 * calls the matching listener method and then dismisses, while the close icon only dismisses.
 */
package com.garrator.yoli.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrator.yoli.R;

public class AvatarPickerDialog extends Dialog {
    private Activity activity;
    private AvatarPickerListener listener;
    private TextView titleView;

    public AvatarPickerDialog(Activity activity) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built on first show, and the click handler reads the listener field at click
        // time, so setListener may be called before or after show().
        setupViews();
    }

    public void setupViews() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.select_avatar_dialog, null);
        setContentView(contentView);
        ImageView closeImage = (ImageView) contentView.findViewById(R.id.iv_close);
        TextView selectAlbum = (TextView) contentView.findViewById(R.id.tv_select_from_photo_album);
        TextView takePhoto = (TextView) contentView.findViewById(R.id.tv_taking_pictures);
        closeImage.setOnClickListener(clickListener);
        selectAlbum.setOnClickListener(clickListener);
        takePhoto.setOnClickListener(clickListener);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // getDimension returns pixels for the current density as a float, and the cast truncates
        // it. Both width and height are fixed here.
        lp.width = (int) (activity.getResources().getDimension(R.dimen.size_860)); // 宽度
        lp.height = (int) (activity.getResources().getDimension(R.dimen.size_612));
        dialogWindow.setAttributes(lp);
    }

    public void setListener(AvatarPickerListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, every click returns here, so even the close icon leaves the
            // dialog open.
            if (listener == null)
                return;
            switch (v.getId()) {
                case R.id.iv_close:
                    break;
                case R.id.tv_select_from_photo_album:
                    listener.pickFromAlbum();
                    break;
                case R.id.tv_taking_pictures:
                    listener.takePhoto();
                    break;
            }
            // All three ids reach this line, so the close icon falls through its empty case into
            // the dismiss.
            dismiss();
        }
    };

    public interface AvatarPickerListener {
        void pickFromAlbum();
        void takePhoto();
    }


}
