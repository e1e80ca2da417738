// Stand-in for CouponView's draw helper: cuts the ticket's semicircle notches along its top and
// bottom edges, spread evenly, in the window's background colour.
package yyydjk.com.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CouponViewHelper {
    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float gap;
    private float radius;
    private int width;
    private int height;

    /**
     * attrs and defStyleAttr are ignored, so gap and radius always start at 4dp and the colour is
     * fixed, unlike CouponView, which reads them from its XML attributes.
     */
    public CouponViewHelper(View view, Context context, AttributeSet attrs, int defStyleAttr) {
        this.view = view;
        float density = context.getResources().getDisplayMetrics().density;
        gap = 4 * density;
        radius = 4 * density;
        paint.setColor(Color.WHITE);
    }

    public void onSizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    public void onDraw(Canvas canvas) {
        int count = (int) ((width - gap) / (2 * radius + gap));
        float start = (width - count * (2 * radius + gap) + gap) / 2 + radius;
        for (int i = 0; i < count; i++) {
            float x = start + i * (2 * radius + gap);
            canvas.drawCircle(x, 0, radius, paint);
            canvas.drawCircle(x, height, radius, paint);
        }
    }

    public float getSemicircleGap() {
        return gap;
    }

    public void setSemicircleGap(float gap) {
        this.gap = gap;
        view.invalidate();
    }

    public float getSemicircleRadius() {
        return radius;
    }

    public void setSemicircleRadius(float radius) {
        this.radius = radius;
        view.invalidate();
    }
}
