// Stand-in for haibin CalendarView 3.x (com.haibin.calendarview, not served): what the month and week views
// share: the paints and sizes subclasses draw with, the shown days, the touched cell and the click hook.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View implements View.OnClickListener {

    /** The calendar view this view belongs to (null when used on its own). */
    CalendarView mParent;

    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mSchemePaint = new Paint();
    protected Paint mSelectedPaint = new Paint();

    /** The days shown, row by row. */
    protected List<Calendar> mItems = new ArrayList<>();
    protected int mItemHeight;
    protected int mItemWidth;
    protected float mTextBaseLine;
    protected float mX;
    protected float mY;
    /** Index in mItems of the touched (or clicked) cell; -1 for none. */
    protected int mCurrentItem = -1;

    public BaseView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
        initTextPaint(mCurMonthTextPaint, 0xFFFFFFFF, textSize);
        initTextPaint(mOtherMonthTextPaint, 0xFF7F7F7F, textSize);
        initTextPaint(mSchemeTextPaint, 0xFFFFFFFF, textSize);
        initTextPaint(mSelectTextPaint, 0xFFFFFFFF, textSize);
        initTextPaint(mCurDayTextPaint, 0xFF8CD4FF, textSize);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setStrokeWidth(2);
        mSchemePaint.setColor(0xFF4F5CC2);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setStrokeWidth(2);
        mSelectedPaint.setColor(0x508CD4FF);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, context.getResources().getDisplayMetrics());
        setOnClickListener(this);
    }

    private static void initTextPaint(Paint paint, int color, float textSize) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(textSize);
    }

    /** Number of rows drawn. */
    abstract int getLineCount();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, mItemHeight * getLineCount());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = w / 7;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2 - metrics.descent + (metrics.bottom - metrics.top) / 2;
    }

    /** Called before each draw, once the item sizes are known. */
    protected void onPreviewHook() {
    }

    /** The selected day of the calendar view, or null. */
    Calendar getSelected() {
        return mParent == null ? null : mParent.getSelectedCalendar();
    }

    /** Fills mSchemePaint with the day's scheme colour when it has one. */
    void prepareSchemePaint(Calendar calendar) {
        if (calendar.getSchemeColor() != 0) {
            mSchemePaint.setColor(calendar.getSchemeColor());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mX = event.getX();
            mY = event.getY();
            mCurrentItem = indexAt(mX, mY);
        }
        return super.onTouchEvent(event);
    }

    private int indexAt(float x, float y) {
        if (mItemWidth <= 0 || mItemHeight <= 0 || x < 0 || y < 0) {
            return -1;
        }
        int col = (int) (x / mItemWidth);
        int row = (int) (y / mItemHeight);
        if (col > 6) {
            col = 6;
        }
        int index = row * 7 + col;
        return index < mItems.size() ? index : -1;
    }

    /** Sets the cell a following onClick acts on (as a touch on it would). */
    void setCurrentItem(Calendar calendar) {
        mCurrentItem = mItems.indexOf(calendar);
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = mCurrentItem >= 0 && mCurrentItem < mItems.size() ? mItems.get(mCurrentItem) : null;
        if (calendar != null && mParent != null) {
            mParent.onDayClick(calendar);
        }
    }

    /** Refreshes mItems before a draw (the month view gets its days from the calendar view). */
    void updateItems() {
    }

    /**
     * Draws each day: a selected day with a scheme asks onDrawSelected first, and its result says
     * whether the scheme is drawn as well; then the text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        updateItems();
        if (mItemWidth <= 0 || mItems.isEmpty()) {
            return;
        }
        onPreviewHook();
        Calendar selected = getSelected();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean isSelected = calendar.equals(selected);
            boolean hasScheme = calendar.hasScheme();
            if (hasScheme) {
                boolean drawScheme = true;
                if (isSelected) {
                    drawScheme = drawSelected(canvas, calendar, x, y, true);
                }
                if (drawScheme) {
                    prepareSchemePaint(calendar);
                    drawScheme(canvas, calendar, x, y);
                }
            } else if (isSelected) {
                drawSelected(canvas, calendar, x, y, false);
            }
            drawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    abstract boolean drawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    abstract void drawScheme(Canvas canvas, Calendar calendar, int x, int y);

    abstract void drawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
