/*
 * Wraps ViewAnimationUtils.createCircularReveal in a fluent builder: of(view) starts it, the four
 * setters fill in the centre and the radii in any order, and create() passes them to the platform
 * call.
 */
package com.vc.app.filmDetail;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Builds the animator that reveals a view in a circle growing (or shrinking) around a centre.
 */
public class CircularRevealLayout {

    public static class Builder {
        private final View view;
        private int centerX;
        private int centerY;
        private float startRadius;
        private float endRadius;

        private Builder(View view) {
            this.view = view;
        }

        public static Builder of(View view) {
            return new Builder(view);
        }

        public Builder centerX(int centerX) {
            this.centerX = centerX;
            return this;
        }

        public Builder centerY(int centerY) {
            this.centerY = centerY;
            return this;
        }

        public Builder startRadius(float startRadius) {
            this.startRadius = startRadius;
            return this;
        }

        public Builder endRadius(float endRadius) {
            this.endRadius = endRadius;
            return this;
        }

        /**
         * A setter left uncalled passes 0, so with no radii set the circle starts and ends at
         * radius 0 around the view's top-left corner.
         */
        public Animator create() {
            return ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        }
    }
}
