package com.vc.app.myTicket;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import yyydjk.com.library.a;

public class CouponImageView extends AppCompatImageView {

    private a drawHelper;

    public CouponImageView(Context context) {
        this(context, null);
    }

    public CouponImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawHelper = new a(this, context, attrs, defStyleAttr);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawHelper.a( w,  h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHelper.a(canvas);
    }

    public float getSemicircleGap() {
        return drawHelper.a();
    }

    public void setSemicircleGap(float semicircleGap) {
        drawHelper.a(semicircleGap);
    }

    public float getSemicircleRadius() {
        return drawHelper.b();
    }

    public void setSemicircleRadius(float semicircleRadius) {
        drawHelper.b(semicircleRadius);
    }

}
