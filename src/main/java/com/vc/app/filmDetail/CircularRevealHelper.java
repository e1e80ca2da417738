/*
 * Builds an Animator for a circular reveal of a view through the CircularRevealLayout builder,
 * centred at (x, y) and running from a start radius to an end radius.
 */
package com.vc.app.filmDetail;

import android.animation.Animator;
import android.view.View;

/**
 * 圆形裁剪动画
 *
 */
public class CircularRevealHelper {

    static Animator createCircularReveal(View target, int x, int y, float startRadius, float endRadius) {
        return CircularRevealLayout.Builder.of(target)
                .centerX(x)
                .centerY(y)
                .startRadius(startRadius)
                .endRadius(endRadius)
                .create();
    }
}
