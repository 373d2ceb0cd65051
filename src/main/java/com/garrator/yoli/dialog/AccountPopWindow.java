/*
 * Builds a drop-down list of accounts to choose between. The first row is the signed-in account
 * from the application object, and it is followed by one row for each RegionUser stored in the
 * local database. Tapping any row logs one analytics event chosen by accountType, stores the
 * choice as the application's region user (null for the first row) and closes the window. The
 * whole window is assembled once in the constructor; show() only places it under an anchor.
 */
package com.garrator.yoli.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrator.yoli.utils.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.RegionUser;
import com.garrator.yoli.ui.view.CircleImageView;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;

import java.util.ArrayList;

public class AccountPopWindow {
    private PopupWindow popupWindow;
    private Context context;
    /**
     * Picks the analytics event for every row click: 0 logs EVENT_10011, 1 logs EVENT_10022, and
     * any other value logs EVENT_10024.
     */
    private int accountType;
    /**
     * Used both as the popup's fixed pixel width and in show() to center the popup on the anchor.
     */
    int width = 500;
    int height = 500;

    public AccountPopWindow(Context context, int accountType) {
        this.context = context;
        this.accountType = accountType;
        initView();
    }

    public void initView() {
        LinearLayout parentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout
                .popup_account_layout, null);

        View view0 = LayoutInflater.from(context).inflate(R.layout.popup_account_item, null);
        CircleImageView userIcon0 = view0.findViewById(R.id.icon_image);
        TextView userName0 = view0.findViewById(R.id.nick_name);
        parentLayout.addView(view0);
        ImageLoader.loadImage(context, YoliApplication.getInstance().getAccount().getAvatar(),
                userIcon0);
        userName0.setText(TextUtils.isEmpty(YoliApplication.getInstance().getAccount().getNickname()) ? "" :
                YoliApplication.getInstance().getAccount().getNickname());
        view0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountType == 0) {
                    MobclickAgent.onEvent(context, EventCodes.EVENT_10011);
                } else if (accountType == 1) {
                    MobclickAgent.onEvent(context, EventCodes.EVENT_10022);
                } else {
                    MobclickAgent.onEvent(context, EventCodes.EVENT_10024);
                }

                // The first row clears the region user instead of storing one, which is the only
                // way it differs from the stored-user rows.
                YoliApplication.getInstance().setRegionUser(null);
                popupWindow.dismiss();
            }
        });
        // A null query result skips the stored rows, which leaves only the first row.
        ArrayList<RegionUser> users = (ArrayList<RegionUser>) DbManager.getDatabase().query(RegionUser.class);
        if (users != null) {
            // Declared final so that each row's click listener captures its own user.
            for (final RegionUser user : users) {
                View view = LayoutInflater.from(context).inflate(R.layout.popup_account_item, null);
                CircleImageView userIcon = view.findViewById(R.id.icon_image);
                TextView userName = view.findViewById(R.id.nick_name);
                parentLayout.addView(view);
                ImageLoader.loadImage(context, user.getAvatar(), userIcon);
                userName.setText(TextUtils.isEmpty(user.getRemarkName()) ? "" : user.getRemarkName());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (accountType == 0) {
                            MobclickAgent.onEvent(context, EventCodes.EVENT_10011);
                        } else if (accountType == 1) {
                            MobclickAgent.onEvent(context, EventCodes.EVENT_10022);
                        } else {
                            MobclickAgent.onEvent(context, EventCodes.EVENT_10024);
                        }

                        YoliApplication.getInstance().setRegionUser(user);
                        popupWindow.dismiss();
                    }
                });
            }
        }
        popupWindow = new PopupWindow(parentLayout, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The field is cleared on dismiss, so show() works only before the first dismissal;
        // showing the window again needs a new instance.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });

//     设置弹出窗体可点击
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ff00ff")));
        // Being focusable and outside-touchable, together with the fully transparent background
        // drawable set above, lets a touch outside the window or the back key dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void show(View anchor) {
        // Shifts the 500-pixel window left by half its width and right by half the anchor's width,
        // which centers it under the anchor. For a 200-pixel anchor, the x offset is -250 + 100 =
        // -150.
        popupWindow.showAsDropDown(anchor, -width / 2 + anchor.getWidth() / 2, 0);
    }

}
