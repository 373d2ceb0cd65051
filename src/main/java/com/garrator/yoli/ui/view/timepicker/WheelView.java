/*
 * Draws the rows around currentItem, getting each row's text through getTextAt, which wraps
 * indexes on a cyclic wheel and leaves them blank otherwise. A drag collects pixels in
 * scrollOffset and steps currentItem through setCurrentItem for each half row passed, so dragged
 * and coded changes reach the listeners the same way. The leftover offset shifts the text while
 * the finger is down and is dropped on release, which snaps the text to the current row. Set the
 * adapter before selecting items: setCurrentItem ignores calls while there is none.
 */
package com.garrator.yoli.ui.view.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items from a RangeAdapter. The current item sits in the middle row
 * between two lines; dragging up or down moves one item per row height. Listeners are told on
 * every change of the current item, whether made by code or by dragging.
 */
public class WheelView extends View {

    private static final int COLOR_CURRENT = 0xff333333;
    private static final int COLOR_OTHER = 0xffaaaaaa;
    private static final int COLOR_LINE = 0xffdddddd;

    /**
     * Text size in pixels; read on every draw.
     */
    public int textSize;

    private RangeAdapter adapter;
    private boolean cyclic;
    /**
     * The measured height fits this many rows; onDraw paints one extra row past each edge, so text
     * sliding in during a drag is already there.
     */
    private int visibleItems = 5;
    /**
     * An index into the adapter; setAdapter does not re-check it against the new item count.
     */
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Drag distance not yet turned into item steps, in pixels (positive = dragged down). */
    private float scrollOffset;
    /**
     * Y of the previous touch event, so each MOVE adds only its own delta.
     */
    private float lastTouchY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 18 sp converted to pixels, so the text size follows the user's font scale.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(COLOR_LINE);
        // At least one pixel wide, so the lines stay visible on low-density screens.
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setAdapter(RangeAdapter adapter) {
        this.adapter = adapter;
        // A new adapter can change the widest item and so the measured width.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects the item at index. Without an adapter or items nothing happens; an index outside
     * the items wraps round on a cyclic wheel and is ignored otherwise. Listeners are told when
     * the item changes.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // On a cyclic wheel with 24 items, -1 becomes 23 and 25 becomes 1.
        if (index < 0 || index >= count) {
            if (cyclic) {
                while (index < 0) {
                    index += count;
                }
                index %= count;
            } else {
                return;
            }
        }
        // Selecting the current index again notifies nobody and does not redraw.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy, so a listener may add listeners during its callback.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemHeight() {
        // The row height is 1.8 times the text size; e.g. 18 sp at density 3 and font scale 1
        // gives 54 px text and 97 px rows.
        return (int) (textSize * 1.8f);
    }

    /**
     * Text of the item index rows away from the current one, or null for an empty row.
     */
    private String getTextAt(int index) {
        if (adapter == null) {
            return null;
        }
        int count = adapter.getItemsCount();
        if (count <= 0) {
            return null;
        }
        // The argument is an absolute adapter index, to which the caller has already added the row
        // offset; ((i % n) + n) % n keeps negative indexes in range, e.g. -1 of 24 gives 23.
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSize);
        // The width fits the wider of four digits and the widest item, plus one text size of
        // margin on each side.
        float maxText = textPaint.measureText("0000");
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                String item = adapter.getItem(i);
                if (item != null) {
                    maxText = Math.max(maxText, textPaint.measureText(item));
                }
            }
        }
        int width = (int) (maxText + textSize * 2) + getPaddingLeft() + getPaddingRight();
        // The height is exactly visibleItems rows plus padding, unless the parent imposes a size.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        textPaint.setTextSize(textSize);
        int itemHeight = getItemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // lines above and below the current row
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // This shifts the baseline so the text is centred vertically on y rather than sitting on
        // it.
        float baseOffset = -(fm.ascent + fm.descent) / 2f;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getTextAt(currentItem + i);
            if (text == null) {
                continue;
            }
            // scrollOffset moves every row with the finger until the drag reaches a step.
            float y = centerY + i * itemHeight + scrollOffset;
            // Only the row within half a row of the centre gets the dark colour, so during a drag
            // the highlight passes to the neighbouring row.
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? COLOR_CURRENT : COLOR_OTHER);
            canvas.drawText(text, centerX, y + baseOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                scrollOffset = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                scrollOffset += y - lastTouchY;
                lastTouchY = y;
                int itemHeight = getItemHeight();
                // dragging down by a row shows the previous item, dragging up the next
                while (scrollOffset > itemHeight / 2f) {
                    // At the first item of a non-cyclic wheel the offset is capped at half a row,
                    // so the text can be pulled at most half a row past the end; the loop below
                    // caps the last item the same way.
                    if (!cyclic && currentItem <= 0) {
                        scrollOffset = Math.min(scrollOffset, itemHeight / 2f);
                        break;
                    }
                    // setCurrentItem notifies the listeners on every step, so a fast drag over
                    // three rows sends three changes.
                    setCurrentItem(currentItem - 1);
                    // Subtracting one row keeps the text in place, since the new current item is
                    // drawn shifted by the remaining offset; e.g. with 97 px rows, an offset of 60
                    // steps back once and leaves -37.
                    scrollOffset -= itemHeight;
                }
                while (scrollOffset < -itemHeight / 2f) {
                    if (!cyclic && currentItem >= adapter.getItemsCount() - 1) {
                        scrollOffset = Math.max(scrollOffset, -itemHeight / 2f);
                        break;
                    }
                    setCurrentItem(currentItem + 1);
                    scrollOffset += itemHeight;
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the remainder snaps the text to the current row; there is no fling or
                // settle animation.
                scrollOffset = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
