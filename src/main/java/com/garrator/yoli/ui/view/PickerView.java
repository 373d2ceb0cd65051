/*
 * Vertical wheel picker that draws strings around a fixed centre index, scaling size and alpha by
 * distance from the middle. Dragging builds up a pixel offset. Each time the offset passes half an
 * item spacing, the list itself rotates by one, so the centre index stays put while its item
 * changes. On release, a Timer task posts messages every 10 ms to a handler that eases the offset
 * back to zero and then reports the centred item.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrator.yoli.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {
	private Paint paint;
	private int viewWidth;
	private int viewHeight;
	
	// 1.3 * MIN_TEXT_SIZE
	public static final float ITEM_SPACING_RATIO = 1.3f;
	public static final float SCROLL_STEP = 2;
	public static final String TAG = "PickerView";

	private float maxTextSize = getResources().getDimension(R.dimen.font_130);
	private float minTextSize = getResources().getDimension(R.dimen.font_100);
	private float maxAlpha = 255;
	private float minAlpha = 10;
	private int textColor = 0xffffff;

	private List<String> items; // Picker索引表
	private int selectedIndex; // 当前选中的索引
	private float scrollOffset; // 实时距离
	private ScrollTask scrollTask; // 由于手指抬起会有一个滑动到正位的过程，因此需要一个Task

	private boolean measured; // 是否测量完毕

	private float lastTouchY; // 上次触发位置Y

	private Timer timer; // 定时器
	private SelectListenerAdapter listener;

	private int tag;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		scrollOffset = 0;
		measured = false;
		timer = new Timer();
		items = new ArrayList<String>();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(textColor);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timer == null) {
			// A cancelled Timer cannot schedule again, so a fresh one is made when the view is
			// reattached.
			timer = new Timer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		scrollTask = null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		// Width is fixed to the largest text size plus 4 pixels, ignoring the width spec. Height
		// comes from the parent's measurement.
		viewWidth = (int) (maxTextSize + 4);
		measured = true;
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (measured) {
			drawItems(canvas);
		}
	}

	/**
	 * 根据当前的scrollOffset, 绘制各排文字的坐标和透明度
	 * 
	 * @param canvas
	 */
	private void drawItems(Canvas canvas) {

		// Items shrink to the minimum size and alpha at a quarter of the view height from the
		// centre.
		final float fixedOffset = (float) (viewHeight / 4.0);
		final float scale = computeScale(fixedOffset, scrollOffset);
		paint.setTextSize(scale * (maxTextSize - minTextSize) + minTextSize);
		paint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));
		float x = (float) (viewWidth / 2.0);
		float y = (float) (viewHeight / 2.0 + scrollOffset);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		float baseline = (float) (y - (fm.bottom / 2.0 + fm.top / 2.0));
		canvas.drawText(items.get(selectedIndex), x, baseline, paint);

		// Both loops run size − selectedIndex − 1 times, so with 24 items and selectedIndex 12,
		// eleven items are drawn above and eleven below.
		for (int i = 1; selectedIndex + i < items.size(); i++) {
			drawUpperItem(canvas, i, -1);
		}
		for (int i = 1; selectedIndex + i < items.size(); i++) {
			drawLowerItem(canvas, i, 1);
		}
	}

	private float computeScale(float fixedOffset, float scrollOffset) {
		float ratio = scrollOffset / fixedOffset;
		// The scale falls off as a parabola. With a view height of 400 the fixed offset is 100, so
		// an offset of 50 gives 1 − 0.25 = 0.75, and any offset of 100 or more gives 0.
		float result = (float) (1 - Math.pow(ratio, 2));
		result = result < 0 ? 0 : result;

		return result;
	}

	private void drawUpperItem(Canvas canvas, int relativeIndex, int i) {
		float baseOffset = minTextSize * ITEM_SPACING_RATIO * relativeIndex;
		final float offset = baseOffset + scrollOffset * i;
		final float fixedOffset = (float) (viewHeight / 4.0);
		float scale = computeScale(fixedOffset, offset);
		paint.setTextSize(scale * (maxTextSize - minTextSize) + minTextSize);
		paint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));

		// Here i is −1, so the item sits one spacing per step above the centre, shifted by the
		// current drag offset.
		float y = (float) (viewHeight / 2.0 + i * offset);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		float baseline = (float) (y - (fm.bottom / 2.0 + fm.top / 2.0));
		int index = selectedIndex + i * relativeIndex;
		// Wraps negative indexes to the end of the list: with 24 items, selectedIndex 2 and
		// relativeIndex 3, the index −1 becomes 23.
		index = index >= 0 ? index : items.size() + selectedIndex + i * relativeIndex;
		canvas.drawText(items.get(index), (float) (viewWidth / 2.0), baseline, paint);
	}

	private void drawLowerItem(Canvas canvas, int relativeIndex, int i) {
		float baseOffset = minTextSize * ITEM_SPACING_RATIO * relativeIndex;
		final float offset = baseOffset + scrollOffset * i;
		final float fixedOffset = (float) (viewHeight / 4.0);
		float scale = computeScale(fixedOffset, offset);
		paint.setTextSize(scale * (maxTextSize - minTextSize) + minTextSize);
		paint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));

		float y = (float) (viewHeight / 2.0 + i * offset);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		float baseline = (float) (y - (fm.bottom / 2.0 + fm.top / 2.0));
		canvas.drawText(items.get(selectedIndex + i * relativeIndex), (float) (viewWidth / 2.0), baseline, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				handleDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				handleMove(event);
				break;
			case MotionEvent.ACTION_UP:
				scheduleScroll(event);
				break;
		}
		return true;
	}

	/**
	 * 停止之前的滚动Timer, 并记录位置
	 * 
	 * @param event
	 */
	private void handleDown(MotionEvent event) {
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		lastTouchY = event.getY();
	}

	private void handleMove(MotionEvent event) {
		// With minTextSize 100 the spacing is 130. Once the offset passes 65, the last item moves
		// to the front and the offset drops by 130, to about −65.
		scrollOffset += event.getY() - lastTouchY;

		if (scrollOffset > ITEM_SPACING_RATIO * minTextSize / 2) {
			shiftLastToFront();
			scrollOffset -= ITEM_SPACING_RATIO * minTextSize;
		} else if (scrollOffset < -ITEM_SPACING_RATIO * minTextSize / 2) {
			shiftFirstToEnd();
			scrollOffset += ITEM_SPACING_RATIO * minTextSize;
		}

		lastTouchY = event.getY();
		invalidate();
	}

	private void shiftFirstToEnd() {
		String first = items.get(0);
		items.remove(0);
		items.add(first);
	}

	private void shiftLastToFront() {
		String last = items.get(items.size() - 1);
		items.remove(items.size() - 1);
		items.add(0, last);
	}

	private void scheduleScroll(MotionEvent event) {
		// A release with no offset returns without animating, so the listener is not notified in
		// this case.
		if (Math.abs(scrollOffset) < 0.0001) {
			scrollOffset = 0;
			return;
		}

		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}

		// The task runs on the Timer's background thread and only sends messages. All offset
		// changes and redraws happen in the handler.
		scrollTask = new ScrollTask(handler);
		timer.schedule(scrollTask, 0, 10);
	}

	/**
	 * Built without a looper argument, so it runs on the thread that constructs the view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message moves the offset 2 pixels toward zero: 7 goes to 5, then 3, then 1. At
			// 1 it snaps to 0, cancels the task and notifies the listener.
			if (Math.abs(scrollOffset) < SCROLL_STEP) {
				scrollOffset = 0;
				if (scrollTask != null) {
					scrollTask.cancel();
					scrollTask = null;
					notifySelected();
				}
			} else {
				scrollOffset -= scrollOffset / Math.abs(scrollOffset) * SCROLL_STEP;
			}
			invalidate();
		}

	};

	private void notifySelected() {
		if (listener != null) {
			// Both overloads are called, and the adapter's empty defaults let a subclass override
			// just one.
			listener.onSelect(tag, getId(), items.get(selectedIndex));
			listener.onSelect(items.get(selectedIndex));
		}
	}

	public void setData(List<String> items) {
		this.items = items;
		// The centre index is half the list size (12 for 24 items), and it stays there while
		// scrolling rotates the list.
		selectedIndex = items.size() / 2;
		invalidate();
	}

	public void setOnSelectListener(SelectListenerAdapter listener) {
		this.listener = listener;
	}

	public int getCurrentSelected() {
		return selectedIndex;
	}

	public void setSelected(int i) {
		selectedIndex = i;
	}

	public static class SelectListenerAdapter implements OnSelectListener {
		@Override
		public void onSelect(String text) {
			// Do nothing.
		}

		@Override
		public void onSelect(int tag, int id, String data) {
			// Do nothing.

		}
	}

	private interface OnSelectListener {
		void onSelect(int tag, int id, String data);

		void onSelect(String text);
	}

	class ScrollTask extends TimerTask {
		Handler handler;

		public ScrollTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
	}

	/**
	 * Unlike setOnSelectListener, this also sets the tag passed to the three-argument callback.
	 */
	public void setListener(int tag, SelectListenerAdapter listener) {
		this.tag = tag;
		this.listener = listener;
	}
}
