/*
 * Placeholder panel with an image and a message. Each show method makes the panel visible and
 * swaps both to a no-data, no-friends or network-error pair, while hide() takes it out of layout.
 * mode is 1 only after showNetError() and 0 after every other call, so callers can use getMode()
 * to tell whether the error state is showing.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrator.yoli.R;

/**
 * 用于在无数据或网络错误时的占位
 */
public class PlaceHolderView extends FrameLayout {
    ImageView image;
    TextView message;
    int mode = 0;

    public PlaceHolderView(Context context) {
        super(context);
        init(context);
    }

    public PlaceHolderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent and then added, so layout attributes on the layout's root
        // element are not applied.
        View layoutView = LayoutInflater.from(context).inflate(R.layout.placeholder_layout, null);
        image = layoutView.findViewById(R.id.place_holder_img);
        message = layoutView.findViewById(R.id.no_data);
        addView(layoutView);
    }

    public void showNoData() {
        this.mode = 0;
        setVisibility(VISIBLE);
        image.setImageResource(R.drawable.empty);
        message.setText(R.string.chart_no_data_text);
    }

    public void showNoFriends() {
        this.mode = 0;
        setVisibility(VISIBLE);
        image.setImageResource(R.drawable.link_empty);
        message.setText(R.string.no_friends);
    }

    public void showNetError() {
        this.mode = 1;
        setVisibility(VISIBLE);
        image.setImageResource(R.drawable.net_error);
        message.setText(R.string.chart_net_error_text);
    }

    public void hide() {
        this.mode = 0;
        setVisibility(GONE);
    }

    public int getMode() {
        return mode;
    }

}
