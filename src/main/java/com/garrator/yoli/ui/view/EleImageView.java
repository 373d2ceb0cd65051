/*
 * Image view whose height follows its width by a ratio read from XML attributes, so it stays
 * proportional at any width.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.garrator.yoli.AppStyleables;

public class EleImageView extends AppCompatImageView {
    Context context;
    float widthRatio = 1f;
    float heightRatio = 1f;

    public EleImageView(Context context) {
        super(context);
        this.context = context;
        parseAttributes(null);
    }

    public EleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        parseAttributes(attrs);
    }

    public EleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        parseAttributes(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height = width × heightRatio / widthRatio, so a width of 300 with widthRatio 4 and
        // heightRatio 3 gives 225. The height spec is never consulted.
        setMeasuredDimension(width, (int) (width * (heightRatio / widthRatio)));
    }

    private void parseAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, AppStyleables.Attrs.EleImageView);
            // Index 1 of the styleable feeds the width ratio and index 0 the height ratio. Both
            // default to 1, which gives a square.
            widthRatio = ta.getFloat(1, 1);
            heightRatio = ta.getFloat(0, 1);
            ta.recycle();
        }
    }
}
