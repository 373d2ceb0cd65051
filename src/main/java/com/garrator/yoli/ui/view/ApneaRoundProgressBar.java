/*
 * Draws a circular gauge for a breathing-pause percentage: a background ring, a progress arc
 * starting at the top, and the value as text in the middle. Size, colors and limits come from the
 * RoundProgressBar styleable, with dp/sp defaults. onSizeChanged fixes the circle's center, and
 * each onDraw paints the ring, the text and then the arc. setCurrentProgress updates the value,
 * picks a color band and asks for a redraw.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garrator.yoli.AppStyleables;
import com.garrator.yoli.R;

/**
 * 呼吸暂停异常百分比计算条
 */
public class ApneaRoundProgressBar extends View {

	/**
	 * The text color always follows the progress color. Both are set together in the constructor
	 * and in setCurrentProgress.
	 */
	private int backgroundColor,progressColor,textColor;

	private int viewWidth, viewHeight;

	//默认逻辑上限
	private float maxProgress = 100;
	//当前进度,默认满
	private float currentProgress = 100;
	/**
	 * Starts as "100.0", the String.valueOf form of the default full progress.
	 */
	private String progressText;
	private float textSize;
	private float radius,strokeWidth;
	/**
	 * Gap from the view's top to the outer edge of the ring.
	 */
	private float topOffset;
	private float size18,size40,size54,size15,size6;
	private float centerX,centerY;//大圆圆心坐标
	private Paint circlePaint, textPaint;
	private Context context;

	public ApneaRoundProgressBar(Context context) {
		this(context, null);
	}

	public ApneaRoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ApneaRoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		progressText = String.valueOf(currentProgress);
		// Styleable entries are read by index, each with a fallback: 5dp stroke, 78dp radius, 10dp
		// top offset, max 100, 80sp text and a red progress color.
		TypedArray array = context.obtainStyledAttributes(attrs, AppStyleables.Attrs.RoundProgressBar);
		backgroundColor = array.getColor(0,context.getResources().getColor(R.color.round_progress_background));
		progressColor = array.getColor(7, Color.RED);
		strokeWidth = array.getDimension(3, dpToPx(5));
		radius = array.getDimension(2, dpToPx(78));
		textColor = progressColor;
		topOffset = array.getDimension(1, dpToPx(10));
		maxProgress = array.getInt(5, 100);
		textSize = array.getDimension(4, spToPx(80));
		array.recycle();
		initPaints();
	}

	/**
	 * 转换sp值所需像素
	 * @param sp
	 * @return
	 */
	public int spToPx(float sp) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 80sp at scale 1.5 gives
		// 120.5 and then 120.
		return (int) (sp * scale + 0.5f);
	}

	/**
	 * 初始化画笔
	 */
	private void initPaints() {
		circlePaint = new Paint();
		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);

		size18 = getDimen(R.dimen.size_18);
		size40 = getDimen(R.dimen.size_40);
		size54 = getDimen(R.dimen.size_54);
		size15 = getDimen(R.dimen.size_15);
		size6 = getDimen(R.dimen.size_6);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//背景圆
		drawBackgroundCircle(canvas);
		//文本绘制
		drawText(canvas);
		//进度圆弧
		drawProgressArc(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The center is only known here, so nothing is positioned correctly before the first
		// layout.
		viewHeight = getHeight();
		viewWidth = getWidth();
		//确定圆心位置
		centerX  = viewWidth/2;
		// Half the stroke is added so the ring's outer edge sits exactly topOffset below the top,
		// e.g. 10 + 2.5 + 78 = 90.5 px at density 1.
		centerY = topOffset + strokeWidth/2 + radius;
	}

	/**
	 * 背景圆的绘制
	 * @param canvas
	 */
	private void drawBackgroundCircle(Canvas canvas) {
		//绘制背景圆环
		circlePaint.setColor(backgroundColor);
		// Stroke style draws a ring instead of a filled disc.
		circlePaint.setStyle(Paint.Style.STROKE);
		//设置背景圆环的宽度
		circlePaint.setStrokeWidth(strokeWidth);
		//抗锯齿
		circlePaint.setAntiAlias(true);
		canvas.drawCircle(centerX, centerY, radius, circlePaint);
	}

	/**
	 * 进度圆弧的绘制
	 * @param canvas
	 */
	private void drawProgressArc(Canvas canvas) {
		//设置圆弧的宽度
		circlePaint.setStrokeWidth(strokeWidth);
		//设置圆弧的颜色
		circlePaint.setColor(progressColor);
		circlePaint.setStyle(Paint.Style.STROKE);
		//边缘为圆角
		circlePaint.setStrokeCap(Paint.Cap.ROUND);
		// Sweep is the progress share of 360 degrees, starting at -90 (12 o'clock), e.g. 25 of 100
		// sweeps 90 degrees clockwise.
		canvas.drawArc(new RectF(centerX-radius, centerY-radius, centerX+radius, centerY+radius),
				-90, (currentProgress * 360) / maxProgress, false, circlePaint);

	}

	/**
	 * 大背景中数值String字符的绘制
	 * @param canvas
	 */
	private void drawText(Canvas canvas) {
		// Width is measured before setTextSize, so it uses the size already on the paint;
		// initPaints sets the same size, so they match.
		float textWidth = textPaint.measureText(progressText); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		Rect rect = new Rect();
		//设置画笔颜色
		textPaint.setColor(textColor);
		//设置画笔大小
		textPaint.setTextSize(textSize);
		//获取字符串在绘图层中的规范
		textPaint.getTextBounds(progressText, 0, progressText.length(), rect);
		//字符串的y轴上的高度
		int textHeight = rect.bottom - rect.top;
		//居中显示，
		canvas.drawText(progressText, centerX-textWidth/2, centerY + textHeight/2, textPaint);
	}

	/**
	 * 设置当前数值及颜色，重绘界面
	 */
	public void setCurrentProgress(float apneaityPercentage) {
		progressText = String.valueOf(apneaityPercentage);
		currentProgress = apneaityPercentage;
		// A negative value updates the text and arc but keeps the previous color.
		if(apneaityPercentage < 0){

		}else if(apneaityPercentage >= 30){
			// Bands: 30 and up uses less_than_60, 15 to 30 greater_than_70, 5 to 15
			// greater_than_80, and below 5 greater_than_90. For example, 20 takes greater_than_70.
			progressColor = context.getResources().getColor(R.color.less_than_60);
			textColor = progressColor;
		}else if(apneaityPercentage < 30 && apneaityPercentage >= 15){
			progressColor = context.getResources().getColor(R.color.greater_than_70);
			textColor = progressColor;
		}else if(apneaityPercentage < 15 && apneaityPercentage >= 5){
			progressColor = context.getResources().getColor(R.color.greater_than_80);
			textColor = progressColor;
		}else if(apneaityPercentage < 5){
			progressColor = context.getResources().getColor(R.color.greater_than_90);
			textColor = progressColor;
		}
		invalidate();// 父类方法,重新绘制
	}

	private float getDimen(int resId){
		return context.getResources().getDimension(resId);
	}
	/**
	 * dp-->px
	 */
	public int dpToPx(float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same nearest-pixel rounding as spToPx, e.g. 5dp at density 1.5 gives 7.5 + 0.5 = 8 px.
		return (int) (dp * scale + 0.5f);
	}

}
