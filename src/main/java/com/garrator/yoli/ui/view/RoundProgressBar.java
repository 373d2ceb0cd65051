/*
 * Draws a circular progress gauge. It has a full background ring, a coloured arc over it sized by
 * progress out of maxProgress, the progress number centred inside, and three leader lines with
 * text labels that start below the ring's centre. The constructor reads size and colour attributes
 * and builds the paints. onSizeChanged derives the ring centre and the three line anchor points,
 * and onDraw then paints the ring, text, arc and labels from those fields. setProgressAndLabels is
 * the only public way to change the value, labels and colour, and it requests a redraw.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garrator.yoli.AppStyleables;
import com.garrator.yoli.R;

/**
 * 带标签的圆形进度条
 */
public class RoundProgressBar extends View {
    /**
     * Kept for resource lookups in initPaints, setProgressAndLabels and the unit conversions,
     * which all run after construction.
     */
    private Context context;

    /**
     * 画标签的线
     */
    private Paint leaderPaint;
    private Paint labelPaint;

    /**
     * Leg lengths in pixels for the right leader line: a 45-degree diagonal of leaderDiagonal on
     * each axis, then a horizontal run of leaderHorizontal to the right.
     */
    private float leaderDiagonal;
    private float leaderHorizontal;
    /**
     * Leg lengths of the two left leader lines. leaderLong shapes the line for upperLeftLabel and
     * leaderShort the one for lowerLeftLabel, each as a diagonal followed by an equal horizontal
     * run to the left.
     */
    private float leaderLong;
    private float leaderShort;
    /**
     * Horizontal space in pixels between the end of a leader line and its label text.
     */
    private float labelGap;

    /**
     * 画背景圆环
     */
    private Paint ringPaint;

    /**
     * 画文字
     */
    private Paint textPaint;

    /**
     * 背景圆环颜色
     */
    private int backgroundColor;
    /**
     * 当前进度
     */
    private int progress = 92;
    /**
     * 最大进度
     */
    private int maxProgress = 100;
    /**
     * 中心文字
     */
    private String progressText = String.valueOf(progress);
    /**
     * 进度的颜色
     */
    private int progressColor;
    /**
     * 显示的文字的颜色
     */
    private int textColor;
    /**
     * 圆环的宽度
     */
    private float strokeWidth;
    /**
     * 圆环的半径
     */
    private float radius;
    /**
     * 第一个圆环标签
     */
    private String rightLabel = "起床时间";
    /**
     * 第二个圆环标签
     */
    private String lowerLeftLabel = "开始睡觉";
    /**
     * 第三个圆环标签
     */
    private String upperLeftLabel = "入睡时刻";

    private int viewHeight;
    private int viewWidth;

    /**
     * 文字大小
     */
    private float textSize;
    private float labelTextSize;

    /**
     * 圆心坐标
     */
    private float centerX;
    /**
     * Set in onSizeChanged; centerY puts the top outer edge of the ring stroke exactly topPadding
     * below the view's top.
     */
    private float centerY;

    /**
     * Space in pixels above the ring's outer edge, from attribute index 1, default 10dp.
     */
    private float topPadding;

    /**
     * Start points of the three leader lines, each at distance radius + strokeWidth from the
     * centre. They are computed in onSizeChanged, read by drawLeaderLines, and stay 0 until the
     * first size change.
     */
    private double rightUpperX;
    private double rightUpperY;
    private double leftUpperX;
    private double leftUpperY;
    private double leftLowerX;
    private double leftLowerY;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The getters below read by position in this styleable array, so each index must match its
        // attribute order: 0 background colour, 1 top padding, 2 radius, 3 stroke width, 4 text
        // size, 5 max progress, 6 label text size, 7 progress colour.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.Attrs.RoundProgressBar);

        //获取自定义属性和默认值
        backgroundColor = typedArray.getColor(0,
                context.getResources().getColor(R.color.round_progress_background));
        // This colour stays in use until setProgressAndLabels picks one by score band.
        progressColor = typedArray.getColor(7, Color.RED);
        strokeWidth = typedArray.getDimension(3, dpToPx(5));
        radius = typedArray.getDimension(2, dpToPx(78));

        // 文字颜色, 使用进度条颜色
        textColor = progressColor;
        topPadding = typedArray.getDimension(1, dpToPx(10));

