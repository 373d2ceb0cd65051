/*
 * Holds the geometry, progress and pressed state of one seek-bar thumb and paints it onto a
 * canvas. initThumb must run first: it sets the rest rectangle around a centre point and the
 * travel length, and builds either a scaled bitmap or a shadow gradient for a drawn circle. draw
 * and isHit both shift that rectangle by trackLength * progress, so the painted thumb and its
 * touch area stay aligned. animateRelease eases scale back to 0 and invalidates the owning
 * RangeSeekBar on each frame.
 */
package com.garrator.yoli.ui.view.seekbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.MotionEvent;

/**
 * 功能描述：SeekBar 的滑块
 */

public class SeekBarThumb {

    /**
     * Rest rectangle at progress 0, in the seek bar's coordinates; draw and isHit shift it right
     * by trackLength * progress.
     */
    public float left;
    public float right;
    public float top;
    public float bottom;
    public float trackLength;
    public float progress;
    /**
     * Pressed amount, 0 at rest; as it rises toward 1, drawThumb grows the shadow by up to 10% and
     * darkens the fill.
     */
    public float scale = .0f;

    public Bitmap bitmap;
    public RadialGradient shader;
    public Paint paint;

    public float thumbWidth;
    public float thumbHeight;

    public ValueAnimator animator;

    /**
     * Interpolates each ARGB channel linearly and truncates to int; at fraction 0.5 between white
     * and 0xFFE7E7E7, each colour channel is 255 + (231 - 255) * 0.5 = 243.
     */
    public final TypeEvaluator<Integer> argbEvaluator = new TypeEvaluator<Integer>() {
        @Override
        public Integer evaluate(float fraction, Integer startColor, Integer endColor) {

            int startA = Color.alpha(startColor);
            int startR = Color.red(startColor);
            int startG = Color.green(startColor);
            int startB = Color.blue(startColor);

            int endA = Color.alpha(endColor);
            int endR = Color.red(endColor);
            int endG = Color.green(endColor);
            int endB = Color.blue(endColor);

            return Color.argb(
                    (int) (startA + (endA - startA) * fraction),
                    (int) (startR + (endR - startR) * fraction),
                    (int) (startG + (endG - startG) * fraction),
                    (int) (startB + (endB - startB) * fraction));
        }
    };

    public void initThumb(float x, float y, float length, float baseLength, boolean touchable, int resid, Context context) {

        thumbWidth = length;
        thumbHeight = length;

        left = x - thumbWidth / 2;
        right = x + thumbWidth / 2;
        top = y - thumbHeight / 2;
        bottom = y + thumbHeight / 2;

        // A touchable thumb travels the whole base length; otherwise its width is subtracted, so
        // baseLength 300 and width 40 give 260.
        if (touchable) {
            trackLength = baseLength;
        } else {
            trackLength = baseLength - thumbWidth;
        }

        if (resid > 0) {
            Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), resid);
            Matrix m = new Matrix();
            // Scale factors fit the decoded image to the thumb box; an 80-pixel-wide source at
            // width 40 gives 0.5.
            float sx = (float) thumbWidth / (float) srcBitmap.getWidth();
            float sy = (float) thumbHeight / (float) srcBitmap.getHeight();
            m.postScale(sx, sy);
            bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), m, true);
        } else {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int radius = (int) (thumbWidth * 0.5f);
            int shadowRadius = (int) (radius * 0.95f);
            // The gradient centre is the same local point that drawThumb draws at after draw has
            // translated by left. Its radius is 95% of the truncated half width, so the black
            // centre fades to transparent just inside the circle's edge.
            float x1 = thumbWidth / 2;
            float y1 = top + thumbHeight / 2;
            shader = new RadialGradient(x1, y1, shadowRadius, 0xff000000, 0x00000000, Shader.TileMode.CLAMP);
        }
    }

    public void drawThumb(Canvas canvas) {
        float x = thumbWidth / 2;
        int y = (int) (thumbWidth * 0.5f);
        float y1 = top + thumbHeight / 2;
        paint.setStyle(Paint.Style.FILL);
        // shadow, shifted slightly downward and grown while pressed
        canvas.save();
        canvas.translate(0, (float) (y * 0.25));
        canvas.scale(1 + scale * 0.1f, 1 + scale * 0.1f, x, y1);
        paint.setShader(shader);
        canvas.drawCircle(x, y1, y, paint);
        paint.setShader(null);
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        // The fill fades from white to light grey as scale goes from 0 to 1, and the outline drawn
        // next keeps a fixed grey.
        paint.setColor(argbEvaluator.evaluate(scale, 0xFFFFFFFF, 0xFFE7E7E7));
        canvas.drawCircle(x, y1, y, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffD7D7D7);
        canvas.drawCircle(x, y1, y, paint);
    }

    public boolean isHit(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        // Uses the same offset as draw; trackLength 200 and progress 0.5 move the box 100 pixels
        // right. The edges are exclusive.
        int left1 = (int) (trackLength * progress);
        return x > left + left1 && x < right + left1 && y > top && y < bottom;
    }

    public void setProgress(float progress) {

        // Clamps to [0, 1], so 1.3 becomes 1 and -0.2 becomes 0.
        if (progress < 0.0f) {
            progress = 0.0f;
        } else if (progress > 1.0f) {
            progress = 1.0f;
        }

        this.progress = progress;
    }

    public void draw(Canvas canvas) {

        int left = (int) (trackLength * progress);
        canvas.save();
        canvas.translate(left, 0);
        // The bitmap is drawn at the rest corner. The circle path first moves the origin to left,
        // because drawThumb works in coordinates where the thumb starts at x = 0. paint exists
        // only when no bitmap was made, which is why drawThumb is reached only here.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, this.left, top, null);
        } else {
            canvas.translate(this.left, 0);
            drawThumb(canvas);
        }
        canvas.restore();
    }

    public void animateRelease(final RangeSeekBar seekBar) {
        // Cancelling first leaves a single animator writing scale.
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofFloat(scale, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                seekBar.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the rest value at the end so the final frame is drawn fully unpressed.
                scale = 0;
                seekBar.invalidate();
            }
        });
        animator.start();
    }
}
