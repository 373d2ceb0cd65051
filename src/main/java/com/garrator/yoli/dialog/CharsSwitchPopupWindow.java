/*
 * Drop-down grid of selectable strings that highlights the current choice and reports taps by
 * position to an OnCharSelectListener. A tap also switches the refresh mode: choosing the
 * R.string.string_rssk entry requests TYPE_IMMEDIATELY and any other entry requests TYPE_SHORT,
 * and setSwitchType turns mode changes into a count of pending refreshes. A global-layout listener
 * on the anchor uses up that count one per layout pass, each time dismissing, rebuilding and
 * re-showing the window through reshow(). buildPopup() replaces the window and adapter on every
 * toggle or reshow, so the selection survives only in selectedChar.
 */
package com.garrator.yoli.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrator.yoli.R;
import com.garrator.yoli.adapter.BaseDataAdapter;

import java.util.List;

public class CharsSwitchPopupWindow {
    private static final String TAG = "CharsSwitchPopupWindow";
    OnCharSelectListener listener;
    private Context context;
    private PopupWindow popupWindow;
    private CharsAdapter adapter;
    private List<String> chars;
    /**
     * The adapter compares items to this with equals to color the matching one. It survives
     * rebuilds because buildPopup() does not reset it.
     */
    private String selectedChar;
    int width = 500;
    private View anchorView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private int pendingRefreshes = 0; // 记录待处理的刷新请求数量
    private SwitchType switchType = SwitchType.TYPE_HIGH;

    public enum SwitchType {
        TYPE_HIGH,
        TYPE_SHORT,
        TYPE_IMMEDIATELY
    }

    public interface OnCharSelectListener {
        void onCharSelected(int pos);
    }

    /**
     * A NullPointerException thrown while building is printed and swallowed, so popupWindow may
     * then be null.
     */
    public CharsSwitchPopupWindow(Context context, String selectedChar, List<String> chars) {
        try {
            this.context = context;
            this.selectedChar = selectedChar;
            this.chars = chars;
            buildPopup();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void buildPopup() {
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout
                .popup_chars_switch, null);
        GridView gridView = contentView.findViewById(R.id.grid_view);
        adapter = new CharsAdapter(context);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onCharSelected(position);
                    selectedChar = chars.get(position);
                    adapter.notifyDataSetChanged();
                    if (popupWindow != null) {
                        if (TextUtils.equals(selectedChar, context.getResources().getString(R.string
                                .string_rssk))) {
                            setSwitchType(SwitchType.TYPE_IMMEDIATELY);
                        } else {
                            setSwitchType(SwitchType.TYPE_SHORT);
                        }

                    }
                }
            }
        });
        adapter.addAll(chars);
        gridView.setAdapter(adapter);
        popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
                .LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可点击
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ff00ff")));
    }

    public void clearSelection() {
        // This is the literal four-character string "null", not a null reference, so no item
        // matches unless one is spelled that way.
        selectedChar = "null";
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void reshow() {
        if (popupWindow != null) {
            // Rebuilds only a window that is still showing. After a dismissal, a layout pass still
            // uses up a pending refresh but shows nothing.
            if (popupWindow.isShowing() && anchorView != null) {
                popupWindow.dismiss();
                buildPopup();
                showAt(anchorView);
            }
        }
    }

    public void setListener(OnCharSelectListener listener) {
        this.listener = listener;
    }

    public void showAt(final View anchor) {
        if (anchorView != null && layoutListener != null) {
            anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        this.anchorView = anchor;
        // 布局变化时，若有待处理的刷新请求则重新弹出
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                com.common.network.util.LogUtil.i(TAG, String.valueOf(pendingRefreshes));
                // Each layout pass uses up at most one pending refresh, so a count of 2 needs two
                // passes.
                if (pendingRefreshes > 0) {
                    pendingRefreshes--;
                    reshow();
                }
            }
        };
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The x offset uses the 500-pixel width field, not the window's MATCH_PARENT width. For a
        // 100-pixel anchor it is -250 + 50 = -200.
        popupWindow.showAsDropDown(anchor, -width / 2 + anchor.getWidth() / 2, 0);
    }

    public void toggle(View anchor) {
        // Opening always builds a fresh window and adapter from chars before showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            buildPopup();
            showAt(anchor);
        }
    }

    public void dismiss() {
        if (popupWindow == null) {
            return;
        }
        popupWindow.dismiss();
    }

    /**
     * Counts refreshes: TYPE_IMMEDIATELY always adds one, and any change of mode adds another.
     * Starting from TYPE_HIGH, choosing the rssk entry adds 2 and choosing it again adds 1.
     * Picking another entry after that (TYPE_SHORT) adds 1, and a further TYPE_SHORT pick adds 0.
     */
    public void setSwitchType(SwitchType type) {
        if (type == SwitchType.TYPE_IMMEDIATELY) {
            pendingRefreshes++;
        }
        if (switchType == type) return;
        pendingRefreshes++;
        switchType = type;
    }

    /**
     * Inflates a new row for every position without reusing convertView, underlines the text and
     * aligns it by column.
     */
    class CharsAdapter extends BaseDataAdapter<String> {
        Context context;

        public CharsAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String c = getItemAt(position);
            RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.adapter_switch_char, null);
            TextView switchTV = (TextView) view.findViewById(R.id.switch_char_tv);
            TextPaint tp = switchTV.getPaint();
            tp.setAntiAlias(true);
            tp.setFlags(tp.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            switchTV.setText(c);
            RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) switchTV.getLayoutParams();
            // Position modulo 3 sets the text's place in its row. Position 4 gives 1, so the text
            // is centered; position 5 gives 2, so it is right-aligned; 0 keeps the layout's
            // default.
            int key = position % 3;
            if (key == 1) {
                layParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (key == 2) {
                layParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            if (c.equals(selectedChar)) {
                switchTV.setTextColor(context.getResources().getColor(R.color.tab_selected));
            } else {
                switchTV.setTextColor(context.getResources().getColor(R.color.tab_unselected));
            }
            return view;
        }
    }

}
