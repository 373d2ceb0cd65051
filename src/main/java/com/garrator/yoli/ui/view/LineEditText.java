/*
 * Edit text that draws a 2-pixel white underline along its bottom edge after its normal content,
 * and swaps in a custom cursor drawable by reflection.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrator.yoli.R;

import java.lang.reflect.Field;

public class LineEditText extends AppCompatEditText {
    private Paint linePaint;

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.white));
        linePaint.setStrokeWidth(2f);
        try {
            // Writes TextView's private cursor resource field. If the field is missing or
            // inaccessible, the exception is swallowed and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(this, R.drawable.ed_cursor); //这里设置自定义光标drawable
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), linePaint);
    }
}
