/*
 * Makes a floating action button fade out and back in with vertical scrolling inside a
 * CoordinatorLayout instead of disappearing with the collapsing header. onStartNestedScroll
 * accepts vertical scrolls so the button receives them. onNestedScroll then passes each scroll to
 * handleNestedScroll, which hides the button on downward scrolling and shows it again on upward
 * scrolling.
 */
package com.vc.app.filmDetail;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

/**
* by default, fab disappears when the collapsing header collapses.
* In this case, it is implemented that the fab doesn't disappears
* but is fades out instead (hide/show).
**/

public class FadeBehavior extends FloatingActionButton.Behavior  {

    /**
     * The (Context, AttributeSet) constructor lets a layout attach this behavior by class name;
     * both arguments are ignored.
     */
    public FadeBehavior(Context context,AttributeSet attr){
        super();
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(
                coordinatorLayout,
                child,
                target,
                dxConsumed,
                dyConsumed,
                dxUnconsumed,
                dyUnconsumed
        );
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                        FloatingActionButton child,
                                        View directTargetChild,
                                        View target,
                                        int nestedScrollAxes) {
        return canStartNestedScroll(
                coordinatorLayout,
                child,
                directTargetChild,
                target,
                nestedScrollAxes
        );
    }

    /**
     * Called when the target realizes a Nested Scrolling Operation.
     *
     * @return true if the target should be started to listen for Nested Scrolling.
     */
    public boolean canStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                        FloatingActionButton child,
                                        View directTargetChild,
                                        View target,
                                        int nestedScrollAxes) {
        // A purely vertical scroll is accepted outright; for any other axis value the superclass
        // decides.
        return (nestedScrollAxes == CoordinatorLayout.SCROLL_AXIS_VERTICAL)
                || super.onStartNestedScroll(coordinatorLayout, child,
                directTargetChild, target, nestedScrollAxes);
    }

    /**
     * Hides the FAB while scrolling down and shows it again while scrolling up.
     */
    public void handleNestedScroll(CoordinatorLayout coordinatorLayout,
                                   FloatingActionButton child,
                                   View target,
                                   int dxConsumed,
                                   int dyConsumed,
                                   int dxUnconsumed,
                                   int dyUnconsumed) {
        // The superclass runs first, then visibility is chosen from the sign of the consumed
        // vertical distance: for example dyConsumed 12 hides the button, -12 shows it, and 0
        // leaves it unchanged.
        super.onNestedScroll(coordinatorLayout,
                child,
                target,
                dxConsumed,
                dyConsumed,
                dxUnconsumed,
                dyUnconsumed);

        // scrolled down
        if (dyConsumed > 0) {
            if (child.getVisibility() == View.VISIBLE) {
                // hide() leaves the button GONE, and the coordinator sends no nested scroll to a
                // GONE child, so it is kept INVISIBLE to be shown again on the way up.
                child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                    @Override
                    public void onHidden(FloatingActionButton fab) {
                        fab.setVisibility(View.INVISIBLE);
                    }
                });
            }
        } else if (dyConsumed < 0) {
            // Any non-visible state, including the INVISIBLE left by onHidden, triggers show().
            if (child.getVisibility() != View.VISIBLE) {
                child.show();
            }
        }
    }

}