        //进度最大值
        maxProgress = typedArray.getInt(5, 100);
        // Text sizes are converted from sp so they follow the user's font scale. initPaints,
        // called last, needs textSize, textColor and labelTextSize already set.
        textSize = typedArray.getDimension(4, spToPx(83));
        labelTextSize = typedArray.getDimension(6, spToPx(11));
        //最后要调用recycle()方法
        typedArray.recycle();
        //init Paints
        initPaints();
    }

    /**
     * Creates the four paints and resolves the leader dimensions. It must run after the attributes
     * are read, because the text paint takes textSize and textColor and the label paint takes
     * labelTextSize. Leader lines and label text share one grey colour.
     */
    private void initPaints() {
        // ring
        ringPaint = new Paint();
        // text
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        // label
        int lineColor = context.getResources().getColor(R.color.dark_cccccc);
        leaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leaderPaint.setColor(lineColor);
        leaderPaint.setStyle(Paint.Style.STROKE);
        leaderPaint.setStrokeWidth(dpToPx(1));

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(lineColor);

        leaderDiagonal = dimenResToPx(R.dimen.size_18);
        leaderHorizontal = dimenResToPx(R.dimen.size_40);

        leaderLong = dimenResToPx(R.dimen.size_54);
        leaderShort = dimenResToPx(R.dimen.size_15);

        labelGap = dimenResToPx(R.dimen.size_6);
    }

    /**
     * Draws each label as a path from its anchor: a 45-degree diagonal going down, then a
     * horizontal run, with the text labelGap beyond the run's end. Right-side text starts at the
     * line end. Left-side text is shifted left by its own measured width so that it ends labelGap
     * before the line. Each baseline is the line end's y plus half the text's bound height, which
     * roughly centres the text on the run.
     */
    private void drawLeaderLines(Canvas canvas) {
        Path firstPath = new Path();
        firstPath.moveTo((float) rightUpperX, (float) rightUpperY);
        firstPath.rLineTo(leaderDiagonal, leaderDiagonal);
        firstPath.rLineTo(leaderHorizontal, 0);
        canvas.drawPath(firstPath, leaderPaint);

        Rect rect = new Rect();
        labelPaint.getTextBounds(rightLabel, 0, rightLabel.length(), rect);
        int bound_h = rect.bottom - rect.top;
        // Example: with leaderDiagonal 18, leaderHorizontal 40 and labelGap 6 pixels, the text
        // starts 64 pixels right of the anchor, and its baseline is 18 pixels below the anchor
        // plus half the text height.
        canvas.drawText(rightLabel, (float) rightUpperX + leaderDiagonal + leaderHorizontal + labelGap, (float) rightUpperY + leaderDiagonal + bound_h / 2, labelPaint);

        Path secondPath = new Path();
        secondPath.moveTo((float) leftUpperX, (float) leftUpperY);
        secondPath.rLineTo(-leaderLong, leaderLong);
        secondPath.rLineTo(-leaderLong, 0);
        canvas.drawPath(secondPath, leaderPaint);

        Rect rect2 = new Rect();
        labelPaint.getTextBounds(upperLeftLabel, 0, upperLeftLabel.length(), rect2);
        int bound_w2 = rect2.bottom - rect2.top;
        viewWidth = rect2.right - rect2.left;
        // The line runs 2 × leaderLong to the left, so the text's left edge is at anchor x −
        // 2·leaderLong − text width − labelGap.
        canvas.drawText(upperLeftLabel, (float) leftUpperX - leaderLong - leaderLong - viewWidth - labelGap, (float) leftUpperY + leaderLong + bound_w2 / 2, labelPaint);

        Path thirdPath = new Path();
        thirdPath.moveTo((float) leftLowerX, (float) leftLowerY);
        thirdPath.rLineTo(-leaderShort, leaderShort);
        thirdPath.rLineTo(-leaderShort, 0);
        canvas.drawPath(thirdPath, leaderPaint);

        Rect rect3 = new Rect();
        labelPaint.getTextBounds(lowerLeftLabel, 0, lowerLeftLabel.length(), rect3);
        int bound_w3 = rect3.bottom - rect3.top;
        viewWidth = rect3.right - rect3.left;
        canvas.drawText(lowerLeftLabel, (float) leftLowerX - leaderShort - leaderShort - viewWidth - labelGap, (float) leftLowerY + leaderShort + bound_w3 / 2, labelPaint);


    }

    /**
     * Draws the full 360-degree background circle. The stroke is centred on radius, so it covers
     * radius ± strokeWidth/2.
     */
    private void drawRing(Canvas canvas) {
        ringPaint.setColor(backgroundColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setAntiAlias(true);

        canvas.drawCircle(centerX, centerY, radius, ringPaint);
    }

    /**
     * Shares ringPaint with drawRing, so the stroke width, colour and style are set again here
     * before drawing.
     */
    private void drawProgressArc(Canvas canvas) {
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(progressColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        // The arc starts at −90 degrees (12 o'clock) and sweeps clockwise. The sweep uses int
        // arithmetic: progress 92 of 100 gives 92 × 360 / 100 = 331 degrees.
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // 绘制进度
        canvas.drawArc(oval, -90, progress * 360 / maxProgress, false, ringPaint);
    }

    /**
     * Centres progressText on the ring centre: horizontally by its measured advance width, and
     * vertically by placing the baseline half the text's bound height below centerY. The colour is
     * applied again on each draw because setProgressAndLabels may have changed textColor.
     */
    private void drawCenterText(Canvas canvas) {
        float textWidth = textPaint.measureText(progressText);
        Rect rect = new Rect();

        // reset text size
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        // 测量Text的边界
        textPaint.getTextBounds(progressText, 0, progressText.length(), rect);
        int bound_h = rect.bottom - rect.top;

        canvas.drawText(progressText, centerX - textWidth / 2, centerY + bound_h / 2, textPaint);
    }

    /**
     * The arc must be drawn after the ring so that the coloured part covers the background. Every
     * position used here comes from onSizeChanged.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 背景圆环
        drawRing(canvas);

        // 中心文字
        drawCenterText(canvas);

        // 当前进度
        drawProgressArc(canvas);

        // 绘制标签
        drawLeaderLines(canvas);
    }

    /**
     * Recomputes the centre and the leader anchors on each size change. With y growing downward,
     * every anchor lies below centerY. The right anchor sits at 0.707R on both axes. leftLower
     * sits 0.866R left and 0.5R down, and leftUpper 0.5R left and 0.866R down, where R = radius +
     * strokeWidth. For example, R = 249 puts the right anchor about 176 pixels right of and below
     * the centre.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = getHeight();
        viewWidth = getWidth();

        centerX = viewWidth / 2;
        // Example: topPadding 30, strokeWidth 15 and radius 234 give centerY = 30 + 7.5 + 234 =
        // 271.5, so the stroke's top edge lands at y = 30.
        centerY = topPadding + strokeWidth / 2 + radius;

        // 第一个圈的标线位置计算
        double rightUpperOffsetX = (radius + strokeWidth) * Math.sin(Math.toRadians(45));
        double rightUpperOffsetY = rightUpperOffsetX;

        rightUpperX = centerX + rightUpperOffsetX;
        rightUpperY = centerY + rightUpperOffsetY;

        // 第二个圈的标线位置计算
        double lowerLeftOffsetX = (radius + strokeWidth) * Math.sin(Math.toRadians(30));
        double lowerLeftOffsetY = (radius + strokeWidth) * Math.sin(Math.toRadians(60));

        // 圆的标线位置计算
        leftLowerX = centerX - lowerLeftOffsetY;
        leftLowerY = centerY + lowerLeftOffsetX;

        // 第三个圈的标线位置计算
        double leftUpperOffsetY = (radius + strokeWidth) * Math.sin(Math.toRadians(60));
        double leftUpperOffsetX = (radius + strokeWidth) * Math.sin(Math.toRadians(30));

        // 圆的标线位置计算
        leftUpperX = centerX - leftUpperOffsetX;
        leftUpperY = centerY + leftUpperOffsetY;
    }

    /**
     * @param content        进度
     * @param rightLabel     第一个圆环标签
     * @param lowerLeftLabel 第二个圆环标签
     * @param upperLeftLabel 第三个圆环标签
     */
    public void setProgressAndLabels(int content, String rightLabel, String lowerLeftLabel, String upperLeftLabel) {
        // Labels are stored as given and later measured with length(), so none may be null.
        // progressText always shows the raw content, but progress is clamped to 0..maxProgress.
        // Content −5 draws an empty arc labelled "-5", and content 150 with max 100 draws a full
        // arc labelled "150". Only in-range values pick a colour, by fixed bands that do not scale
        // with maxProgress: 90 and above, 80–89, 70–79, 60–69, below 60. Clamped values keep the
        // previous colour.
        this.rightLabel = rightLabel;
        this.lowerLeftLabel = lowerLeftLabel;
        this.upperLeftLabel = upperLeftLabel;
        progressText = String.valueOf(content);
        if (content < 0) {
            progress = 0;
        } else if (content > maxProgress) {
            progress = maxProgress;
        } else {
            if (content <= maxProgress && content >= 90) {
                progress = content;
                progressColor = context.getResources().getColor(R.color.greater_than_90);
                textColor = progressColor;
            } else if (content < 90 && content >= 80) {
                progress = content;
                progressColor = context.getResources().getColor(R.color.greater_than_80);
                textColor = progressColor;
            } else if (content < 80 && content >= 70) {
                progress = content;
                progressColor = context.getResources().getColor(R.color.greater_than_70);
                textColor = progressColor;
            } else if (content < 70 && content >= 60) {
                progress = content;
                progressColor = context.getResources().getColor(R.color.greater_than_60);
                textColor = progressColor;
            } else if (content < 60) {
                progress = content;
                progressColor = context.getResources().getColor(R.color.less_than_60);
                textColor = progressColor;
            }
        }

        // Only onDraw runs again here; the geometry from onSizeChanged is unchanged.
        invalidate();
    }

    /**
     * Rounds to the nearest pixel for positive input: 5dp at density 2.75 is 13.75 + 0.5 = 14.25,
     * which truncates to 14.
     */
    public int dpToPx(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Uses the same rounding with scaledDensity, which includes the user's font scale.
     */
    public int spToPx(float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * Returns the dimension resource already converted to pixels, without rounding.
     */
    private float dimenResToPx(int dimenResId) {
        return context.getResources().getDimension(dimenResId);
    }
}
