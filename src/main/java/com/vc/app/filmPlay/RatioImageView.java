/*
 * An image view tinted with the item_background colour. When both ratio fields are positive, it
 * sizes itself to that width-to-height ratio; otherwise it measures like a normal image view.
 */
package com.vc.app.filmPlay;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.vc.app.R;

public class RatioImageView extends AppCompatImageView {
    /**
     * 宽比例
     */
    private int ratioWidth;
    /**
     * 高比例
     */
    private int ratioHeight;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColorFilter(ContextCompat.getColor(context, R.color.item_background));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int w;
            int h;
            float ratio = (float) ratioWidth / (float) ratioHeight;

            // Spec sizes are used whatever the measure mode: at 16:9 with width 320, h = 320 /
            // 1.777… = 180, and with width 0 and height 90, w = 160.
            w = MeasureSpec.getSize(widthMeasureSpec);
            h = MeasureSpec.getSize(heightMeasureSpec);
            if (w > 0) {
                h = (int) ((float) w / ratio);
            } else if (h > 0) {
                w = (int) ((float) h * ratio);
            }

            setMeasuredDimension(w, h);
        }
    }
}
