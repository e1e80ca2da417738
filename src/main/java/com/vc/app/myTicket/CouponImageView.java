/*
 * Shows an image with a coupon-style edge by handing sizing and drawing to a CouponViewHelper.
 * Every constructor chains into the three-argument one, so the helper is always built from the
 * same attributes and style. The size and draw callbacks forward to the helper, and the gap and
 * radius accessors read and write its settings.
 */
package com.vc.app.myTicket;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import yyydjk.com.library.CouponViewHelper;

public class CouponImageView extends AppCompatImageView {

    private CouponViewHelper drawHelper;

    public CouponImageView(Context context) {
        this(context, null);
    }

    public CouponImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawHelper = new CouponViewHelper(this, context, attrs, defStyleAttr);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawHelper.onSizeChanged( w,  h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the image has been drawn, so the helper paints the coupon edge on top of it.
        drawHelper.onDraw(canvas);
    }

    public float getSemicircleGap() {
        return drawHelper.getSemicircleGap();
    }

    public void setSemicircleGap(float semicircleGap) {
        drawHelper.setSemicircleGap(semicircleGap);
    }

    public float getSemicircleRadius() {
        return drawHelper.getSemicircleRadius();
    }

    public void setSemicircleRadius(float semicircleRadius) {
        drawHelper.setSemicircleRadius(semicircleRadius);
    }

}
