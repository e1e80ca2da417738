/*
 * Draws a radar-style animation: a circular avatar, diameter wide, in the centre, four rings
 * spaced ringGap apart around it, and a rotating sweep gradient over everything. Sizes and colours
 * come from the RadarView styled attributes. The avatar is loaded through Glide, cropped to a
 * circle into AvatarTarget, and drawn in onDraw. startSweep starts a background thread that posts
 * a one-degree rotation step to the UI thread about every 5 ms until the view is detached.
 */
package com.vc.app.filmPlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.vc.app.R;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class RadarView extends View {
    private Paint bitmapPaint;
    private Paint ringPaint;
    private Paint sweepPaint;
    private Matrix rotateMatrix;
    private Bitmap bitmap;
    private Bitmap circleBitmap;

    private boolean running = false;
    private int angle = 0;
    float viewWidth, viewHeight;

    /**
     * These defaults apply when the layout sets no value; with them the rings have radii 105, 135,
     * 165 and 195 and the sweep circle has radius 295.
     */
    private float diameter = 150;
    private float ringGap = 30;
    private float strokeWidth = 2;
    private int ringColor1 = 0xffff0000;
    private int ringColor2 = 0xffff0000;
    private int ringColor3 = 0xffff0000;
    private int ringColor4 = 0xffff0000;
    private int sweepColor = 0xffff0000;

    private int imageResId;


    public RadarView(Context context) {
        this(context, null);
    }


    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadarView, defStyle, 0);
        diameter = a.getDimension(R.styleable.RadarView_diameter, diameter);
        ringGap = a.getDimension(R.styleable.RadarView_ringGap, ringGap);
        strokeWidth = a.getDimension(R.styleable.RadarView_strokeWidth, strokeWidth);
        ringColor1 = a.getColor(R.styleable.RadarView_ringColor1, ringColor1);
        // Rings 2 to 4 fall back to the ringColor1 value just read, not to their own field
        // defaults, so setting only ringColor1 colours all four rings.
        ringColor2 = a.getColor(R.styleable.RadarView_ringColor2, ringColor1);
        ringColor3 = a.getColor(R.styleable.RadarView_ringColor3, ringColor1);
        ringColor4 = a.getColor(R.styleable.RadarView_ringColor4, ringColor1);
        sweepColor = a.getColor(R.styleable.RadarView_sweepColor, sweepColor);
        // A result of 0 means there is no image attribute, and initPaints then loads no avatar.
        imageResId = a.getResourceId(R.styleable.RadarView_image, 0);
        a.recycle();
        initPaints();
    }


    private void initPaints() {
        bitmapPaint = new Paint();
        ringPaint = new Paint();
        ringPaint.setColor(ringColor1);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        sweepPaint = new Paint();
        sweepPaint.setColor(sweepColor);
        sweepPaint.setAntiAlias(true);
        rotateMatrix = new Matrix();

        if (imageResId != 0) {
            loadImageRes(imageResId);
        }
    }


    /**
     * Replaces the avatar with the image at the URL once Glide delivers it; until then any earlier
     * bitmap is still drawn.
     */
    public void setmImageUrl(String mImageUrl) {
        loadImage(mImageUrl);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); //在自定义onMeasure后一定要调用父类的measure方法，使设置好的参数生效，否则自定义View将无法呈现
        // Kept for onDraw, which centres everything on half of these values.
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Moves the origin to the top-left corner of the avatar square, which is diameter wide and
        // centred in the view; for a 400 by 400 view and a diameter of 150, that is (125, 125).
        canvas.translate(viewWidth / 2 - diameter / 2, viewHeight / 2 - diameter / 2);
        if (bitmap != null) {
            bitmapPaint.reset();
            canvas.drawBitmap(bitmap, 0 , 0, bitmapPaint);
        } else if (circleBitmap != null) {
            bitmapPaint.reset();
            BitmapShader b = new BitmapShader(circleBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(b);
            canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, bitmapPaint);
        }

        canvas.translate(diameter / 2, diameter / 2); //一定要把原点从左上角平移到view（0，0）点，否则花式雷达不会在view中央，而是跑到左上角，自己好好想想为什么，笛卡尔坐标系哟~

        ringPaint.setColor(ringColor1);
        canvas.drawCircle(0, 0, diameter / 2 + ringGap, ringPaint);
        ringPaint.setColor(ringColor2);
        canvas.drawCircle(0, 0, diameter / 2 + ringGap * 2, ringPaint);
        ringPaint.setColor(ringColor3);
        canvas.drawCircle(0, 0, diameter / 2 + ringGap * 3, ringPaint);
        ringPaint.setColor(ringColor4);
        canvas.drawCircle(0, 0, diameter / 2 + ringGap * 4, ringPaint);

        SweepGradient sweepGradient = new SweepGradient(0, 0, 0x00000000, sweepColor); //0为坐标中央，0x00000000是在那个角度的颜色为透明，sweepColor是扇形的结束颜色
        sweepPaint.setShader(sweepGradient);
        // The rotation is applied last, so only the sweep turns; the avatar and rings were drawn
        // before the matrix was added.
        canvas.concat(rotateMatrix);
        canvas.drawCircle(0, 0, diameter / 2 + ringGap * 4 + 100, sweepPaint); //这里的扫描扇形是圆，画正圆就好，里面的sweepGradient是扫描锋利的参数以及颜色
    }


    public void startSweep() {
        // The running flag keeps repeated calls, such as one per onResume, from starting a second
        // thread while one is running.
        if (!running) {
            running = true;
            new RotateThread().start();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Ends the rotation thread with the view; a later startSweep starts a new one.
        running = false;
        super.onDetachedFromWindow();
    }


    class RotateThread extends Thread

    {
        @Override
        public void run() {
            while (running) {
                // The angle, the matrix and invalidate are touched only inside post, on the UI
                // thread. At one degree per 5 ms sleep that is up to about 200 degrees a second,
                // or one turn in about 1.8 s, slower if posts queue up.
                post(() -> {
                    angle++;
                    rotateMatrix.setRotate(angle, 0, 0);
                    invalidate();
                });
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void loadImageRes(final int id) {
        Glide.with(this).asBitmap().load(id).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new CropCircleTransformation())).into(new AvatarTarget());
    }

    private void loadImage(final String url) {
        Glide.with(this).asBitmap().load(url).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new CropCircleTransformation())).into(new AvatarTarget());
    }

    /** Takes the loaded avatar, cropped to a diameter-wide circle, as the bitmap that onDraw draws. */
    class AvatarTarget extends SimpleTarget<Bitmap> {
        AvatarTarget() {
            // The target size is the diameter cut to whole pixels; for example, 150.7 becomes 150.
            super((int) diameter, (int) diameter);
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
            bitmap = resource;
            invalidate();
        }
    }

}
