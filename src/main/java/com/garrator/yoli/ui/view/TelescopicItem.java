/*
 * A selectable row that inflates smart_alarm_item_layout into itself, writes its XML title
 * attribute into tv_smart_alarm_item, and shows iv_smart_alarm_item only while checked. Both child
 * views are found in onFinishInflate. A row built in code never gets them, so its setChecked and
 * setText calls have no effect.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrator.yoli.AppStyleables;
import com.garrator.yoli.R;

/**
 * TelescopicItem
 */
public class TelescopicItem extends FrameLayout {

    private static final String TAG = "TelescopicItem";
    /**
     * 上下文
     */
    private Context context;

    /**
     * 绑定布局
     */
    private LayoutInflater inflater;

    /**
     * 子标题
     */
    private TextView titleView;

    /**
     * 是否选中
     */
    private ImageView checkView;
    /**
     * The flag is updated only after checkView is found, so a setChecked call before
     * onFinishInflate is dropped and the row starts unchecked.
     */
    private boolean checked = false;

    private String text;

    public TelescopicItem(@NonNull Context context) {
        this(context, null);
    }

    public TelescopicItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TelescopicItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (attrs != null) {
            // The title is read from index 0 of the TelescopicItem styleable. Without it, text
            // stays null and the layout's own text is kept.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.Attrs.TelescopicItem);
            text = typedArray.getString(0);
            typedArray.recycle();
        }
        inflateLayout();
    }

    private void inflateLayout() {
        inflater = LayoutInflater.from(context);
        // Attaching to this view makes the inflated views its children, so onFinishInflate can
        // find them by id.
        inflater.inflate(R.layout.smart_alarm_item_layout, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tv_smart_alarm_item);
        if (titleView != null && !TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
        checkView = (ImageView) findViewById(R.id.iv_smart_alarm_item);
        setChecked(checked);
    }

    public void setChecked(boolean checked) {
        if (checkView == null) {
            return;
        }

        this.checked = checked;

        // INVISIBLE keeps the image's space in the layout when the row is unchecked.
        checkView.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    public void setText(@StringRes int resid) {
        if (titleView == null) {
            return;
        }
        titleView.setText(resid);
    }
}
