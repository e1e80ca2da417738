/*
 * Moves one view between two activities without the platform transition framework. startActivity
 * stores the clicked view's left, top, width and height, plus the id of the view to move, in a
 * Bundle extra and turns off the window animation. The started screen then calls
 * onActivityCreated, which waits for its first layout and animates that view from the stored
 * rectangle to its own place. exitActivity plays the same move in reverse and finishes the screen
 * when the move ends. The single instance holds the callbacks used by later entries.
 */
package com.vc.app.filmDetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Moves a view of the started screen from the place of the view that was clicked in the screen
 * before, and back again when the screen exits.
 */
public class TransitionHelper {
    private static final String EXTRA_PLACE = "transition_place";
    private static final TransitionHelper instance = new TransitionHelper();
    /**
     * Shared by every screen through the singleton. onActivityCreated reads it once, so set it
     * before that call.
     */
    private AnimatorCallbacks animatorCallbacks;

    public static TransitionHelper getInstance() {
        return instance;
    }

    public void setAnimatorCallbacks(AnimatorCallbacks animatorCallbacks) {
        this.animatorCallbacks = animatorCallbacks;
    }

    /**
     * Starts the screen of the intent with the clicked view's place; viewId names the view that
     * moves in the started screen.
     */
    public void startActivity(Activity activity, Intent intent, View view, int viewId) {
        int[] at = placeOf(activity, view);
        Bundle place = new Bundle();
        place.putInt("id", viewId);
        // Both screens measure places through placeOf, so the bar heights cancel when move
        // subtracts one place from the other.
        place.putIntArray("rect", new int[]{at[0], at[1], view.getWidth(), view.getHeight()});
        intent.putExtra(EXTRA_PLACE, place);
        activity.startActivity(intent);
        // Zero for both animations turns off the default window transition, so only the view's own
        // move is seen.
        activity.overridePendingTransition(0, 0);
    }

    public void onActivityCreated(Activity activity, Intent intent) {
        // Copied to a local so that a later setAnimatorCallbacks from another screen cannot change
        // the listener of this transition.
        AnimatorCallbacks callbacks = animatorCallbacks;
        Bundle place = intent.getBundleExtra(EXTRA_PLACE);
        View view = place == null ? null : activity.findViewById(place.getInt("id"));
        // With no stored place, or no view with that id, a zero-length animator still delivers
        // start and end to the callbacks. It is posted so it runs after the screen's setup
        // returns.
        if (view == null) {
            ValueAnimator none = ValueAnimator.ofFloat(0, 1).setDuration(0);
            listen(none, callbacks);
            activity.getWindow().getDecorView().post(none::start);
            return;
        }
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the move starts only once, on the first frame after layout,
                // when the view's size and place are final. Returning true lets that frame draw.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                Animator enter = move(activity, view, place.getIntArray("rect"), true);
                listen(enter, callbacks);
                enter.start();
                return true;
            }
        });
    }

    /**
     * Runs the transition back to the place that the screen was opened from, then finishes it.
     */
    public void exitActivity(Activity activity) {
        Bundle place = activity.getIntent().getBundleExtra(EXTRA_PLACE);
        View view = place == null ? null : activity.findViewById(place.getInt("id"));
        if (view == null) {
            activity.finish();
            return;
        }
        Animator exit = move(activity, view, place.getIntArray("rect"), false);
        exit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });
        exit.start();
    }

    // The view's place below the status and action bars.
    private static int[] placeOf(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        at[1] -= BarHeightUtil.getStatusBarHeight(activity) + BarHeightUtil.getActionBarHeight(activity);
        return at;
    }

    private static Animator move(Activity activity, View view, int[] rect, boolean enter) {
        int[] at = placeOf(activity, view);
        // Scale is the stored size divided by the view's size. Math.max keeps a zero width or
        // height from dividing by zero. For example, a card 200 px wide and a view 320 px wide
        // give a scaleX of 0.625.
        float scaleX = rect[2] / (float) Math.max(1, view.getWidth());
        float scaleY = rect[3] / (float) Math.max(1, view.getHeight());
        float dx = rect[0] - at[0], dy = rect[1] - at[1];
        // With the pivot at the top-left corner, scaling keeps that corner fixed. Translating by
        // the difference of the two top-left corners therefore lines the scaled view up with the
        // stored rectangle.
        view.setPivotX(0);
        view.setPivotY(0);
        // On entry the view runs from the stored rectangle to scale 1 with no offset. On exit the
        // same values run the other way.
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, enter ? scaleX : 1, enter ? 1 : scaleX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, enter ? scaleY : 1, enter ? 1 : scaleY),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, enter ? dx : 0, enter ? 0 : dx),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, enter ? dy : 0, enter ? 0 : dy));
        animator.setDuration(300);
        return animator;
    }

    private static void listen(Animator animator, AnimatorCallbacks callbacks) {
        if (callbacks == null) {
            return;
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                callbacks.onStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callbacks.onEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                callbacks.onCancel(animation);
            }
        });
    }
}
